/*
 * Tests the first-use setup screen, which registers the device with the server when it opens and
 * saves the role, city and trades chosen. open() marks the first run, builds the activity and
 * waits until the server holds a device entry for the agent ID. The tests then pick a role and
 * check three things: the toast shown for each missing choice, the device fields the server
 * receives and the preferences stored locally.
 */
package com.jalledor.lami.components.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.jalledor.lami.AppTestBase;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FirstUseTest extends AppTestBase {

    private FirstUseActivity act;

    @Before
    public void open() throws Exception {
        G.data().onFirstRun();
        act = Robolectric.buildActivity(FirstUseActivity.class).setup().get();
        final String id = G.agent().getAgentID();
        // The device entry arrives through a background call, so the asserts on it in later steps
        // need this wait.
        waitUntil(() -> device(id) != null);
    }

    private JsonObject device(String id) {
        // Reads server.data under the same lock that the other tests hold when changing it.
        synchronized (server.data) {
            return server.data.devices.get(id);
        }
    }

    /** Clicks the option button at the position of a grid. */
    private static void pick(GridView grid, int position) {
        // The grid is measured and laid out at 1080 by 1920 before the adapter builds the item
        // view whose option button is clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.option_btn).performClick();
    }

    @Test
    public void aShopOpenerPicksCityTradeAndSubTradeThenHomeOpens() throws Exception {
        final String id = G.agent().getAgentID();
        // The registration already carried an osVersion field.
        assertTrue(device(id).has("osVersion"));

        ((Spinner) act.findViewById(R.id.spinner1)).setSelection(1);
        // Idling the looper lets the spinner's selection listener run before the role is chosen.
        shadowOf(act.getMainLooper()).idle();
        act.findViewById(R.id.setUpShop).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.showGridView).getVisibility());

        View next = act.findViewById(R.id.btn_ok);
        // Each OK press with a choice still missing shows a toast for it, first for the trade and
        // then for the sub-trade.
        next.performClick();
        assertEquals("请选择行业", ShadowToast.getTextOfLatestToast());
        // The trade at position 1 and its first sub-trade show up on the server as superStoreType
        // 2 and storeType 201.
        pick((GridView) act.findViewById(R.id.panel_trade), 1);
        next.performClick();
        assertEquals("请选择子类行业", ShadowToast.getTextOfLatestToast());
        pick((GridView) act.findViewById(R.id.panel_feature), 0);
        next.performClick();

        waitUntil(() -> act.isFinishing());
        Intent home = shadowOf(act).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        JsonObject d = device(id);
        // The shop role is sent as userJoinType 1; the landlord test below stores 3.
        assertEquals("1", d.get("userJoinType").getAsString());
        assertEquals("310100", d.get("cityID").getAsString());
        assertEquals("2", d.get("superStoreType").getAsString());
        assertEquals("201", d.get("storeType").getAsString());
        assertEquals("上海", G.agent().pref().getCityName());
    }

    @Test
    public void withoutARoleNothingIsSaved() {
        // With no role chosen, OK only shows a toast; the activity stays open and no join type is
        // stored.
        act.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());
        assertTrue(!act.isFinishing());
        assertNull(G.agent().pref().getUserJoinType());
    }

    @Test
    public void aLandlordNeedsOnlyTheCity() throws Exception {
        // The rent-out role hides the trade grids and needs no further choice, so OK finishes with
        // join type 3 and the city at the spinner's initial position.
        act.findViewById(R.id.rentOut).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.showGridView).getVisibility());
        act.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> act.isFinishing());
        assertEquals("3", G.agent().pref().getUserJoinType());
        assertEquals("110100", G.agent().pref().getCityCode());
    }
}
