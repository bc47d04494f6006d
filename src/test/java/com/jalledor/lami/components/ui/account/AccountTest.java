/*
 * Exercises login, registration, the account portal and the account sub-screens for industry,
 * password and payment, through HomeActivity and the screens it starts. Each test begins with a
 * Shanghai default user and a freshly set-up HomeActivity. account() seeds a server account for
 * MOBILE. The other helpers type into the login fragment, let pending looper work run, click
 * buttons that have no id by their text, and confirm AlertDialogs. Every read or write of
 * server.data is made inside synchronized (server.data), and responses are awaited with waitUntil.
 */
package com.jalledor.lami.components.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalledor.lami.AppTestBase;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.ui.HomeActivity;
import com.jalledor.lami.components.ui.site.StoreInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInData;

public class AccountTest extends AppTestBase {

    /**
     * One mobile number shared by the seeded account, the login typing and the registration
     * checks.
     */
    private static final String MOBILE = "13912345678";

    private HomeActivity home;

    @Before
    public void openHome() {
        // Runs before the home activity is built, so it starts with city 310100.
        G.data().setDefaultUser("310100", "上海", "31.2304,121.4737", "1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The id comes from server.data.nextID and is taken and incremented under the lock, so two
     * seeded accounts never share an id. The name 老王 is what the account portal shows after login.
     */
    private StandInData.Account account() {
        synchronized (server.data) {
            StandInData.Account a = new StandInData.Account();
            a.id = String.valueOf(server.data.nextID++);
            a.mobile = MOBILE;
            a.name = "老王";
            a.password = "secret1";
            server.data.accounts.put(a.id, a);
            return a;
        }
    }

    /** Opens the account tab and types the mobile number in the login. */
    private void openLogin() throws Exception {
        // The tab click is followed by idle() so the fragment switch is done before the mobile
        // field is looked up.
        home.findViewById(R.id.home_tab_btn_4).performClick();
        idle();
        ((EditText) home.findViewById(R.id.login_mobile)).setText(MOBILE);
    }

    private void login(String password) throws Exception {
        openLogin();
        ((EditText) home.findViewById(R.id.login_password)).setText(password);
        home.findViewById(R.id.login_btn).performClick();
    }

    private static void idle() throws Exception {
        // A condition that always holds, used so the waiting step runs once before the test goes
        // on.
        waitUntil(() -> true);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Clicks the view that shows this text, as a button without an id is found by its word. */
    private static void click(View v, String text) {
        // Depth-first over the view tree. Every matching TextView is clicked, not just the first,
        // so a text shown twice would be clicked twice.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    private static AlertDialog alert() throws Exception {
        // Waits until the latest dialog is an AlertDialog that is still showing. A dismissed one
        // does not count.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() throws Exception {
        // Presses the positive button, then idles so the work that button starts has run before
        // the caller asserts.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pick(GridView grid, int position) {
        // Gives the grid a size with measure and layout before a row is built from its adapter and
        // that row's option_btn is clicked.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.option_btn).performClick();
    }

    /** Logs in and clicks a button of the account portal; returns the screen it opened. */
    private <T extends Activity> T fromPortal(int button, Class<T> cls) throws Exception {
        account();
        login("secret1");
        // The logout button exists only once the account portal has replaced the login fragment,
        // so its presence marks a finished login.
        waitUntil(() -> home.findViewById(R.id.account_btn_logout) != null);
        home.findViewById(button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The new screen is built with the very intent that was started, so any extras it carries
        // reach it.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void logInFromTheAccountTab() throws Exception {
        StandInData.Account a = account();
        login("secret1");
        // Login is answered asynchronously, so the test waits for the logged-in state before
        // checking the toast and user data.
        waitUntil(() -> G.agent().hasLoggedIn());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(a.id, G.user().getId());
        assertEquals(MOBILE, G.user().getAccountInfo().getMobile());
        synchronized (server.data) {
            // The agent id the app keeps equals the token the server recorded for the account,
            // read under the lock.
            assertEquals(G.agent().getAgentID(), a.token);
        }
        idle();
        // After idling, the content fragment is the account portal, showing the account's name.
        assertEquals(home._account_portal_frag, home._content_frag);
        assertEquals("老王", text(home, R.id.account_name));
    }

    @Test
    public void aLoginOnlyLaunchFromAStoreFinishesAfterLogin() throws Exception {
        account();
        // Opens store 1001 of type 1 while logged out. Tapping kepp asks to log in, and confirming
        // starts HomeActivity for a result.
        Intent detail = new Intent(home, StoreInfoActivity.class).putExtra("ID", "1001").putExtra("type", "1");
        StoreInfoActivity store = Robolectric.buildActivity(StoreInfoActivity.class, detail).setup().get();
        store.findViewById(R.id.kepp).performClick();
        confirm();
        ShadowActivity.IntentForResult go = shadowOf(store).getNextStartedActivityForResult();
        home = Robolectric.buildActivity(HomeActivity.class, go.intent).setup().get();
        // Started this way, the home hides its tab bar and gives the login request code 5. It then
        // finishes once login succeeds.
        assertEquals(View.GONE, home.findViewById(R.id.home_tab_rgroup).getVisibility());
        assertEquals(5, home._login_frag.getRequestCode());
        ((EditText) home.findViewById(R.id.login_mobile)).setText(MOBILE);
        ((EditText) home.findViewById(R.id.login_password)).setText("secret1");
        home.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> home.isFinishing());
        assertTrue(G.agent().hasLoggedIn());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        account();
        login("wrong12");
        // The refusal arrives as a toast after the server answers, so it is awaited. The login
        // fragment stays in place.
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(G.agent().hasLoggedIn());
        assertEquals(home._login_frag, home._content_frag);
    }

    @Test
    public void registerFromTheLoginThenChangeIndustry() throws Exception {
        openLogin();
        // The register link starts RegisterActivity for result with code 201, carrying the mobile
        // already typed.
        home.findViewById(R.id.login_register).performClick();
        ShadowActivity.IntentForResult go = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(201, go.requestCode);
        final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, go.intent).setup().get();
        assertEquals(MOBILE, text(reg, R.id.registerPhoneNumber));

        final Button send = (Button) reg.findViewById(R.id.btn_verify_code);
        // Sending disables the button and starts a countdown in its text. The check number is then
        // read from server.data.checknums for the mobile.
        send.performClick();
        assertFalse(send.isEnabled());
        waitUntil(() -> "60秒后重发".equals(send.getText().toString()));
        String checknum;
        synchronized (server.data) {
            checknum = server.data.checknums.get(MOBILE);
        }
        ((EditText) reg.findViewById(R.id.registerVerificationCode)).setText(checknum);
        EditText nick = (EditText) reg.findViewById(R.id.registerNickname);
        EditText pwd = (EditText) reg.findViewById(R.id.registerPassword);
        EditText pwd2 = (EditText) reg.findViewById(R.id.registerConfirmPassword);
        nick.setText("小李");
        // Moving focus from nickname to password, from password to confirmation and then back to
        // nickname makes each field that loses focus show its check image img02, img03 or img04.
        nick.requestFocus();
        pwd.requestFocus();
        waitUntil(() -> reg.findViewById(R.id.img02).getVisibility() == View.VISIBLE);
        pwd.setText("secret1");
        pwd2.requestFocus();
        pwd2.setText("secret1");
        nick.requestFocus();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.img03).getVisibility());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.img04).getVisibility());

        // The register button has no id, so it is found by its text. After the confirm dialog, the
        // screen finishes with RESULT_OK.
        click(reg.getWindow().getDecorView(), "注册");
        confirm();
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        StandInData.Account a;
        // The server account holds the nickname, the password and joinType "1", and the app's user
        // id is that account's id.
        synchronized (server.data) {
            a = server.data.byMobile(MOBILE);
            assertEquals("小李", a.name);
            assertEquals("secret1", a.password);
            assertEquals("1", a.joinType);
        }
        assertEquals(a.id, G.agent().getUserID());

        // Handing RESULT_OK for request 201 back to the home makes it start
        // ChangeStorestypeActivity.
        shadowOf(home).receiveResult(go.intent, Activity.RESULT_OK, null);
        Intent change = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangeStorestypeActivity.class.getName(), change.getComponent().getClassName());
    }

    @Test
    public void theCheckNumberButtonComesBackWhenItsCountdownEnds() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.registerPhoneNumber)).setText(MOBILE);
        // The countdown is cut to 2 seconds. The text shows "1秒后重发" and the button is enabled
        // again. After 1200 ms of real time, idling runs the step that sets "重新发送".
        reg.second = 2;
        final Button send = (Button) reg.findViewById(R.id.btn_verify_code);
        send.performClick();
        waitUntil(() -> "1秒后重发".equals(send.getText().toString()));
        waitUntil(() -> send.isEnabled());
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重新发送", send.getText().toString());
    }

    @Test
    public void aWrongCheckNumberIsRefused() throws Exception {
        synchronized (server.data) {
            // The server expects 123456 while 654321 is typed, so registration is refused with a
            // toast, the screen stays open and no one is logged in.
            server.data.checknums.put(MOBILE, "123456");
        }
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.registerPhoneNumber)).setText(MOBILE);
        ((EditText) reg.findViewById(R.id.registerVerificationCode)).setText("654321");
        ((EditText) reg.findViewById(R.id.registerPassword)).setText("secret1");
        ((EditText) reg.findViewById(R.id.registerConfirmPassword)).setText("secret1");
        click(reg.getWindow().getDecorView(), "注册");
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        assertFalse(G.agent().hasLoggedIn());
    }

    @Test
    public void theAccountPortalShowsDetailsChecksVersionAndLogsOut() throws Exception {
        StandInData.Account a = account();
        synchronized (server.data) {
            // One keep entry under key "1:1001", so the details line starts with a store count of
            // 1.
            a.keeps.put("1:1001", "2024-01-01 10:00:00");
        }
        login("secret1");
        waitUntil(() -> home.findViewById(R.id.account_details) != null
                && text(home, R.id.account_details).startsWith("收藏: 商铺 1"));
        assertEquals("手机: " + MOBILE, text(home, R.id.account_mobile));
        assertEquals("版本: 0.4.4", text(home, R.id.account_version));

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the network to connected Wi-Fi before the upgrade button is clicked. Once its
        // dialog is dismissed, the version line also names the newer version 0.4.5.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.findViewById(R.id.account_btn_upgrade).performClick();
        alert().dismiss();
        assertEquals("版本: 0.4.4  (新版本 0.4.5)", text(home, R.id.account_version));

        // Logging out needs a confirmation. After it, the user is logged out and the login
        // fragment is back.
        home.findViewById(R.id.account_btn_logout).performClick();
        confirm();
        assertFalse(G.agent().hasLoggedIn());
        assertEquals(home._login_frag, home._content_frag);
    }

    @Test
    public void changeIndustry() throws Exception {
        final ChangeStorestypeActivity act = fromPortal(R.id.account_btn_industry, ChangeStorestypeActivity.class);
        // The industry screen opens with a dialog that must be dismissed first. Choosing brand
        // merchant sets join type 2, and the two grid picks set the store type.
        alert().dismiss();
        act.findViewById(R.id.brandMerchant).performClick();
        idle();
        pick((GridView) act.findViewById(R.id.panel_trade), 1);
        pick((GridView) act.findViewById(R.id.panel_feature), 0);
        act.findViewById(R.id.btn_ok).performClick();
        // OK finishes the screen after the server has saved joinType "2", superStoreType "2" and
        // storeType "201".
        waitUntil(() -> act.isFinishing());
        assertEquals("2", G.agent().pref().getUserJoinType());
        synchronized (server.data) {
            StandInData.Account a = server.data.byMobile(MOBILE);
            assertEquals("2", a.joinType);
            assertEquals("2", a.superStoreType);
            assertEquals("201", a.storeType);
        }
    }

    @Test
    public void changePassword() throws Exception {
        final ChangePasswordActivity act = fromPortal(R.id.account_btn_password, ChangePasswordActivity.class);
        ((EditText) act.findViewById(R.id.changeOldPassword)).setText("secret1");
        ((EditText) act.findViewById(R.id.changeNewPassword)).setText("secret2");
        ((EditText) act.findViewById(R.id.changeConfirmPassword)).setText("secret2");
        // The confirm button is found by its text. After the dialog, the screen finishes and the
        // server holds the new password.
        click(act.getWindow().getDecorView(), "确认修改");
        confirm();
        waitUntil(() -> act.isFinishing());
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
        synchronized (server.data) {
            assertEquals("secret2", server.data.byMobile(MOBILE).password);
        }
    }

    @Test
    public void mismatchedNewPasswordsAreRefused() {
        ChangePasswordActivity act = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.changeOldPassword)).setText("secret1");
        ((EditText) act.findViewById(R.id.changeNewPassword)).setText("secret2");
        ((EditText) act.findViewById(R.id.changeConfirmPassword)).setText("secret3");
        // The mismatch is caught before any request: a toast shows at once and no AlertDialog is
        // opened, so nothing is awaited.
        click(act.getWindow().getDecorView(), "确认修改");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void paymentChoices() throws Exception {
        final PaymentActivity act = fromPortal(R.id.account_btn_payment, PaymentActivity.class);
        final GridView types = (GridView) act.findViewById(R.id.panel_types);
        final GridView options = (GridView) act.findViewById(R.id.panel_options);
        waitUntil(() -> types.getAdapter() != null);
        // Three payment types. The options list follows the type picked: the first option reads 30
        // for type 0 and 50 for type 1.
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("1份 30元", options.getAdapter().getItem(0));
        assertEquals(View.GONE, act.findViewById(R.id.view_message).getVisibility());
        pick(types, 1);
        assertEquals("1份 50元", options.getAdapter().getItem(0));
        pick(options, 1);
        // Clears toasts so that a leftover one is not mistaken for a refusal. With both a type and
        // an option picked, paying shows no toast.
        ShadowToast.reset();
        act.findViewById(R.id.btn_payment).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anIncompletePaymentChoiceIsRefused() throws Exception {
        final PaymentActivity act = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        waitUntil(() -> ((GridView) act.findViewById(R.id.panel_types)).getAdapter() != null);
        // With nothing picked, paying is refused with a toast.
        act.findViewById(R.id.btn_payment).performClick();
        assertEquals("请选择购买选项", ShadowToast.getTextOfLatestToast());
    }
}
