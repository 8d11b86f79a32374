/*
 * Login screen that also leads to registration, password recovery and a one-key login screen.
 * Username and password login goes through Bmob asynchronously behind a custom progress dialog,
 * and on success the activity finishes with result code 0. The back icon finishes with result
 * REQUESTCODE instead, so a caller can tell a login from a plain exit. Registration is started for
 * a result, and a matching reply fills in the new username.
 */
package com.alnemex.person.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.community.imp.adapter.CustomProgressDialog;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

@SuppressWarnings("deprecation")
public class LoginActivity extends Activity implements OnClickListener{
	/**
	 * Serves as the request code for RegisterActivity and as the result code sent back on a plain
	 * exit, so onActivityResult checks both codes against it.
	 */
	private static final int REQUESTCODE = 1;
	private TextView person_login,person_register,find_password;
	private EditText username,userpassword;
	private ImageView loginback;
	String usernamestr,userpasswordstr;
	private LinearLayout onekeylogin;
	/**
	 * Created lazily and set back to null when stopped, so each later login attempt builds a new
	 * dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	private myuser user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_login);
		Initviews();
	}
	
	/**初始化控件
	 * 
	 */
	private void Initviews(){
		person_login = (TextView)findViewById(R.id.person_login);
		person_register = (TextView)findViewById(R.id.person_register);
		find_password = (TextView)findViewById(R.id.find_password);
		username = (EditText)findViewById(R.id.userNameText);
		userpassword = (EditText)findViewById(R.id.userpasswdText);
		loginback = (ImageView)findViewById(R.id.loginback);
		onekeylogin = (LinearLayout)findViewById(R.id.loginonkey);
		person_login.setOnClickListener(this);
		person_register.setOnClickListener(this);
		find_password.setOnClickListener(this);
		loginback.setOnClickListener(this);
		onekeylogin.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Result 1 with an empty intent tells the caller that no login happened.
		case R.id.loginback:
			Intent intent = new Intent();
			setResult(REQUESTCODE,intent);
			finish();
			break;
		case R.id.find_password:
			Intent intent3 = new Intent();
			intent3.setClass(this, FindFirstStep.class);
			startActivity(intent3);
			// This screen is finished here; after a successful reset, FindThirdStep opens a new
			// LoginActivity.
			finish();
			break;
		case R.id.person_login:
			LoginEvent();
			break;
		case R.id.person_register:
			RegisterEvent();
			break;
		case R.id.loginonkey:
			// Unlike the other exits, this keeps the login screen on the back stack.
			Intent intent2 = new Intent(this,OnekeyLogin.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	private void RegisterEvent(){
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		// Started for a result so onActivityResult can copy the registered username back into the
		// field.
		startActivityForResult(intent, REQUESTCODE);
		
	}
	
	/**登陆事件
	 * 
	 */
	private void LoginEvent(){
		usernamestr = username.getText().toString().trim();
		userpasswordstr = userpassword.getText().toString().trim();
		// Both fields are trimmed and checked in order, so only the first missing one is reported.
		if(TextUtils.isEmpty(usernamestr)){
			Toast.makeText(getApplicationContext(), "您还没有输入用户名呢", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(userpasswordstr)) {
			Toast.makeText(getApplicationContext(), "您还没有输入密码呢", Toast.LENGTH_SHORT).show();
		}
		else{
			startProgressDialog();
			BmobUser.loginByAccount(this, usernamestr, userpasswordstr, new LogInListener<myuser>() {
				
				@Override
				public void done(myuser user, BmobException e) {
					// A non-null user means success; result 0 tells the caller that a login
					// happened.
					if(user != null){
						Toast.makeText(getApplicationContext(), "登录成功，欢迎进入词翼", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
	    				setResult(0,intent);
	    				stopProgressDialog();
	    				finish();
					}
					else{
						stopProgressDialog();
						// Only the password is cleared, so the username stays for the retry.
						userpassword.setText("");
						// Error code 205 gets its own message; every other failure shows the
						// generic wrong-credentials text.
						if(e.getErrorCode()==205){
							Toast.makeText(LoginActivity.this, "不存在改用户名用户，请重新输入", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(getApplicationContext(), "用户名或密码错误，请重新输入", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal REQUESTCODE; any other reply, such as RESULT_CANCELED (0), leaves
		// the field unchanged.
		if(requestCode ==  REQUESTCODE && resultCode == REQUESTCODE){
			username.setText(data.getExtras().getString("user_name"));
		}
	}
	
	private void startProgressDialog() {
		// An existing dialog is reused; only a null field creates a new one.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	private void stopProgressDialog() {
		if (progressDialog != null){
			progressDialog.dismiss();
			// Set to null so the next start builds a new dialog instead of showing the dismissed
			// one again.
			progressDialog = null;
		}
	}

}
