/*
 * Shows the result of a comparison: it reads a site type and a JSON payload from the launching
 * intent, asks the service to evaluate them for the current user, and lists the returned sites.
 * The first site's evaluateReport supplies the sort options, one radio button per criterion, with
 * the button id set to the criterion's index. Picking a button sorts the returned list in place.
 * That list is the one the adapter reads through ssdata, so a refresh shows the new order. Each
 * row shows up to six name and value pairs from the site's report.
 */
package com.jalledor.lami.components.ui.site;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.PaginationResponse;
import com.jalledor.lami.components.data.struct.SNameValue;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.view.FlowRadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 综合比较结果
 */
public class GeneralComparisonResultActivity extends Activity
{
    private LayoutInflater _inflater;
    private int type;
    private String json; //以json形式传入
    int width = 0;
    /**
     * Indexed by the type extra, so that extra must be 0, 1 or 2.
     */
    private static final String[] TYPE_NAMES = {"pu", "mall", "location"};
    private CallHelper chelper = new CallHelper(this);
    /**
     * Starts empty so the adapter shows no rows until showResult replaces it with the returned
     * list.
     */
    List<SSiteDescBean> ssdata = new ArrayList<SSiteDescBean>();
    ListView lv = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_comparison_result);
        ButterKnife.bind(this);

        width = UI.screenWidth(this);

        _inflater = getLayoutInflater();

        lv = (ListView) findViewById(R.id.list);

        // The adapter field is built with the object, but its getView uses _inflater, which is set
        // above before any row is drawn.
        lv.setAdapter(adapter);

        type = getIntent().getIntExtra("type", 0);
        json = getIntent().getCharSequenceExtra("json").toString();

        // The result is shown only when the call itself succeeded, the response reports success
        // and it carries a non-null results list; otherwise nothing on screen changes.
        chelper.start(G.service().evaluate(TYPE_NAMES[type], G.agent().getUserID(), json), "正在比对...", new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
            @Override
            public void onResponse(PaginationResponse<SSiteDescBean> response, boolean successful) {
                if(successful && response != null) {
                    if(response.isSuccessful() && response.results != null) {
                        showResult(response.results);
                    }
                }
            }
        });
    }
    private void showResult(final List<SSiteDescBean> beans){

        FlowRadioGroup group = (FlowRadioGroup) findViewById(R.id.sort);
        // Criteria come from the first site only, so every site's report is taken to list them in
        // the same order; an empty result adds no buttons.
        if(beans.size()>0){
            SNameValue[] snv = beans.get(0).evaluateReport;
            for (int i = 0; i <snv.length; i++) {
                createRadio(group,snv[i],i);
            }
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sortResult(beans, checkedId);
                adapter.notifyDataSetChanged();
            }
        });
        ssdata=beans;
        adapter.notifyDataSetChanged();
    }

    public void createRadio(RadioGroup group, SNameValue snv, int id){
        RadioButton radio = (RadioButton) _inflater.inflate(R.layout.view_general_item, null);
        // The id is the criterion's index, which the group's listener passes straight to
        // sortResult as the report index.
        radio.setId(id);
        radio.setText(snv.name);
        radio.setTextSize(12);
        radio.setGravity(Gravity.CENTER);
        radio.setPadding(0,0,50,0);

        group.addView(radio);
    }

    /**
     * 设置排序方式
     * @param beans
     * @param index
     */
    private void sortResult(List<SSiteDescBean> beans, final int index) {
        // Sorts in descending order of the chosen criterion, e.g. values "80" and "65" give 65 -
        // 80 = -15, so the 80 site comes first.
        Collections.sort(beans, new Comparator<SSiteDescBean>() {
            @Override
            public int compare(SSiteDescBean lhs, SSiteDescBean rhs) {
                int v1 = getValue(lhs, index);
                int v2 = getValue(rhs, index);
                return v2 - v1;
            }
        });
    }

    private int getValue(SSiteDescBean bean, int index) {
        String v = null;

        // A missing report, an index out of range or a null value counts as 0; any other value is
        // parsed as a decimal integer.
        if(bean.evaluateReport != null && index >= 0 && index < bean.evaluateReport.length) {
            v = bean.evaluateReport[index].value;
        }
        return v == null ? 0 : Integer.valueOf(v);
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return ssdata.size();
        }

        @Override
        public Object getItem(int position) {
            return ssdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row caches its fourteen text views in a holder kept as the view's tag, so
            // recycled rows skip the lookups.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = _inflater.inflate(R.layout.view_general_adapte_item, null);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.address = (TextView)convertView.findViewById(R.id.address);

                holder.t1 = (TextView)convertView.findViewById(R.id.value01);
                holder.t2 = (TextView)convertView.findViewById(R.id.value02);
                holder.t3 = (TextView)convertView.findViewById(R.id.value03);
                holder.t4 = (TextView)convertView.findViewById(R.id.value04);
                holder.t5 = (TextView)convertView.findViewById(R.id.value05);
                holder.t6 = (TextView)convertView.findViewById(R.id.value06);

                holder.t11 = (TextView)convertView.findViewById(R.id.value011);
                holder.t22 = (TextView)convertView.findViewById(R.id.value022);
                holder.t33 = (TextView)convertView.findViewById(R.id.value033);
                holder.t44 = (TextView)convertView.findViewById(R.id.value044);
                holder.t55 = (TextView)convertView.findViewById(R.id.value055);
                holder.t66 = (TextView)convertView.findViewById(R.id.value066);


                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            SSiteDescBean bean =ssdata.get(position);
            SNameValue[] snv=bean.evaluateReport;

            // Report entry k fills the k-th name and value pair; entries past the sixth have no
            // slot and are not shown.
            for(int k=0;k<snv.length;k++){
                switch (k){
                    case 0:
                        holder.t1.setText(snv[k].name);
                        holder.t11.setText(snv[k].value);
                        break;
                    case 1:
                        holder.t2.setText(snv[k].name);
                        holder.t22.setText(snv[k].value);
                        break;
                    case 2:
                        holder.t3.setText(snv[k].name);
                        holder.t33.setText(snv[k].value);
                        break;
                    case 3:
                        holder.t4.setText(snv[k].name);
                        holder.t44.setText(snv[k].value);
                        break;
                    case 4:
                        holder.t5.setText(snv[k].name);
                        holder.t55.setText(snv[k].value);
                        break;
                    case 5:
                        holder.t6.setText(snv[k].name);
                        holder.t66.setText(snv[k].value);
                        break;
                }
            }
            // The title is the one-based position, a space and the site name, e.g. 3 and the name
            // for the third row, trimmed of surrounding spaces.
            holder.name.setText(getValue(position + 1 +" " + bean.name));
            holder.address.setText(bean.address);
            return convertView;
        }

        class ViewHolder {
            TextView name,address,t1,t2,t3,t4,t5,t6,t11,t22,t33,t44,t55,t66;
        }
    };

    /**
     * Turns null into an empty string and trims whitespace from both ends.
     */
    private String getValue(String value){
        if(value==null)
            value="";
        return value.trim();
    }
}
