/*
 * Lets a user type feedback text and save it as a feedback record through the Bmob SDK, either
 * linked to the logged-in user or with no user when the anonymous box is checked. onCreate
 * inflates the layout, then initViews binds the widgets and initEvent wires the listeners;
 * initEvent must run second because its listeners use the bound fields. The current user and one
 * feedback object are captured once in initEvent and shared by every click of the send button.
 */
package com.alnemex.person.imp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.fenvidor.imp.bean.feedback;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

public class FeedbackActivity extends Activity{
	
	private EditText feedbackstr;
	private TextView feedback_sure;
	private CheckBox isAnonymous;
	private ImageView feedback_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_feedback);
        initViews();
        initEvent();
	}
	
	/**初始化控件
	 * 
	 */
	private void initViews(){
		feedbackstr = (EditText)findViewById(R.id.feedbackstr);
		feedback_sure = (TextView)findViewById(R.id.feedback_sure);
		isAnonymous = (CheckBox)findViewById(R.id.isAnonymous);
		feedback_back = (ImageView)findViewById(R.id.feedback_back);
	}
	
	/**初始化事件
	 * 
	 */
	private void initEvent(){
		// Read once here, so a login that happens while this screen is open is not seen; null
		// means no one is logged in.
		final myuser user = BmobUser.getCurrentUser(this, myuser.class);
		// A single record reused by every send; each click overwrites its text and user before
		// saving it again.
		final feedback feed = new feedback();
		// With no logged-in user, toggling the checkbox only shows a message; the save below
		// stores a null user whether or not the box is checked.
		if(user==null){
			isAnonymous.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Toast.makeText(getApplicationContext(), "\u8930\u64b3\u58a0\u6769\u6a3b\u75c5\u93c8\u590c\u6564\u93b4\u98ce\u6ae5\u8930\ufffd,\u93ae\u3125\u5f72\u6d60\u30e7\u6d3f\u93ba\u30e5\u5f3d\u68e3\u581c\u4fca\u93ad\ue21c\u7cb0\u93b4\u621c\u6ed1", Toast.LENGTH_SHORT).show();
				}
			});
		}
		feedback_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String feedstr = feedbackstr.getText().toString();
				// Whitespace-only input counts as empty and is never sent, but the text stored
				// below is the untrimmed original.
				if(feedstr.trim().equals("")){
					Toast.makeText(getApplicationContext(), "\u93ae\u3128\u7e55\u6d60\ufffd\u6d94\u5825\u5158\u5a0c\u2033\uff5e\u935b\ue76e\u7d1d\u9423\u6b0e\u7b05\u9410\u901b\u7c88\u6d94\u581d\u60c2", Toast.LENGTH_SHORT).show();
				}
				else{
					feed.setFeedbackstr(feedbackstr.getText().toString());
					// Checked means anonymous: the user link is cleared even when someone is
					// logged in.
					if(isAnonymous.isChecked()){
						feed.setUser(null);
						}
					else{
							feed.setUser(user);
						}
					

					// The save is asynchronous; the screen stays open until onSuccess, and after a
					// failure it stays open so the same text can be sent again.
					feed.save(FeedbackActivity.this, new SaveListener() {
						
						@Override
						public void onSuccess() {
							Toast.makeText(getApplicationContext(), "\u93b0\u71bb\u963f\u93ae\u3127\u6b91\u6dc7\u2032\u6362\u951b\u5c83\u761d\u7f08\u714e\u6d1c\u6d63\u72b1\u6ed1\u9470\u5c80\u7c3f\u8930\ufffd", Toast.LENGTH_SHORT).show();
							finish();
                        }
						
						@Override
						public void onFailure(int errorCode, String errorMsg) {
							// The server's error message is appended to the toast text.
							Toast.makeText(getApplicationContext(), "\u9351\u6d2a\u654a\u6d5c\u55d7\u61bf\u951b\u5c7d\u63e9\u59ab\ufffd\u93cc\u30e4\u7af4\u6d93\u5b2c\u7d89\u7f01\u6ec4\u69f8\u935a\ufe3d\u6e41\u95c2\ue1c0\ue57d"+errorMsg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		// The back icon closes the screen without saving anything.
		feedback_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
