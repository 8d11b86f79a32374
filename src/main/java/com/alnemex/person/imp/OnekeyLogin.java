/*
 * Signs a user in with a phone number and an SMS code. onCreate binds the two input fields and two
 * buttons and routes both clicks to onClick, which picks requestCode or login by view id. Each
 * action trims its input and shows a toast without calling the service when a required field is
 * empty. Otherwise it calls the SMS or login service, whose listener later toasts the outcome, and
 * a successful login closes the activity.
 */
package com.alnemex.person.imp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.RequestSMSCodeListener;

import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

/**
 * Signs in with the phone bound to an account and a code sent to it by SMS.
 */
public class OnekeyLogin extends Activity implements OnClickListener{

	private EditText et_phone,et_verify_code;
	private Button btn_getcode,btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_onkeylogin);
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_verify_code = (EditText)findViewById(R.id.et_verify_code);
		btn_getcode = (Button)findViewById(R.id.btn_getcode);
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_getcode.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			requestCode();
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}

	private void requestCode(){
		String phone = et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(this, "您还没有填写手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The callback ignores smsId and only reports the outcome, appending the exception text to
		// the failure toast.
		BmobSMS.requestSMSCode(this, phone, "smsdemo", new RequestSMSCodeListener() {

			@Override
			public void done(Integer smsId, BmobException ex) {
				if(ex==null){
					Toast.makeText(OnekeyLogin.this, "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(OnekeyLogin.this, "验证码发送失败"+ex, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void login(){
		String phone = et_phone.getText().toString().trim();
		String code = et_verify_code.getText().toString().trim();
		// The phone is checked before the code, so with both empty only the phone message shows;
		// the service is called only when both are non-empty after trimming.
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(this, "您还没有填写手机号", Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(code)){
			Toast.makeText(this, "您还没有填写验证码", Toast.LENGTH_SHORT).show();
		}
		else{
			BmobUser.loginBySMSCode(this, phone, code, new LogInListener<myuser>() {

				@Override
				public void done(myuser user, BmobException e) {
					// Success is judged by a non-null user, not by e; only then does finish()
					// close the screen, otherwise it stays open for another try.
					if(user != null){
						Toast.makeText(OnekeyLogin.this, "登录成功", Toast.LENGTH_SHORT).show();
						finish();
					}
					else{
						Toast.makeText(OnekeyLogin.this, "登录失败，请检查手机号和验证码"+e, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
