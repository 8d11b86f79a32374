/*
 * Lays out tab titles in a horizontal row and draws a bar under them that follows a ViewPager.
 * onSizeChanged derives the tab width from the view width and item_count. setTabItemTitles makes
 * one TextView per title. setViewPager installs a listener that moves the bar while scrolling and
 * recolours titles on selection. mTranslationX is the shared state: it holds the left edge of the
 * bar in pixels, is written by the size, scroll and idle handlers, and is read in dispatchDraw.
 */
package com.community.imp.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetix.learnword.R;

import java.util.List;

/**
 * Row of tab titles above a ViewPager. item_count titles fit the width at once; a line under the
 * titles follows the pager while it scrolls, and the selected title is highlighted.
 */
public class ViewPagerIndicator extends LinearLayout {
	private static final int COLOR_TEXT_NORMAL = 0xFF666666;
	private static final int COLOR_TEXT_HIGHLIGHT = 0xFF2E9E5B;
	private int mTabVisibleCount;
	private int mTabWidth;
	private float mTranslationX;
	private int mLineHeight;
	private Paint mPaint;
	private ViewPager mViewPager;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
		// Defaults to 4 visible tabs and must be above 0, since onSizeChanged divides the width by
		// it.
		mTabVisibleCount = a.getInt(R.styleable.ViewPagerIndicator_item_count, 4);
		a.recycle();
		setOrientation(HORIZONTAL);
		// A bar height of 3dp converted to pixels, for example 9 px at a density of 3.
		mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(COLOR_TEXT_HIGHLIGHT);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division: a width of 1080 with 4 tabs gives 270 px each, and any remainder stays
		// unused at the right.
		mTabWidth = w / mTabVisibleCount;
		// Titles added before the first layout got a width of 0 in setTabItemTitles, so this
		// resizes every child.
		for (int i = 0; i < getChildCount(); i++) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();
			lp.width = mTabWidth;
			getChildAt(i).setLayoutParams(lp);
		}
		// Recomputes the bar position from the new tab width, since the old pixel offset belonged
		// to the old width.
		if (mViewPager != null) {
			mTranslationX = mTabWidth * mViewPager.getCurrentItem();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the bar covers the bottom mLineHeight pixels of the row.
		canvas.drawRect(mTranslationX, getHeight() - mLineHeight, mTranslationX + mTabWidth, getHeight(), mPaint);
	}

	/**
	 * One title per entry, each a tab width wide; tapping title i shows page i.
	 */
	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			TextView tv = new TextView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(COLOR_TEXT_NORMAL);
			tv.setText(titles.get(i));
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Needs setViewPager to have been called first; mViewPager is unset until
					// then.
					mViewPager.setCurrentItem(index);
				}
			});
			addView(tv);
		}
	}

	/**
	 * Follows vp's pages (r7's ViewPager keeps a single listener) and shows page pos.
	 */
	public void setViewPager(ViewPager vp, int pos) {
		mViewPager = vp;
		// Replaces any page listener that was set on this pager before.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				highLightTextView(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Example: a tab width of 270, position 1 and offset 0.5 put the bar's left edge
				// at 405 px, halfway between tabs 1 and 2.
				mTranslationX = mTabWidth * (position + positionOffset);
				invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Snaps the bar to the exact page when scrolling stops, dropping any fraction left
				// by the last scroll callback.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					mTranslationX = mTabWidth * mViewPager.getCurrentItem();
					invalidate();
				}
			}
		});
		mViewPager.setCurrentItem(pos);
		// The title colour and bar are set directly rather than waiting for listener callbacks.
		highLightTextView(pos);
		mTranslationX = mTabWidth * pos;
		invalidate();
	}

	private void highLightTextView(int position) {
		// Every child is cast to TextView, which holds only while the children come from
		// setTabItemTitles.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_TEXT_HIGHLIGHT : COLOR_TEXT_NORMAL);
		}
	}
}
