/*
 * Drives account registration: the user enters a mobile number, requests a verification code, can
 * enter a nickname, types a password twice, then submits. Focus-change listeners send the nickname
 * to callVerifyUsername and mark the password fields with valid or invalid icons as the user
 * leaves each one. Every server request goes through the shared _chelper with a listener that
 * updates views when the call completes. A successful code request starts a background thread that
 * posts one message per second to handler, which rewrites the resend button from the shared second
 * and flag fields. A successful registration passes the new userID to G.data() and G.user(), then
 * finishes with RESULT_OK once the alert is dismissed.
 */
package com.jalledor.lami.components.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.R2;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIFieldMap;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.struct.UserInfo;
import com.jalledor.lami.components.ui.UI;

public class RegisterActivity extends Activity {
	/**
	 * Created with this activity as context; all three requests below run through this one helper,
	 * and their callbacks touch views and fields of this activity.
	 */
	CallHelper _chelper = new CallHelper(this);
	LAMIFieldMap _fields = null;
	/**
	 * Snapshots of the form text. _nickname is written only when the nickname field loses focus,
	 * so register sends a nickname only if that has happened; the other values are re-read from
	 * the views in register.
	 */
	String _checknum,_phoneNumber,_verificationCode,_password,_confirmPassword,_nickname;
	EditText phoneNumber,verificationCode,nickname,password,confirmPassword;
	ImageView img01,img02,img03,img04;

	@BindView(R2.id.btn_verify_code)
	Button btn_verify_code;

	/**
	 * Blank or whitespace-only input sends nothing. Otherwise the request starts and the button is
	 * disabled, and the callback in callSendChecknum re-enables it when the request fails.
	 */
	public void onSendChecknumClicked(View v) {
		String mobile = this.phoneNumber.getText().toString();
		if(mobile!=null && !mobile.trim().equals("")){
			callSendChecknum(mobile);
			btn_verify_code.setEnabled(false);
		}else{
			UI.toast(RegisterActivity.this, "请输入手机号码");
		}
	}

	// region Methods

	// region Lifecycle Methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Binding must follow setContentView so that btn_verify_code can be found in the inflated
		// layout.
		ButterKnife.bind(this);

		// The field map is fetched once here, and register fills it before each submission.
		_fields = G.agent().fieldMapForCreatingAccount();

		// An optional "number" extra prefills the phone field. Views must be looked up before
		// showImg attaches listeners to them.
		initView(this.getIntent().getStringExtra("number"));

		showImg();
	}

	/**
	 * Back cancels registration: the result is set to RESULT_CANCELED, the activity finishes and
	 * false is returned for that key. Every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void initView(String number) {
		phoneNumber = (EditText)findViewById(R.id.registerPhoneNumber);
		if(number!=null)phoneNumber.setText(number);
		verificationCode = (EditText)findViewById(R.id.registerVerificationCode);
		nickname = (EditText)findViewById(R.id.registerNickname);
		password = (EditText)findViewById(R.id.registerPassword);
		confirmPassword = (EditText)findViewById(R.id.registerConfirmPassword);
		img01 = (ImageView)findViewById(R.id.img01);
		img02 = (ImageView)findViewById(R.id.img02);
		img03 = (ImageView)findViewById(R.id.img03);
		img04 = (ImageView)findViewById(R.id.img04);
		// Initial password snapshots; the focus listeners and register overwrite them later.
		_password = password.getText().toString();
		_confirmPassword = confirmPassword.getText().toString();
	}

	private void showImg() {

		verificationCode.addTextChangedListener(new GetTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

		});


		verificationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {


			}

		});

		nickname.addTextChangedListener(new GetTextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {


			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

				} else {
					// Leaving the nickname field sends the name to callVerifyUsername only when it
					// is not blank, and that response sets img02.
					_nickname = nickname.getText().toString();
					if (!_nickname.trim().equals("")) {
						callVerifyUsername(_nickname);
					}
				}

			}
		});

		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Entering the field hides the old mark, so the mark is judged again when
					// focus leaves.
					img03.setVisibility(View.GONE);
				} else {
					_password = password.getText().toString();
					if (UI.isValidPassword(_password)) {
						img03.setImageResource(R.drawable.ic_mark_valid);
						img03.setVisibility(View.VISIBLE);
					} else {
						img03.setImageResource(R.drawable.ic_mark_invalid);
						img03.setVisibility(View.VISIBLE);
						// A rejected password clears the snapshot, so the confirm check below
						// fails until a valid one is entered. For example, if the password is
						// rejected and the confirmation has the same text, the confirmation is
						// still marked invalid because _password is "".
						_password = "";
					}
				}
			}
		});

		confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					img04.setVisibility(View.GONE);
				} else {
					_confirmPassword = confirmPassword.getText().toString();
					// The confirmation is valid only when it is non-empty and equal to the last
					// accepted snapshot of the password. That snapshot is taken only when the
					// password field loses focus.
					if (_confirmPassword.length() > 0 && _confirmPassword.equals(_password)) {
						img04.setImageResource(R.drawable.ic_mark_valid);
						img04.setVisibility(View.VISIBLE);
					} else {
						img04.setImageResource(R.drawable.ic_mark_invalid);
						img04.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	// region UI Event Handlers

	public void register(View v) {
		// Submit handler: it re-reads every field from the views rather than using the focus
		// snapshots, checks them in order and shows only the first failing message.
		_phoneNumber = phoneNumber.getText().toString();
		_verificationCode = verificationCode.getText().toString();
		_password = password.getText().toString();
		_confirmPassword = confirmPassword.getText().toString();

		if(_phoneNumber.trim().equals("")){
			UI.toast(RegisterActivity.this, "请输入正确的电话号码");
		}else if(_verificationCode.trim().equals("")){
			UI.toast(RegisterActivity.this, "请输入验证码");
		}else if(!_password.trim().equals(_confirmPassword.trim()) || _password.trim().equals("")){
			UI.toast(RegisterActivity.this, "密码不一致");
		}else if(!UI.isValidPassword(_password)){
			UI.toast(RegisterActivity.this, "密码至少需要6位");
		}else {
			// The code and the mobile number are sent trimmed, but the password is sent as typed.
			_fields.putChecknum(_verificationCode.trim());
			_fields.putMobile(_phoneNumber.trim());
			_fields.putPassword(_password);
			if(_nickname!=null &&!_nickname.trim().equals(""))
				_fields.putUsername(_nickname.trim());
			callRegister(_fields);
		}
	}

	// endregion

	// region LAMI Service Calls

	public void callSendChecknum(String mobile) {
		_chelper.start(G.service().registMobileidentify(mobile),"获取验证码...", new CallHelper.CallListener<LAMIResponse>(){

			@Override
			public void onResponse(LAMIResponse response, boolean successful) {
				Log.d("LAMI_onResponse",successful + "  " + response);
				if (successful && response != null) {
					// A response code other than CODE_FAILURE or CODE_SUCCESS changes nothing, so
					// in that case the button stays disabled.
					if(response.resultcode==LAMIResponse.CODE_FAILURE){
						UI.toast(RegisterActivity.this, response.getMessages());
						btn_verify_code.setEnabled(true);
					}else if(response.resultcode==LAMIResponse.CODE_SUCCESS){
						// countdown ticks for the resend button
						new Thread(new Runnable() {
							public void run() {
								// Runs off the main thread and only posts messages. flag is read
								// here and written by handler and callRegister. When second is 1,
								// the loop ends after posting one last tick, so handler shows 1
								// and lowers second to 0.
								while (flag) {
									try {
										if(second==1){
											flag = false;
										}
										Thread.sleep(1000);
										Message message = new Message();
										message.what = 0;
										handler.sendMessage(message);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
						UI.toast(RegisterActivity.this, response.getMessages());
					}
				}else{
					// A failed call or a null response re-enables the button so the user can
					// retry.
					btn_verify_code.setEnabled(true);
				}
			}
		});
	}

	public void callVerifyUsername(String name) {
		// Passes null where the other calls pass text. img02 is made visible after any successful
		// response, showing the icon set for CODE_SUCCESS or CODE_FAILURE.
		_chelper.start(G.service().usernamecheck(name),null, new CallHelper.CallListener<LAMIResponse>(){

			@Override
			public void onResponse(LAMIResponse response, boolean successful) {
				if (successful && response != null) {
					if(response.resultcode==LAMIResponse.CODE_SUCCESS){
						img02.setImageResource(R.drawable.ic_mark_valid);
					}else if(response.resultcode==LAMIResponse.CODE_FAILURE){
						img02.setImageResource(R.drawable.ic_mark_invalid);
						UI.toast(RegisterActivity.this, response.getMessages());
					}
					img02.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void callRegister(LAMIFieldMap fields) {
		_chelper.start(G.service().createAccount(fields),"注册新用户", new CallHelper.CallListener<LAMIResponse>(){

			@Override
			public void onResponse(LAMIResponse response, boolean successful) {
				if (successful && response != null) {
					if(response.resultcode==LAMIResponse.CODE_SUCCESS){
						// The new user's ID and the submitted fields are combined into a UserInfo,
						// which is handed to G.user().updateAccountInfo.
						G.data().login(response.userID);
						UserInfo account = new UserInfo();
						account.setUserID(response.userID);
						account.readFields(fields);
						G.user().updateAccountInfo(account);
						// Stops the resend countdown: the ticking thread leaves its loop after its
						// current iteration.
						second=0;
						flag=false;
						UI.alert(RegisterActivity.this, response.getMessages(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// The activity closes with RESULT_OK only after the user
										// dismisses the alert.
										RegisterActivity.this.setResult(Activity.RESULT_OK);
										RegisterActivity.this.finish();
									}
								});

					}else if(response.resultcode==LAMIResponse.CODE_FAILURE){
						UI.toast(RegisterActivity.this, response.getMessages());
					}
				}else{
					UI.toast(RegisterActivity.this, "抱歉!网络错误暂时无法注册,请稍后重试!");
				}
			}
		});
	}

	// endregion

	// endregion

	int second = 60;
	/**
	 * Countdown state shared by the ticking thread and handler: second is the number of seconds
	 * shown on the resend button, and flag keeps the thread looping.
	 */
	boolean flag = true;

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it uses that
	 * thread's looper and changes the button there rather than on the ticking thread.
	 */
	Handler handler = new Handler() {    
		public void handleMessage(android.os.Message msg) {    
			super.handleMessage(msg);    
			if (msg.what == 0) {    
				// At zero the button is re-enabled and the state is reset to 60 and true for the
				// next request.
				if(second==0){
					btn_verify_code.setEnabled(true);
					btn_verify_code.setText("重新发送");
					second = 60;
					flag = true;
				}else{
					// The postfix decrement shows the current count and then lowers it. For
					// example, with second at 60 the button reads 60 and second becomes 59.
					btn_verify_code.setText(second--+"秒后重发");
				}

			}    
		}    
	};

}
