/*
 * Store list fragment used by the comparison portal: it builds rows from the store list item
 * layout with visible row numbers, opens the store detail page on a tap, and asks the host
 * activity for the next page when the user pulls from the end. Pulling begins disabled; the
 * parent's `updateList` turns on pull-from-end when the reply reports more pages.
 */
package com.jalledor.lami.components.ui.site;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.adapter.SiteDescListAdapter;

public class StoreComparsionListFragment extends SiteDescListFragment {
    private View v;
    private ListView lv;
    private SiteDescListAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates entirely to the parent, which calls createAdapter and initPullToRefresh.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void initPullToRefresh(PullToRefreshListView lv) {
        // Starts with pulling off; the listener below has no effect until `updateList` enables
        // pull-from-end.
        lv.setMode(PullToRefreshBase.Mode.DISABLED);
        // The host must be a BaseComparisonPortalActivity, since the activity is cast to it on
        // each refresh.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ((BaseComparisonPortalActivity) getActivity()).callNextPage();
            }
        });
    }

    @Override
    public void onBeanSelected(SSiteDescBean bean, int i) {
        UI.showWebPage2(bean, getActivity(), StoreInfoActivity.class, SSiteDescBean.TYPE_STORE, 0);
    }

    @Override
    public SiteDescListAdapter createAdapter(final LayoutInflater inflater) {
        SiteDescListAdapter adapter = new SiteDescListAdapter(getActivity()) {

            @Override
            public View createView(int index, SiteDescListAdapter.SiteDescViewHolder holder) {
                // Each row holds the six fields the adapter fills: picture, title, address, area,
                // rent per unit area and transfer fee.
                View v = inflater.inflate(R.layout.fragment_store_comparison_list_item, null);
                holder.img_picture = (ImageView)v.findViewById(R.id.sitedesc_picture);
                holder.title = (TextView)v.findViewById(R.id.sitedesc_title);
                holder.address = (TextView)v.findViewById(R.id.sitedesc_address);
                holder.area = (TextView)v.findViewById(R.id.sitedesc_area);
                holder.rent_fee_sqm = (TextView)v.findViewById(R.id.sitedesc_rent);
                holder.transfer_fee = (TextView)v.findViewById(R.id.sitedesc_transfer_fee);
                return v;
            }
        };
        // Turns on row numbering, matching the numbered titles in the marker popup.
        adapter.setShowIndex(true);
        return adapter;
    }

}
