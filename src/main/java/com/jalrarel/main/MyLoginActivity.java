/*
 * Login screen: it checks that an email and a password were typed, hides the keyboard, shows a
 * progress dialog and passes both values to SWHttpApi.login with this activity as the callback.
 * The reply comes back through onSuccess or onFailure, and both dismiss the dialog. A code of "1"
 * for the LOGIN api opens MainActivity, stores the credentials through BTNotificationApplication
 * and closes this screen. A stored username fills the email field at start, and coming back from
 * RegisterActivity with result code 2 fills both fields.
 */
package com.jalrarel.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brasavel.been.ReturnBean;
import com.brasavel.http.ApiInt;
import com.brasavel.http.BaseApi;
import com.brasavel.http.SWHttpApi;
import com.brasavel.omate.btnotification.R;

public class MyLoginActivity extends Activity implements BaseApi.Callback {

	private EditText ed_name;
	private EditText ed_password;
	private Button btn_login;
	private Button btn_forgot_password;
	private Button btn_register;
	/**
	 * Created once in onCreate and reused with setClass for both the register screen and
	 * MainActivity, so no click can be handled before it exists.
	 */
	Intent intent;
	/**
	 * Assigned on each login attempt; the callbacks check it for null because it stays unset until
	 * the first request is sent.
	 */
	ProgressDialog progressDialog;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				// The checks run in order, so an empty email is reported before an empty password
				// and only one toast shows per tap.
				if (ed_name.getText().toString().equals("")) {
					Toast.makeText(
							MyLoginActivity.this,
							MyLoginActivity.this
									.getString(R.string.login_input_email),
							Toast.LENGTH_SHORT).show();
				} else if (ed_password.getText().toString().equals("")) {
					Toast.makeText(
							MyLoginActivity.this,
							MyLoginActivity.this
									.getString(R.string.login_input_password),
							Toast.LENGTH_SHORT).show();
				} else {
					// The null check covers the case where the input method service is not
					// returned.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), 0);
					}

					// The dialog can be cancelled with the back key, and
					// setCanceledOnTouchOutside(false) stops taps outside it from closing it. No
					// cancel listener is set, so cancelling leaves the request running and
					// onSuccess can still navigate.
					progressDialog = ProgressDialog.show(MyLoginActivity.this,
							"", MyLoginActivity.this.getString(R.string.logining),
							true, true);
					progressDialog.setCanceledOnTouchOutside(false);
					SWHttpApi.login(MyLoginActivity.this, ed_name.getText().toString(),
							ed_password.getText().toString());
				}
				break;
			case R.id.btn_register:
				// Request code 1 pairs with onActivityResult, which reacts only to request 1 with
				// result 2.
				intent.setClass(MyLoginActivity.this, RegisterActivity.class);
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);

		findViewId();
		setEvents();
		intent = new Intent();
	}

	private void findViewId() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_password = (EditText) findViewById(R.id.ed_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_forgot_password = (Button) findViewById(R.id.btn_forgot_password);
		btn_register = (Button) findViewById(R.id.btn_register);

		// Fills the email field only when a "username" entry exists in the shared preferences.
		SharedPreferences sp = BTNotificationApplication.getSp();
		if (sp.contains("username")) {
			ed_name.setText(sp.getString("username", ""));
		}

	}

	private void setEvents() {
		btn_login.setOnClickListener(onClickListener);
		btn_forgot_password.setOnClickListener(onClickListener);
		btn_register.setOnClickListener(onClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RegisterActivity returns result 2 with "user" and "password" extras after a successful
		// registration. Any other result, such as leaving with the back key, leaves the fields as
		// they are.
		if (requestCode == 1 && resultCode == 2) {
			Bundle extras = data.getExtras();
			ed_name.setText(extras.getString("user"));
			ed_password.setText(extras.getString("password"));
		}
	}

	@Override
	public void onLoading(long count, long current, int api, Object tag) {
	}

	@Override
	public void onStart(int api, Object tag) {
	}

	@Override
	public void onFailure(int errorNo, int api, Object tag) {
		// The toast shows only when a dialog was created, which happens only after this activity
		// started a request.
		if (progressDialog != null) {
			progressDialog.dismiss();
			Toast.makeText(
					MyLoginActivity.this,
					R.string.request_sd,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(Object t, int api, Object tag) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Code "1" means success. Any other code shows the wrong-password message, whatever the
		// api.
		ReturnBean bean = (ReturnBean) t;
		if("1".equals(bean.getCode())){
			if(api == ApiInt.LOGIN){
				//登陆成功
				intent.setClass(MyLoginActivity.this, MainActivity.class);
				startActivity(intent);
				// The fields are read before finish, while they still hold the values that were
				// submitted.
				BTNotificationApplication.saveUserSp(ed_name.getText().toString(), ed_password.getText().toString());
				finish();
			}
		}else{
			Toast.makeText(MyLoginActivity.this, R.string.user_password_wrong,
					Toast.LENGTH_SHORT).show();
		}
	}

}
