/*
 * Drives a store-comparison screen that switches between a list fragment and a map fragment and
 * narrows results through a row of menu buttons and drop-down popups. Subclasses supply the
 * layout, the service calls and the extra options view, and this class wires them together in
 * onCreate. Filter popups record the user's choice in the shared StoreSelector and then call
 * callStoreList. Results arrive through onPaginationResponse, build up in _results and are drawn
 * on the map as numbered markers whose tags lead back to list positions. Saved POIs live in
 * _poi_list, are mirrored as map marks and are persisted on each add or remove, while popups are
 * built on first use, reused afterwards, and clear the selected menu button when dismissed.
 */
package com.jalledor.lami.components.ui.site;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.PaginationResponse;
import com.jalledor.lami.components.data.service.RemoteFileHelper;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SPoi;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.struct.SingleSelector;
import com.jalledor.lami.components.data.struct.StoreSelector;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.adapter.OptionButtonAdapter;
import com.jalledor.lami.components.ui.adapter.SelectorOptionListAdapter;
import com.jalledor.lami.components.ui.map.MapHelper;
import com.jalledor.lami.components.ui.map.OnMarkerClickedListener;
import com.jalledor.lami.components.ui.view.ViewHolder1;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for site comparison portals with a list view, a map view and
 * filter menus.
 */
public abstract class BaseComparisonPortalActivity extends BaseBottomPopupActivity implements
		android.view.View.OnLayoutChangeListener, View.OnClickListener,
		PopupWindow.OnDismissListener, OnMarkerClickedListener {

	/*-----------------------------------
	 * fields
	 ------------------------------------*/

	// list of SiteDescBean results
	public List<SSiteDescBean> _results = new ArrayList<SSiteDescBean>();
	/**
	 * Last page response received; hasNextPage reads from it, so it stays null until the first
	 * onPaginationResponse arrives.
	 */
	public PaginationResponse<SSiteDescBean> _response;
	/**
	 * Shared filter state: the keyword, district, location and POI criteria set by the popups here
	 * are what the subclass's list call is expected to send.
	 */
	public StoreSelector _store_selector = new StoreSelector();

	// for keyboard show detection
	public View activityRootView;
	public int _w_width;
	public int _w_height;
	/**
	 * Minimum drop in the root view's bottom edge, in pixels, that is treated as the soft keyboard
	 * opening; onCreate sets it to a third of the screen height.
	 */
	public int keyHeight = 0;

	// helper for calling service
	public CallHelper _chelper = new CallHelper(this);
	public RemoteFileHelper _fhelper = G.remoteFileHelper(this);
	public MapHelper _map_helper;

	// POI
	public List<SPoi> _poi_list;
	/**
	 * Adapter over _poi_list built in onCreate; it must be notified after every change to that
	 * list so rows and their stored indexes stay in step.
	 */
	public BaseAdapter _poi_list_adapter;

	// views - pop up windows
	public PopupWindow _pop_loc;
	public PopupWindow _pop_poi;
	public PopupWindow _pop_more;
	// for pop up second level menu
	public PopupWindow _secondPop;
	/**
	 * A single adapter serves every second-level popup; showOptionPopup swaps its selector and
	 * title on each reuse instead of creating a new one.
	 */
	public SelectorOptionListAdapter _second_popup_adapter;

	// views - layout panels
	public Button _switch_btn;
	public Button _search_btn;
	public EditText _keyword;
	public ViewGroup _panel_menu;
	public SiteDescListFragment _frag_list;
	public Fragment _frag_map;
	// menu button (layout panel) state
	public Button _selected_menu;

	/**
	 * Menu button remembered by onDismiss after its popup closes, so updataValue can still relabel
	 * it once _selected_menu has been cleared; updataValue clears it after one use.
	 */
	public Button menu_type;
	// second level menu
	private BaseAdapter _loc_adapter;
	/**
	 * Check marks for the two fixed location rows: index 0 for the nearby option, index 1 for the
	 * custom POI option.
	 */
	private ImageView[] _loc_marks;

	/*-----------------------------------
	 * override macros for important steps
	 ------------------------------------*/
	/**
	 * Called by onCreate
	 */
	abstract public void setContentView();

	/**
	 * Modified to call store LIST service
	 */
	abstract public void callStoreList();

	/**
	 * Modified to call store NEXT PAGE service
	 */
	abstract public void callNextPage();

	/**
	 * Create more options view and initiate event handlers
	 * 
	 * @return
	 */
	abstract public View createMoreOptionsView();

	/**
	 * Clear all selected options in the more options view
	 */
	abstract public void clearMoreOption();

	/**
	 * Handler for top menu being clicked
	 */
	abstract public void onMenuItemClicked(View btn, int menu_id);

	/*-----------------------------------
	 * BaseAPI
	 ------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The subclass must set the layout here, before any findViewById below, or those lookups
		// find no views.
		setContentView();
		_poi_list = G.agent().getPOIList();

		WindowManager wm = this.getWindowManager();
		this._w_width = wm.getDefaultDisplay().getWidth();
		this._w_height = wm.getDefaultDisplay().getHeight();
		// get root view
		activityRootView = findViewById(R.id.rootview);
		// Example: a screen 1920 pixels high gives 640, so the root must shrink by more than 640
		// pixels to count as the keyboard opening.
		keyHeight = _w_height / 3;

		_switch_btn = (Button) findViewById(R.id.btn_view_switch);
		_search_btn = (Button) findViewById(R.id.btn_search);
		// The search button is only visible while the keyword field has focus.
		_search_btn.setVisibility(View.GONE);

		_map_helper = G.newMapHelperInstance();
		// The map fragment is added to the panel, initialised with any saved state, centred on the
		// stored city when one exists, and then hidden so the list shows first.
		_frag_map = _map_helper.newMapFragment();
		_frag_list = (SiteDescListFragment) UIUtils
				.getFragment(this, R.id.frag_list);
		// Add fragment
		UIUtils.addFragment(this, R.id.panel_fragments, _frag_map);

		_map_helper.setOnMarkerClickedListener(this);
		_map_helper.onCreateWithMapFragment(this, savedInstanceState,
				_frag_map, false);
		SLocation loc = G.agent().pref().getCityLocation();
		if (loc != null)
			_map_helper.setCenterPosition(loc);
		UIUtils.hideFragment(this, _frag_map);

		_keyword = (EditText) findViewById(R.id.text_keyword);
		_keyword.setHint(_store_selector.KEYWORD.getPlaceholder());
		_keyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// While the field is empty the button shows "取消", and once text is typed it
					// shows "搜索"; any open popup is closed so it does not cover the keyboard.
					_search_btn.setText((_keyword.length() == 0) ? "取消" : "搜索");
					_search_btn.setVisibility(View.VISIBLE);
					_dismissAllpop();
				} else {
					_search_btn.setVisibility(View.GONE);
				}
			}
		});
		_keyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Applies the same empty or non-empty label rule as the focus handler while the
				// user types.
				_search_btn.setText((s.length() == 0) ? "取消" : "搜索");
			}
		});

		_poi_list_adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return _poi_list.size();
			}

			@Override
			public Object getItem(int position) {
				return _poi_list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder1 holder;
				// The delete listener is bound only when a row is first inflated; it reads
				// holder1.index at click time, and getView updates that index on every reuse, so a
				// recycled row deletes the POI it currently shows.
				if (convertView == null) {
					convertView = _inflater.inflate(R.layout.view_user_poi_item,
							null);
					holder = UIUtils.setViewHolder1(convertView,
							R.id.text_user_poi, position);
					final ViewHolder1 holder1 = holder;
					// delete button
					UIUtils.bind(convertView, R.id.btn_delete,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									_removePOI(holder1.index, getCount());
								}
							});
				} else {
					holder = UIUtils.getViewHolder1(convertView);
				}

				holder.text.setText(_poi_list.get(position).getAddress());
				holder.index = position;
				return convertView;
			}
		};

		// menu panel
		_panel_menu = (ViewGroup) findViewById(R.id.panel_menu);

		// set keyboard action listener
		_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the keyboard's search action is consumed; other actions return false and
				// fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// search on IME search action
					searchWithKeyword(null);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume so onLayoutChange can watch for the keyboard.
		activityRootView.addOnLayoutChangeListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// request location
		_map_helper.startLocation(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		_map_helper.stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_map_helper.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		// Back closes things in order of priority: first the POI popup, restoring the result
		// markers it replaced; then the map view, switching back to the list; otherwise all popups
		// and then the activity itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_pop_poi != null && _pop_poi.isShowing()) {
				_dismissPOIWindow();
				// restore markers
				if (this._results != null)
					_showListOnMap(_results);
			} else if (_frag_list.isHidden()) {
				// switch back to the list
				switchContent(_switch_btn);
			} else {
				// exit
				_dismissAllpop();
				finish();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Add menu button with id
	 * 
	 * @param title
	 * @param id
	 * @param fixed
	 */
	public void addMenuButton(String title, int id, boolean fixed) {
		// Fixed buttons get 80dp and no weight; other buttons wrap their text and share the
		// leftover width with weight 1.
		int width = UI.dip2px(80.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				fixed ? width : LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = fixed ? 0.0f : 1.0f;

		LinearLayout layout = (LinearLayout) _inflater.inflate(
				R.layout.view_menu_button, null);
		layout.setLayoutParams(params);
		Button btn = (Button) layout.findViewById(R.id.menu_btn);
		btn.setText(title);
		btn.setOnClickListener(this);
		// The view id becomes the menu id that onClick passes to onMenuItemClicked.
		btn.setId(id);
		_panel_menu.addView(layout);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		final Button btn = (Button) v;
		// Only one menu button can be selected at a time: clicking a different button deselects
		// the previous one, and clicking the same button again toggles it off without calling the
		// subclass.
		if (_selected_menu != null && _selected_menu != v) {
			_selected_menu.setSelected(false);
		}
		// Any keyword being edited is discarded when a menu button is clicked.
		if (_keyword.hasFocus()) {
			_keyword.clearFocus();
			_keyword.setText("");
		}

		if (btn.isSelected()) {
			Log.d("LAMI", "Btn selected");
			btn.setSelected(false);
			_selected_menu = null;

		} else {
			Log.d("LAMI", "Btn not selected");
			btn.setSelected(true);
			_selected_menu = btn;
			onMenuItemClicked(btn, id);
		}
	}

	public void switchContent(View view) {
		Button btn = (Button) view;
		_dismissAllpop();

		// The label is chosen from the state after the swap, so calling this twice returns to the
		// starting view and label; the menu selection, popups and keyboard are all closed either
		// way.
		UIUtils.switchFragment(this, _frag_map, _frag_list);
		if (_frag_list.isHidden()) {
			btn.setText("地图");
		} else {
			btn.setText("列表");
		}
		if (_selected_menu != null) {
			_selected_menu.setSelected(false);
			_selected_menu = null;
		}
		_dismissPOIWindow();
		UI.closeKeyboard(this);
	}

	public void searchWithKeyword(View search) {
		Editable edit = _keyword.getText();
		_keyword.clearFocus();
		// An empty keyword changes no criteria and makes no service call; only the keyboard is
		// closed.
		if (edit != null && edit.length() > 0) {
			_store_selector.KEYWORD.setKeyword(edit.toString());
			callStoreList();
		}
		UI.closeKeyboard(this);
	}

	/*-----------------------------------
	 * Internal Menu Control Methods
	 ------------------------------------*/

	public void _dismissAllpop() {
		// Each of these fields may still be null, because each popup is built only on first use.
		UIUtils.dismissPopupWindow(_pop_poi);
		UIUtils.dismissPopupWindow(_pop_loc);
		UIUtils.dismissPopupWindow(_pop_more);
		UIUtils.dismissPopupWindow(_secondPop);
	}

	public void setLocSelected(int pos) {
		// pos picks one of the two fixed rows; any other value, such as the -1 used by the
		// district and clear handlers, hides both marks.
		if (_loc_marks != null)
			for (int i = 0; i < _loc_marks.length; i++) {
				_loc_marks[i].setVisibility((pos == i) ? View.VISIBLE
						: View.INVISIBLE);
			}
	}

	public void popupLocMenu(final View v) {
		UI.closeKeyboard(this);
		// The popup, its adapter and its handlers are built once; later calls only show it again.
		if (_pop_loc == null) {
			View view = this._inflater.inflate(
					R.layout.popup_store_selector_loc, null);
			_loc_marks = new ImageView[2];
			_loc_marks[0] = (ImageView) view.findViewById(R.id.image_item0);
			_loc_marks[1] = (ImageView) view.findViewById(R.id.image_item1);

			// Autofit popupWindow
			_pop_loc = new PopupWindow(view, _w_width / 2, _w_height / 2, false);
			_pop_loc.setBackgroundDrawable(new BitmapDrawable());
			_pop_loc.setOutsideTouchable(true);
			_pop_loc.setFocusable(true);

			// District names are captured once, so the adapter keeps showing the list as it stood
			// when the popup was first built.
			final String[] districts = _store_selector.getDistricts();

			ListView lv = (ListView) view.findViewById(R.id.list_districts);
			_loc_adapter = new BaseAdapter() {

				@Override
				public int getCount() {
					return districts.length;
				}

				@Override
				public Object getItem(int position) {
					return districts[position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					ViewHolder holder;
					if (convertView == null) {
						convertView = _inflater.inflate(
								R.layout.view_options_item, null);
						holder = new ViewHolder();
						holder.textView = (TextView) convertView
								.findViewById(R.id.text_item);
						holder.img = (ImageView) convertView
								.findViewById(R.id.image_item);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					holder.textView.setText(districts[position]);
					// Each mark follows the selector's current district state, so a redraw after
					// picking a district shows the mark on that district's row.
					holder.img
							.setVisibility((_store_selector
									.isDistrictSelected(position)) ? View.VISIBLE
									: View.INVISIBLE);

					return convertView;
				}

				// caching
				class ViewHolder {
					TextView textView;
					ImageView img;
				}
			};

			lv.setAdapter(_loc_adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing a district opens its sub-options as a second popup beside this one
					// and relabels the menu with the district name; the fixed location marks are
					// cleared because a district replaces them.
					_store_selector.selectDistrict(position);
					showOptionPopup(v, _store_selector
							.getDistrictSelector(position), null);
					setLocSelected(-1);
					updataValue(districts[position]);
				}
			});

			UIUtils.bind(view, R.id.text_menu_option_loc, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updataValue("附近");
					_dismissAllpop();
					// Nearby search needs a location fix; without one the user is told to retry
					// and no service call is made.
					SLocation loc = _map_helper.getLocation();
					if (loc != null) {
						// loc changed
						setLocSelected(0);
						_store_selector.setLoction(loc);
						callStoreList();
					} else {
						UIUtils.toast(BaseComparisonPortalActivity.this,
								"暂时无法定位,请稍后再试...");
					}
				}
			});
			UIUtils.bind(view, R.id.text_menu_option_poi, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_dismissAllpop();
					// Opening POIs switches to the map view first, because new POIs are taken from
					// the map centre.
					if (_pop_poi == null || !_pop_poi.isShowing()) {
						if (_frag_map.isHidden()) {
							switchContent(_switch_btn);
						}
						// show poi if map showed
						popupPOIWindow();
					}
				}
			});
			UIUtils.bind(view, R.id.text_menu_option_clear,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							updataValue("不限");
							_dismissAllpop();
							setLocSelected(-1);
							// Clearing resets both the district and the location criteria before
							// reloading.
							_store_selector.clearDistrict();
							_store_selector.clearLocations();
							callStoreList();
						}
					});

			_pop_loc.setOnDismissListener(this);
		}

		_pop_loc.showAsDropDown(v);
	}

	/**
	 * Writes to the selected menu button; if onDismiss has already cleared it, this falls back to
	 * the button remembered in menu_type, which is then consumed.
	 */
	private void updataValue(String myvalue) {
		if (_selected_menu != null) {
			_selected_menu.setText(myvalue);
		} else {
			if (this.menu_type != null) {
				menu_type.setText(myvalue);
				menu_type = null;
			}
		}

	}

	/**
	 * Show POI popup window
	 */
	public void popupPOIWindow() {
		if (_pop_poi == null) {
			final View view = _inflater.inflate(R.layout.popup_user_poi, null);
			// Full width and a third of the screen high, anchored at the bottom; it is neither
			// focusable nor outside-touchable, so it stays open while the user pans the map above
			// it.
			_pop_poi = new PopupWindow(view, _w_width, _w_height / 3, false);
			_pop_poi.setBackgroundDrawable(new BitmapDrawable());
			_pop_poi.setOutsideTouchable(false);
			_pop_poi.setFocusable(false);
			// list bind
			UIUtils.setListAdapter(view, R.id.list_user_poi, _poi_list_adapter);
			// listener
			UIUtils.bind(view, R.id.btn_add_poi, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_addPOI();
				}
			});
			UIUtils.bind(view, R.id.btn_search_poi, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_dismissPOIWindow();
					setLocSelected(1);
					updataValue("自定义");
					// search store list
					_store_selector.setPOIs(_poi_list);
					callStoreList();
				}
			});

			// Closing the POI popup clears its marks and runs the activity's shared onDismiss,
			// which releases the selected menu.
			_pop_poi.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// remove all marks coming back to MAIN Map
					_map_helper.removeAllMarks();
					// dismiss other pops
					BaseComparisonPortalActivity.this.onDismiss();
				}
			});

			// show UI
			_showUserPOI();
		}
		// _showUserPOI runs on every call, so the POI marks are redrawn even when the popup was
		// just created and has already drawn them.
		if (!_pop_poi.isShowing()) {
			_pop_poi.showAtLocation((LinearLayout) findViewById(R.id.rootview),
					Gravity.BOTTOM, 0, 0);
		}
		_showUserPOI();
	}

	public void _dismissPOIWindow() {
		if (_pop_poi != null)
			_pop_poi.dismiss();
	}

	/**
	 * Show option popup for selector
	 * 
	 * @param v
	 * @param selector
	 */
	public void showOptionPopup(View v, SingleSelector selector, String title) {
		UI.closeKeyboard(this);
		_dismissPOIWindow();
		// The first call builds the popup around the given selector; later calls only swap the
		// selector into the existing adapter.
		if (_secondPop == null) {

			View view = _inflater.inflate(R.layout.popup_options, null);
			_secondPop = new PopupWindow(view, _w_width / 2, _w_height / 2,
					false);
			_secondPop.setBackgroundDrawable(new BitmapDrawable());
			_secondPop.setOutsideTouchable(true);
			_secondPop.setFocusable(true);

			ListView districts_lv = (ListView) view
					.findViewById(R.id.list_options);
			_second_popup_adapter = new SelectorOptionListAdapter(selector,
					this);
			districts_lv.setAdapter(_second_popup_adapter);
			districts_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SingleSelector selector = _second_popup_adapter
							.getSelector();
					selector.selectWithIndex(position);
					String t = _second_popup_adapter.title;
					// When a title is set, the menu shows that title while option 0 is selected
					// and the chosen option's name otherwise.
					if (t != null && _selected_menu != null) {
						_selected_menu
								.setText(selector.isOptionSelected(0) ? t
										: selector.getSelectedName());
					}
					_second_popup_adapter.notifyDataSetChanged();
					UIUtils.dismissPopupWindow(_pop_loc);
					// Dismissing triggers onDismiss, which deselects the menu and closes the
					// location popup; a new list is then requested for whatever option was picked.
					_secondPop.dismiss();
					// always call
					callStoreList();
				}

			});

			_secondPop.setOnDismissListener(this);
		} else {
			_second_popup_adapter.setSelector(selector);
		}

		// A null title marks a district sub-menu: the popup is half width and offset to sit beside
		// the half-width location popup. With a title it spans the full width under the anchor.
		if (title == null) {
			_secondPop.setWidth(_w_width / 2);
			_second_popup_adapter.title = null;
			_second_popup_adapter.isDistSelector = true;
			_secondPop.showAsDropDown(v, _w_width / 2, 0);
		} else {
			_secondPop.setWidth(_w_width);
			_second_popup_adapter.title = title;
			_second_popup_adapter.isDistSelector = false;
			_secondPop.showAsDropDown(v, 0, 0);
		}
	}

	/**
	 * Show more options popup menu
	 * 
	 * @param v
	 */
	public void popupMoreMenu(View v) {
		UI.closeKeyboard(this);
		_dismissPOIWindow();
		if (_pop_more == null) {
			View view = createMoreOptionsView();
			// Example: on a screen 1920 pixels high the popup is 1720 pixels high.
			_pop_more = new PopupWindow(view, _w_width, _w_height-200, false);
			_pop_more.setBackgroundDrawable(new BitmapDrawable());
			_pop_more.setOutsideTouchable(true);
			_pop_more.setFocusable(true);

			UIUtils.bind(view, R.id.btn_ok, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_pop_more.dismiss();
					callStoreList();
				}
			});
			UIUtils.bind(view, R.id.btn_clear, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clearMoreOption();
				}
			});

			if (_secondPop != null)
				_secondPop.setOnDismissListener(this);

			// set dismiss listener
			_pop_more.setOnDismissListener(this);
		}

		_pop_more.showAsDropDown(v);
	}

	/**
	 * Set Option panel for single selector, only called in createMoreOptionsView
	 * Particularly for more items layout more options 
	 */
	public void setOptionPanel(View root, StoreSelector.Criteria criteria, int title_id,
			int panel_id, BaseAdapter adapter) {
		// A title id of 0 or less skips the heading.
		if (title_id > 0)
			UIUtils.setTextView(root, title_id, criteria.getName());
		GridView gv = (GridView) root.findViewById(panel_id);
		// When no adapter is given, a default OptionButtonAdapter over the criteria's selector is
		// used.
		if (adapter == null) {
			adapter = new OptionButtonAdapter(this, criteria.getSelector(), true);
		}
		gv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clear & Reset option panel with selector, commonlly for _pop_more
	 * Particularly for more items layout more options
	 * 
	 * @param criteria
	 * @param panel_id
	 */
	public void clearMoreOption(StoreSelector.Criteria criteria, int panel_id) {
		// reset selector
		criteria.getSelector().clear();

		// Requires that popupMoreMenu has already built _pop_more; the grid is looked up in its
		// content view and redrawn from the cleared selector.
		GridView gv = (GridView) _pop_more.getContentView().findViewById(
				panel_id);
		((BaseAdapter) gv.getAdapter()).notifyDataSetChanged();
	}

	/*-----------------------------------
	 * POI Controls
	 ------------------------------------*/

	/**
	 * Display User POI on map
	 */
	public void _showUserPOI() {
		// All marks are cleared before redrawing; _removePOI relies on the mark order set up here.
		_map_helper.removeAllMarks(true);
		// center is add location mark
		_map_helper.setCenterMark(R.drawable.ic_add_location, 0.5f, 1.0f);
		int mark_end = _poi_list.size() - 1;
		// Marks are added from the last POI to the first, so the POI at list index i becomes mark
		// number size-1-i; _addPOI keeps this rule by inserting at index 0 and appending its mark
		// last.
		for (int i = mark_end; i >= 0; i--) {
			_map_helper.addMark(_poi_list.get(i).getLocation(),
					R.drawable.ic_user_poi);
		}
	}

	private void _addPOI() {
		SPoi poi = new SPoi();
		poi.setAddress(_map_helper.getCenterAddress());
		poi.setLocation(_map_helper.getCenterLocation());

		// add to first, newest added on top
		_poi_list.add(0, poi);
		_map_helper.addMark(poi.getLocation(), R.drawable.ic_user_poi);
		_poi_list_adapter.notifyDataSetChanged();

		// Serialize
		G.agent().saveUserPOIList(_poi_list);
	}

	public void _removePOI(int index, int list_size) {
		_poi_list.remove(index);
		// list_size is the size before removal. Example with three POIs: deleting index 0, the
		// newest, removes mark 3-0-1 = 2, which is the last mark added.
		_map_helper.removeMark(list_size - index - 1);// skip center
		_poi_list_adapter.notifyDataSetChanged();
		// Serialize
		G.agent().saveUserPOIList(_poi_list);
	}

	/*-----------------------------------
	 * Marker Controls
	 ------------------------------------*/
	/**
	 * Show Site list on MAP
	 * 
	 * @param list
	 */
	public void _showListOnMap(List<SSiteDescBean> list) {
		// Each mark is tagged with its list index and labelled from 1; results without a geo code
		// get no mark but keep their numbering.
		_map_helper.removeAllMarks();
		for (int i = 0; i < list.size(); i++) {
			SLocation loc = list.get(i).location_geo_code;
			if (loc != null) {
				_map_helper.addMark(loc, i, String.valueOf(i + 1));
			}
		}
	}

	protected View getMarkView(String val) {
		View v = this.getLayoutInflater().inflate(R.layout.view_map_marker,
				null);
		TextView tv_val = (TextView) v.findViewById(R.id.marker_tv_val);
		tv_val.setText(val);
		return v;
	}

	/**
	 * Handler for OnMarkerClickedListener
	 */
	@Override
	public void onMarkerClicked(Object tag) {
		// Only integer tags from _showListOnMap are handled; the view then switches away from the
		// map and the list scrolls to that result.
		if (!(tag instanceof Integer))
			// invalid tag
			return;
		int index = (Integer) tag;
		switchContent(_switch_btn);
		_frag_list.scrollToIndex(index);
	}

	/*-----------------------------------
	 * Response Handlers
	 ------------------------------------*/
	/**
	 * Handler for a pagination response
	 */
	public void onPaginationResponse(PaginationResponse<SSiteDescBean> resp) {
		_response = resp;
		if (resp.results != null) {
			// Results are appended rather than replaced, so pages build up; a page with null
			// results adds nothing but still replaces _response.
			_results.addAll(resp.results);
		}
	}

	public boolean hasNextPage() {
		return _response != null && _response.hasNextPage();
	}

	/*-----------------------------------
	 * Listeners
	 ------------------------------------*/

	/**
	 * Listener for keyboard show & hide to modify state
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms, as on a first layout, are ignored; only a drop larger than keyHeight
		// counts as the keyboard opening.
		if (oldBottom != 0 && bottom != 0
				&& (oldBottom - bottom > keyHeight)) {
			// The POI popup closes in both cases; when POIs are saved, they are also set as the
			// search criteria.
			if (_poi_list.size() > 0) {
				// has poi then update list
				_dismissPOIWindow();
				_store_selector.setPOIs(_poi_list);
			} else {
				_dismissPOIWindow();
			}
		}
	}

	@Override
	public void onDismiss() {

		if (_selected_menu != null) {
			// The button is remembered before it is deselected, so a later updataValue can still
			// relabel it.
			this.menu_type = _selected_menu;
			_selected_menu.setSelected(false);
			_selected_menu = null;
		}
		// This listener is shared by several popups, so closing the second-level or more-options
		// popup also closes the location popup.
		if (_pop_loc != null && _pop_loc.isShowing()) {
			_pop_loc.dismiss();
		}
	}
}
