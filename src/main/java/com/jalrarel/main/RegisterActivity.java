/*
 * Registration screen: tapping register runs a chain of checks and stops at the first failure with
 * a toast. It checks for a nickname, an email that is present, well formed and confirmed, and a
 * password that is present, at least 8 characters after trimming, and confirmed. When every check
 * passes it stores the trimmed email and password, shows a progress dialog and calls
 * SWHttpApi.register with this activity as the callback. A success code for the REGISTER api sends
 * the email and password back to the caller with result code 2 and closes the screen.
 */
package com.jalrarel.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brasavel.been.ReturnBean;
import com.brasavel.http.ApiInt;
import com.brasavel.http.BaseApi;
import com.brasavel.http.SWHttpApi;
import com.brasavel.omate.btnotification.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements BaseApi.Callback{
	private EditText ed_name;
	private EditText ed_email;
	private EditText ed_confirm_email;
	private EditText ed_password;
	private EditText ed_confirm_password;
	private Button btn_register;
	ProgressDialog progressDialog;
	
	/**
	 * These are trimmed copies taken when the form is submitted. onSuccess returns them instead of
	 * reading the fields again, so edits made during the request do not change what the login
	 * screen receives.
	 */
	private String usrname = "";
	private String password = "";
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_register:
				if(ed_name.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_input_nickname), Toast.LENGTH_SHORT).show();
				}else if(ed_email.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.login_input_email), Toast.LENGTH_SHORT).show();
				}else if (!isEmail(ed_email.getText().toString())) {
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.email_wrong), Toast.LENGTH_SHORT).show();
				}else if(ed_confirm_email.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_input_validation_email), Toast.LENGTH_SHORT).show();
				}else if(!ed_email.getText().toString().equals(ed_confirm_email.getText().toString())){
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_email_wrong), Toast.LENGTH_SHORT).show();
				}else if(ed_password.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.login_input_password), Toast.LENGTH_SHORT).show();
				}else if(ed_password.getText().toString().trim().length() < 8){
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.login_hint_password), Toast.LENGTH_SHORT).show();
				}else if(ed_confirm_password.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_input_validation_password), Toast.LENGTH_SHORT).show();
				}else if (!ed_password.getText().toString().equals(ed_confirm_password.getText().toString())) {
					Toast.makeText(RegisterActivity.this, RegisterActivity.this.getString(R.string.register_password_wrong), Toast.LENGTH_SHORT).show();
				}else {
					// The email, not the nickname, becomes the username sent to the server and
					// returned to the login screen; the nickname goes as the third argument.
					usrname = ed_email.getText().toString().trim();
					password = ed_password.getText().toString().trim();
					progressDialog = ProgressDialog.show(RegisterActivity.this, "", RegisterActivity.this.getString(R.string.loading), true, true);
					progressDialog.setCanceledOnTouchOutside(false);
					SWHttpApi.register(RegisterActivity.this, usrname, password, ed_name.getText().toString().trim());
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		
		findViewId();
		setEvents();
	}
	
	private void findViewId(){
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_confirm_email = (EditText)findViewById(R.id.ed_confirm_email);
		ed_password = (EditText) findViewById(R.id.ed_password);
		ed_confirm_password = (EditText) findViewById(R.id.ed_confirm_password);
		btn_register = (Button) findViewById(R.id.btn_register);
	}
	
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	private void setEvents(){
		btn_register.setOnClickListener(onClickListener);
	}

	@Override
	public void onLoading(long count, long current, int api, Object tag) {
	}

	@Override
	public void onStart(int api, Object tag) {
	}

	@Override
	public void onFailure(int errorNo, int api, Object tag) {
		// The toast shows only when this activity started a request, because only then is the
		// dialog set.
		if(progressDialog != null){
			progressDialog.dismiss();
			Toast.makeText(
					RegisterActivity.this,
					R.string.request_sd,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(Object t, int api, Object tag) {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
		ReturnBean bean = (ReturnBean)t;
		if("1".equals(bean.getCode())){
			if(api == ApiInt.REGISTER){
				//返回登陆页面，把用户名和密码填进去
				Intent intent = getIntent();
				intent.putExtra("user", usrname);
				intent.putExtra("password", password);
				// Result code 2 is the value the login screen checks for; any other code makes it
				// ignore the extras.
				setResult(2, intent);
				finish();
				Toast.makeText(RegisterActivity.this, R.string.register_ok, Toast.LENGTH_SHORT).show();
			}
		}else{
			// Any code other than "1", for any api, shows the registration-failed message.
			Toast.makeText(RegisterActivity.this, R.string.register_no, Toast.LENGTH_SHORT).show();
		}
		
	}
}
