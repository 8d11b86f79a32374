/*
 * Last step of password recovery: reads the SMS code passed in under phonecode, checks that the
 * new password was typed twice and the same both times, and asks Bmob to reset the password with
 * that code. On success it opens LoginActivity and finishes. On failure it stays open so the user
 * can try again.
 */
package com.alnemex.person.imp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;

import com.melnetix.learnword.R;

public class FindThirdStep extends Activity{
	
	private EditText et_passwordone, et_passwordtwo;// 两次输入的密码
	private Button thefinalstep;
	/**
	 * Holders for the received code and the latest trimmed entries; each click overwrites the two
	 * passwords.
	 */
	String code,passwordone, passwordtwo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_setnewpassword);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		code = bundle.getString("phonecode");
		et_passwordone = (EditText)findViewById(R.id.find_passwordone);
		et_passwordtwo = (EditText)findViewById(R.id.find_passwordtwo);
		thefinalstep = (Button)findViewById(R.id.btn_findthefinalstep);
		thefinalstep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both entries are trimmed, so "abc " and "abc" count as equal and the reset uses
				// "abc".
				passwordone = et_passwordone.getText().toString().trim();
				passwordtwo = et_passwordtwo.getText().toString().trim();
				// The checks run in this order, so only the first problem is reported: first field
				// empty, then confirmation empty, then mismatch.
				if (TextUtils.isEmpty(passwordone)) {
					Toast.makeText(FindThirdStep.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(TextUtils.isEmpty(passwordtwo)){
					Toast.makeText(FindThirdStep.this, "请确认所填密码", Toast.LENGTH_SHORT).show();
				}
				else if(!TextUtils.equals(passwordone, passwordtwo)){
					Toast.makeText(FindThirdStep.this, "两次所填密码不相同，请重新输入", Toast.LENGTH_SHORT).show();
				}
				else {
					final ProgressDialog progress = new ProgressDialog(FindThirdStep.this);
					progress.setMessage("正在重置密码...");
					progress.setCanceledOnTouchOutside(false);
					progress.show();
					// passwordtwo equals passwordone at this point; a wrong or expired code comes
					// back as a non-null ex.
					BmobUser.resetPasswordBySMSCode(FindThirdStep.this, code, passwordtwo, new ResetPasswordByCodeListener() {
						
						@Override
						public void done(BmobException ex) {
							progress.dismiss();
							if(ex==null){
								Toast.makeText(FindThirdStep.this, "密码已重置，您可以使用新密码登录", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
			    				intent.setClass(getApplicationContext(), LoginActivity.class);
			    				startActivity(intent);
			    				finish();
							}else{
								// The exception's text is appended to the message.
								Toast.makeText(FindThirdStep.this, "密码重置失败，请稍后重试"+ex, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * 返回按钮点击事件
	 * 
	 */
	public void backHome(View view) {
		finish();
	}
	
}
