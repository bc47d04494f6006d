/*
 * Covers the site analysis screens. These are the general comparison of bought stores with its
 * map, tabs, result table and city switch; the competition analysis with brand suggestions and its
 * split and coverage overlays; and a few screens opened directly. Setup creates a user through
 * StoreUploadTest.newUser, and the gated screens are reached with StoreUploadTest.openGated, whose
 * returned intent builds the screen. Private state such as overlay objects and per-tab lists is
 * read by reflection through field(), and map markers through the SupportMapFragment that map()
 * finds.
 */
package com.jalledor.lami.components.ui.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.Marker;
import com.jalledor.lami.AppTestBase;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SBrandBean;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.ui.SitePortalFragment;
import com.jalledor.lami.components.ui.map.MapLocationActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInData;

public class AnalysisTest extends AppTestBase {

    private StandInData.Account user;

    @Before
    public void user() {
        user = StoreUploadTest.newUser(server);
    }

    /** A private field of the screen or of the map helper it holds, read as the map shows it. */
    static Object field(Object o, String name) throws Exception {
        // The loop has no exit condition. It walks up the superclasses until a declared field of
        // that name is found, and it rethrows NoSuchFieldException only after the top class has
        // been searched, so a wrong name fails the test instead of looping.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Returns the map of the first SupportMapFragment among the activity's support fragments, or
     * null when there is none.
     */
    static AMap map(FragmentActivity act) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) {
                return ((SupportMapFragment) f).getMap();
            }
        }
        return null;
    }

    /**
     * Reads a cell from a row freshly built by the adapter, so no layout pass is needed.
     */
    static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** The number drawn on a marker shows whole: white pixels, none on the icon's top edge. */
    static void assertNumberWhole(Bitmap icon) {
        int white = 0;
        for (int y = 0; y < icon.getHeight(); y++) {
            for (int x = 0; x < icon.getWidth(); x++) {
                int c = icon.getPixel(x, y);
                // A pixel counts as white when its smallest channel is above 200. For example,
                // (255,255,240) counts and (255,255,180) does not. Any white pixel in row 0 fails
                // the test, and at least one white pixel must exist.
                if (Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c))) > 200) {
                    assertTrue("number cut at the top", y > 0);
                    white++;
                }
            }
        }
        assertTrue(white > 0);
    }

    /** Two stores and a mall bought, then the general comparison opened through its login gate. */
    private Intent generalComparisonWithThreeBought() throws Exception {
        // The keys take the form type:id, with two type-1 stores and one type-2 mall. Tab 0 later
        // lists 2 and tab 1 lists 1.
        synchronized (server.data) {
            user.bought.add("1:1013");
            user.bought.add("1:1014");
            user.bought.add("2:2006");
        }
        return StoreUploadTest.openGated(R.id.fsp_general_comparison);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void boughtStoresAreComparedInASortableTable() throws Exception {
        Intent intent = generalComparisonWithThreeBought();
        final GeneralComparisonActivity gc = Robolectric.buildActivity(GeneralComparisonActivity.class, intent).setup().get();
        final ListView list = (ListView) gc.findViewById(R.id.list_sitedesc);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // btn_choose shows one marker per listed store, here 2, each with its number drawn in
        // full. It is clicked again before the tabs are tried.
        gc.findViewById(R.id.btn_choose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, map(gc).getMapScreenMarkers().size());
        for (Marker m : map(gc).getMapScreenMarkers()) {
            assertNumberWhole(m.getIcons().get(0).getBitmap());
        }
        gc.findViewById(R.id.btn_choose).performClick();

        ((TabLayout) gc.findViewById(R.id.top_tab)).getTabAt(1).select();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        ((TabLayout) gc.findViewById(R.id.top_tab)).getTabAt(0).select();
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.sitedesc_selection)).setChecked(true);
        }
        gc.findViewById(R.id.af_compare).performClick();

        Intent next = shadowOf(gc).getNextStartedActivity();
        final GeneralComparisonResultActivity result = Robolectric.buildActivity(GeneralComparisonResultActivity.class, next).setup().get();
        final ListView table = (ListView) result.findViewById(R.id.list);
        waitUntil(() -> table.getAdapter().getCount() == 2);
        assertEquals("1 南京东路临街旺铺", row(table, 0, R.id.name));
        assertEquals("月租金(元)", row(table, 0, R.id.value02));
        assertEquals("27700", row(table, 0, R.id.value022));
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        for (int id : new int[]{R.id.value01, R.id.value011, R.id.value02, R.id.value022, R.id.value03, R.id.value033,
                R.id.value04, R.id.value044, R.id.value05, R.id.value055, R.id.value06, R.id.value066}) {
            View v = table.getChildAt(0).findViewById(id);
            v.getLocationInWindow(at);
            // Each of the twelve value cells of the first row must have a width and a right edge
            // inside the window at 360dp.
            assertTrue("cut at 360dp", v.getWidth() > 0 && at[0] + v.getWidth() <= table.getRootView().getWidth());
        }
        ((RadioGroup) result.findViewById(R.id.sort)).check(2);
        assertEquals("1 新天地临街旺铺", row(table, 0, R.id.name));

        gc.findViewById(R.id.btn_general_left).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView cities = (ListView) pop.getContentView().findViewById(R.id.phc_lv);
        // Picking city position 0 from the popup relabels the button as 北京 and empties the list.
        cities.performItemClick(null, 0, 0);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("北京", ((TextView) gc.findViewById(R.id.btn_general_left)).getText().toString());
    }

    /** The competition analysis opened through its login gate, with a keyword typed. */
    private static CompetitionAnalysisPortalActivity competitionTyping(String keyword) throws Exception {
        Intent intent = StoreUploadTest.openGated(R.id.fsp_competition);
        CompetitionAnalysisPortalActivity ca = Robolectric.buildActivity(CompetitionAnalysisPortalActivity.class, intent).setup().get();
        ((AutoCompleteTextView) ca.findViewById(R.id.text_keyword)).setText(keyword);
        return ca;
    }

    @Test
    public void brandStoresAreSplitAndCovered() throws Exception {
        final CompetitionAnalysisPortalActivity ca = competitionTyping("茶");
        final AutoCompleteTextView keyword = (AutoCompleteTextView) ca.findViewById(R.id.text_keyword);
        // Suggestions for the keyword arrive asynchronously. Tapping the first one through the
        // listener with null views adds that brand, whose four stores appear as markers.
        waitUntil(() -> keyword.getAdapter() != null);
        assertEquals("一品茶饮", keyword.getAdapter().getItem(0));
        keyword.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitUntil(() -> map(ca).getMapScreenMarkers().size() == 4);

        ca.findViewById(R.id.btn_split).performClick();
        // The split overlay is built after a response, so _split_obj is awaited before its lines
        // and background are read.
        waitUntil(() -> field(ca, "_split_obj") != null);
        Object split = field(ca, "_split_obj");
        assertTrue(((List<?>) field(split, "lines")).size() > 0);
        assertNotNull(field(split, "background"));

        ca.findViewById(R.id.btn_coverage).performClick();
        assertEquals(View.VISIBLE, ca.findViewById(R.id.panel_radius).getVisibility());
        ((RadioGroup) ca.findViewById(R.id.radio_radius)).check(R.id.radio_radius_1);
        List<?> circles = (List<?>) field(field(ca, "_coverage_obj"), "circles");
        assertEquals(4, circles.size());
        assertEquals(1000, ((Circle) circles.get(0)).getRadius(), 0);
    }

    @Test
    public void aTabLeftBeforeItsListArrivesKeepsItsOwnList() throws Exception {
        Intent intent = generalComparisonWithThreeBought();
        GeneralComparisonActivity gc;
        // Holding the server.data lock while the screen is built and tab 1 is selected makes any
        // server work that takes the same lock wait until after the switch. _lists keeps one list
        // per tab: tab 0 still gets its 2 entries while the visible list shows tab 1's single row.
        synchronized (server.data) {
            gc = Robolectric.buildActivity(GeneralComparisonActivity.class, intent).setup().get();
            ((TabLayout) gc.findViewById(R.id.top_tab)).getTabAt(1).select();
        }
        final List<?>[] lists = (List<?>[]) field(gc, "_lists");
        waitUntil(() -> lists[0] != null && lists[1] != null);
        assertEquals(2, lists[0].size());
        assertEquals(1, ((ListView) gc.findViewById(R.id.list_sitedesc)).getAdapter().getCount());
    }

    @Test
    public void theSuggestionTappedIsTheBrandAddedAndARemovedBrandIsSplitAgain() throws Exception {
        final CompetitionAnalysisPortalActivity ca = competitionTyping("一");
        final AutoCompleteTextView keyword = (AutoCompleteTextView) ca.findViewById(R.id.text_keyword);
        waitUntil(() -> keyword.getAdapter() != null && keyword.getAdapter().getCount() == 2);
        ((ArrayAdapter<?>) keyword.getAdapter()).getFilter().filter("一点");
        waitUntil(() -> keyword.getAdapter().getCount() == 1);
        keyword.getOnItemClickListener().onItemClick(null, null, 0, 0);
        final List<?> brands = (List<?>) field(ca, "_list");
        waitUntil(() -> brands.size() == 1);
        assertEquals("一点咖啡", ((SBrandBean) brands.get(0)).brand_name);

        keyword.setText("茶");
        waitUntil(() -> keyword.getAdapter().getCount() == 1 && "一品茶饮".equals(keyword.getAdapter().getItem(0)));
        // A second brand is added by a new keyword, then a split is made for both brands.
        keyword.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitUntil(() -> brands.size() == 2);
        ca.findViewById(R.id.btn_split).performClick();
        waitUntil(() -> field(ca, "_split_obj") != null);
        ListView rows = ((CompetitionAnalysisListFragment) field(ca, "_frag_list")).lv.getRefreshableView();
        ((BaseAdapter) field(field(ca, "_frag_list"), "adapter")).getView(1, null, rows).findViewById(R.id.vcali_delete).performClick();
        assertEquals(1, brands.size());
        assertNull(field(ca, "_split_resp"));
        ca.findViewById(R.id.btn_split).performClick();
        waitUntil(() -> field(ca, "_split_obj") != null);
    }

    @Test
    public void aBrandSearchWithNoMatchOffersNothing() throws Exception {
        // Built directly without the login gate. A keyword with no match gives an empty suggestion
        // list and leaves split disabled.
        final CompetitionAnalysisPortalActivity ca = Robolectric.buildActivity(CompetitionAnalysisPortalActivity.class).setup().get();
        final AutoCompleteTextView keyword = (AutoCompleteTextView) ca.findViewById(R.id.text_keyword);
        keyword.setText("没有的牌子");
        waitUntil(() -> keyword.getAdapter() != null);
        assertEquals(0, keyword.getAdapter().getCount());
        assertFalse(ca.findViewById(R.id.btn_split).isEnabled());
    }

    @Test
    public void screensNothingOpensStillWork() throws Exception {
        AddComparisonActivity add = Robolectric.buildActivity(AddComparisonActivity.class).setup().get();
        // Confirming with no location only toasts. After the map picker returns "31.2,121.5",
        // confirming finishes with that location as SLocation formats it.
        StoreUploadTest.click(add, "确定");
        assertEquals("请定位...", ShadowToast.getTextOfLatestToast());
        StoreUploadTest.click(add, "地图定位");
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MapLocationActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("map_loc", "31.2,121.5"));
        StoreUploadTest.click(add, "确定");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(SLocation.fromString("31.2,121.5").toString(), shadowOf(add).getResultIntent().getStringExtra("location"));

        CompetitionAnalysisActivity ca = Robolectric.buildActivity(CompetitionAnalysisActivity.class).setup().get();
        // At start this screen draws 6 lines. Tapping search clears them.
        Object drawn = field(ca, "_draw_obj");
        assertEquals(6, ((List<?>) field(drawn, "lines")).size());
        StoreUploadTest.click(ca, "搜索");
        assertEquals(0, ((List<?>) field(drawn, "lines")).size());

        Activity district = Robolectric.buildActivity(DistrictComparisonPortalActivity.class).setup().get();
        assertEquals(View.VISIBLE, StoreUploadTest.find(district, "商圈比对").getVisibility());

        // SitePortalFragment is hosted in a plain FragmentActivity to check that its
        // store-comparison button still starts StoreComparisonPortalActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SitePortalFragment()).commitNow();
        host.findViewById(R.id.site_portal_store_comp).performClick();
        assertEquals(StoreComparisonPortalActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
