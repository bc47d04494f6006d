/*
 * Drives the store, commercial-centre and location comparison screens through Robolectric, opening
 * most of them from the home screen's buttons with Beijing as the default city. Each test taps
 * menus, popups and option grids, then uses waitUntil to wait for the list adapter to reach the
 * row count the server's answer should give. It then checks row titles, map markers and the
 * activity the screen starts. Small static helpers wrap the repeated gestures, and Places replaces
 * the platform geocoder so address lookups return fixed Beijing results.
 */
package com.jalledor.lami.components.ui.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalledor.lami.AppTestBase;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.struct.SingleSelector;
import com.jalledor.lami.components.data.struct.StoreSelector;
import com.jalledor.lami.components.ui.HomeActivity;
import com.jalledor.lami.components.ui.adapter.OptionButtonHelper;
import com.jalledor.lami.components.ui.map.Gaode2DMapHelper;
import com.jalledor.lami.components.ui.view.OrderbyOptionLayoutHelper;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ComparisonTest extends AppTestBase {

    /**
     * Runs before every test. It resets stored data as on a first run and makes Beijing (code
     * 110100, with its centre coordinates) the default user's city, so every screen searches
     * there. It also grants both location permissions so the screens can ask for a fix.
     */
    @Before
    public void beijing() {
        G.data().onFirstRun();
        G.data().setDefaultUser("110100", "北京", "39.9042,116.4074", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Sets up a fresh HomeActivity, clicks the given button and returns the intent that click
     * started. The portal activity is then built with the same extras the home screen gives it.
     * The result is null if the click started nothing.
     */
    private Intent fromHome(int button) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Passes the adapter's own view for row i, with i as both position and id, so a listener
     * reading either sees the row that was tapped.
     */
    private static void pick(ListView lv, int i) {
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static ListView list(PopupWindow p, int id) {
        return (ListView) p.getContentView().findViewById(id);
    }

    /**
     * i counts data rows from zero, but the refreshable list puts its header views first. With one
     * header, data row 0 sits at adapter position 1.
     */
    private static String title(SiteDescListFragment f, int i) {
        ListView lv = f.lv.getRefreshableView();
        int p = i + lv.getHeaderViewsCount();
        return ((TextView) lv.getAdapter().getView(p, null, lv).findViewById(R.id.sitedesc_title)).getText().toString();
    }

    /**
     * Each child of the menu panel is a group whose first child is the menu button. Clicking it
     * opens that menu's popup, and the button is returned so its label can be checked after a
     * choice.
     */
    private static Button menu(BaseComparisonPortalActivity a, int i) {
        Button b = (Button) ((ViewGroup) a._panel_menu.getChildAt(i)).getChildAt(0);
        b.performClick();
        return b;
    }

    private static void click(PopupWindow p, int id) {
        p.getContentView().findViewById(id).performClick();
    }

    /**
     * Takes the next started activity off the shadow queue, so two calls check two separate
     * starts. It gives a value such as ".components.ui.site.StoreInfoActivity:1011", and throws if
     * nothing was started.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getShortClassName() + ":" + i.getStringExtra("ID");
    }

    @Test
    @Config(shadows = Places.class)
    public void compareStores() throws Exception {
        StoreComparisonPortalActivity a = Robolectric.buildActivity(StoreComparisonPortalActivity.class,
                fromHome(R.id.fsp_store)).setup().get();
        SiteDescListFragment f = a._frag_list;
        // Waits for both the ten first-page rows and the cached store criteria for Beijing,
        // because the menus are built from those criteria.
        waitUntil(() -> f.adapter.getCount() == 10 && a._fhelper.searchCriteria("store", "110100") != null);
        assertEquals("1  国贸商场铺位", title(f, 0));

        // my POIs: the map centre (the city) added and searched around
        menu(a, 0);
        click(a._pop_loc, R.id.text_menu_option_poi);
        Gaode2DMapHelper map = (Gaode2DMapHelper) a._map_helper;
        // Choosing the POI option hides the list and shows the map. The map's centre address comes
        // from Places.getFromLocation: the default longitude 116.4074 is not above 116.45, so the
        // name is "东长安街".
        waitUntil(() -> f.isHidden() && map.getCenterAddress() != null);
        click(a._pop_poi, R.id.btn_add_poi);
        // The POI keeps the centre's address line, which is the fixed "北京市北京朝阳区" prefix followed
        // by the feature name.
        assertEquals("北京市北京朝阳区东长安街", G.agent().getPOIList().get(0).getAddress());
        click(a._pop_poi, R.id.btn_search_poi);
        waitUntil(() -> f.adapter.getCount() == 2);
        assertEquals("1  王府井商场铺位", title(f, 0));
        // There is one marker per result, so two rows give two markers. Marker 1 belongs to the
        // second row, so its popup title carries the prefix "2".
        assertEquals(2, map._marks.size());
        map.onMarkerClick(map._marks.get(1));
        assertTrue(a._pop_shopinfo.isShowing());
        assertEquals("2  精装王府井商场铺位", a.holder.title.getText().toString());
        a.holder.linearLayout.performClick();
        assertEquals(".components.ui.site.StoreInfoActivity:1011", started(a));
        a._pop_shopinfo.dismiss();
        // switchContent toggles between list and map. The looper is idled so the fragment
        // transaction finishes before isHidden and the label are read.
        a.switchContent(a._switch_btn);
        shadowOf(a.getMainLooper()).idle();
        assertEquals("地图", a._switch_btn.getText().toString());
        assertTrue(a._frag_map.isHidden());

        // nearby, from a location fix
        Button loc = menu(a, 0);
        click(a._pop_loc, R.id.text_menu_option_loc);
        // No fix exists yet, so the first tap on the location option only shows a toast.
        assertEquals("暂时无法定位,请稍后再试...", ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9800);
        fix.setLongitude(116.3200);
        fix.setTime(System.currentTimeMillis());
        // Feeds a GPS fix near 39.98, 116.32. The wait holds until the map helper reports it, and
        // only then does the second tap search around it.
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitUntil(() -> a._map_helper.getLocation() != null);
        menu(a, 0);
        click(a._pop_loc, R.id.text_menu_option_loc);
        waitUntil(() -> f.adapter.getCount() == 4);
        assertEquals("附近", loc.getText().toString());
        assertEquals("1  中关村临街旺铺", title(f, 0));
        menu(a, 0);
        // Clearing the location returns the unfiltered ten rows and resets the button label to
        // "不限".
        click(a._pop_loc, R.id.text_menu_option_clear);
        waitUntil(() -> f.adapter.getCount() == 10);
        assertEquals("不限", loc.getText().toString());

        // district and trade area, then a keyword
        menu(a, 0);
        pick(list(a._pop_loc, R.id.list_districts), 0);
        // The second-level popup is sized to half the display width.
        assertEquals(a.getWindowManager().getDefaultDisplay().getWidth() / 2, a._secondPop.getWidth());
        pick(list(a._secondPop, R.id.list_options), 1);
        waitUntil(() -> f.adapter.getCount() == 2);
        assertEquals("2  国贸临街旺铺", title(f, 1));

        // The keyword narrows the two district results to one. Position 1 in the click below is
        // that row after the header, and it opens store 1007.
        a._keyword.setText("临街");
        a._search_btn.performClick();
        waitUntil(() -> f.adapter.getCount() == 1);
        f.lv.getRefreshableView().performItemClick(null, 1, 1);
        assertEquals(".components.ui.site.StoreInfoActivity:1007", started(a));
    }

    @Test
    public void compareMalls() throws Exception {
        BCComparisonPortalActivity a = Robolectric.buildActivity(BCComparisonPortalActivity.class,
                fromHome(R.id.fsp_commercial_centre)).setup().get();
        SiteDescListFragment f = a._frag_list;
        // The commercial-centre search first returns five rows, and the menus wait for the "bc"
        // criteria for Beijing.
        waitUntil(() -> f.adapter.getCount() == 5 && a._fhelper.searchCriteria("bc", "110100") != null);
        assertEquals("1  国贸天地", title(f, 0));
        // Menu 1 lists its options in the second popup, and option 3 cuts the five rows to four.
        menu(a, 1);
        pick(list(a._secondPop, R.id.list_options), 3);
        waitUntil(() -> f.adapter.getCount() == 4);
        // Menu 3 opens the "more" popup of feature grids. Rent option 3, confirmed with OK, leaves
        // two rows.
        menu(a, 3);
        View more = a._pop_more.getContentView();
        assertEquals("租金", ((TextView) more.findViewById(R.id.text_feature5)).getText().toString());
        option(more, R.id.panel_feature5, 3).performClick();
        more.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> f.adapter.getCount() == 2);
        assertEquals("2  三里屯购物中心", title(f, 1));

        // Switching to the map draws one marker per row still in the filtered list.
        a.switchContent(a._switch_btn);
        shadowOf(a.getMainLooper()).idle();
        Gaode2DMapHelper map = (Gaode2DMapHelper) a._map_helper;
        assertEquals(2, map._marks.size());
        map.onMarkerClick(map._marks.get(1));
        assertEquals("2  三里屯购物中心", a.holder.title.getText().toString());
        a.holder.linearLayout.performClick();
        assertEquals(".components.ui.site.PortalInfoActivity:2002", started(a));
        a._pop_shopinfo.dismiss();
        // Switches back to the list. Position 1 is the first data row after the header, which is
        // mall 2001.
        a.switchContent(a._switch_btn);
        shadowOf(a.getMainLooper()).idle();
        f.lv.getRefreshableView().performItemClick(null, 1, 1);
        assertEquals(".components.ui.site.PortalInfoActivity:2001", started(a));
    }

    /** The device's geocoder: one named place, and the address of any point. */
    @Implements(Geocoder.class)
    public static class Places {
        private static Address address(double lat, double lng, String name) {
            Address a = new Address(Locale.CHINA);
            a.setLatitude(lat);
            a.setLongitude(lng);
            a.setFeatureName(name);
            a.setAdminArea("北京市");
            a.setLocality("北京");
            a.setSubLocality("朝阳区");
            a.setAddressLine(0, "北京市北京朝阳区" + name);
            return a;
        }

        /**
         * Reports a geocoder as available, so code that checks isPresent goes on to call it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * The longitude alone picks the name, and max is ignored. A point east of 116.45, such as
         * the 116.4605 of "国贸大厦", gives "建国门外大街1号", while the city centre at 116.4074 gives
         * "东长安街".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return Collections.singletonList(address(lat, lng, lng > 116.45 ? "建国门外大街1号" : "东长安街"));
        }

        /**
         * Matches when the query is a substring of "国贸大厦", so "国贸" finds it. Any other text gives
         * an empty list.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return "国贸大厦".contains(name) ? Collections.singletonList(address(39.9087, 116.4605, "国贸大厦")) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = Places.class)
    public void compareLocations() throws Exception {
        LocationComparisonPortalActivity a = Robolectric.buildActivity(LocationComparisonPortalActivity.class,
                fromHome(R.id.fsp_location)).setup().get();
        AutoCompleteTextView keyword = (AutoCompleteTextView) a.findViewById(R.id.alcp_keyword);
        keyword.setText("国贸");
        // Suggestions come from the geocoder after the text changes, so the adapter is set later
        // and the test waits for it.
        waitUntil(() -> keyword.getAdapter() != null);
        assertEquals("国贸大厦", keyword.getAdapter().getItem(0));
        // The search action geocodes the keyword and moves the map centre to 116.4605. Reverse
        // geocoding that centre gives the "建国门外大街1号" address, because it lies east of 116.45.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Gaode2DMapHelper map = ReflectionHelpers.getField(a, "_map_helper");
        waitUntil(() -> Math.abs(map.getCenterLocation().lng() - 116.4605) < 1e-3 && "北京市北京朝阳区建国门外大街1号".equals(map.getCenterAddress()));

        ViewGroup bottom = (ViewGroup) a.findViewById(R.id.panel_bottom);
        // The first bottom button saves the centre as location 5001 and opens its detail. The
        // stored POI's street address is the feature name alone.
        bottom.getChildAt(0).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(".components.ui.site.LocationInfoActivity:5001", started(a));
        assertEquals("建国门外大街1号", G.agent().getLocationList().get(0).getPoi().streetAddress);
        SiteDescListFragment f = ReflectionHelpers.getField(a, "_frag_list");
        // The district line joins province, city and district from the geocoded address after the
        // "1. " number.
        assertEquals("1. 北京市  北京  朝阳区", ((TextView) f.lv.getRefreshableView().getAdapter().getView(1, null, f.lv)
                .findViewById(R.id.sitedesc_district)).getText().toString());
        map.onMarkerClick(map._marks.get(0));
        a.holder.linearLayout.performClick();
        assertEquals(".components.ui.site.LocationInfoActivity:5001", started(a));
        // After this click the switch button reads "地图" and the list is showing, so a row click
        // can be tested.
        a.findViewById(R.id.btn_view_switch).performClick();
        assertEquals("地图", ((Button) a.findViewById(R.id.btn_view_switch)).getText().toString());
        f.lv.getRefreshableView().performItemClick(null, 1, 1);
        assertEquals(".components.ui.site.LocationInfoActivity:5001", started(a));

        // The second bottom button asks for confirmation. Its positive button removes the saved
        // locations, which empties both the list and the agent's location list once the looper
        // idles.
        bottom.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(0, f.adapter.getCount());
        assertTrue(G.agent().getLocationList().isEmpty());
    }

    /**
     * Opens the store screen without an intent from home. It waits for ten rows and the loaded
     * TYPE criteria, so the type menu has its options.
     */
    private StoreComparisonPortalActivity stores() throws Exception {
        StoreComparisonPortalActivity a = Robolectric.buildActivity(StoreComparisonPortalActivity.class).setup().get();
        waitUntil(() -> a._frag_list.adapter.getCount() == 10 && a._store_selector.TYPE.getName() != null);
        return a;
    }

    /**
     * The marker is tapped after the keyword search is sent but before its result arrives. The
     * popup must still show the title the second row had before the search.
     */
    @Test
    public void aMarkerTappedWhileASearchIsOnItsWayOpensItsOwnStore() throws Exception {
        StoreComparisonPortalActivity a = stores();
        String second = title(a._frag_list, 1);
        a._keyword.setText("临街");
        a._search_btn.performClick();
        Gaode2DMapHelper map = (Gaode2DMapHelper) a._map_helper;
        map.onMarkerClick(map._marks.get(1));
        assertTrue(a._pop_shopinfo.isShowing());
        assertEquals(second, a.holder.title.getText().toString());
    }

    /**
     * Asks for criteria of a city code the server does not know. The callback's second argument
     * reports success. The one-element array lets the lambda store it, and null means the callback
     * has not run yet.
     */
    @Test
    public void criteriaTheServerDoesNotHaveAreAFailedCall() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final Boolean[] ok = {null};
        new CallHelper(a).start(G.service().searchCriteria("store", "999999"), null, (r, s) -> ok[0] = s);
        waitUntil(() -> ok[0] != null);
        assertFalse(ok[0]);
    }

    /**
     * A second click on the selected option clears the single selector. For the order criteria,
     * clicking options 0, 1 and then 0 again leaves option 0 selected with _desc false.
     */
    @Test
    public void aSelectedOptionIsClearedAndAnOrderIsChosenAgain() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String options = "[{'code':'a','name':'A'},{'code':'b','name':'B'}]";
        SingleSelector sel = new SingleSelector(new JSONArray(options));
        Button first = (Button) new OptionButtonHelper(a, sel, true).optionButtons()[0].findViewById(R.id.option_btn);
        first.performClick();
        assertTrue(sel.isOptionSelected(0));
        first.performClick();
        assertFalse(sel.isSelected());

        StoreSelector.Criteria order = new StoreSelector.Criteria("order_by");
        order._selector = new SingleSelector(new JSONArray(options));
        OrderbyOptionLayoutHelper helper = new OrderbyOptionLayoutHelper(a, new FlowLayout(a));
        helper.showOptions(order);
        helper._opt_btns[0].findViewById(R.id.option_btn).performClick();
        helper._opt_btns[1].findViewById(R.id.option_btn).performClick();
        helper._opt_btns[0].findViewById(R.id.option_btn).performClick();
        assertTrue(order.getSelector().isOptionSelected(0));
        assertFalse(order._desc);
    }

    /**
     * The search shows a progress dialog. Pausing, stopping and destroying the activity must
     * dismiss it.
     */
    @Test
    @Config(shadows = Places.class)
    public void leavingDuringASearchClosesItsDialog() throws Exception {
        ActivityController<LocationComparisonPortalActivity> c = Robolectric.buildActivity(LocationComparisonPortalActivity.class,
                fromHome(R.id.fsp_location)).setup();
        AutoCompleteTextView keyword = (AutoCompleteTextView) c.get().findViewById(R.id.alcp_keyword);
        keyword.setText("国贸");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching.isShowing());
        c.pause().stop().destroy();
        assertFalse(searching.isShowing());
    }

    /**
     * Sets area option 2, rent-type option 2, and order option 0 clicked twice. OK then gives
     * three rows, and the first and last titles check the order they come back in.
     */
    @Test
    public void filtersAreSentUnderTheNamesTheCriteriaGive() throws Exception {
        StoreComparisonPortalActivity a = stores();
        menu(a, 3);
        View more = a._pop_more.getContentView();
        assertEquals("面积", ((TextView) more.findViewById(R.id.text_area)).getText().toString());
        option(more, R.id.panel_area, 2).performClick();
        option(more, R.id.panel_rent_type, 2).performClick();
        Button rent = option(more, R.id.panel_order, 0);
        rent.performClick();
        rent.performClick();
        more.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> a._frag_list.adapter.getCount() == 3);
        assertEquals("1  精装三里屯临街旺铺", title(a._frag_list, 0));
        assertEquals("3  王府井商场铺位", title(a._frag_list, 2));
    }

    /**
     * Returns the option button of item i, taken from a view the grid's adapter builds for that
     * position rather than from the grid's laid-out children.
     */
    private static Button option(View root, int grid, int i) {
        GridView g = (GridView) root.findViewById(grid);
        return (Button) g.getAdapter().getView(i, null, g).findViewById(R.id.option_btn);
    }

    /**
     * Type option 1 gives six rows. Option 0 sends no type filter, so the ten rows return, the
     * label is back to "类型" and no parameters are left.
     */
    @Test
    public void optionZeroOfATypeSendsNoFilter() throws Exception {
        StoreComparisonPortalActivity a = stores();
        Button type = menu(a, 1);
        pick(list(a._secondPop, R.id.list_options), 1);
        waitUntil(() -> a._frag_list.adapter.getCount() == 6);
        menu(a, 1);
        pick(list(a._secondPop, R.id.list_options), 0);
        waitUntil(() -> a._frag_list.adapter.getCount() == 10);
        assertEquals("类型", type.getText().toString());
        assertTrue(a.params.isEmpty());
        assertTrue(!a._frag_list.lv.isPullToRefreshEnabled());
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        StoreComparisonPortalActivity a = stores();
        // server.data is only touched under its own lock, here and in every other access in these
        // tests.
        synchronized (server.data) {
            server.data.pageLimit = 4;
        }
        // With a page limit of four, the six type-1 rows arrive as four and then two. After the
        // last page pull-to-refresh is off, and a further pull neither refreshes nor adds rows.
        menu(a, 1);
        pick(list(a._secondPop, R.id.list_options), 1);
        SiteDescListFragment f = a._frag_list;
        waitUntil(() -> f.adapter.getCount() == 4);
        pullUp(f);
        waitUntil(() -> f.adapter.getCount() == 6);
        assertEquals("5  精装三里屯临街旺铺", title(f, 4));
        assertTrue(!f.lv.isPullToRefreshEnabled());
        pullUp(f);
        assertTrue(!f.lv.isRefreshing());
        assertEquals(6, f.adapter.getCount());
    }

    /**
     * Selects the last row and sends a touch-scroll state to the list's scroll listener, which is
     * what should make it request the next page.
     */
    private static void pullUp(SiteDescListFragment f) {
        ListView lv = f.lv.getRefreshableView();
        lv.setSelection(lv.getCount() - 1);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }
}
