/*
 * Builds the account page from the stored account info plus a server request for the user's
 * favourites, purchased reports and balance. It also shows the app version, with a note when a
 * newer one exists. The five buttons share this fragment as their click listener, and onClick
 * routes them by view id to the hosting HomeActivity. That activity must also implement
 * IHomeActivity for the upgrade button. Logging out asks for confirmation first, then clears the
 * login through G.data() and has the host show the account module again.
 */
package com.jalledor.lami.components.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.LAMIProperties;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIUserDetailResponse;
import com.jalledor.lami.components.data.struct.UserInfo;
import com.jalledor.lami.components.ui.HomeActivity;
import com.jalledor.lami.components.ui.IHomeActivity;
import com.jalledor.lami.components.ui.UI;

/**
 * The logged-in user's page: account and usage details, version and upgrade, and the account
 * actions (password, payment, industry, log out).
 */
public class AccountPortalFragment extends Fragment implements View.OnClickListener {

    private CallHelper _chelper;
    private TextView _name;
    private TextView _mobile;
    private TextView _details;
    private TextView _version;

    public static AccountPortalFragment newInstance() {
        return new AccountPortalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_portal, container, false);
        _chelper = new CallHelper(getActivity());
        _name = (TextView) view.findViewById(R.id.account_name);
        _mobile = (TextView) view.findViewById(R.id.account_mobile);
        _details = (TextView) view.findViewById(R.id.account_details);
        _version = (TextView) view.findViewById(R.id.account_version);
        int[] buttons = {R.id.account_btn_upgrade, R.id.account_btn_password, R.id.account_btn_payment,
                R.id.account_btn_industry, R.id.account_btn_logout};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Both methods are public and return early while their views are null, so the host can
        // call them at any time; here they fill the page once the views exist.
        refresh();
        updateVersionInfo();
        return view;
    }

    /**
     * Shows the stored account info, then the details the server has for the user.
     */
    public void refresh() {
        // Before onCreateView the text views are null, and without G.user() there is no account,
        // so the method returns without a request.
        if (_name == null || G.user() == null) {
            return;
        }
        UserInfo account = G.user().getAccountInfo();
        // Shows the mobile in place of the name when no user name is stored.
        UI.set_text(_name, account.getUserName() != null ? account.getUserName() : account.getMobile());
        UI.set_text(_mobile, "手机: " + account.getMobile());
        // A failed call or an unsuccessful result leaves the details text as it was.
        _chelper.start(G.service().userdetails(G.user().getId()), null,
                new CallHelper.CallListener<LAMIUserDetailResponse>() {
                    @Override
                    public void onResponse(LAMIUserDetailResponse r, boolean successful) {
                        if (successful && r != null && r.isSuccessful()) {
                            // Favourite counts by kind with their total go on the first line,
                            // purchased reports by the same kinds on the second, and the balance
                            // on the third.
                            UI.set_text(_details, "收藏: 商铺 " + r.keep_pu_count + ", 商圈 " + r.keep_mall_count
                                    + ", 位置 " + r.keep_location_count + " (共 " + r.keep_total_count + ")"
                                    + "\n已购报告: 商铺 " + r.buy_pu_count + ", 商圈 " + r.buy_mall_count
                                    + ", 位置 " + r.buy_location_count
                                    + "\n余额: " + r.user_money);
                        }
                    }
                });
    }

    public void updateVersionInfo() {
        if (_version == null) {
            return;
        }
        LAMIProperties props = G.props();
        String info = "版本: " + props.VERSION_NAME;
        // The note naming the remote version is added only when hasNewVersion reports one.
        if (props.hasNewVersion()) {
            info += "  (新版本 " + props.REMOTE_VERSION_NAME + ")";
        }
        _version.setText(info);
    }

    @Override
    public void onClick(View v) {
        // The cast runs on every click, so the host must be a HomeActivity even for the upgrade
        // button.
        HomeActivity home = (HomeActivity) getActivity();
        int id = v.getId();
        if (id == R.id.account_btn_upgrade) {
            ((IHomeActivity) getActivity()).doUpgrade();
        } else if (id == R.id.account_btn_password) {
            home.showAccountActivity(ChangePasswordActivity.class);
        } else if (id == R.id.account_btn_payment) {
            home.showAccountActivity(PaymentActivity.class);
        } else if (id == R.id.account_btn_industry) {
            home.showChangeStoreType(true);
        } else if (id == R.id.account_btn_logout) {
            UI.ask(home, "确定退出登录?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The confirmation callback runs later, so the activity is fetched again
                    // rather than reusing the earlier home reference.
                    G.data().logout();
                    HomeActivity act = (HomeActivity) getActivity();
                    act.showAccountModule();
                }
            }, null);
        }
    }
}
