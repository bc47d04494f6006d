/*
 * Shows the user's saved sites in three tabs. Each tab's list is loaded from the keepList service
 * the first time that tab is shown, and is cached in _lists by tab index. Tapping the star on a
 * row that is not marked bought toggles that bean's deleted flag and sets _updated. When Back is
 * pressed with _updated set, _callUpdateList gathers the deleted ids from all three cached lists
 * into one JSON body for keepChange. Tapping a row opens the detail screen for that tab, and a
 * RESULT_OK return clears that tab's cache and reloads it.
 */
package com.jalledor.lami.components.ui.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.service.PaginationResponse;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.adapter.SiteDescListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends Activity {

	private SiteDescListAdapter _adapter;
	private ListView lv;
	/**
	 * One cached list per tab, indexed by tab position 0 to 2; null means not loaded yet or
	 * invalidated, and the service type sent is the index plus one.
	 */
	private List<SSiteDescBean>[] _lists = new List[3];
	private CallHelper _chelper = new CallHelper(this);
	private int _site_type = 0;
	/**
	 * Becomes true on the first star toggle, and nothing in this class resets it.
	 */
	private boolean _updated = false;
    /**
     * Holds the last class picked by getClazz and keeps it between calls.
     */
    private Class clazz = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		final LayoutInflater inflater = getLayoutInflater();

		lv = (ListView) findViewById(R.id.list_sitedesc);
		// The row layout depends on _site_type at the moment createView runs: tab 0 uses the store
		// layout, tab 1 the bc layout and tab 2 the poi layout.
		_adapter = new SiteDescListAdapter(this) {
			@Override
			public View createView(int i, SiteDescViewHolder holder) {
				View view = null;
				switch (_site_type) {
				case 0:
					view = inflater.inflate(R.layout.view_sitedesc_list_store_fav, null);
					holder.area = (TextView) view.findViewById(R.id.sitedesc_area);
					holder.title = (TextView) view.findViewById(R.id.sitedesc_title);
					holder.img_picture = (ImageView) view.findViewById(R.id.sitedesc_picture);
					break;
				case 1:
					view = inflater.inflate(R.layout.view_sitedesc_list_bc_fav, null);
					holder.area = (TextView) view.findViewById(R.id.sitedesc_area);
					holder.rent = (TextView) view.findViewById(R.id.sitedesc_rent);
					holder.units = (TextView) view.findViewById(R.id.sitedesc_unit);
					holder.target = (TextView) view.findViewById(R.id.sitedesc_target);
					holder.img_picture = (ImageView) view.findViewById(R.id.sitedesc_picture);
					break;
				case 2:
					view = inflater.inflate(R.layout.view_sitedesc_list_poi_fav, null);
					holder.district = (TextView) view.findViewById(R.id.sitedesc_district);
					break;
				}

				// These ids are looked up in every layout, so all three layouts must contain the
				// delete, title, address and keeptime views; the adapter itself handles star
				// clicks.
				holder.img_delete = (ImageView) view.findViewById(R.id.sitedesc_delete);
				holder.img_delete.setOnClickListener(this);

				holder.title = (TextView) view.findViewById(R.id.sitedesc_title);

				holder.address = (TextView) view.findViewById(R.id.sitedesc_address);

				holder.keeptime = (TextView) view.findViewById(R.id.sitedesc_keeptime);

				return view;
			}

			@Override
			public void showItem(int i, View view, SiteDescViewHolder holder, SSiteDescBean bean) {
				super.showItem(i, view, holder, bean);
				
				// Tab 2 rows show province, city and district joined by two spaces, and set the
				// address to streetAddress after the base binding.
				if (_site_type == 2) {
					holder.district.setText(bean.province + "  " + bean.city + "  " + bean.district);
					holder.address.setText(bean.streetAddress);
				}
				
				// A nonzero is_buy shows the report icon instead of the star, and onClick ignores
				// clicks on such rows.
				if (bean.is_buy != 0)
					holder.img_delete.setImageResource(R.drawable.ic_mark_report);
				else
					holder.img_delete.setImageResource(R.drawable.ic_star_mark);
			}

			@Override
			public void onClick(View view) {

				// The tag must hold an Integer row index into the current tab's list.
				int index = (Integer) view.getTag();
				SSiteDescBean bean = _lists[_site_type].get(index);
                if (bean.is_buy == 0) {
                    // Each click flips the selected state and deleted mirrors it, so a second
                    // click undoes a pending removal.
                    view.setSelected(view.isSelected() ? false : true);
                    bean.deleted = view.isSelected();
                    _updated = true;
                }
			}
		};

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes straight into the current tab's list; the detail screen gets
                // type _site_type + 1 and returns under RESULT_SHOW_REPORT.
                SSiteDescBean bean = _lists[_site_type].get(i);
                UI.showWebPage2(bean, FavoritesActivity.this, getClazz(_site_type), _site_type + 1, UI.RESULT_SHOW_REPORT);
            }
        });

		TabLayout tab = (TabLayout) findViewById(R.id.top_tab);
		tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Selecting the tab that is already current does nothing, so tab 0 is not loaded
				// twice after the initial showList(0).
				if (tab.getPosition() != _site_type) {
					Log.d("LAMI", "Tab " + tab.getPosition() + " selected");
					showList(tab.getPosition());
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

    /**
     * Maps tabs 0, 1 and 2 to the store, portal and location detail screens. For any other type it
     * returns the previous value of clazz, or the store screen if clazz was never set.
     */
    private Class getClazz(int type) {
        switch (type) {
            case 0:
                clazz = StoreInfoActivity.class;
                break;
            case 1:
                clazz = PortalInfoActivity.class;
                break;
            case 2:
                clazz = LocationInfoActivity.class;
                break;
        }
        if (clazz == null)
            return StoreInfoActivity.class;
        else return clazz;
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pending removals are sent on Back before the key is passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && _updated) {
			_callUpdateList();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UI.RESULT_SHOW_REPORT && resultCode == Activity.RESULT_OK) {
			// Clearing the cached list makes showList fetch it again from the service.
			_lists[_site_type] = null;
			showList(_site_type);
		}
	}

	/**
	 * Show list of sites
	 */
	public void showList(final int type) {

		// The callback stores into the slot of the tab it was asked for, and shows the list only
		// when that tab is still the current one.
		_site_type = type;
		List<SSiteDescBean> l = _lists[_site_type];
		// Only a null slot triggers a fetch; an empty cached list is shown as it is.
		if (l == null) {
			_chelper.start(G.service().keepList(G.agent().getUserID(), _site_type + 1),
					"查询商铺...", new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
				@Override
				public void onResponse(PaginationResponse<SSiteDescBean> response, boolean successful) {
					if (successful && response != null) {
						// A missing results field caches an empty list, so the tab is not fetched
						// again.
						_lists[type] = response.results != null ? response.results : new ArrayList<SSiteDescBean>();

						if (type == _site_type) {
							_adapter.setList(_lists[type]);
							lv.setAdapter(_adapter);
						}
					} else if (type == _site_type) {
						// On failure the slot stays null, so the next visit to this tab retries
						// the fetch.
						lv.setAdapter(null);
					}
				}
			});
		} else {
			_adapter.setList(l);
			lv.setAdapter(_adapter);
		}
	}

	/**
	 * Builds a body such as {"pu":[...],"mall":[],"location":[]} with one array per tab in tab
	 * order, and sends it only when at least one array is non-empty.
	 */
	public void _callUpdateList() {
		// Each prefix belongs by position to tab 0, 1 or 2, and also forms the name of each item's
		// id field.
		String[] prefix = {"pu", "mall", "location"};
		boolean nonempty = false;
		StringBuilder buff = new StringBuilder();
		buff.append("{");
		for (int i=0; i<prefix.length; i++) {
			if (i > 0)
				buff.append(",");
			buff.append("\"").append(prefix[i]).append("\":[");
			List<String> updates = getUpdated(prefix[i], _lists[i]);
			if (updates.size() > 0) {
				nonempty = true;
				for (int j=0; j<updates.size(); j++) {
					if (j > 0) {
						buff.append(",");
					}
					buff.append(updates.get(j));
				}
			}
			buff.append("]");
		}
		buff.append("}");
		if (nonempty) {
			Log.d("LAMI", "update : " + buff.toString());
			// The response is only logged; the deleted flags and cached lists stay as they are.
			_chelper.start(G.service().keepChange(G.agent().getUserID(), buff.toString()), null, new CallHelper.CallListener<LAMIResponse>() {
				@Override
				public void onResponse(LAMIResponse response, boolean successful) {
					Log.d("LAMI", "Update favorited response " + response);
				}
			});
		}
	}

	/**
	 * Returns one JSON object per deleted bean; for example, prefix pu and id 7 give {"pu_id":"7",
	 * "method":-1}. A null list gives an empty result.
	 */
	public List<String> getUpdated(String prefix, List<SSiteDescBean> beans) {
		List<String> updates = new ArrayList<String>();
		if (beans != null) {
			for (SSiteDescBean bean : beans) {
				if (bean.deleted) {
					updates.add("{\"" + prefix + "_id\":\"" + bean.id + "\", \"method\":-1}");
				}
			}
		}
		return updates;
	}

}
