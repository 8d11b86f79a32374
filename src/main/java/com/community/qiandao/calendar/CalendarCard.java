package com.community.qiandao.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melnetix.learnword.R;

import java.util.Calendar;

/**
 * One month as a grid of 7 columns (Sunday first) and 6 rows, today circled. The days before the
 * 1st and after the last day are the neighbouring months' days, drawn grey. The cards of one pager
 * share the last shown month: a slide moves it one month on or back and shows it on this card.
 */
public class CalendarCard extends View {
	private static final int TOTAL_COL = 7;
	private static final int TOTAL_ROW = 6;
	private static final int COLOR_OTHER_MONTH = 0xFFBBBBBB;
	private static final int COLOR_TODAY = 0xFFF2A33A;

	/**
	 * The month shown last by any card (day 1).
	 */
	private static CustomDate mShowDate;

	private OnCellClickListener mCellClickListener;
	private CustomDate mCardDate;
	private CustomDate[] mCells = new CustomDate[TOTAL_COL * TOTAL_ROW];
	private Paint mTextPaint;
	private Paint mCirclePaint;
	private float mCellWidth;
	private float mCellHeight;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;

	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		mCellClickListener = listener;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(COLOR_TODAY);
		CustomDate today = new CustomDate();
		mShowDate = new CustomDate(today.year, today.month, 1);
		showMonth(mShowDate);
	}

	/**
	 * Shows the month after the last shown one.
	 */
	public void rightSlide() {
		if (mShowDate.month == 12) {
			mShowDate = new CustomDate(mShowDate.year + 1, 1, 1);
		} else {
			mShowDate = new CustomDate(mShowDate.year, mShowDate.month + 1, 1);
		}
		showMonth(mShowDate);
	}

	/**
	 * Shows the month before the last shown one.
	 */
	public void leftSlide() {
		if (mShowDate.month == 1) {
			mShowDate = new CustomDate(mShowDate.year - 1, 12, 1);
		} else {
			mShowDate = new CustomDate(mShowDate.year, mShowDate.month - 1, 1);
		}
		showMonth(mShowDate);
	}

	private void showMonth(CustomDate month) {
		mCardDate = month;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(month.year, month.month - 1, 1);
		// Step back to the Sunday on or before the 1st, then fill the 42 cells day by day.
		c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		for (int i = 0; i < mCells.length; i++) {
			mCells[i] = new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		invalidate();
		mCellClickListener.changeDate(mCardDate);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCellWidth = w / (float) TOTAL_COL;
		mCellHeight = h / (float) TOTAL_ROW;
		mTextPaint.setTextSize(Math.min(mCellWidth, mCellHeight) / 2.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CustomDate today = new CustomDate();
		int monthColor = getResources().getColor(R.color.canlendar_text_color);
		for (int i = 0; i < mCells.length; i++) {
			CustomDate d = mCells[i];
			float cx = (i % TOTAL_COL + 0.5f) * mCellWidth;
			float cy = (i / TOTAL_COL + 0.5f) * mCellHeight;
			boolean isToday = d.year == today.year && d.month == today.month && d.day == today.day;
			if (isToday) {
				canvas.drawCircle(cx, cy, Math.min(mCellWidth, mCellHeight) / 2.5f, mCirclePaint);
				mTextPaint.setColor(Color.WHITE);
			} else if (d.month == mCardDate.month) {
				mTextPaint.setColor(monthColor);
			} else {
				mTextPaint.setColor(COLOR_OTHER_MONTH);
			}
			canvas.drawText(String.valueOf(d.day), cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
	}

	/**
	 * A tap (not a drag, which the pager takes) on a cell reports that cell's day.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop && mCellWidth > 0 && mCellHeight > 0) {
				int col = Math.min((int) (mDownX / mCellWidth), TOTAL_COL - 1);
				int row = Math.min((int) (mDownY / mCellHeight), TOTAL_ROW - 1);
				mCellClickListener.clickDate(mCells[row * TOTAL_COL + col]);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
