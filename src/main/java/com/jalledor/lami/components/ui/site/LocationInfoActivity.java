/*
 * Shows the detail screen for one location. On creation it reads the "ID" intent extra, requests
 * the location info, and fills the text fields, a grid of store counts and a list of nearby
 * places; the grid and list are drawn by two BaseAdapters that read the list fields. When the
 * agent is logged in, it also asks the server for the collect and report status, keeps that answer
 * in puresponse, and moves the tags of the kepp and report views from "0" to "1". The show click
 * handler branches on those tags, and every return from another activity fetches the status again.
 */
package com.jalledor.lami.components.ui.site;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.service.LocationInfo;
import com.jalledor.lami.components.ui.UI;

import java.util.ArrayList;
import java.util.List;

public class LocationInfoActivity extends FragmentActivity {

    @BindView(R.id.ad_landmark)
    public TextView ad_landmark;//地标名
    @BindView(R.id.ad_district)
    public TextView ad_district;
    @BindView(R.id.ad_address)
    public TextView ad_address;
    @BindView(R.id.ad_city)
    public TextView ad_city;//城市
    @BindView(R.id.ad_business_district)
    public TextView ad_business_district;//商圈
    @BindView(R.id.ad_population)
    public TextView ad_population;//人口
    @BindView(R.id.ad_estate_number)
    public TextView ad_estate_number;//小区数量
    @BindView(R.id.ad_office_number)
    public TextView ad_office_number;//写字楼
    @BindView(R.id.ad_office_building_number)
    public TextView ad_office_building_number;//写字楼数量
    @BindView(R.id.report)
    public Button report;//报告按钮
    /**
     * The tag of kepp holds the collect state: "0" means not collected and "1" means collected;
     * show() reads it to decide what a click does.
     */
    @BindView(R.id.kepp)
    public  TextView kepp;//收藏按钮
    LayoutInflater inflater;
    /**
     * Runs every server call on this screen; each start call takes the request, a text argument
     * and a listener that gets the parsed body and a success flag.
     */
    CallHelper _chelper = new CallHelper(this);
    /**
     * Taken from the "ID" intent extra; it is the key for the info, status, collect and purchase
     * requests and for both report pages.
     */
    private String ID;
    GridView gl = null;
    /**
     * Backing data of gadapter; showUI replaces it with a new list instead of changing it in
     * place.
     */
    List<LocationInfo.StoreCountJsonBean> scjbList = new ArrayList<>();
    ListView lv =null;
    /**
     * Backing data of ladapter; like scjbList it is replaced as a whole by showUI.
     */
    List<LocationInfo.NearbyJsonBean> njbList = new ArrayList<>();
    private Spanned content;//弹出框内容
    /**
     * Set only by a resultcode 1 status answer; buy() builds the dialog text from its store_type
     * and report_num, so before that answer arrives the dialog shows whatever content already
     * held.
     */
    private LAMIResponse puresponse;//获取收藏和报告状态返回的结果
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_info);
        ButterKnife.bind(this);
        //先给按钮设置Tag默认为"0"
        report.setTag("0");
        kepp.setTag("0");
        ID = getIntent().getStringExtra("ID");
        // Must be assigned before either list is drawn, because both getView methods inflate their
        // rows with it.
        inflater = getLayoutInflater();
        gl = (GridView) findViewById(R.id.gl);
        gl.setAdapter(gadapter);
        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(ladapter);
        // The info request and the status request below are independent and may finish in either
        // order, since the info answer only touches the text fields and lists and the status
        // answer only touches kepp and report.
        _chelper.start(
                G.service().locationInfo(ID),
                "...",
                new CallHelper.CallListener<LocationInfo>() {
                    @Override
                    public void onResponse(LocationInfo response, boolean successful) {
                        // On failure or an empty body nothing is filled in, and the screen keeps
                        // its initial contents.
                        if (successful) {
                            if (response != null) {
                                showUI(response);
                            }
                        }
                    }
                });
        //如果登录了就获取收藏和报告的状态
        if (G.agent().hasLoggedIn()) {
            getKeppAndReportInfo();
        }
    }

    /**
     * GridView适配器
     */
    BaseAdapter gadapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return scjbList.size();
        }

        @Override
        public Object getItem(int position) {
            return scjbList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Each row caches its two TextViews in a holder stored as the row view's tag, so a
        // recycled convertView skips inflation and lookup and only gets new text.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            if (convertView == null) {
                hoder = new ViewHoder();
                // Inflating with a null parent means the row root gets no layout params from the
                // grid.
                convertView = inflater.inflate(R.layout.view_location_g_list, null);
                hoder.name = (TextView) convertView.findViewById(R.id.key);
                hoder.value = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            hoder.name.setText(scjbList.get(position).getName());
            hoder.value.setText(scjbList.get(position).getValue());
            return convertView;
        }

        class ViewHoder {
            public TextView name;
            public TextView value;
        }
    };
    /**
     * ListView适配器
     */
     BaseAdapter ladapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return njbList.size();
        }

        @Override
        public Object getItem(int position) {
            return njbList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Same holder pattern as the grid adapter, but with the list row layout.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            if (convertView == null) {
                hoder = new ViewHoder();
                convertView = inflater.inflate(R.layout.view_location_l_list, null);
                hoder.name = (TextView) convertView.findViewById(R.id.key);
                hoder.value = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            hoder.name.setText(njbList.get(position).getName());
            // The distance gets a " 米" suffix, so a value of 350 shows as "350 米".
            hoder.value.setText(njbList.get(position).getValue()+" 米");
            return convertView;
        }

        class ViewHoder {
            public TextView name;
            public TextView value;
        }
    };
    /**
     * 处理控件的响应
     */
    public void show(View view) {
        // For collect, tag "1" only shows a toast, tag "0" plus a login sends the collect request,
        // and anything else shows the login prompt. For report, tag "1" opens the report page with
        // type 3, and any other tag sends a logged-in user to the purchase dialog.
        switch (view.getId()) {
            case R.id.kepp:
                if (kepp.getTag().toString().equals("1")) {
                    UI.toast(this, "亲,你已经收藏过了...");
                } else if (kepp.getTag().toString().equals("0") && G.agent().hasLoggedIn()) {
                    kepp();
                } else {
                    UI.toast(this, "请先登录...");
                }
                break;
            case R.id.report:
                if (String.valueOf(report.getTag()).equals("1")) {
                    UI.showReportPage(this,ID,3);
                } else if (!String.valueOf(report.getTag()).equals("1") && G.agent().hasLoggedIn()) {
                    buy();//付费
                } else {
                    UI.toast(LocationInfoActivity.this, "请先登录");
                }
                break;
        }
    }

    /**
     * 获取收藏和报告的状态
     */
    private void getKeppAndReportInfo() {
        // Requests this location's collect and report status with type "3". A "0" in either field
        // leaves that button untouched, so this method only moves a tag from "0" to "1" and never
        // back.
        _chelper.start(G.service().kepp(ID, G.agent().getUserID(), G.agent().getAgentID(), "3"), "正在收藏....", new CallHelper.CallListener<LAMIResponse>() {
            @Override
            public void onResponse(LAMIResponse response, boolean successful) {
                if (successful) {
                    if (response.resultcode == 1) {
                        // Kept for buy(), which reads store_type and report_num from it for the
                        // confirm dialog.
                        puresponse = response;
                        if (!response.keep_status.equals("0")) {//如果不为0就是已经收藏;
                            kepp.setText("已收藏");
                            kepp.setTag("1");
                            kepp.setBackgroundColor(Color.parseColor("#3FA0E4"));
                        }
                        if (!response.report_show.equals("0")) {//"0"为加锁,不用理其它的都是已经领取报告了
                            report.setText("查看报告");
                            report.setTag("1");
                            report.setBackgroundColor(Color.parseColor("#3FA0E4"));
                        }
                    }
                }
            }
        });
    }


    /**
     * 从其它页面返回后刷新收藏和报告的状态
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for any request and result code, so every return to this screen refetches the
        // status and picks up a purchase or collect made elsewhere.
        super.onActivityResult(requestCode, resultCode, data);
        getKeppAndReportInfo();
    }

    /**
     * 设置收藏按钮的响应事件
     */
    private void kepp() {
        // With ID "42" this gives {"location":[{"location_id":"42", "method":1}]}, a single entry
        // with method 1.
        String jsondata = "{\"location\":[{\"location_id\":\"" + ID + "\", \"method\":1}]}";
        _chelper.start(G.service().keepChange(G.agent().getUserID(), jsondata), "收藏中...", new CallHelper.CallListener<LAMIResponse>() {
            @Override
            public void onResponse(LAMIResponse response, boolean successful) {
                // As on the store screen, only a successful call with resultcode 1 counts.
                if (successful && response != null && response.resultcode == LAMIResponse.CODE_SUCCESS) {
                    kepp.setText("已收藏");
                    kepp.setTag("1");
                    kepp.setBackgroundColor(Color.parseColor("#3FA0E4"));
                } else {
                    UI.toast(LocationInfoActivity.this, "收藏失败...");
                }
            }
        });
    }

    /**
     * 设置报告按钮的响应事件
     */
    private void buy() {
        // If no status answer has arrived, content keeps its earlier value, which is null on the
        // first call.
        if(puresponse != null)
            content = UI.message(puresponse.store_type, puresponse.report_num);
        // The purchase request is sent only from the listener passed here, so it runs only once
        // the user confirms the dialog.
        UI.ask(this, "报告信息", content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The body lists just this ID, e.g. {"ids":[{"id":"42"}]}, and is sent with type
                // "3", the same type the status request uses.
                _chelper.start(G.service().buy("{\"ids\":[{\"id\":\"" + ID + "\"}]}", G.agent().getUserID(), G.agent().getAgentID(), "3"), "购买中...", new CallHelper.CallListener<LAMIResponse>() {
                    @Override
                    public void onResponse(LAMIResponse response, boolean successful) {
                        // On resultcode 1 the tag turns "1", so the next click opens the report
                        // directly; the report page also opens at once, and RESULT_OK tells the
                        // calling activity something changed.
                        if (response.resultcode == 1) {
                            UI.toast(LocationInfoActivity.this, "购买成功");
                            report.setTag("1");
                            UI.showReportPage2(LocationInfoActivity.this, ID,3);
                            setResult(RESULT_OK);
                            report.setBackgroundColor(Color.parseColor("#3FA0E4"));
                        } else {
                            UI.toast(LocationInfoActivity.this, "购买失败");
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * 显示UI
     */
    private void showUI(LocationInfo response) {
        //通过LocationInfo显示UI
        ad_landmark.setText("");
        // ad_landmark is always cleared. The address line joins city and district with two spaces,
        // so "A" and "B" show as "A  B".
        ad_district.setText(response.getDistrict_name());
        ad_address.setText(response.getCity_name()+"  "+response.getDistrict_name());
        ad_city.setText(response.getCity_name());
        ad_business_district.setText(response.getTrade_area_name());
        ad_population.setText(response.live_person_no_3000);
       ad_estate_number.setText(response.live_xiaoqu_count);
        ad_office_number.setText(response.live_office_no_3000);
        ad_office_building_number.setText(response.live_office_count);
        // The adapters read the fields directly, so replacing the lists and then notifying is
        // enough; a missing list is shown as an empty one.
        scjbList = response.getStore_count_json() != null ? response.getStore_count_json() : new ArrayList<LocationInfo.StoreCountJsonBean>();
        gadapter.notifyDataSetChanged();
        njbList = response.getNearby_json() != null ? response.getNearby_json() : new ArrayList<LocationInfo.NearbyJsonBean>();
        ladapter.notifyDataSetChanged();
    }

}
