/*
 * Drives HomeActivity under Robolectric against the test server held by AppTestBase. The tests
 * cover the location prompt, tab switching, the double-back exit, city picking, a forced logout,
 * the update download, the portal list and banner, the shortcut buttons with their login gate, and
 * push broadcasts. The @Before method seeds the app's first-run data and a Beijing default user
 * before each test. Helpers open the activity with location granted and read back its portal list,
 * dialogs and started intents. Results that arrive asynchronously are awaited with the inherited
 * waitUntil rather than asserted right after a click.
 */
package com.jalledor.lami.components.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalledor.lami.AppTestBase;
import com.jalledor.lami.MainActivity;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.external.AliPushHelper;
import com.jalledor.lami.components.ui.account.AccountLoginFragment;
import com.jalledor.lami.components.ui.article.ArticlePortalFragment;
import com.jalledor.lami.components.ui.site.AddStorePortalActivity;
import com.jalledor.lami.components.ui.site.BCComparisonPortalActivity;
import com.jalledor.lami.components.ui.site.CompetitionAnalysisPortalActivity;
import com.jalledor.lami.components.ui.site.FavoritesActivity;
import com.jalledor.lami.components.ui.site.GeneralComparisonActivity;
import com.jalledor.lami.components.ui.site.HistoryActivity;
import com.jalledor.lami.components.ui.site.LocationComparisonPortalActivity;
import com.jalledor.lami.components.ui.site.StoreComparisonPortalActivity;
import com.jalledor.lami.components.ui.site.StoreInfoActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInData;

public class HomeTest extends AppTestBase {

    /**
     * Both location permissions. open() grants them together, and the first test passes them back
     * as one grant result.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Application app;

    /**
     * Runs before every test, so each one starts from first-run data with city code 110100 shown
     * as 北京. The city-button and first-row assertions below depend on this.
     */
    @Before
    public void storeARole() {
        app = RuntimeEnvironment.getApplication();
        G.data().onFirstRun();
        G.data().setDefaultUser("110100", "北京", "39.9042,116.4074", "1");
    }

    /**
     * Grants location before building the activity, so it takes the granted path and makes no
     * permission request. setup() runs create, start and resume, so the fragments exist when this
     * returns.
     */
    private HomeActivity open() {
        shadowOf(app).grantPermissions(LOCATION);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The portal list belongs to _portal_frag's view, not to _content_frag. This only works once
     * that fragment has created its view.
     */
    private static ListView list(HomeActivity act) {
        return (ListView) act._portal_frag.getView().findViewById(R.id.list);
    }

    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so it works before
     * the ListView has had a layout pass.
     */
    private static TextView rowTitle(ListView lv, int i) {
        return (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.sitedesc_title);
    }

    /**
     * Pops the next started intent; each call consumes one. It fails with a NullPointerException
     * if nothing was started since the last pop.
     */
    private static String started(HomeActivity act) {
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Puts account 7001 into server.data under its lock, which is how every test here touches that
     * data. The password is stored through LAMIFieldMap.encryptPassword, so logging in with
     * "secret1" matches. The token is stored exactly as given: "another-device" for a session the
     * app did not open, or null.
     */
    private StandInData.Account account(String token) {
        StandInData.Account a = new StandInData.Account();
        a.id = "7001";
        a.mobile = "13900000001";
        a.password = LAMIFieldMap.encryptPassword("secret1");
        a.token = token;
        synchronized (server.data) {
            server.data.accounts.put(a.id, a);
        }
        return a;
    }

    /**
     * Returns null unless the latest dialog is an AlertDialog that is still showing, so
     * waitUntil(latestDialog() != null) skips dismissed dialogs and other kinds.
     */
    private static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /**
     * Reads the text view the framework gives AlertDialog under android.R.id.message.
     */
    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** A tap; the looper then runs, as between a user's taps (the bound buttons ignore a tap until it has). */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One full back press: a key down, then a key up of KEYCODE_BACK, both dispatched straight to
     * the activity.
     */
    private static void back(HomeActivity act) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homeShellAsksForLocationShowsTheTabsAndExitsOnASecondBack() throws Exception {
        // Location is switched off before the activity starts. Once permissions are granted, the
        // activity warns with a toast that location is off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // Built without open(), so permissions are not pre-granted and the activity must request
        // them with REQUEST_LOC_PERMMISSION.
        HomeActivity act = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(HomeActivity.REQUEST_LOC_PERMMISSION, shadowOf(act).getLastRequestedPermission().requestCode);
        // Answers the request as if the user granted both permissions, which leads to the
        // location-off toast.
        act.onRequestPermissionsResult(HomeActivity.REQUEST_LOC_PERMMISSION, LOCATION,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("未打开定位, 部分功能将无法正常使用!", ShadowToast.getTextOfLatestToast());

        // The action bar's left button shows the current city. It hides on the article tab and
        // comes back on the site tab.
        Button city = UI.getActionBarLeftButton(act);
        assertEquals("北京", city.getText().toString());
        assertTrue(act._content_frag instanceof SitePortal2Fragment);
        tap(act.findViewById(R.id.home_tab_btn_2));
        assertTrue(act._content_frag instanceof ArticlePortalFragment);
        assertEquals(View.INVISIBLE, city.getVisibility());
        tap(act.findViewById(R.id.home_tab_btn_4));
        // The account tab shows the login fragment because no user is logged in.
        assertTrue(act._content_frag instanceof AccountLoginFragment);
        tap(act.findViewById(R.id.home_tab_btn_1));
        assertTrue(act._content_frag instanceof SitePortal2Fragment);
        assertEquals(View.VISIBLE, city.getVisibility());

        // The first back press only shows a toast and keeps the activity. The second press
        // finishes it.
        back(act);
        assertEquals("亲,再按一次就退出咯!", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        back(act);
        assertTrue(act.isFinishing());
    }

    @Test
    public void pickingAnotherCitySavesItAndReloadsTheDefaultList() throws Exception {
        final HomeActivity act = open();
        // Waits for the first list loaded for the default city 110100.
        waitUntil(() -> list(act).getCount() > 0);
        assertEquals("1. 国贸商场铺位", rowTitle(list(act), 0).getText().toString());

        // Opens the city popup, which lists three cities. Choosing position 2 must close the
        // popup, relabel the button as 广州, store code 440100 and reload the list for that city.
        UI.getActionBarLeftButton(act).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView cities = (ListView) pop.getContentView().findViewById(R.id.phc_lv);
        assertEquals(3, cities.getCount());
        // performItemClick is given a row built from the adapter, with position 2 and id 2.
        cities.performItemClick(cities.getAdapter().getView(2, null, cities), 2, 2);

        assertFalse(pop.isShowing());
        assertEquals("广州", UI.getActionBarLeftButton(act).getText().toString());
        assertEquals("440100", G.agent().pref().getCityCode());
        waitUntil(() -> rowTitle(list(act), 0).getText().toString().equals("1. 珠江新城临街旺铺"));
    }

    @Test
    public void aUserLoggedInElsewhereIsLoggedOutAndTold() throws Exception {
        // Logs in locally as account 7001, whose stored token is "another-device". At start the
        // app is told so, shows the dialog and logs the user out.
        G.data().login(account("another-device").id);
        open();
        waitUntil(() -> latestDialog() != null);
        assertEquals("你已经在其他设备上登录, 如需继续使用, 请重新登录。", message(latestDialog()));
        assertFalse(G.agent().hasLoggedIn());
    }

    @Test
    public void onWiFiANewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Makes the active network a connected Wi-Fi one, the condition this test sets before the
        // update prompt is expected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        final HomeActivity act = open();
        waitUntil(() -> latestDialog() != null);
        assertTrue(message(latestDialog()).startsWith("下载安装新版本"));
        // Accepting the prompt starts the download. When it finishes, the activity starts a VIEW
        // intent with the package-archive MIME type.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The data is a content URI under the app's provider authority. Reading it back through
        // the ContentResolver checks that the downloaded bytes are the served package text.
        Uri uri = install[0].getData();
        assertEquals("com.jalledor.lami.provider", uri.getAuthority());
        assertEquals("LAMI 0.4.5 placeholder package\n", IOUtils.toString(app.getContentResolver().openInputStream(uri), StandardCharsets.UTF_8));
    }

    @Test
    public void portalShowsBannerAndListOpensAStoreAndShowsTheHintOnce() throws Exception {
        final HomeActivity act = open();
        // The first child of rollPagerView is its ViewPager. An adapter count of 3 means the
        // banner images from the server have arrived.
        final ViewPager banner = (ViewPager) ((ViewGroup) act.findViewById(R.id.rollPagerView)).getChildAt(0);
        waitUntil(() -> banner.getAdapter().getCount() == 3 && list(act).getCount() > 0);
        // The banner URLs are also saved in preferences.
        // whenTheBannerCallFailsTheCachedBannerShows relies on that cache.
        assertTrue(G.pref().getImagUrl().contains("images/banner1.png"));

        ListView lv = list(act);
        SSiteDescBean first = (SSiteDescBean) lv.getAdapter().getItem(0);
        // Tapping row 0 starts StoreInfoActivity with the row's id as "ID". It also makes that
        // store the newest history entry.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(StoreInfoActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(first.id, store.getStringExtra("ID"));
        assertEquals(first.id, G.agent().getHistory(1).get(0).id);

        // Advances the main looper clock by 600 ms, after which the first-run hint popup is
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow hint = shadowOf(app).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        View tv1 = hint.getContentView().findViewById(R.id.tv1), tv2 = hint.getContentView().findViewById(R.id.tv2);
        assertEquals(View.VISIBLE, tv1.getVisibility());
        View ok = hint.getContentView().findViewById(R.id.back);
        // Each tap on the hint's back view steps it on. The first tap swaps tv1 for tv2. The third
        // closes the popup and clears the isFirstRun2 flag.
        ok.performClick();
        assertEquals(View.INVISIBLE, tv1.getVisibility());
        assertEquals(View.VISIBLE, tv2.getVisibility());
        ok.performClick();
        ok.performClick();
        assertFalse(hint.isShowing());
        assertFalse(G.pref().isFirstRun2());
    }

    @Test
    public void whenTheBannerCallFailsTheCachedBannerShows() throws Exception {
        // Seeds a cached banner as a JSON array of two URLs, then stops the server so the banner
        // call fails. Two pages show that the cache was used.
        G.pref().setImagUrl("[\"" + server.baseUrl() + "images/banner1.png\",\"" + server.baseUrl() + "images/banner2.png\"]");
        server.stop();
        final HomeActivity act = open();
        final ViewPager banner = (ViewPager) ((ViewGroup) act.findViewById(R.id.rollPagerView)).getChildAt(0);
        waitUntil(() -> banner.getAdapter().getCount() == 2);
    }

    @Test
    public void shortcutsOpenTheirScreensAndGatedOnesResumeAfterLogin() throws Exception {
        // The first four shortcuts start their screens without a login. tap() idles the looper
        // between taps, since the bound buttons ignore a tap until it has.
        final HomeActivity act = open();
        View portal = act._portal_frag.getView();
        tap(portal.findViewById(R.id.fsp_store));
        assertEquals(StoreComparisonPortalActivity.class.getName(), started(act));
        tap(portal.findViewById(R.id.fsp_commercial_centre));
        assertEquals(BCComparisonPortalActivity.class.getName(), started(act));
        tap(portal.findViewById(R.id.fsp_location));
        assertEquals(LocationComparisonPortalActivity.class.getName(), started(act));
        tap(portal.findViewById(R.id.fsp_history));
        assertEquals(HistoryActivity.class.getName(), started(act));

        // Add-store is gated. It toasts, switches the content to _login_frag with request code
        // 202, and starts nothing.
        tap(portal.findViewById(R.id.fsp_add_store));
        assertEquals("请先登录...", ShadowToast.getTextOfLatestToast());
        assertTrue(act._content_frag == act._login_frag);
        assertEquals(202, act._login_frag.getRequestCode());
        assertNull(shadowOf(act).getNextStartedActivity());

        // Adds account 7001 with a null token. Logging in through the fragment's fields resumes
        // request 202, and AddStorePortalActivity starts once the login response has arrived.
        account(null);
        View login = act._login_frag.getView();
        ((EditText) login.findViewById(R.id.login_mobile)).setText("13900000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(AddStorePortalActivity.class.getName(), next[0].getComponent().getClassName());

        // The remaining shortcuts each start their screen now that the user is logged in.
        tap(portal.findViewById(R.id.fsp_favorite));
        assertEquals(FavoritesActivity.class.getName(), started(act));
        tap(portal.findViewById(R.id.fsp_general_comparison));
        assertEquals(GeneralComparisonActivity.class.getName(), started(act));
        tap(portal.findViewById(R.id.fsp_competition));
        assertEquals(CompetitionAnalysisPortalActivity.class.getName(), started(act));
    }

    @Test
    public void pushRegistersAtStartLogsAMessageAndAnUpgradeRelaunchesTheApp() throws Exception {
        // No activity is opened here. Push registration happens at application start, so the
        // device id becomes non-null without HomeActivity.
        waitUntil(() -> AliPushHelper.getDeviceId() != null);

        // The receive action, scoped to this package. The receiver logs under tag "LAMI" with
        // appId, title and content joined in the format checked below.
        Intent msg = new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.getPackageName());
        app.sendBroadcast(msg.putExtra("appId", "app1").putExtra("title", "通知").putExtra("content", "新铺上线"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean logged = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("LAMI")) {
            logged |= l.msg.equals("Alimessage app1 , 通知, 新铺上线");
        }
        assertTrue(logged);

        // After a package-replaced broadcast, the application itself starts MainActivity, which is
        // why the intent is read from shadowOf(app) and not from an activity.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
