/*
 * Second step of password recovery: the user must retype the phone number passed in under
 * phonenum, an SMS code is then requested for it through Bmob, and the typed code is forwarded to
 * FindThirdStep. Both buttons route through onClick. Requesting a code and moving on are separate
 * clicks, so GotoNext does not check that a code was requested first.
 */
package com.alnemex.person.imp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.RequestSMSCodeListener;

import com.melnetix.learnword.R;

public class FindSecondStep extends Activity implements OnClickListener{
	
	private Button btn_nextstep,btn_getcode;
	/**
	 * Bound number supplied by FindFirstStep; it is only compared against the typed number, never
	 * shown.
	 */
	private String truephonenum;
	private EditText phonenum,phonecode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_findpassword);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		truephonenum = bundle.getString("phonenum");
		phonenum = (EditText)findViewById(R.id.find_phone);
		phonecode = (EditText)findViewById(R.id.find_phonecode);
		btn_nextstep = (Button)findViewById(R.id.btn_findnextnextstep);
		btn_getcode = (Button)findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);
		btn_nextstep.setOnClickListener(this);
	}
	
	/**
	 * 返回按钮点击事件
	 * 
	 */
	public void backHome(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			checkPhoneAndRequestCode();
			break;
		case R.id.btn_findnextnextstep:
			GotoNext();
			break;

		default:
			break;
		}
	}
	
	/**进入后一页面
	 * 
	 */
	private void GotoNext(){
		// The code is not checked here; it is carried to FindThirdStep, which sends it with the
		// new password in the reset call.
		String code = phonecode.getText().toString().trim();
		if(!code.equals("")){
			// The dialog is dismissed right after startActivity, so it shows only briefly.
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage("正在跳转，请稍后...");
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			
			Intent intent = new Intent(this, FindThirdStep.class);
			Bundle bundle = new Bundle();
	        // The key phonecode must match what FindThirdStep reads.
	        bundle.putString("phonecode",code);
	        intent.putExtras(bundle);
	        startActivity(intent);
	        progress.dismiss();
	        finish();
		}
		else{
			Toast.makeText(this, "您还没有填写验证码，如未收到，请点击重新发送", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**确定手机号码是否正确
	 * 
	 */
	private void checkPhoneAndRequestCode(){
		String nowphone = phonenum.getText().toString().trim();
		if(!nowphone.equals("")){
			// Exact string match after trimming: the same digits with a space inside or with a
			// different prefix are rejected.
			if(!nowphone.equals(truephonenum)){
				Toast.makeText(this, "您所输入手机号码同绑定手机号码不同，请修改后再重试", Toast.LENGTH_SHORT).show();
			}
			else{
				// Asynchronous; done only reports whether sending worked, with ex null on success,
				// and smsId is not used.
				BmobSMS.requestSMSCode(this, nowphone, "smsdemo", new RequestSMSCodeListener() {
					
					@Override
					public void done(Integer smsId, BmobException ex) {
						if(ex==null){//验证码发送成功
							Toast.makeText(FindSecondStep.this, "验证码发送成功，请注意查收", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(FindSecondStep.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
		else{
			Toast.makeText(this, "您还没有填写手机号", Toast.LENGTH_SHORT).show();
		}
	}
	

}
