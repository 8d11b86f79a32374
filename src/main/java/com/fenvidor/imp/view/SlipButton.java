package com.fenvidor.imp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melnetix.learnword.R;

/**
 * On/off slide switch: a green track with the knob on the right when on, a white track with the
 * knob on the left when off. A tap toggles it; the knob shows pressed while touched.
 */
public class SlipButton extends View {
	private Drawable mBgOn;
	private Drawable mBgOff;
	private Drawable mKnobNormal;
	private Drawable mKnobPressed;
	private boolean mChecked = false;
	private boolean mPressed = false;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgOn = getResources().getDrawable(R.drawable.switch_btn_bg_green);
		mBgOff = getResources().getDrawable(R.drawable.switch_btn_bg_white);
		mKnobNormal = getResources().getDrawable(R.drawable.switch_btn_normal);
		mKnobPressed = getResources().getDrawable(R.drawable.switch_btn_pressed);
	}

	/**
	 * The track's own size, or 50 x 28 dp when it has none.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mBgOn.getIntrinsicWidth() > 0 ? mBgOn.getIntrinsicWidth() : dp(50);
		int h = mBgOn.getIntrinsicHeight() > 0 ? mBgOn.getIntrinsicHeight() : dp(28);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable bg = mChecked ? mBgOn : mBgOff;
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);
		Drawable knob = mPressed ? mKnobPressed : mKnobNormal;
		int size = getHeight();
		int left = mChecked ? getWidth() - size : 0;
		knob.setBounds(left, 0, left + size, size);
		knob.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressed = true;
			break;
		case MotionEvent.ACTION_UP:
			mPressed = false;
			mChecked = !mChecked;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPressed = false;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
