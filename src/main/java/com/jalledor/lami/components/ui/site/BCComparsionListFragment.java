/*
 * List fragment for mall sites. A tapped row opens its portal page, pulling up from the end of the
 * list loads more results, and each row shows the mall-segment fields. Paging is handed to the
 * host activity, which must be a BaseComparisonPortalActivity because of the cast in the refresh
 * listener.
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

public class BCComparsionListFragment extends SiteDescListFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Adds nothing to the base class's view creation.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onBeanSelected(SSiteDescBean bean, int position) {
		// Opens the same portal page that a tap on the map popup in BCComparisonPortalActivity
		// opens.
		UI.showWebPage2(bean, getActivity(), PortalInfoActivity.class, SSiteDescBean.TYPE_BC, 0);
    }
    
    @Override
    public void initPullToRefresh(final PullToRefreshListView lv) {
    	// Only pulling from the end is enabled, so the gesture loads more results and never
    	// refreshes from the top.
    	lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The host's callNextPage does nothing when there is no further page or no filtered query.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				((BaseComparisonPortalActivity)getActivity()).callNextPage();
			}
		});
    }
    
    @Override
    public SiteDescListAdapter createAdapter(LayoutInflater inflater) {
    	SiteDescListAdapter adapter = new SiteDescListAdapter(getActivity()) {
        	@Override
        	public View createView(int position, SiteDescViewHolder holder) {
        		// Uses the same item layout as the map popup, and also binds the rent and unit
        		// views that the popup does not.
        		View view = inflater.inflate(R.layout.fragment_bc_comparison_list_item, null);
        		holder.img_picture = (ImageView) view.findViewById(R.id.sitedesc_picture);
        		holder.title = (TextView) view.findViewById(R.id.sitedesc_title);
        		holder.address = (TextView) view.findViewById(R.id.sitedesc_address);
        		holder.area = (TextView) view.findViewById(R.id.sitedesc_area);
        		holder.rent = (TextView) view.findViewById(R.id.sitedesc_rent);
        		holder.units = (TextView) view.findViewById(R.id.sitedesc_unit);
        		holder.mall_seg_consumer = (TextView) view.findViewById(R.id.mall_seg_consumer);
        		holder.mall_seg_maturity = (TextView) view.findViewById(R.id.mall_seg_maturity);
        		holder.mall_seg_distribution = (TextView) view.findViewById(R.id.mall_seg_distribution);
        		holder.mall_seg_comment = (TextView) view.findViewById(R.id.mall_seg_comment);
        		holder.mall_seg_store_count = (TextView) view.findViewById(R.id.mall_seg_store_count);
        		return view;
        	}
    	};
    	// Turns on the adapter's index option for each row.
    	adapter.setShowIndex(true);
    	return adapter;
    }
    
}
