/*
 * Tab switching runs through showTab. It keeps current as the shown index, which is -1 before the
 * first call, and uses fragments as a cache filled lazily, one fragment per tab. onCreate wires
 * the four tab labels and the two title texts to onClick, then shows tab 0. The account text
 * checks the current Bmob user on each click, so it follows logins made after this screen opened.
 */
package com.mirinex.learnword;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.alnemex.person.imp.LoginActivity;
import com.alnemex.person.imp.MainSettings;
import com.alnemex.person.imp.PersonMainActivity;
import com.community.scan.ui.CommunityViewPager;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;
import com.mirinex.learnword.fragment1.LearnFragment;
import com.mirinex.learnword.fragment2.WordChainFragment;
import com.mirinex.learnword.fragment4.SettingsFragment;

/**
 * Main screen: four tabs (words, word chain, community, settings) under a title bar with the
 * account on the left and the system settings on the right. Each tab's fragment is added once and
 * then shown or hidden.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private static final int COLOR_SELECTED = 0xFF0080E1;

	private Fragment[] fragments = new Fragment[4];
	private TextView[] tabs = new TextView[4];
	/**
	 * -1 means no tab is shown yet, which makes showTab skip the hide step on its first call.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		tabs[0] = (TextView) findViewById(R.id.b1);
		tabs[1] = (TextView) findViewById(R.id.b2);
		tabs[2] = (TextView) findViewById(R.id.b3);
		tabs[3] = (TextView) findViewById(R.id.b4);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}
		findViewById(R.id.title_left_text).setOnClickListener(this);
		findViewById(R.id.title_right_text).setOnClickListener(this);
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b1:
			showTab(0);
			break;
		case R.id.b2:
			showTab(1);
			break;
		case R.id.b3:
			showTab(2);
			break;
		case R.id.b4:
			showTab(3);
			break;
		case R.id.title_left_text:
			// 已登录进入个人主页，否则进入登录界面
			if (BmobUser.getCurrentUser(this, myuser.class) != null) {
				startActivity(new Intent(this, PersonMainActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.title_right_text:
			startActivity(new Intent(this, MainSettings.class));
			break;
		}
	}

	/**
	 * Shows tab index, adding its fragment the first time, and hides the one shown before.
	 */
	private void showTab(int index) {
		// Tapping the selected tab again does nothing, so no empty transaction is committed.
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The previous tab is hidden, not removed, so its fragment keeps its views and state.
		if (current >= 0) {
			transaction.hide(fragments[current]);
			tabs[current].setTextColor(Color.GRAY);
		}
		// First visit creates and adds the fragment. For example, showTab(2) from tab 0 hides
		// LearnFragment and adds CommunityViewPager, and a later return to tab 2 only shows it.
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			transaction.add(R.id.main_fragment, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		tabs[index].setTextColor(COLOR_SELECTED);
		// current is updated last, after its old value was used to hide and grey the previous tab.
		current = index;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new LearnFragment();
		case 1:
			return new WordChainFragment();
		case 2:
			return new CommunityViewPager();
		// Any index other than 0 to 2 gets SettingsFragment; showTab is only called with 0 to 3.
		default:
			return new SettingsFragment();
		}
	}
}
