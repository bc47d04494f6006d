/*
 * Lets the user type a brand name, pick a suggestion fetched from the server, and add that brand's
 * stores to the map and to the list fragment; a button swaps the map and list views. Each
 * non-blank text change runs a brand search and replaces the dropdown adapter, and picking a
 * suggestion runs a brand add. On success the brand is appended to _list and to the fragment, and
 * drawStores then rebuilds the markers and the store point list. Those points feed two toggled
 * overlays: a split drawn from a server response cached in _split_resp, and coverage circles whose
 * radius comes from a radio group. Deleting in the fragment reaches updata_list, which keeps _list
 * parallel and clears the cached split.
 */
package com.jalledor.lami.components.ui.site;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIGeometryResponse;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.struct.SBrandBean;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SStoreBean;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.map.MapHelper;
import com.jalledor.lami.components.ui.map.OnMarkerClickedListener;
import com.jalledor.lami.components.ui.map.OverlayObject;
import com.jalledor.lami.components.ui.map.SGeometry;
import com.jalledor.lami.components.ui.view.OptionLayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞争品牌分析
 */
public class CompetitionAnalysisPortalActivity extends BaseBottomPopupActivity implements OnMarkerClickedListener {

    private Button _switch_btn;
    private Button _search_btn;
    private Button _split;
    private Button _coverage;
    public AutoCompleteTextView _keyword;
    private RadioGroup _rradios;
    private ViewGroup _rpanel;
    private LinearLayout _panel_bottom;

    private boolean _ismap = true;
    private CompetitionAnalysisListFragment _frag_list;
    private Fragment _frag_map;
    private MapHelper _map_helper;
    /**
     * Split overlay currently on the map, or null while it is not shown.
     */
    private OverlayObject _split_obj;
    private OverlayObject _coverage_obj;
    /**
     * Cached split response; null means the next split click asks the server again.
     */
    private LAMIGeometryResponse _split_resp;
    /**
     * Coordinates of every store with non-empty lat and lon, rebuilt by drawStores; null until the
     * first brand is added.
     */
    private List<SGeometry.Point> _points;

    /**
     * Brands in the order they were added, kept parallel to the list fragment's rows.
     */
    private List<SBrandBean> _list = new ArrayList<SBrandBean>();
    private CallHelper _chelper = new CallHelper(this);
    /**
     * Result of the latest brand search; suggestion clicks look names up here.
     */
    private SBrandBean[] _brands = null;
    private SGeometry.Segment[] segments;
    /**
     * Radius choices for the three radio buttons, in the same order as those buttons.
     */
    private static final double[] RADIUS = new double[] {600,1000,1200};
    private double _radius = RADIUS[0];
    /**
     * Rebuilt from each brand search response and set on the keyword field.
     */
    ArrayAdapter<String> _arrayAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_analysis_portal);
        // init must run before onFocus, because the text watcher uses _keyword and _search_btn.
        init(savedInstanceState);
        onFocus();
        // 表单点击
        _keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The dropdown index counts the suggestions the filter still shows, so the brand is
                // found by the name at that index.
                String name = _arrayAdapter.getItem(index);
                // The first brand whose name matches is added; if two results share a name, the
                // later one can't be picked this way.
                for (SBrandBean b : _brands) {
                    if (b.brand_name.equals(name)) {
                        callBrandadd(b.brand_id);
                        break;
                    }
                }
                UI.closeKeyboard(CompetitionAnalysisPortalActivity.this);
                _keyword.clearFocus();
            }
        });

        // Only the search action is consumed. searchWithKeyword then just clears focus and closes
        // the keyboard, since adding happens through the suggestions.
        _keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean b = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchWithKeyword(null);
                    b = true;
                }
                return b;
            }
        });

    }

    private void init(Bundle savedInstanceState) {
        _switch_btn = (Button)findViewById(R.id.btn_view_switch);
        // The map is shown first, so the button offers the list.
        _switch_btn.setText("列表");

        _search_btn = (Button) findViewById(R.id.btn_search);
        _search_btn.setVisibility(View.GONE);

        _split = (Button)findViewById(R.id.btn_split);
        _coverage = (Button)findViewById(R.id.btn_coverage);
        // Both overlay buttons stay disabled until drawStores finds at least one store point.
        _split.setEnabled(false);
        _coverage.setEnabled(false);

        _keyword = (AutoCompleteTextView)findViewById(R.id.text_keyword);
        _keyword.setDropDownBackgroundResource(R.color.search_bg);
        // A threshold of 1 shows the dropdown after a single typed character.
        _keyword.setThreshold(1);
        _keyword.setDropDownHeight(UI.screenHeight(this) * 2 / 3);
        _keyword.setHint("请填写品牌名称");

        _rradios = (RadioGroup)findViewById(R.id.radio_radius);
        // The checked button matches the default _radius. The listener is attached afterwards, so
        // this check draws nothing.
        _rradios.check(R.id.radio_radius_0);

        _rradios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if(R.id.radio_radius_0 == id) {
                    _radius = RADIUS[0];
                } else if(R.id.radio_radius_1 == id) {
                    _radius = RADIUS[1];
                } else if(R.id.radio_radius_2 == id) {
                    _radius = RADIUS[2];
                }
                // The radius panel is visible only while coverage is shown, so a new choice
                // redraws the circles in place.
                drawCoverage(_radius);
            }
        });
        _rpanel = (ViewGroup) findViewById(R.id.panel_radius);

        _frag_list = (CompetitionAnalysisListFragment) UIUtils.getFragment(this, R.id.alcp_frag_list);

        // 默认隐藏
        UIUtils.hideFragment(this, _frag_list);

        _panel_bottom = (LinearLayout)findViewById(R.id.panel_bottom);

        _map_helper = G.newMapHelperInstance();
        // The map fragment is created in code and added to panel_fragments before the helper is
        // bound to it.
        _frag_map = _map_helper.newMapFragment();
        UIUtils.addFragment(this, R.id.panel_fragments, _frag_map);
        _map_helper.onCreateWithMapFragment(this, savedInstanceState, _frag_map, false);
        _map_helper.startLocation(false);
        // Marker clicks come back to onMarkerClicked.
        _map_helper.setOnMarkerClickedListener(this);
         //地图中心设置为当前城市
        _map_helper.setCenterPosition(G.agent().pref().getCityLocation());
    }

    // 在地图中画店铺
    private void drawStores() {
        // Both overlays are built from the old points, so they are removed before the points are
        // rebuilt.
        if(_split_obj != null) {
            _map_helper.removeOverlayObject(_split_obj);
            _split_obj = null;
        }

        if(_coverage_obj != null) {
            _map_helper.removeOverlayObject(_coverage_obj);
            _coverage_obj = null;
        }

        _map_helper.removeAllMarks();

        // Running 1-based marker label across all brands. For example, brand 0 with two stores and
        // brand 1 with one store gives labels 1, 2, 3, while the brand index i passed to addMark
        // is 0, 0, 1.
        int index = 0;
        _points = new ArrayList<SGeometry.Point>();
        for(int i = 0; i<_list.size(); i++) {
            SBrandBean brand = _list.get(i);
            for(SStoreBean s : brand.store_list) {
                if(s.lat != null && s.lat.length() > 0 &&
                        s.lon != null && s.lon.length() > 0) {
                    _points.add(new SGeometry.Point(s.lat,s.lon));

                    // A store with non-empty coordinates that SLocation.fromString can't parse
                    // still adds a point for the overlays, but it gets no marker or label.
                    SLocation loc = SLocation.fromString(s.lat, s.lon);
                    if(loc != null) {
                        index++;
                        _map_helper.addMark(loc, i, i, String.valueOf(index));
                    }
                }
            }
        }

        // The overlays were just removed, so both buttons return to normal and the radius panel
        // hides.
        OptionLayoutHelper.setNormal(_split);
        OptionLayoutHelper.setNormal(_coverage);
        _rpanel.setVisibility(View.GONE);
        _split.setEnabled(_points.size() > 0);
        _coverage.setEnabled(_points.size() > 0);
    }

    /**
     * Toggles the split overlay. The first time it asks the server; later it reuses the cached
     * response, which is cleared whenever a brand is added or removed.
     */
    public void onSplitClicked(View view) {
        if(_split_obj != null) {
            _map_helper.removeOverlayObject(_split_obj);
            _split_obj = null;
            OptionLayoutHelper.setNormal(_split);
        } else if(_points != null && _points.size() > 0) {
            if(_split_resp == null) {
                // The overlay appears only when the response arrives. If the call fails, both
                // _split_resp and _split_obj stay null, so the next click asks again.
                callSplit(_points);
            } else {
                _split_obj = _map_helper.drawSegments(_split_resp.background, _split_resp.line);
            }
            OptionLayoutHelper.setSelected(_split);
        }

    }

    /**
     * Toggles the coverage circles together with the radius panel, drawing with the currently
     * selected radius.
     */
    public void onCoverageClicked(View view) {
        if(_coverage_obj != null) {
            _map_helper.removeOverlayObject(_coverage_obj);
            _coverage_obj = null;
            OptionLayoutHelper.setNormal(_coverage);
            _rpanel.setVisibility(View.GONE);
        } else  {
            drawCoverage(_radius);
            OptionLayoutHelper.setSelected(_coverage);
            _rpanel.setVisibility(View.VISIBLE);
        }
    }

    // 按半径画覆盖圆圈
    private void drawCoverage(double radius) {

        // The old circles are removed first so that a radius change doesn't stack circles; with no
        // points the overlay is left null.
        if(_coverage_obj != null) {
            _map_helper.removeOverlayObject(_coverage_obj);
        }

        _coverage_obj = null;
        if(_points != null && _points.size() > 0) {
            _coverage_obj = _map_helper.drawCoverage(_points, radius);
        }
    }

    private void onFocus() {
        _keyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
            }
        });

        _keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //通过搜索框内容控制‘搜索’,'取消'
                _search_btn.setText(editable.length() == 0 ? "取消":"搜索");
                // Every non-blank edit starts a new brand search, including the text an
                // AutoCompleteTextView writes in when a suggestion is picked.
                String str = _keyword.getText().toString().trim();
                if(!str.equals("")) {
                    callBrandList(str);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates run only between onStart and onStop.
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
        //将销毁命令发给helper
        _map_helper.onDestroy();
    }
    public void searchWithKeyword(View view) {
        Editable keyword = _keyword.getText();
        _keyword.clearFocus();
        if(keyword != null && keyword.length() > 0) {
        }
        UI.closeKeyboard(this);
    }

    public void switchContent(View view) {
        Button btn = (Button)view;
        // The switch is committed later, so the list fragment's visibility still reads as before it:
        // a hidden list is about to show, and the button then names the map.
        UIUtils.switchFragment(this, _frag_map, _frag_list);
        if(_frag_list.isHidden()){
            btn.setText("地图");
        } else {
            btn.setText("列表");
        }

        UI.closeKeyboard(this);
    }

    /**
     * Returns true for null, empty or whitespace-only input; for example, "  " gives true and " a
     * " gives false.
     */
    public static boolean IsEmptyOrNullString(String s) {
        return (s == null) || (s.trim().length() == 0);
    }

    //点击marker之后出现的弹出信息的函数
    @Override
    public void onMarkerClicked(Object tag) {
        // Tags that are not Integers are ignored. The index is the brand index given to addMark,
        // and the popup is offset by 65dp converted to pixels.
        if(tag instanceof Integer) {
            int index = (Integer)tag;
            showPopup(findViewById(R.id.rootview), index, UI.dip2px(65));
        }
    }

    private void callSplit(List<SGeometry.Point> pointList) {
        if(pointList != null && pointList.size() > 0) {
            try {
                // The points are serialized with Gson and wrapped as {"point":[...]} along with
                // the city code from preferences. Any exception while building or starting the
                // call is logged and not rethrown.
                String json = G.gson().toJson(pointList);
                if(json !=  null) {
                    _chelper.start(G.service().spacesplit("{\"point\":" + json + "}",
                            G.agent().pref().getCityCode()),
                            "", new CallHelper.CallListener<LAMIGeometryResponse>() {
                                @Override
                                public void onResponse(LAMIGeometryResponse resp, boolean isok) {
                                    // A successful response is cached and drawn at once, which
                                    // matches the selected state set on the button at click time.
                                    if (isok && resp != null) {
                                        _split_resp = resp;
                                        _split_obj = _map_helper.drawSegments(resp.background, resp.line);
                                    }
                                }
                            });
                }
            } catch(Exception e) {
                Log.e("LAMI", "Failed to call split ", e);
            }
        }
    }

    private void callBrandList(String str) {
        //处理Keyword
        _chelper.start(G.service().brandsearch(str,
                                G.agent().pref().getCityCode()),
                       null, new CallHelper.CallListener<LAMIResponse>() {
                    @Override
                    public void onResponse(LAMIResponse resp, boolean isok) {
                        if (isok && resp != null) {
                            List<String> listString = new ArrayList<String>();
                            // Each response replaces both the brand array and the dropdown
                            // adapter, so suggestions always match the latest finished search.
                            _brands = resp.brand_list;
                            for(SBrandBean b: _brands){
                                listString.add(b.brand_name);
                            }
                            _arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.view_route_inputs, listString);
                            _keyword.setAdapter(_arrayAdapter);
                            _arrayAdapter.notifyDataSetChanged();
                        }
                    }
        });
    }

    private void callBrandadd(String brand_id) {
        _chelper.start(G.service().brandadd(brand_id,
                G.agent().pref().getCityCode()),
                "获取品牌数据", new CallHelper.CallListener<LAMIResponse>() {
                    @Override
                    public void onResponse(LAMIResponse resp, boolean isok) {
                        // On success the brand goes to both lists in the same order, the split
                        // cache is cleared, and all markers are redrawn. A brand already in the
                        // list is appended again.
                        if (isok && resp != null && resp.brand != null) {
                            _list.add(resp.brand);
                            _frag_list.refreshAdapter(resp.brand);
                            _split_resp = null;
                            drawStores();
                        }
                    }
                });
    }

    /**
     * Called by the list fragment after it has removed the same index from its own list; index
     * must be in range for _list.
     */
    public void updata_list(int index){
        _list.remove(index);
        // The stores changed, so the cached split result is cleared as when a brand is added.
        _split_resp = null;
        drawStores();
    }
    @Override
    View baseInflate() {
        return _inflater.inflate(R.layout.view_competition_analysis_list_item, null) ;
    }

    @Override
    void baseShowReportPage(int index) {

    }

    @Override
    void baseGetView() {
        // Binds the popup's fields into the shared holder, and hides the delete icon because rows
        // are deleted only from the list.
        holder.linearLayout = (LinearLayout) view_pop_shopinfo.findViewById(R.id.shop);
        holder.brand_name = (TextView) view_pop_shopinfo.findViewById(R.id.brand_name);
        holder.brand_type = (TextView) view_pop_shopinfo.findViewById(R.id.brand_type);
        holder.city_count = (TextView) view_pop_shopinfo.findViewById(R.id.city_count);
        holder.city_cover = (TextView) view_pop_shopinfo.findViewById(R.id.city_cover_count);
        ImageView deletes = (ImageView)view_pop_shopinfo.findViewById(R.id.vcali_delete);
        deletes.setVisibility(View.GONE);
    }

    @Override
    public void baseSetText(int index) {
        // The index is a brand index into _list, as passed from a marker click.
        SBrandBean bean = _list.get(index);
        UI.set_text(holder.brand_name, bean.brand_name);
        UI.set_text(holder.brand_type, bean.brand_type);
        UI.set_text(holder.city_count, bean.city_count);
        UI.set_text(holder.city_cover, bean.city_cover);
    }
}
