/*
 * Reads the mobile and password fields, checks that neither is blank, and sends a login call
 * through CallHelper with the password run through LAMIFieldMap.encryptPassword. On a success
 * result code it records the login, stores the returned name and mobile as account info, and
 * clears the password box. It then tells the hosting activity, which must implement IHomeActivity.
 * Any other result code shows the server's message. The register link carries the typed mobile, if
 * there is one, to the register screen.
 */
package com.jalledor.lami.components.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.struct.UserInfo;
import com.jalledor.lami.components.ui.IHomeActivity;
import com.jalledor.lami.components.ui.UI;

/**
 * Log in with mobile and password. The request code says what the login was asked for; it goes
 * back to IHomeActivity.onLoggedIn, and to the register screen as its request code.
 */
public class AccountLoginFragment extends Fragment {

    /**
     * Zero until setRequestCode is called; it is held in a field, not in the fragment's arguments.
     */
    private int _request_code;
    private CallHelper _chelper;
    private EditText _mobile;
    private EditText _password;

    public static AccountLoginFragment newInstance() {
        return new AccountLoginFragment();
    }

    public void setRequestCode(int code) {
        _request_code = code;
    }

    public int getRequestCode() {
        return _request_code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_login, container, false);
        // A new helper is made for each view, tied to the activity hosting it at that time.
        _chelper = new CallHelper(getActivity());
        _mobile = (EditText) view.findViewById(R.id.login_mobile);
        _password = (EditText) view.findViewById(R.id.login_password);

        view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });
        view.findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = _mobile.getText().toString().trim();
                // An empty mobile field is passed as null rather than as an empty string.
                UI.showRegisterActivity(getActivity(), _request_code, number.equals("") ? null : number);
            }
        });
        return view;
    }

    public void onLoginClicked() {
        String mobile = _mobile.getText().toString().trim();
        String password = _password.getText().toString();
        // The mobile is trimmed before the check and before sending. The password is trimmed only
        // for the blank test and is sent as typed, spaces included.
        if (mobile.equals("")) {
            UI.toast(getActivity(), "请输入手机号码");
        } else if (password.trim().equals("")) {
            UI.toast(getActivity(), "请输入密码");
        } else {
            UI.closeKeyboard(getActivity());
            callLogin(mobile, password);
        }
    }

    private void callLogin(String mobile, String password) {
        _chelper.start(G.service().login(mobile, LAMIFieldMap.encryptPassword(password)), "登录中...",
                new CallHelper.CallListener<LAMIResponse>() {
                    @Override
                    public void onResponse(LAMIResponse response, boolean successful) {
                        // a failed call has been reported by the helper already
                        if (successful && response != null) {
                            if (response.resultcode == LAMIResponse.CODE_SUCCESS) {
                                // The host is told last, after the login state and account info
                                // are stored.
                                G.data().login(response.user_id);
                                UserInfo account = new UserInfo(response.user_id);
                                account.setUserName(response.user_name);
                                account.setMobile(response.user_mobile);
                                G.user().updateAccountInfo(account);
                                // Only the password is cleared; the mobile stays filled in.
                                _password.setText("");
                                UI.toast(getActivity(), "登录成功");
                                ((IHomeActivity) getActivity()).onLoggedIn(_request_code);
                            } else {
                                UI.toast(getActivity(), response.getMessages());
                            }
                        }
                    }
                });
    }
}
