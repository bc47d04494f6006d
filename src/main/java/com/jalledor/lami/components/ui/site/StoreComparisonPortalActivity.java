/*
 * Map-and-list screen for comparing shop listings, built on BaseComparisonPortalActivity. On
 * create it adds four menu buttons, fetches the city's search criteria into `_store_selector` and
 * loads a default list. The menu and "more" popup edit that selector; `callStoreList` turns it
 * into query parameters and, when any are set, loads page 1, otherwise falls back to the default
 * list. `params` and `_response` carry the last search into `callNextPage`, which the list
 * fragment's pull gesture triggers. The `base*` overrides supply the layout, fields and text for
 * the marker popup and open a listing's detail page.
 */
package com.jalledor.lami.components.ui.site;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.data.service.PaginationResponse;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.struct.SingleSelector;
import com.jalledor.lami.components.data.struct.StoreSelector;
import com.jalledor.lami.components.ui.UI;

import java.util.ArrayList;

import org.json.JSONObject;

public class StoreComparisonPortalActivity extends BaseComparisonPortalActivity {
    /**
     * Labels for the menu buttons; `onMenuItemClicked` uses the same positions, and positions 1
     * and 2 reuse the label as the popup title.
     */
    private String[] menuItems = { "位置", "类型", "租金", "更多" };
    /**
     * Query built by the last `callStoreList`; `callNextPage` reuses it with advanced page
     * numbers.
     */
    LAMIFieldMap params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.addMenuButton(menuItems[0], 0, false);
        this.addMenuButton(menuItems[1], 1, false);
        this.addMenuButton(menuItems[2], 2, false);
        // Only the last button passes true, unlike the first three.
        this.addMenuButton(menuItems[3], 3, true);
        // _store_selector is replaced when a response arrives. Menu handlers that read it before
        // then, or after a null response, see the empty selector it starts as.
        _fhelper.updateSearchCriteria("store", G.agent().pref().getCityCode(), "", new CallHelper.CallListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean successful) {
                if(response != null) {
                    _store_selector = StoreSelector.storeSelector(response);
                }
            }
        });
        // Runs right away, without waiting for the criteria request, so the screen is filled even
        // before any selector exists.
        callDefaultList();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_store_comparison_portal);
    }

    /**
     * Positions 0 and 3 open the activity's own location and "more" popups, while 1 and 2 show the
     * options of one selector group.
     */
    @Override
    public void onMenuItemClicked(View v, int position) {
        switch(position) {
            case 0:
                popupLocMenu(v);
                break;
            case 1:
                showOptionPopup(v, _store_selector.TYPE.getSelector(), menuItems[position]);
                break;
            case 2:
                showOptionPopup(v, _store_selector.RENT.getSelector(), menuItems[position]);
                _store_selector.RENT.getSelector();
                break;
            case 3:
                popupMoreMenu(v);
                break;
        }
    }

    /**
     * Builds the "more" popup from the selector groups current at call time; each setOptionPanel
     * pairs a group with its title text and option panel ids.
     */
    @Override
    public View createMoreOptionsView() {
        View v = _inflater.inflate(R.layout.popup_store_selector_more, null);
        setOptionPanel(v, _store_selector.AREA, R.id.text_area, R.id.panel_area, null);
        setOptionPanel(v, _store_selector.FEATURE, R.id.text_feature, R.id.panel_feature, null);
        setOptionPanel(v, _store_selector.RENT_TYPE, R.id.text_rent_type, R.id.panel_rent_type, null);
        setOptionPanel(v, _store_selector.TRANSFER_FEE, R.id.text_transfer_fee, R.id.panel_transfer_fee, null);
        // Only the sort group gets a custom adapter so its buttons can also flip the sort
        // direction.
        setOptionPanel(v, _store_selector.ORDER_BY, R.id.text_order, R.id.panel_order, new BaseAdapter() {
            // Captured once when the adapter is made, so later replacement of `_store_selector`
            // does not reach this adapter.
            final SingleSelector _selector = _store_selector.ORDER_BY.getSelector();

            @Override
            public int getCount() {
                return _selector.length();
            }

            @Override
            public Object getItem(int position) {
                return _selector.getName(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Views are recycled, so `state` and `desc` belong to the view holder, not to a
                // position.
                final ViewHolder holder;
                if (convertView == null) {
                    convertView = _inflater.inflate(R.layout.view_btn_option, null);
                    holder = new ViewHolder();
                    holder.btn = (Button)convertView.findViewById(R.id.option_btn);
                        final ViewHolder holder1 = holder;
                        // each click cycles: select -> toggle order direction -> clear
                        holder.btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            // Cycle from a fresh button: first tap selects this option (state 0 to
                            // 1), second flips `desc` and sends it to the group (1 to 2), third
                            // clears the whole selector (2 to 0).
                            if(holder1.state == 0) {
                                _selector.selectWithIndex(holder1.index);
                            } else if(holder1.state == 1) {
                                holder1.desc = !holder1.desc;
                                _store_selector.ORDER_BY.setDescOrder(holder1.desc);
                            } else {
                                _selector.clear();
                            }
                            // Modulo 3 wraps, e.g. state 2 becomes 0.
                            holder1.state = (holder1.state + 1) % 3;
                            // Redraw re-runs getView, which restyles buttons and resets unselected
                            // ones.
                            notifyDataSetChanged();
                            }
                        });

                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder)convertView.getTag();
                }

                // Reassigned on every bind because a recycled view may have shown another option.
                holder.index = position;
                // The arrow reflects this holder's `desc` flag: down when true, up when false.
                holder.btn.setText(_selector.getName(position) + (holder.desc ? "⬇" : "⬆"));

                    if (_selector.isOptionSelected(holder.index)) {
                        holder.btn.setBackgroundResource(R.drawable.ic_btn_option_selected2);
                        holder.btn.setTextColor(Color.argb(255, 255, 255, 255));
                    } else {
                        // An unselected button restarts its cycle, so a button left unselected by
                        // another tap begins again at "select" on its next tap.
                        holder.state = 0;
                        holder.btn.setBackgroundResource(R.drawable.ic_btn_option_normal2);
                        holder.btn.setTextColor(Color.argb(255, 60, 60, 60));
                    }

                return convertView;
            }

                class ViewHolder {
                Button btn;
                int index;
                int state = 0;
                boolean desc = false;
            }
        });
        return v;
    }

    /**
     * Clears the same five groups and panels that createMoreOptionsView builds; keep the two lists
     * matched.
     */
    @Override
    public void clearMoreOption() {
        clearMoreOption(_store_selector.AREA, R.id.panel_area);
        clearMoreOption(_store_selector.FEATURE, R.id.panel_feature);
        clearMoreOption(_store_selector.RENT_TYPE, R.id.panel_rent_type);
        clearMoreOption(_store_selector.TRANSFER_FEE, R.id.panel_transfer_fee);
        clearMoreOption(_store_selector.ORDER_BY, R.id.panel_order);
    }

    @Override
    public void callStoreList() {
        params = _store_selector.queryParams();
        // An empty query means no criteria are chosen, so the unfiltered default list is loaded
        // instead.
        if (!params.isEmpty()) {
            // Arguments are page, page size and total pages, the same order callNextPage uses;
            // this asks for page 1 with 20 rows.
            params.putPageParams(1, 20, 0);
            params.putSearchCityID(G.agent().pref().getCityCode());
            _chelper.start(G.service().puList(params),
                    "查询商铺...",
                    new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
                        @Override
                        public void onResponse(PaginationResponse<SSiteDescBean> obj, boolean successful) {
                            // Failed or empty replies leave the list and map as they were.
                            if (successful && obj != null) {
                                // The old results stay until the reply, so markers still shown
                                // from them open their own rows.
                                _results = new ArrayList<>();
                                onPaginationResponse(obj);
                                // Passing true scrolls the list to the top and the pull gesture is
                                // kept only when the response reports another page.
                                _frag_list.updateList(_results, _response.hasNextPage(), true);
                                _showListOnMap(_results);
                            }
                        }
                    });
        } else {
            callDefaultList();
        }
    }
    /**
     * Loads the city's default listing, taking `obj.results` directly without onPaginationResponse
     * and without touching `params`.
     */
    public void callDefaultList() {
        _chelper.start(G.service().puDefault(G.agent().pref().getCityCode()),
                "查询商铺...",
                new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
                    @Override
                    public void onResponse(PaginationResponse<SSiteDescBean> obj, boolean successful) {
                        if (successful && obj != null) {
                            _results = obj.results;
                            // Both flags false: pulling for more is turned off and the scroll
                            // position is kept.
                            _frag_list.updateList(_results, false, false);
                            _showListOnMap(_results);
                        }
                    }
                });
    }

    @Override
    public void callNextPage() {
        // Needs a prior paginated reply that reports another page; after the default list nothing
        // here runs unless an earlier search set `_response`.
        if (_response != null && _response.hasNextPage()) {
            if (params != null && !params.isEmpty()) {
                // Advances from the last reply, e.g. page 2 of 20 per page becomes a request for
                // page 3 with the same size and total.
                params.putPageParams(_response.page + 1, _response.per_page, _response.total_page);
                // Passes an empty message, unlike the first-page request.
                _chelper.start(G.service().puList(params),
                        "",
                        new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
                            @Override
                            public void onResponse(PaginationResponse<SSiteDescBean> obj, boolean successful) {
                                if (successful && obj != null) {
                                    // Unlike callStoreList, `_results` is not replaced first, and
                                    // false keeps the current scroll position.
                                    onPaginationResponse(obj);
                                    _frag_list.updateList(_results, _response.hasNextPage(), false);
                                    _showListOnMap(_results);
                                }
                            }
                        });
            }
        }
    }



    /**
     * Marker tags are Integer indexes into `_results`; other tags are ignored.
     */
    @Override
    public void onMarkerClicked(Object tag) {
        if (tag instanceof Integer) {
            int idx = (Integer) tag;
            UI.closeKeyboard(this);
            // Chooses the popup offset by screen height, e.g. a height of 1080 uses 157 dip and
            // 1280 uses 137 dip.
            if(UI.screenHeight(this) < 1200) {
                showPopup(findViewById(R.id.rootview), idx, UI.dip2px(157.0F));
            } else {
                showPopup(findViewById(R.id.rootview), idx, UI.dip2px(137.0F));
            }
        }
    }

    @Override
    View baseInflate(){

    return _inflater.inflate(R.layout.fragment_store_comparison_list_item, null);
    }
    @Override
    void baseShowReportPage(int idx) {
        UI.showWebPage2(_results.get(idx), this, StoreInfoActivity.class, SSiteDescBean.TYPE_STORE, 0);
    }

    @Override
    void baseGetView() {
        holder.linearLayout = (LinearLayout) view_pop_shopinfo.findViewById(R.id.shop);
        holder.img_picture = (ImageView) view_pop_shopinfo.findViewById(R.id.sitedesc_picture);
        holder.title = (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_title);
        holder.address = (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_address);
        holder.area = (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_area);
        holder.sitedesc_rent = (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_rent);
        holder.sitedesc_transfer_fee = (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_transfer_fee);
    }

    @Override
    void baseSetText(int idx) {
        SSiteDescBean bean = _results.get(idx);
        // Numbering is one-based, e.g. index 0 shows as "1" followed by two spaces and the title.
        UI.set_text(holder.title, (idx+1) + "  " + bean.title);
        // A null address shows as an empty string instead of being passed on.
        UI.set_text(holder.address, bean.getAddress()!=null?bean.getAddress().trim():"");
        UI.set_text(holder.area, bean.getArea());
        UI.set_text(holder.sitedesc_rent, bean.rent_fee_sqm);
        // A null, empty or whitespace-only transfer fee is replaced by the fixed fallback label.
        UI.set_text(holder.sitedesc_transfer_fee, (bean.transfer_fee != null && !bean.transfer_fee.trim().equals("")) ? bean.transfer_fee : "面议");
        UI.bindImage(this, bean.image_url, holder.img_picture);
    }


}
