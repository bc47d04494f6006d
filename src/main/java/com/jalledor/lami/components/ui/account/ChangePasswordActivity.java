/*
 * Lets the signed-in user change their password. Two focus listeners show a valid or invalid mark
 * beside the new-password and confirm fields each time one of them loses focus. changePassword
 * checks the input again and asks for confirmation. Only the dialog's positive button reaches
 * _callChangepassword, which sends both passwords through LAMIFieldMap.encryptPassword to the
 * service. A successful reply closes the screen, and a reply the server marks as failed shows its
 * messages.
 */
package com.jalledor.lami.components.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.ui.UI;

public class ChangePasswordActivity extends Activity {
    /**
     * Created in the constructor with this activity as context, so it exists before onCreate and
     * is the only path the service call takes.
     */
    CallHelper _chelper;
    EditText changeOldPassword;
    EditText changeNewPassword;
    EditText changeConfirmPassword;
    ImageView img01;
    ImageView img02;
    /**
     * img02 marks the new-password field and img03 marks the confirm field; each listener below
     * writes only its own image.
     */
    ImageView img03;

    public ChangePasswordActivity() {
        _chelper = new CallHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        changeOldPassword = findViewById(R.id.changeOldPassword);
        changeNewPassword = findViewById(R.id.changeNewPassword);
        changeConfirmPassword = findViewById(R.id.changeConfirmPassword);

        img01 = findViewById(R.id.changeImg01);
        img02 = findViewById(R.id.changeImg02);
        img03 = findViewById(R.id.changeImg03);

        changeNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The check runs only when focus leaves the field. The text is trimmed before it
                // is counted, so "  abc12 " becomes "abc12", which has 5 characters and gets the
                // invalid mark. The mark stays visible when the field regains focus.
                if (!b) {
                    String pass1 = changeNewPassword.getText().toString();
                    if (pass1.trim().length() > 5) {
                        img02.setImageResource(R.drawable.ic_mark_valid);
                        img02.setVisibility(View.VISIBLE);
                    } else {
                        img02.setImageResource(R.drawable.ic_mark_invalid);
                        img02.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        changeConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Compares the untrimmed texts, unlike changePassword, which trims them. For
                // example, "abc123" against "abc123 " is marked invalid here but passes the later
                // check. An empty confirm field is always invalid, and the mark is hidden again
                // while the field has focus.
                if (!b) {
                    String pass1 = changeNewPassword.getText().toString();
                    String pass2 = changeConfirmPassword.getText().toString();
                    if (pass2.length() > 0 && pass2.equals(pass1)) {
                        img03.setImageResource(R.drawable.ic_mark_valid);
                        img03.setVisibility(View.VISIBLE);
                    } else {
                        img03.setImageResource(R.drawable.ic_mark_invalid);
                        img03.setVisibility(View.VISIBLE);
                    }
                } else {
                    img03.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The checks run in order: mismatch or empty confirmation, then empty current password, then
     * length. The first one that fails shows its toast and stops, and nothing is sent until the
     * user confirms the dialog.
     */
    public void changePassword(View view) {
        final String oldpass = changeOldPassword.getText().toString().trim();
        final String pass1 = changeNewPassword.getText().toString().trim();
        final String pass2 = changeConfirmPassword.getText().toString().trim();
        // Because pass1 must equal pass2 to get past this check, an empty pass2 also means the new
        // password is empty.
        if (!pass1.equals(pass2) || pass2.equals("")) {
            UI.toast(this, "密码不一致");
            return;
        }
        if ((oldpass == null) || (oldpass.isEmpty())) {
            UI.toast(this, "请输入当前密码");
            return;
        }
        // pass1 is already trimmed, so the minimum of 6 matches the "> 5" rule the focus listener
        // uses.
        if (pass1.trim().length() < 6) {
            UI.toast(this, "密码至少6位");
        } else {
            DialogInterface.OnClickListener complete = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    _callChangepassword(oldpass, pass1);
                }
            };
            // The null argument gives the dialog's other choice no action, so declining simply
            // leaves the form as it is.
            UI.ask(this, "确认修改...", complete, null);
        }
    }

    /**
     * The encrypted new password is passed as both of the last two arguments of changepassword,
     * and the user id comes from G.user().
     */
    public void _callChangepassword(String oldpass, String newpass) {
        String encryptedOld = LAMIFieldMap.encryptPassword(oldpass);
        String encryptedNew = LAMIFieldMap.encryptPassword(newpass);
        _chelper.start(
                G.service().changepassword(G.user().getId(), encryptedOld, encryptedNew,encryptedNew),
                "", new CallHelper.CallListener<LAMIResponse>() {
                    @Override
                    public void onResponse(LAMIResponse response, boolean successful) {
                        // A transport failure or null response shows nothing and leaves the screen
                        // open, so the user can try again.
                        if (successful && response!=null) {
                            if(response.isSuccessful()){
                                UI.toast(ChangePasswordActivity.this,"密码已修改");
                                ChangePasswordActivity.this.finish();
                            }else{
                                UI.toast(ChangePasswordActivity.this,response.getMessages());
                            }
                        }
                    }
                }
        );
    }
}
