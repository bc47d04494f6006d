/*
 * Lets the user collect candidate locations on a map and compare them in a map view or a list
 * view. onCreate loads the saved list from G.agent(), marks each entry on the map and fills the
 * list fragment. Typing in the search box requests AMap input tips, and submitting runs a
 * city-limited POI search whose hits are drawn on the map. onAddClick turns the current map center
 * into a new entry, appends it to _list, marks it and registers it with the service; a successful
 * reply saves the list and opens the entry's info page. _list is shared by the markers, the list
 * fragment and the popup hooks, so a position means the same entry in all three.
 */
package com.jalledor.lami.components.ui.site;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.struct.SPoi;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.map.MapHelper;
import com.jalledor.lami.components.ui.map.OnMarkerClickedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own text watcher, POI search listener, input-tips listener and marker-click
 * listener, so every async reply lands back on this activity.
 */
public class LocationComparisonPortalActivity extends BaseBottomPopupActivity implements
        TextWatcher, PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener, OnMarkerClickedListener {
    /**
     * The list object returned by the agent, changed in place by add and clear; index i here is
     * marker tag i and popup row i.
     */
    private List<SSiteDescBean> _list;

    private LocationComparisonListFragment _frag_list;
    private Fragment _frag_map;
    private View _switch_btn;

    private PoiResult poiResult; // poi返回的结果
    private PoiSearch poiSearch;

    /**
     * The newest query. onPoiSearched drops any result whose query does not equal it, so a reply
     * to an older search is ignored once a new search starts.
     */
    private PoiSearch.Query query;

    private MapHelper _map_helper;
    private AutoCompleteTextView _searchText; // 输入搜索关键字
    private boolean flag = true;
    private ProgressDialog progDialog = null;// 进度框
    private int currentPage = 0;// 当前页面，从0开始计数
    private String _keyword = "";
    /**
     * True while the map is the visible view; switchContent sets it and search() reads it.
     */
    private boolean _ismap = true;
    private LinearLayout _panel_bottom;

    private CallHelper _chelper = new CallHelper(this);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_comparison_portal);
        _list = G.agent().getLocationList();
        _switch_btn = (Button) findViewById(R.id.btn_view_switch);
        _frag_list = (LocationComparisonListFragment) UIUtils.getFragment(this, R.id.alcp_frag_list);
        // The list starts hidden so the screen opens on the map, matching _ismap starting true.
        UIUtils.hideFragment(this, _frag_list);

        _searchText = (AutoCompleteTextView) findViewById(R.id.alcp_keyword);
        _searchText.setDropDownBackgroundResource(R.color.search_bg);
        _panel_bottom = (LinearLayout) findViewById(R.id.panel_bottom);
        _searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                search();
            }
        });

        _map_helper = G.newMapHelperInstance();
        _frag_map = _map_helper.newMapFragment();
        UIUtils.addFragment(this, R.id.panel_fragments, _frag_map);
        // The map fragment must already be added before the helper is attached to it.
        _map_helper.onCreateWithMapFragment(this, savedInstanceState, _frag_map, false);
        _map_helper.startLocation(false);
        _map_helper.setOnMarkerClickedListener(this);
        _map_helper.setCenterMark(R.drawable.ic_add_location, 0.5f, 1.0f);
        _map_helper.setCenterPosition(G.agent().pref().getCityLocation());

        _searchText.addTextChangedListener(this);
        // Each saved entry gets its 0-based index and 1-based number as strings, e.g. the third
        // entry gets "2" and "3"; onMarkerClicked parses a String tag back into a list position.
        if (_list.size() > 0) {
            for (int i = 0; i < _list.size(); i++)
                _map_helper.addMark(_list.get(i).getSLocation(), String.valueOf(i), String.valueOf(i + 1));
            _frag_list.updateList(_list);
        }

        // Only installs the keyboard search-action listener; no search runs here.
        onSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Location updates are stopped in onStop and restarted here.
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
        // A search still running loses its dialog with the screen.
        dissmissProgressDialog();
        _map_helper.onDestroy();
    }

    /**
     * 开始进行poi搜索
     */
    private void search() {
        Editable editable = _searchText.getText();

        _searchText.clearFocus();
        // Empty input only shows a toast; no query is built.
        if (editable != null && editable.length() > 0) {
            if (_ismap) {
                UIUtils.showFragment(this, _frag_map);
                UIUtils.hideFragment(this, _frag_list);
                _panel_bottom.setVisibility(View.VISIBLE);
            }
            // The trimmed keyword also appears in the progress dialog message.
            _keyword = checkEditText(_searchText);
            doSearchQuery();
            UI.closeKeyboard(this);
        } else {
            UI.toast(this, "请输入搜索关键字");
        }
    }

    private void onSearch() {
        _searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    result = true;
                }
                return result;
            }
        });
    }

    public void switchContent(View v) {
        Button btn = (Button) v;

        // This toggles which fragment is visible. The switch is committed later, so the checks below
        // read the state before it: a hidden list is about to show. _ismap is later read by
        // search().
        UIUtils.switchFragment(this, _frag_map, _frag_list);
        if (_frag_list.isHidden()) {
            _ismap = false;
            _panel_bottom.setVisibility(View.INVISIBLE);
            // The button names the view the next tap switches to: with the list showing it reads
            // "地图".
            btn.setText("地图");
        } else {
            _ismap = true;
            _panel_bottom.setVisibility(View.VISIBLE);
            btn.setText("列表");
        }
        // Hides the keyboard so it does not cover the newly shown view.
        keyboardIsShow();
    }

    /**
     * Builds an entry from the map center's POI, address and location, appends it to _list and
     * marks it. Nothing is persisted here; callLocationID saves the list only after the service
     * replies.
     */
    private SSiteDescBean _addPOI() {
        SSiteDescBean bean = new SSiteDescBean();
        SPoi poi = _map_helper.getCenterPoi();
        bean.setPoi(poi);
        bean.setAddress(_map_helper.getCenterAddress());
        bean.setLocation(_map_helper.getCenterLocation());
        _list.add(bean);

        // Index of the new entry: with two saved entries it is 2, so the mark gets "2" and label
        // "3".
        int size = _list.size() - 1;

        _map_helper.addMark(bean.getSLocation(), String.valueOf(size), String.valueOf(size + 1));
        return bean;
    }

    /**
     * Removes only the map mark at index; _list and the stored list keep the entry.
     */
    public void _removePOI(int index) {
        _map_helper.removeMark(index);
    }

    /**
     * Returns the trimmed text, or "" when the field, its text or the trimmed text is empty.
     */
    public String checkEditText(EditText editText) {
        if (editText != null && editText.getText() != null
                && !(editText.getText().toString().trim().equals(""))) {
            return editText.getText().toString().trim();
        } else {
            return "";
        }
    }

    public void onAddClick(View v) {
        // Both center location and address must be known before an entry is added; otherwise the
        // user is told to check the network.
        if (_map_helper.getCenterLocation() == null || _map_helper.getCenterAddress() == null) {
            UI.toast(this, "无法获取坐标和地址,请检查网络");
        } else {
            SSiteDescBean bean = _addPOI();
            _frag_list.updateList(_list);
            // Registration runs after the entry is already in _list and on the map, so it is
            // visible even if the call fails.
            callLocationID(bean);
        }
    }

    /**
     * Does nothing on an empty list. After confirmation it clears the in-memory list, the stored
     * list, every mark and the list fragment together so they stay in step.
     */
    public void onClearClick(View v) {
        if (_list.size() > 0) {
            UI.ask(this, "清除所有已添加的位置?", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    _list.clear();
                    G.agent().clearLocationList();
                    _map_helper.removeAllMarks(false);
                    _frag_list.updateList(_list);
                }
            }, null);
        }
    }

    public void keyboardIsShow() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the search field's window whenever the input method reports
        // itself active.
        boolean isOpen = manager.isActive();
        if (isOpen) {
            manager.hideSoftInputFromWindow(_searchText.getWindowToken(), 0);
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog is closed first so it goes away on every outcome, including stale or failed
        // results.
        dissmissProgressDialog();
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Results for an earlier query fall through here silently, without a toast.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();

                    // POI hits take priority; suggested cities are shown only when there are no
                    // hits, and the no-data toast only when both are empty.
                    if (poiItems != null && poiItems.size() > 0) {
                        _map_helper.showPOIResult(poiItems);
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                    } else {
                        Toast.makeText(LocationComparisonPortalActivity.this,
                                "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(LocationComparisonPortalActivity.this,
                        "对不起，没有搜索到相关数据！", Toast.LENGTH_LONG).show();
            }
        } else {
            // On a failure code the raw code number is shown to the user.
            Toast.makeText(LocationComparisonPortalActivity.this, String.valueOf(rCode),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showSuggestCity(List<SuggestionCity> cities) {
        // Builds one line per suggested city with its name, city code and ad code, shown as a
        // single short toast.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        Toast.makeText(LocationComparisonPortalActivity.this, infomation, Toast.LENGTH_SHORT)
                .show();

    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // The dialog is created once and reused. It cannot be cancelled, so only onPoiSearched
        // or leaving the screen closes it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在搜索:\n" + _keyword);
        progDialog.show();
    }

    /**
     * 开始搜索poi建筑信息
     */
    protected void doSearchQuery() {
        // Each call starts a fresh first-page query, which also makes any pending earlier result
        // stale.
        showProgressDialog();// 显示进度框
        currentPage = 0;
        // The search area is the city name from preferences, and setCityLimit(true) below keeps
        // results inside it.
        query = new PoiSearch.Query(_keyword, "", G.agent().pref().getCityName());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        query.setCityLimit(true);// 是否严格限制在当前城市搜索，默认false（设置true，仅搜索指定城市，默认值为false）

        // A new PoiSearch is made for every query; results arrive in onPoiSearched.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    private void dissmissProgressDialog() {
        if (progDialog != null)
            progDialog.dismiss();
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Every successful reply replaces the dropdown adapter with the tip names in the order
        // returned.
        if (rCode == 1000) {// 正确返回
            List<String> listString = new ArrayList<String>();
            for (int i = 0; i < tipList.size(); i++) {
                listString.add(tipList.get(i).getName());
            }
            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                    getApplicationContext(),
                    R.layout.view_route_inputs, listString);
            _searchText.setAdapter(aAdapter);
            aAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 判断String值是否为 null || trim().length()==0;
     */
    public static boolean IsEmptyOrNullString(String s) {
        // For example, null, "" and "   " are all empty.
        return (s == null) || (s.trim().length() == 0);
    }

    @Override
    public void onMarkerClicked(Object tag) {
        if (tag instanceof String) {
            // Tags are the index strings set by addMark; non-String tags are ignored. The popup
            // opens 60dp up from the root view.
            int position = Integer.valueOf(tag.toString());
            showPopup(findViewById(R.id.root), position, UI.dip2px(60.0f));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each non-blank change fires a separate async tips request scoped to the preferred city;
        // blank text sends none.
        String newText = s.toString().trim();
        if (!LocationComparisonPortalActivity.IsEmptyOrNullString(newText)) {
            InputtipsQuery inputquery = new InputtipsQuery(newText, G.agent().pref().getCityName());
            Inputtips inputTips = new Inputtips(LocationComparisonPortalActivity.this, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void callLocationID(SSiteDescBean bean) {
        // A null user id is sent when nobody is logged in; the agent id is always sent.
        String uid = G.agent().hasLoggedIn() ? G.agent().getUserID() : null;
        SPoi poi = bean.getPoi();

        _chelper.start(G.service().locationID(uid, G.agent().getAgentID(),
                G.agent().pref().getCityCode(),
                bean.getLocation(), poi.province, poi.city, poi.district, poi.streetAddress), "", new CallHelper.CallListener<
                LAMIResponse>() {
            public void onResponse(LAMIResponse response, boolean successful) {
                // Only a reply carrying a location_id counts; the id is stored on the bean, the
                // whole _list is saved, and the entry's info page opens.
                if (successful && response != null && response.location_id != null) {
                    bean.id = response.location_id;
                    G.agent().saveLocationList(_list);
                    UI.showWebPage2(bean, LocationComparisonPortalActivity.this, LocationInfoActivity.class, SSiteDescBean.TYPE_LOCATION, 0);
                }
            }
        });
    }

    @Override
    public void backgroundAlpha(float bgAlpha) {
        // Sets the window's alpha and turns on dimming behind it, for the base class to call when
        // its popup opens or closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    View baseInflate() {
        // Inflates the popup's layout from the location-list item layout.
        return _inflater.inflate(R.layout.fragment_location_list_item, null);
    }

    @Override
    void baseShowReportPage(int position) {
        // Opens the info page for the entry at position, the same page shown after a successful
        // registration.
        UI.showWebPage2(_list.get(position), LocationComparisonPortalActivity.this, LocationInfoActivity.class, SSiteDescBean.TYPE_LOCATION, 0);

    }

    @Override
    void baseGetView() {
        // Binds the popup's views into the base class's holder; baseSetText fills them afterwards.
        holder.linearLayout = (LinearLayout) view_pop_shopinfo.findViewById(R.id.shop);
        holder.district= (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_district);
        holder.address= (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_address);
    }

    @Override
    void baseSetText(int position) {
        SPoi poi = _list.get(position).getPoi();
        // Shows the 1-based number before the region: position 0 reads "1. " followed by province,
        // city and district separated by two spaces.
        UI.set_text(holder.district, String.valueOf(position + 1) + ". " + poi.getProvince() + "  " + poi.getCity() + "  "
                + poi.getDistrict());
        UI.set_text(holder.address, "    " + poi.getStreetAddress());
    }
}
