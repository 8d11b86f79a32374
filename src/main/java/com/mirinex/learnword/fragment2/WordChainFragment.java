/*
 * Shows a start button that, for a logged-in Bmob user, spins for one second and then opens
 * WordChainActivity, and otherwise opens LoginActivity.
 */
package com.mirinex.learnword.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import cn.bmob.v3.BmobUser;

import com.alnemex.person.imp.LoginActivity;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

public class WordChainFragment extends Fragment {

	private Button btn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment2, container,false);
		btn=(Button)view.findViewById(R.id.btn_start);
		btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				start();
			}


		});
		return view;  
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The start button hides as the game opens; it shows again on return.
		btn.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 *  进入指定Activity 
	 */
	private void start(){
		// 此处添加点击后的监听
		myuser user = BmobUser.getCurrentUser(getActivity(), myuser.class);
		// A non-null cached user counts as logged in; no server check is made here.
		if(user!=null){
			// 允许用户使用应用
			Animation anim=AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
	        btn.startAnimation(anim);
	        
	        // The one-second delay lets the rotate animation play before the screen changes; this
	        // Handler posts to the main thread that created it.
	        new Handler().postDelayed(new Runnable() {
	    		public void run() {
	    			// 执行此处的任务
	    			// Left within the second: the fragment is detached and opens nothing.
	    			if (!isAdded()) return;
	    			btn.setVisibility(View.GONE);
	    			Intent i = new Intent(getActivity(),WordChainActivity.class);
	    			
	    			startActivity(i);
	    		}
	    	}, 1000);
		}else{
			// 缓存用户对象为空时，打开登录界面
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			// With no user the button is neither hidden nor animated, so it is still usable on
			// return.
			startActivity(intent);
		}
	}
	
}
