/*
 * Checks WebActivity as opened from the two screens that start it. A category article from the
 * home tab opens with the cache allowed and closes without a result. A bought report opened from a
 * store detail screen is started for a result and loads without the cache. On back it returns
 * RESULT_OK and sets WebActivity.collect. The open helper checks each started page against the
 * URL, title and cache mode it was given.
 */
package com.jalledor.lami.components.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalledor.lami.AppTestBase;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.ui.site.StoreInfoActivity;
import com.jalledor.lami.components.ui.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInData;

public class ArticleWebTest extends AppTestBase {

    /**
     * Each test starts with a default user and city stored, so the home and store screens have a
     * role to work with.
     */
    @Before
    public void role() {
        G.data().setDefaultUser("110100", "北京", "39.9042,116.4074", "1");
    }

    /**
     * Builds WebActivity from the captured intent, then checks the URL its WebView last loaded,
     * the top title and the cache mode. One call thus covers the url, title and cache extras.
     */
    private static WebActivity open(Intent page, String url, String title, int cacheMode) {
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(title, ((TextView) web.findViewById(R.id.text_top_title)).getText().toString());
        assertEquals(cacheMode, view.getSettings().getCacheMode());
        return web;
    }

    @Test
    public void anArticleOfACategoryOpensItsPage() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The second home tab holds the article list, which fills from the server, so the test
        // waits until it has two rows.
        home.findViewById(R.id.home_tab_btn_2).performClick();
        waitUntil(() -> home.findViewById(R.id.article_list) != null
                && ((ListView) home.findViewById(R.id.article_list)).getCount() == 2);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.article_tabs);
        final ListView list = (ListView) home.findViewById(R.id.article_list);
        assertEquals(2, tabs.getTabCount());
        assertEquals("开店指南", tabs.getTabAt(0).getText());
        assertEquals("选址前要看的五件事", list.getAdapter().getItem(0));

        // Selecting the second category reloads the list; the wait is on its first title changing.
        tabs.getTabAt(1).select();
        waitUntil(() -> "社区商业的新机会".equals(list.getAdapter().getItem(0)));
        list.performItemClick(null, 0, 0);
        // An article loads from the server's article path with LOAD_CACHE_ELSE_NETWORK.
        WebActivity web = open(shadowOf(home).getNextStartedActivity(), server.baseUrl() + "article/3.html",
                "米库", WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The button closes the page. Since this page was not started for a result, it sets none,
        // and RESULT_CANCELED stays.
        web.findViewById(R.id.web_btn).performClick();
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
    }

    @Test
    public void aBoughtReportOpensAndReturnsToTheStore() throws Exception {
        // The account, with reports set to 1, is added while holding the lock on server.data, as
        // every other access to it in these tests does.
        StandInData.Account a = new StandInData.Account();
        synchronized (server.data) {
            a.id = "7001";
            a.mobile = "13912345678";
            a.password = "secret1";
            a.reports = 1;
            server.data.accounts.put(a.id, a);
        }
        G.data().login(a.id);
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivity.class)
                .putExtra("ID", "1001").putExtra("type", "1");
        final StoreInfoActivity store = Robolectric.buildActivity(StoreInfoActivity.class, detail).setup().get();
        // Waits until the latest dialog on the store screen has closed before pressing the report
        // button.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        store.findViewById(R.id.report).performClick();
        // The report button asks for confirmation in an AlertDialog, and its positive button
        // starts the report page.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(store).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult page = shadowOf(store).getNextStartedActivityForResult();
        // The page is started for a result with request code 1, and WebActivity's close sets a
        // result only when its code is above zero.
        assertEquals(1, page.requestCode);
        // The report URL carries the store id, the user id and the agent ID as token, and it must
        // bypass the cache.
        WebActivity web = open(page.intent, server.baseUrl() + "html/mobile_7/report.html?puID=1001&userID=7001&token="
                + G.agent().getAgentID(), "详情", WebSettings.LOAD_NO_CACHE);
        // With no page history to go back to, back closes the page, which returns RESULT_OK and
        // sets collect.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(WebActivity.collect);
    }
}
