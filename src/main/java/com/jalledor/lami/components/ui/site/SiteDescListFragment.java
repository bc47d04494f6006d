/*
 * Abstract list fragment that shows site description beans in a pull-to-refresh list whose adapter
 * comes from the subclass. `onCreateView` inflates the list, asks `createAdapter` for the adapter
 * and hands row taps to `onBeanSelected`. Hosts then push data through `updateList`, which also
 * decides whether pulling from the end is offered for more pages. `lv` and `adapter` are only set
 * in `onCreateView`, so the update and scroll methods must not be called before it.
 */
package com.jalledor.lami.components.ui.site;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.adapter.SiteDescListAdapter;

import java.util.List;

public abstract class SiteDescListFragment extends Fragment {
	public View v;
	public PullToRefreshListView lv;
	public SiteDescListAdapter adapter;
	/**
	 * Last index passed to `scrollToIndex`; -1 until the first such call.
	 */
	public int _index = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.fragment_list, container, false);
		lv = (PullToRefreshListView) v.findViewById(R.id.listview);
		// The subclass hook runs here, before the adapter is attached, with the fragment's
		// inflater.
		adapter = createAdapter(inflater);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// the list view's header occupies position 0
				SiteDescListFragment.this.onBeanSelected(adapter.getList().get(position - 1), position - 1);
			}
		});
		// Called after the adapter and click listener are set so subclasses can add a refresh
		// listener to a ready list.
		initPullToRefresh(lv);
		return v;
	}
	
	/**
	 * Default keeps pulling off; subclasses that load more pages override this to register a
	 * refresh listener.
	 */
	public void initPullToRefresh(PullToRefreshListView lv)
	{
		lv.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	/**
	 * No-op by default; `i` is the index into the adapter's list, already shifted past the header.
	 */
	public void onBeanSelected(SSiteDescBean bean, int i) {}
	
	public void updateList(List<SSiteDescBean> list)
	{
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * `nextpage` turns on pull-from-end only when another page exists, e.g. false leaves the list
	 * with no pull gesture; `isTop` jumps back to the first row, used when a new search replaces
	 * the list.
	 */
	public void updateList(List<SSiteDescBean> list, boolean nextpage, boolean isTop)
	{
		// Ends the spinner of a pull that triggered this load before the mode is changed.
		if(lv.isPullToRefreshEnabled() && lv.isRefreshing()) {
			lv.onRefreshComplete();
		}
		lv.setMode(nextpage ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		if (isTop) lv.setSelection(0);
	}
	
	/**
	 * Selects the row, marks it highlighted in the adapter and redraws so the highlight shows.
	 */
	public void scrollToIndex(int index) {
		lv.requestFocusFromTouch();
		lv.setSelection(index);
		adapter.setHighlighed(index);
		adapter.notifyDataSetChanged();
		_index = index;
	}
	
	public abstract SiteDescListAdapter createAdapter(LayoutInflater inflater);
}
