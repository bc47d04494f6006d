/*
 * Compares evaluated sites for the chosen city in three tabs, showing each tab's list in a list
 * fragment and as numbered markers on a map fragment that starts hidden. Lists come from the
 * evaluateList service, keyed by user, type (tab plus one) and city code. They are cached per tab
 * in _lists and reloaded when the city is changed through the popup or when a detail screen
 * returns. The choose button and marker taps switch between map and list, and a marker tap also
 * scrolls the list to that site's row.
 */
package com.jalledor.lami.components.ui.site;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.PaginationResponse;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.struct.SingleSelector;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.map.MapHelper;
import com.jalledor.lami.components.ui.map.OnMarkerClickedListener;
import com.jalledor.lami.components.ui.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class GeneralComparisonActivity extends FragmentActivity implements OnMarkerClickedListener {

	/**
	 * Screen width and height, used to size the city popup at one third of each dimension.
	 */
	private int _w_width;
	private int _w_height;
	private LayoutInflater _inflater;
	private PopupWindow _pop;
	private SingleSelector citys;
	private Button _left_btn;
	/**
	 * Per-tab cache indexed by tab position; null means the next showList for that tab fetches it.
	 * A city change clears all three slots at once.
	 */
	private List<SSiteDescBean>[] _lists = new List[3];
	private CallHelper _chelper = new CallHelper(this);
	private int _site_type = 0;

	public MapHelper _map_helper;
	/**
	 * Code of the last city picked in the popup; each new pick is compared with it to decide
	 * whether to reload.
	 */
	private String _select_code = "-1";
	public Fragment _frag_map;
	/**
	 * City sent with each request; it starts from the saved preference and changes with popup
	 * picks.
	 */
	private String _city_code;
	private GeneralComparisonListFragment _fragment;

	private Button btn_choose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_comparison);
		_inflater = getLayoutInflater();

		btn_choose = (Button) findViewById(R.id.btn_choose);
		_map_helper = G.newMapHelperInstance();
		_frag_map = _map_helper.newMapFragment();
		// The list fragment comes from the layout, while the map fragment is created by the map
		// helper, added to frame_layout, centered on the saved city location, then hidden.
		_fragment = (GeneralComparisonListFragment) UIUtils.getFragment(GeneralComparisonActivity.this, R.id.frag_list);
		UIUtils.addFragment(this, R.id.frame_layout, _frag_map);
		_map_helper.setOnMarkerClickedListener(this); // set listener
		_map_helper.onCreateWithMapFragment(this, savedInstanceState, _frag_map, false);

		SLocation loc = G.agent().pref().getCityLocation();
		if (loc != null) {
			_map_helper.setCenterPosition(loc);
		}
		UIUtils.hideFragment(this, _frag_map);	// Hide map fragment
		
		_w_width = UI.screenWidth(this);
		_w_height = UI.screenHeight(this);

		citys = G.ws().getCityList();
		_city_code = G.agent().pref().getCityCode();
		_left_btn = (Button) findViewById(R.id.btn_general_left);
		_left_btn.setText(G.agent().pref().getCityName());
		_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_cityPopup(view);
			}
		});

		TabLayout tab = (TabLayout) findViewById(R.id.top_tab);
		tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Selecting the tab already shown does nothing.
				if (tab.getPosition() != _site_type) {
					showList(tab.getPosition());
					_site_type = tab.getPosition();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		showList(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// && binds before ||, so this reloads when a report request returns with either
		// WebActivity.collect set or RESULT_OK; the flag is reset so one collect triggers only one
		// reload.
		if (requestCode == UI.RESULT_SHOW_REPORT && WebActivity.collect || requestCode == UI.RESULT_SHOW_REPORT && resultCode == Activity.RESULT_OK) {
			WebActivity.collect = false;
			// Only the current tab is reloaded for the current city, and the list is scrolled back
			// to the top.
			requestData();
			_fragment.scrollToIndex(0);
		}
	}

	public void _cityPopup(View v) {
		// The popup and its adapter are built on first use and then reused; citys is read each
		// time a row is drawn.
		if (_pop == null) {
			View view = _inflater.inflate(R.layout.popup_home_city, null);
			ListView lv = (ListView) view.findViewById(R.id.phc_lv);
			lv.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return citys.length();
				}

				@Override
				public Object getItem(int i) {
					return citys.getSelectedName();
				}

				@Override
				public long getItemId(int i) {
					return i;
				}

				@Override
				public View getView(int i, View view, ViewGroup viewGroup) {
					ViewHolder holder;
					if (view == null) {
						holder = new ViewHolder();
						view = _inflater.inflate(R.layout.view_home_city_item, null);
						holder.cityName = (TextView) view.findViewById(R.id.vhci_cityName);

						view.setTag(holder);
					} else {
						holder = (ViewHolder) view.getTag();
					}

					holder.cityName.setText(citys.getName(i));

					return view;
				}

				class ViewHolder {
					TextView cityName;
				}
			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					_left_btn.setText(citys.getName(i));
					_city_code = citys.getCode(i);
					_pop.dismiss();
					// A pick equal to the last picked code keeps the caches. Otherwise all three
					// tabs are cleared, the current tab is fetched again and the map is recentered
					// at zoom 10.
					if (_select_code != null && !_select_code.equals(_city_code)) {
						_lists[0] = null;
						_lists[1] = null;
						_lists[2] = null;
						requestData();
						SLocation loc = SLocation.fromString(citys.getLocation(i));
						_map_helper.setCenterPosition(loc, 10f);
					}
					_select_code = _city_code;
				}
			});

			// The popup is a third of the screen width and height, and the background drawable
			// lets outside touches dismiss it.
			_pop = new PopupWindow(view, _w_width / 3, _w_height / 3, false);
			_pop.setBackgroundDrawable(new BitmapDrawable());
			_pop.setOutsideTouchable(true);
			_pop.setFocusable(true);
		}
		_pop.showAsDropDown(v);
	}

	/**
	 * Call service
	 */
	public void requestData() {
		// Type and city are captured now so the callback can tell where the results belong.
		final int type = _site_type;
		final String city = _city_code;
		_chelper.start(G.service().evaluateList(G.agent().getUserID(), _site_type + 1, _city_code),
				"获取数据...", new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
			@Override
			public void onResponse(PaginationResponse<SSiteDescBean> response, boolean successful) {
				if (successful && response != null) {
					// Results go into the tab they were asked for, and are dropped when the city has
					// changed since. A failure leaves the list and markers unchanged.
					if (!TextUtils.equals(city, _city_code)) {
						return;
					}
					_lists[type] = response.results != null ? response.results : new ArrayList<SSiteDescBean>();
					if (type == _site_type) {
						_fragment.notifyList(_site_type, _lists[_site_type]);
						// Refresh map markers with the list data
						_showUserPOI(_lists[_site_type]);
					}
				}
			}
		});
	}

	/**
	 * Shows cached data at once, or fetches when the slot is null; fetched results reach the
	 * fragment and map only through requestData's callback.
	 */
	public void showList(int type) {
		_site_type = type;
		List<SSiteDescBean> l = _lists[_site_type];
		if (l == null) {
			requestData();
		} else {
			_fragment.notifyList(_site_type, l);
			// Refresh map markers with the list data
			_showUserPOI(l);
		}
	}

	public void onChooseClicked(View view) {
		Button btn = (Button) view;
		// After the switch, the button label is chosen by whether the list fragment is now hidden.
		UIUtils.switchFragment(GeneralComparisonActivity.this, _frag_map,
				_fragment);
		if (_fragment.isHidden()) {
			btn.setText("地图");
		} else {
			btn.setText("列表");
		}
	}

	/**
	 * Click map marker
	 * @param tag - index of list
	 */
	@Override
	public void onMarkerClicked(Object tag) {
		// Marker tags are the list indices set in _showUserPOI; tags that are not an Integer are
		// ignored.
		if (tag instanceof Integer) {
			int index = (Integer) tag;
			// Switches between map and list, then scrolls the list to the marker's row.
			onChooseClicked(btn_choose);
			_fragment.scrollToIndex(index); // Scrolling position
		}
	}

	/**
	 * Show markers in map
	 * @param _poi_list - sites to mark
	 */
	public void _showUserPOI(List<SSiteDescBean> _poi_list) {
		// Clears the existing markers first, so markers from another tab or city don't remain.
		_map_helper.removeAllMarks(true);
		int index = _poi_list.size() - 1;

		// Iterates from last to first. Each marker's tag is its row index and its label is the
		// index plus one, so row 0 is labeled 1. Sites with a null or blank geo code get no
		// marker.
		for (int i = index; i >= 0; i--) {
			if (_poi_list.get(i).getLocation_geo_code() != null
					&& !_poi_list.get(i).getLocation_geo_code().trim().equals("")) {
				// Sites with is_buy above zero pass 6 as the third argument; all others pass 0.
				if (_poi_list.get(i).is_buy > 0)
					_map_helper.addMark(SLocation.fromString(_poi_list.get(i).getLocation_geo_code()), i, 6, String.valueOf(i + 1));
				else
					_map_helper.addMark(SLocation.fromString(_poi_list.get(i).getLocation_geo_code()), i, 0, String.valueOf(i + 1));
			}
		}
	}

}
