package com.community.qiandao.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages over a few views used in turn: page p shows views[p % views.length]. The range is large
 * with page 498 in the middle, so the pager can move far both ways.
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	private V[] views;
	/**
	 * The page each view was last placed for.
	 */
	private int[] pages;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
		this.pages = new int[views.length];
	}

	@Override
	public int getCount() {
		return 997;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		pages[position % views.length] = position;
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view, 0);
		return view;
	}

	/**
	 * The view is taken away only if no newer page has claimed it already.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (pages[position % views.length] == position) {
			container.removeView((View) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public V[] getAllItems() {
		return views;
	}
}
