/*
 * Drives the favourites and history screens end to end under Robolectric, against accounts held in
 * server.data. Each test seeds an account under the lock on server.data, builds each screen from
 * the intent the previous screen queued, and waits for lists that fill from server answers. The
 * favourites test reaches the screen through home's login-gated button. The second test switches
 * tabs before the first list can arrive. The history test opens a store from home, then checks,
 * filters and clears the history. startHome has to run before home is used.
 */
package com.jalledor.lami.components.ui.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalledor.lami.AppTestBase;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInData;

public class FavoritesHistoryTest extends AppTestBase {

    HomeActivity home;

    @Test
    public void favoritesAfterLoginShowThreeTabsOpenDetailsAndUnkeepOnLeaving() throws Exception {
        // Three kept entries, one for each favourites tab. The entry under "1:1001" is the one tab
        // 0 shows, opens with ID 1001 and gives up on leaving.
        StandInData.Account a = new StandInData.Account();
        a.id = "9001";
        a.mobile = "13900000001";
        a.password = "secret1";
        a.keeps.put("1:1001", "2026-12-01 10:00:00");
        a.keeps.put("2:2001", "2026-12-02 10:00:00");
        a.keeps.put("3:3001", "2026-12-03 10:00:00");
        // server.data is shared with the server side, so this test reads or writes it only while
        // holding its lock.
        synchronized (server.data) {
            server.data.accounts.put(a.id, a);
        }
        startHome();
        home.findViewById(R.id.fsp_favorite).performClick();
        // Pressing favourites while logged out shows this toast and brings up the login form on
        // home, not the favourites screen.
        assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> home.findViewById(R.id.login_btn) != null);
        ((EditText) home.findViewById(R.id.login_mobile)).setText(a.mobile);
        ((EditText) home.findViewById(R.id.login_password)).setText(a.password);
        home.findViewById(R.id.login_btn).performClick();
        // Once login succeeds the gated job resumes, so home's next started activity is the
        // favourites screen.
        waitUntil(() -> G.agent().hasLoggedIn());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), next.getComponent().getClassName());

        final FavoritesActivity fav = Robolectric.buildActivity(FavoritesActivity.class, next).setup().get();
        final ListView list = (ListView) fav.findViewById(R.id.list_sitedesc);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("国贸商场铺位", text(list.getChildAt(0), R.id.sitedesc_title));
        // Tapping delete does not drop the row at once. The item is still there to open below, and
        // the unkeep reaches the server only when the screen is left.
        list.getChildAt(0).findViewById(R.id.sitedesc_delete).performClick();

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(fav).getNextStartedActivity();
        assertEquals(StoreInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The row's store id is passed to the store screen as the "ID" extra.
        assertEquals("1001", detail.getStringExtra("ID"));

        TabLayout tabs = (TabLayout) fav.findViewById(R.id.top_tab);
        tabs.getTabAt(1).select();
        // Tab 1's single row is checked by its title, and tab 2's by its address.
        waitUntil(() -> list.getChildCount() == 1 && "国贸天地".equals(text(list.getChildAt(0), R.id.sitedesc_title)));
        tabs.getTabAt(2).select();
        waitUntil(() -> list.getChildCount() == 1 && "建国路与工体北路之间".equals(text(list.getChildAt(0), R.id.sitedesc_address)));

        // Back leaves the screen and sends the pending unkeep. The wait checks the account under
        // the lock until "1:1001" is gone, and the other two keeps remain.
        fav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> {
            synchronized (server.data) {
                return !a.keeps.containsKey("1:1001");
            }
        });
        synchronized (server.data) {
            assertEquals(2, a.keeps.size());
        }
    }

    @Test
    public void aTabLeftBeforeItsListArrivesKeepsItsOwnList() throws Exception {
        StandInData.Account a = new StandInData.Account();
        a.id = "9001";
        a.keeps.put("1:1001", "2026-12-01 10:00:00");
        a.keeps.put("2:2001", "2026-12-02 10:00:00");
        // Logs in locally with no login form; the account exists only in server.data.
        G.data().setDefaultUser("110100", "北京", "39.9042,116.4074", "1");
        G.data().login(a.id);
        FavoritesActivity fav;
        // The screen is built and tab 1 selected inside the data lock. Tab 0 is therefore left
        // before its list can come back from a server answering out of that data.
        synchronized (server.data) {
            server.data.accounts.put(a.id, a);
            fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
            ((TabLayout) fav.findViewById(R.id.top_tab)).getTabAt(1).select();
        }
        // _lists holds one list per tab. Once both slots are filled, tab 0's title in slot 0 shows
        // that the late answer went to the tab that asked for it.
        final List<?>[] lists = (List<?>[]) AnalysisTest.field(fav, "_lists");
        waitUntil(() -> lists[0] != null && lists[1] != null);
        assertEquals("国贸商场铺位", ((SSiteDescBean) lists[0].get(0)).title);
        final ListView list = (ListView) fav.findViewById(R.id.list_sitedesc);
        // The list on screen still belongs to tab 1, the tab selected last.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("国贸天地", text(list.getChildAt(0), R.id.sitedesc_title));
    }

    @Test
    public void historyListsTheOpenedStoreByTypeAndClears() throws Exception {
        startHome();
        final ListView portal = (ListView) home.findViewById(R.id.list);
        waitUntil(() -> portal.getAdapter().getCount() > 0);
        portal.performItemClick(portal.getChildAt(0), 0, 0);
        // Discards the store screen's intent, so the next call returns the history screen's
        // intent.
        shadowOf(home).getNextStartedActivity();

        home.findViewById(R.id.fsp_history).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, next).setup().get();
        ListView list = (ListView) history.findViewById(R.id.list_sitedesc);
        // Runs the queued main-thread work so the history rows are laid out before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("国贸商场铺位", text(list.getChildAt(0), R.id.sitedesc_title));
        assertFalse(text(list.getChildAt(0), R.id.sitedesc_timestamp).isEmpty());

        TabLayout tabs = (TabLayout) history.findViewById(R.id.top_tab);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 is empty because the opened store appears only under tab 0.
        assertEquals(0, list.getAdapter().getCount());
        tabs.getTabAt(0).select();

        // Clear asks for confirmation. The positive button empties both the shown list and the
        // stored history.
        history.findViewById(R.id.btn_clear_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(G.agent().getHistory(1).isEmpty());
    }

    /**
     * Order matters: permissions and the default user are set before the activity is built,
     * because setup() runs its create and resume straight away.
     */
    void startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        G.data().onFirstRun();
        G.data().setDefaultUser("110100", "北京", "39.9042,116.4074", "1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Reads a row's text by view id; the view must exist and be a TextView, or this throws.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
