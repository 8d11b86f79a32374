/*
 * First step of password recovery: looks up a user by the entered username and, if that account
 * has a mobile number, hands the number to FindSecondStep. A button click goes through onClick to
 * GotoNextstep, which runs an asynchronous Bmob query while a progress dialog is shown. Both query
 * callbacks dismiss the dialog before reporting, so it never stays up after the query ends.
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

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.melnetix.learnword.R;

import java.util.List;

public class FindFirstStep extends Activity implements OnClickListener{
	
	private EditText username;
	private Button nextstep;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_input_username);
		username = (EditText)findViewById(R.id.find_username);
		nextstep = (Button)findViewById(R.id.btn_findnextstep);
		nextstep.setOnClickListener(this);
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
		case R.id.btn_findnextstep:
			GotoNextstep();
			break;

		default:
			break;
		}
	}
	
	private void GotoNextstep(){
		// Trimmed, so a name with surrounding spaces still matches; an empty name never reaches
		// the server.
		String namestr = username.getText().toString().trim();
		if(!namestr.equals("")){
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage("正在跳转，请稍后...");
			// Only touches outside the dialog are blocked; the back key can still cancel it.
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			BmobQuery<BmobUser> query = new BmobQuery<BmobUser>();
			query.addWhereEqualTo("username", namestr);
			query.findObjects(this, new FindListener<BmobUser>() {
				
				@Override
				public void onSuccess(List<BmobUser> object) {
					progress.dismiss();
					// No match: the screen stays open so the name can be corrected.
					if(object.size()==0){
						Toast.makeText(FindFirstStep.this, "不存在该用户，请检查用户名输入是否错误", Toast.LENGTH_SHORT).show();
					}
					else{
						// Only the first match is used; an account without a phone number cannot
						// go on, because the next step sends an SMS code to that number.
						if(object.get(0).getMobilePhoneNumber()== null){
							Toast.makeText(FindFirstStep.this, "该用户没有绑定手机，无法修改密码，您可以通过意见反馈将信息反馈给我们，由后台技术人员为您解决", Toast.LENGTH_SHORT).show();
						}
						else{
							String phonenum = object.get(0).getMobilePhoneNumber();
							Intent intent = new Intent(FindFirstStep.this, FindSecondStep.class);
							//将获取的真实手机号码传递到FindSecondStep
							Bundle bundle = new Bundle();
					        // The key phonenum must match what FindSecondStep reads; finishing
					        // here removes this step from the back stack.
					        bundle.putString("phonenum",phonenum);
					        intent.putExtras(bundle);
					        startActivity(intent);
					        finish();
						}
					}
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					progress.dismiss();
					Toast.makeText(FindFirstStep.this, "用户查询失败，请稍后重试"+arg1, Toast.LENGTH_SHORT).show();
				}
			});
		}
		else{
			Toast.makeText(this, "您还没有填写任何信息哦", Toast.LENGTH_SHORT).show();
		}
	}
	

}
