/*
 * Builds a four-tab page of fragments. On view creation it finds the pager and the indicator, then
 * fills a fixed list of child fragments and wraps them in a pager adapter. Finally it gives the
 * titles and the pager to the indicator, starting at tab 0. The calls in onCreateView must keep
 * this order, because the views and the adapter have to exist before they are linked.
 */
package com.community.scan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bmob.v3.BmobUser;

import com.mirinex.learnword.fragment3.ExpertsFragment;
import com.community.imp.adapter.ViewPagerIndicator;
import com.community.qiandao.calendar.QiandaoFragment;
import com.fenvidor.imp.bean.myuser;
import com.melnetix.learnword.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityViewPager extends Fragment {

	/**
	 * Tab fragments in display order. The adapter reads its count and pages directly from this
	 * list, so its order must match mTitles.
	 */
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private View view;
	private Context mContext;
	private BmobUser user;
	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * One title per entry in mTabContents; title i labels page i.
	 */
	private List<String> mTitles = Arrays.asList("达人社区", "英语一角", "吐槽专区","词翼签到");
	private ViewPagerIndicator mIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.community_main_old, null);
		mContext = getActivity();
		user = BmobUser.getCurrentUser(getActivity(), myuser.class);
		initView(view);
		initDatas();
		// Titles are set before setViewPager so the indicator already has its labels when it binds
		// to the pager.
		mIndicator.setTabItemTitles(mTitles);
		mViewPager.setAdapter(mAdapter);
		// Binds the indicator to the pager and selects the first tab. The adapter must already be
		// set on the pager, which the line above does.
		mIndicator.setViewPager(mViewPager, 0);
		return view;
	}

	@SuppressLint("NewApi")
	private void initDatas() {
		// A view made again starts from no pages, so the list keeps one fragment per title.
		mTabContents.clear();
		mTabContents.add(ExpertsFragment.newInstance("达人社区"));
		mTabContents.add(EnglishCornerTab.newInstance("英语一角"));
		mTabContents.add(FragmentTucao.newInstance("吐槽专区"));
		mTabContents.add(QiandaoFragment.newInstance("词翼签到"));
		// The adapter uses the activity's fragment manager rather than a child manager, so the tab
		// fragments are managed by the activity.
		mAdapter = new FragmentPagerAdapter(getActivity()
				.getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};
	}


	private void initView(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) view.findViewById(R.id.id_indicator);
	}

}
