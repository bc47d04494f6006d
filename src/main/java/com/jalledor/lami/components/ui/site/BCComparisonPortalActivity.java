/*
 * Shows mall sites for the current city in a list fragment and on the map, and narrows them with
 * four filter menus. On creation it adds the four menu buttons, asks for the city's search
 * criteria to build _store_selector, and loads the city's default list without waiting for that
 * reply. Filter choices lead to callStoreList, which sends the selector's query as a paged search,
 * or falls back to the default list when the query is empty. The list's pull-up gesture calls
 * callNextPage. Marker taps open the bottom popup, whose views and text are bound by the base*
 * overrides.
 */
package com.jalledor.lami.components.ui.site;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.data.service.PaginationResponse;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.struct.StoreSelector;
import com.jalledor.lami.components.ui.UI;

import java.util.ArrayList;

import org.json.JSONObject;

public class BCComparisonPortalActivity extends BaseComparisonPortalActivity {
	/**
	 * Query built from the selector by the last callStoreList. callNextPage reuses it with new
	 * page values, so paging does nothing until a filtered search has run.
	 */
	LAMIFieldMap params;

	/**
	 * Labels for the four menu buttons. Each label's index is also the id passed to
	 * onMenuItemClicked, and for ids 1 and 2 it picks the popup title.
	 */
	private String[] menuItems = new String[] {"位置","客群","规模","特色"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMenuButton(menuItems[0], 0, false);
		addMenuButton(menuItems[1], 1, false);
		addMenuButton(menuItems[2], 2, false);
		addMenuButton(menuItems[3], 3, true);
		// The selector is replaced only when the criteria reply is non-null. The option popups,
		// the more-options panel and callStoreList all read _store_selector.
		_fhelper.updateSearchCriteria("bc", G.agent().pref().getCityCode(), "", new CallHelper.CallListener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response, boolean successful) {
				if (response!=null) {
					_store_selector = StoreSelector.bcSelector(response); 
				}
			}
		});
		// Runs alongside the criteria request, so the map and list can fill before any filter is
		// available.
		callDefaultList();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_bc_comparison_portal);
	}
	
	@Override
	public void onMenuItemClicked(View view, int id) {
		// Ids 1 and 2 show option lists taken from the selector. Ids 0 and 3 open the location and
		// more popups. Any other id does nothing.
		switch (id) {
		case 0:
			popupLocMenu(view);
			break;
		case 1:
			showOptionPopup(view, _store_selector.TARGET.getSelector(), menuItems[id]);
			break;
		case 2:
			showOptionPopup(view, _store_selector.SCALE.getSelector(), menuItems[id]);
			break;
		case 3:
			popupMoreMenu(view);
			break;
		}
	}
	
	@Override
	public View createMoreOptionsView() {
		// The five feature panels use the same selector fields and panel ids as clearMoreOption,
		// so the two lists must change together.
		View view = _inflater.inflate(R.layout.popup_bc_selector_more, null);
		setOptionPanel(view, _store_selector.FEATURE1, R.id.text_feature1, R.id.panel_feature1, null);
		setOptionPanel(view, _store_selector.FEATURE2, R.id.text_feature2, R.id.panel_feature2, null);
		setOptionPanel(view, _store_selector.FEATURE3, R.id.text_feature3, R.id.panel_feature3, null);
		setOptionPanel(view, _store_selector.FEATURE4, R.id.text_feature4, R.id.panel_feature4, null);
		setOptionPanel(view, _store_selector.FEATURE5, R.id.text_feature5, R.id.panel_feature5, null);
		return view;
	}
	
	@Override
	public void clearMoreOption() {
		clearMoreOption(_store_selector.FEATURE1, R.id.panel_feature1);
		clearMoreOption(_store_selector.FEATURE2, R.id.panel_feature2);
		clearMoreOption(_store_selector.FEATURE3, R.id.panel_feature3);
		clearMoreOption(_store_selector.FEATURE4, R.id.panel_feature4);
		clearMoreOption(_store_selector.FEATURE5, R.id.panel_feature5);
	}


	@Override
	public void callStoreList() {
		// An empty query means no filter is set, so the else branch shows the default list instead
		// of sending an unfiltered search.
		params = _store_selector.bcQueryParams();
		if (!params.isEmpty()) {
			// Asks for page 1 with 20 per page and a total of 0. callNextPage later sends page+1
			// with the reply's per_page and total_page.
			params.putPageParams(1, 20, 0);
			params.putSearchCityID(G.agent().pref().getCityCode());
			_chelper.start(G.service().mallList(params), "查询商业中心...", new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
				@Override
				public void onResponse(PaginationResponse<SSiteDescBean> response, boolean successful) {
					if (successful && response!=null) {
						// Results are reset on the reply, so markers and rows still shown from the
						// old ones keep their data until then.
						_results = new ArrayList<SSiteDescBean>();
						// The reset happens only here and not in callNextPage. A new search
						// therefore starts from an empty list, while paging keeps the current list
						// object.
						BCComparisonPortalActivity.this.onPaginationResponse(response);
						_frag_list.updateList(_results, _response.hasNextPage(), true);
						_showListOnMap(_results);
					}
				}
			});
		}
		else {
			callDefaultList();
		}
	}
	
	public void callDefaultList() {
		// Unpaged default list: _results is taken straight from the reply and the list is told
		// there is no next page. _response is not set here.
		_chelper.start(G.service().mallDefault(G.agent().pref().getCityCode()), "查询商业中心...", new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
			@Override
			public void onResponse(PaginationResponse<SSiteDescBean> response, boolean successful) {
				if (successful && response!=null) {
					_results = response.results;
					_frag_list.updateList(_results, false, false);
					_showListOnMap(_results);
				}
			}
		});		
	}
	
	@Override
	public void callNextPage() {
		// Needs a previous paged reply that has more pages, and a non-empty query. Example: after
		// page 2 of 5 at 20 per page, the request asks for page 3, 20 per page, 5 total.
		if (_response!=null && _response.hasNextPage() && params!=null && !params.isEmpty()) {
			params.putPageParams(_response.page+1, _response.per_page, _response.total_page);
			_chelper.start(G.service().mallList(params), "", new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
				@Override
				public void onResponse(PaginationResponse<SSiteDescBean> response, boolean successful) {
					if (successful && response!=null) {
						BCComparisonPortalActivity.this.onPaginationResponse(response);
						_frag_list.updateList(_results, _response.hasNextPage(), false);
						_showListOnMap(_results);
					}
				}
			}); 
		}
	}

	@Override
	public void onMarkerClicked(Object tag) {
		// The tag is read as an index into _results. Tags of any other type are ignored.
		if(tag instanceof Integer){
			int index = (Integer) tag ;
			UI.closeKeyboard(this);
			// Popup height is converted from dip to pixels: 152 dip on screens under 1200 px tall,
			// 142 dip otherwise. Only the first call's height counts, because showPopup keeps the
			// window once it is built.
			if(UI.screenHeight(this)<1200){
				showPopup(findViewById(R.id.rootview), index,
						UI.dip2px(152));
			}
			else{
				showPopup(findViewById(R.id.rootview), index,
						UI.dip2px(142));
			}
				
		}
	}

	@Override
	View baseInflate() {
		return _inflater.inflate(R.layout.fragment_bc_comparison_list_item, null);
	}

	@Override
	void baseShowReportPage(int index) {
		// Opens the portal page for the tapped result as a TYPE_BC site.
		UI.showWebPage2(_results.get(index), this, PortalInfoActivity.class, SSiteDescBean.TYPE_BC, 0);
	}

	@Override
	void baseGetView() {
		// Runs once from createPopupwindow, after baseInflate has built the popup view from the
		// same item layout the list rows use.
		holder.linearLayout = (LinearLayout) view_pop_shopinfo.findViewById(R.id.shop);
		holder.img_picture = (ImageView) view_pop_shopinfo.findViewById(R.id.sitedesc_picture);
		holder.title  = (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_title); 
		holder.address = (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_address);
		holder.area = (TextView) view_pop_shopinfo.findViewById(R.id.sitedesc_area);
		holder.mall_seg_comment = (TextView) view_pop_shopinfo.findViewById(R.id.mall_seg_comment);
		holder.mall_seg_consumer = (TextView) view_pop_shopinfo.findViewById(R.id.mall_seg_consumer);
		holder.mall_seg_distribution = (TextView) view_pop_shopinfo.findViewById(R.id.mall_seg_distribution);
		holder.mall_seg_maturity = (TextView) view_pop_shopinfo.findViewById(R.id.mall_seg_maturity);
		holder.mall_seg_store_count = (TextView) view_pop_shopinfo.findViewById(R.id.mall_seg_store_count);
		
	}

	@Override
	void baseSetText(int index) {
		SSiteDescBean bean = _results.get(index);
		// The title is prefixed with the 1-based position: index 0 with title "A" shows "1  A". A
		// null address shows as empty text; any other address is trimmed.
		UI.set_text(holder.title, (index+1)+"  "+bean.title);
		UI.set_text(holder.address, bean.getAddress()!=null?bean.getAddress().trim():"");
		UI.set_text(holder.area, bean.getArea());
		UI.set_text(holder.rent_fee_sqm, bean.rent_fee_sqm);
		UI.set_text(holder.transfer_fee, bean.transfer_fee);
		UI.bindImage(this, bean.image_url, holder.img_picture);
		UI.set_text(holder.mall_seg_maturity, bean.mall_seg_maturity);
		UI.set_text(holder.mall_seg_distribution, bean.mall_seg_distribution);
		UI.set_text(holder.mall_seg_comment, bean.mall_seg_comment);
		UI.set_text(holder.mall_seg_store_count, UI.mate(bean.mall_seg_store_count));
		UI.set_text(holder.mall_seg_consumer, bean.mall_seg_consumer);
	}
	
}
