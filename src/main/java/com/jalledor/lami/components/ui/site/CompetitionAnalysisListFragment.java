/*
 * Shows the brands added for competition analysis as a pull-to-refresh list, one row per brand
 * with its name, type, city count and coverage count plus a delete icon. The hosting activity
 * appends brands through refreshAdapter and can move a highlight with scrollToIndex. Deleting a
 * row removes it from this fragment's list first and then asks the activity to drop the same index
 * from its own list. Both lists must therefore stay in the same order. The highlighted index is
 * shifted along with each deletion.
 */
package com.jalledor.lami.components.ui.site;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SBrandBean;
import com.jalledor.lami.components.ui.adapter.SiteDescListAdapter;
import com.jalledor.lami.components.ui.view.ViewHolder1;

import java.util.ArrayList;
import java.util.List;

/**
 *此类的作用：竞争品牌分析列表
 */
public class CompetitionAnalysisListFragment extends Fragment {

    View view = null;
    PullToRefreshListView lv = null;
    BaseAdapter adapter = null;

    /**
     * Position of the highlighted row, or -1 when no row is highlighted.
     */
    private int _highlighed = -1;
    /**
     * Holds the same brands in the same order as the activity's list, so a row position is also an
     * index into that list.
     */
    private List<SBrandBean> _list = new ArrayList<SBrandBean>();

    private CompetitionAnalysisPortalActivity activity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if this fragment is hosted by any other activity; the
        // delete handler needs this reference.
        activity = (CompetitionAnalysisPortalActivity)getActivity();
        view = inflater.inflate(R.layout.fragment_list, null);

        lv = (PullToRefreshListView)view.findViewById(R.id.listview);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return _list.size();
            }

            @Override
            public Object getItem(int position) {
                return _list.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are plain positions, so they shift when a row above is deleted.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder1 holder ;
                // Recycled rows carry their ViewHolder1 in the tag, so the findViewById lookups
                // run only for newly inflated rows.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_competition_analysis_list_item, null);
                    holder = new ViewHolder1();
                    holder.brand_name = (TextView)convertView.findViewById(R.id.brand_name);
                    holder.city_count = (TextView)convertView.findViewById(R.id.city_count);
                    holder.brand_type = (TextView)convertView.findViewById(R.id.brand_type);
                    holder.city_cover_count = (TextView)convertView.findViewById(R.id.city_cover_count);
                    holder.delete = (ImageView)convertView.findViewById(R.id.vcali_delete);

                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder1)convertView.getTag();
                }
                holder.brand_name.setText(_list.get(position).brand_name);
                holder.city_count.setText(_list.get(position).city_count);
                holder.brand_type.setText(_list.get(position).brand_type);
                holder.city_cover_count.setText(_list.get(position).city_cover);
                holder.delete.setImageResource(R.drawable.ic_action_deleterow);
                // The tag is rewritten on every bind because a recycled row's icon may still carry
                // the position of the row it showed before.
                holder.delete.setTag(position);
                // The background is set on every bind so that a recycled row does not keep an
                // earlier row's highlight.
                convertView.setBackgroundColor(position == _highlighed
                        ? SiteDescListAdapter.COLOR_HIGHLIGHED : SiteDescListAdapter.COLOR_NORMAL);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For example, with row 3 highlighted, deleting row 1 moves the highlight
                        // to 2, deleting row 3 clears it to -1, and deleting row 5 leaves it at 3.
                        int index = (Integer) view.getTag();
                        // The highlight follows its row, and goes with it when it is deleted.
                        if (index < _highlighed) {
                            _highlighed--;
                        } else if (index == _highlighed) {
                            _highlighed = -1;
                        }
                        _list.remove(index);
                        // The activity removes the same index from its parallel list and redraws
                        // the map, so this call must use the index before any other change.
                        activity.updata_list(index);
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }
        };


        lv.setAdapter(adapter);
        return view;

    }

    /**
     * Appends at the end, matching the order in which the activity appends to its own list. The
     * adapter exists only after onCreateView has run.
     */
    public void refreshAdapter(SBrandBean bean){
        _list.add(bean);
        adapter.notifyDataSetChanged();
    }


    /**
     * Stores the index as highlighted, scrolls the list to it, and rebinds the rows so that the
     * backgrounds repaint.
     */
    public void scrollToIndex(int index) {
        _highlighed = index;
        lv.requestFocusFromTouch();
        lv.setSelection(index);
        adapter.notifyDataSetChanged();
    }
}
