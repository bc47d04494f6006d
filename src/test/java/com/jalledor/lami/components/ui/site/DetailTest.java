/*
 * Tests the store, mall and location detail screens for a logged-in account: loading fields,
 * keeping an item, calling the owner and buying a report. homeLoggedIn must run first, because it
 * registers the account with a given report balance, logs in through the home screen and fills
 * home and account. keep and buy check both the screen's reaction and the account in server.data,
 * read under its lock. buy also opens the WebActivity from the started intent and checks the
 * report URL it loads.
 */
package com.jalledor.lami.components.ui.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalledor.lami.AppTestBase;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.ui.HomeActivity;
import com.jalledor.lami.components.ui.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInData;

public class DetailTest extends AppTestBase {

    /**
     * Set by homeLoggedIn; detail uses it as the context of the intents it builds.
     */
    HomeActivity home;
    /**
     * The registered account, whose keeps, bought and reports the helpers inspect after each
     * server call.
     */
    StandInData.Account account;

    @Test
    public void storeDetailKeepsCallsTheOwnerAndBuysTheReport() throws Exception {
        homeLoggedIn(1);
        final ListView list = (ListView) home.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // The first row of the home list opens store 1001, whose key below is "1:1001".
        list.performItemClick(list.getChildAt(0), 0, 0);
        final StoreInfoActivity store = Robolectric.buildActivity(StoreInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitUntil(() -> store.pu_address.getText().length() > 0);
        assertEquals("北京建国路299号", store.pu_address.getText().toString());
        assertEquals("已认证 招租中 押一付三", store.pu_approve.getText() + " " + store.pu_state.getText() + " " + store.pu_payment.getText());

        // Keep keys are the type number and the id joined by a colon.
        keep(store.kepp, "1:1001");

        // The contact button asks first, and only the confirmed dialog starts a dial intent with
        // the owner's number.
        store.relation.performClick();
        confirm(latestDialog());
        Intent dial = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800136851", dial.getDataString());

        // Once the report is bought, the same button opens the report page directly with the URL
        // the purchase opened.
        String url = buy(store, store.report, "report.html?puID=1001", "1:1001");
        store.report.performClick();
        assertEquals(url, shadowOf(store).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void mallDetailKeepsAndBuysTheReport() throws Exception {
        homeLoggedIn(1);
        final PortalInfoActivity mall = detail(PortalInfoActivity.class, "2001", 2);
        waitUntil(() -> mall.bc_address.getText().length() > 0);
        assertEquals("建国路193号", mall.bc_address.getText().toString());
        assertEquals("国贸生活超市", mall.bc_supermarket_name.getText().toString());
        keep(mall.kepp, "2:2001");
        buy(mall, mall.report, "mall_report.html?mallID=2001", "2:2001");
    }

    @Test
    public void locationDetailShowsCountsKeepsAndBuysTheReport() throws Exception {
        homeLoggedIn(1);
        final LocationInfoActivity loc = detail(LocationInfoActivity.class, "3001", 3);
        waitUntil(() -> loc.ad_population.getText().length() > 0);
        assertEquals("290000", loc.ad_population.getText().toString());
        assertEquals(4, ((GridView) loc.findViewById(R.id.gl)).getAdapter().getCount());
        ListView nearby = (ListView) loc.findViewById(R.id.lv);
        assertTrue(nearby.getAdapter().getCount() > 0);
        keep(loc.kepp, "3:3001");
        buy(loc, loc.report, "place_report.html?locationID=3001", "3:3001");
    }

    @Test
    public void withoutReportBalanceThePurchaseIsRefused() throws Exception {
        // A zero balance must show 0 in the dialog. Confirming then gives "购买失败", starts nothing,
        // leaves the button label and adds nothing to bought.
        homeLoggedIn(0);
        final StoreInfoActivity store = detail(StoreInfoActivity.class, "1001", 1);
        AlertDialog ask = reportDialog(store.report);
        assertTrue(message(ask).contains("当前的报告余量为 0"));
        confirm(ask);
        waitUntil(() -> "购买失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(store).getNextStartedActivity());
        assertEquals("购买报告", store.report.getText().toString());
        synchronized (server.data) {
            assertTrue(account.bought.isEmpty());
        }
    }

    @Test
    public void aKeepWithoutNetworkIsRefused() throws Exception {
        homeLoggedIn(0);
        final StoreInfoActivity store = detail(StoreInfoActivity.class, "1001", 1);
        waitUntil(() -> store.pu_address.getText().length() > 0);
        // All three screens are built while a network still exists, and only then is the active
        // network removed.
        TextView[] keeps = {store.kepp, detail(PortalInfoActivity.class, "2001", 2).kepp,
                detail(LocationInfoActivity.class, "3001", 3).kepp};
        ConnectivityManager cm = (ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Each keep must fail with a toast and keep its "收藏" label.
        for (TextView kepp : keeps) {
            kepp.performClick();
            assertEquals("收藏失败...", ShadowToast.getTextOfLatestToast());
            assertEquals("收藏", kepp.getText().toString());
        }
    }

    /** Logs in from the account tab of the home screen, with that report balance. */
    void homeLoggedIn(int reports) throws Exception {
        account = new StandInData.Account();
        account.id = "9001";
        account.mobile = "13900000001";
        account.password = "secret1";
        account.reports = reports;
        synchronized (server.data) {
            server.data.accounts.put(account.id, account);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        G.data().onFirstRun();
        G.data().setDefaultUser("110100", "北京", "39.9042,116.4074", "1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tab 4 holds the login form. Its views exist only after the tab's content loads, hence
        // the wait.
        home.findViewById(R.id.home_tab_btn_4).performClick();
        waitUntil(() -> home.findViewById(R.id.login_btn) != null);
        ((EditText) home.findViewById(R.id.login_mobile)).setText(account.mobile);
        ((EditText) home.findViewById(R.id.login_password)).setText(account.password);
        home.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> G.agent().hasLoggedIn());
        // Returns to tab 1, where the home list of sites is shown.
        home.findViewById(R.id.home_tab_btn_1).performClick();
    }

    /** Opens a detail screen with the intent that the lists build (UI.showWebPage2). */
    <T extends Activity> T detail(Class<T> cls, String id, int type) {
        // The type extra is the type number as a string: 1 for a store, 2 for a mall and 3 for a
        // location in these tests.
        Intent intent = new Intent(home, cls).putExtra("ID", id).putExtra("type", String.valueOf(type));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The label turns to "已收藏" only after the server accepts the keep, so the key is checked once
     * that happens.
     */
    void keep(final TextView kepp, String key) throws Exception {
        kepp.performClick();
        waitUntil(() -> kepp.getText().toString().equals("已收藏"));
        synchronized (server.data) {
            assertTrue(account.keeps.containsKey(key));
        }
    }

    /** Buys the report with a balance of one and checks the report page that opens. */
    String buy(Activity detail, View report, String page, String key) throws Exception {
        // Expects a balance of one, which the purchase must bring down to zero.
        AlertDialog ask = reportDialog(report);
        assertTrue(message(ask), message(ask).contains("当前的报告余量为 1"));
        confirm(ask);
        waitUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(detail).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is compared, since the URL may go on after the id 9001 of the logged-in
        // account.
        assertTrue(url, url.startsWith(server.baseUrl() + "html/mobile_7/" + page + "&userID=9001"));
        synchronized (server.data) {
            assertEquals(0, account.reports);
            assertTrue(account.bought.contains(key));
        }
        return url;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the report button until its dialog shows the balance that the status call brought. */
    static AlertDialog reportDialog(final View button) throws Exception {
        // A click made before the status call returns shows a dialog without the balance. That
        // dialog is dismissed and the click repeated until the balance text appears.
        waitUntil(() -> {
            button.performClick();
            if (message(latestDialog()).contains("余量")) {
                return true;
            }
            latestDialog().dismiss();
            return false;
        });
        return latestDialog();
    }
}
