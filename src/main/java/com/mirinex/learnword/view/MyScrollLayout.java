/*
 * Measures every child to the layout's own size and lays them in a row, so page i starts at i
 * times the width. Touches go through onInterceptTouchEvent until a horizontal drag passes the
 * touch slop. After that, onTouchEvent scrolls directly and, on release, snapToScreen starts a
 * Scroller animation that computeScroll drives frame by frame. currentScreen is the page index
 * shared by resizing, flinging and snapping.
 */
package com.mirinex.learnword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, each the size of the layout. A drag moves them; on release (or a fling)
 * the layout snaps to the nearest page (or the next one in the fling's direction) and reports the
 * page to the listener.
 */
public class MyScrollLayout extends ViewGroup {
	/**
	 * Fling speed threshold in pixels per second, matching the units of 1000 passed to
	 * computeCurrentVelocity below.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private OnViewChangeListener onViewChangeListener;
	private int currentScreen;
	private float lastX, downX;
	private boolean dragging;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		onViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the current page in view after a resize; for example, page 2 at a new width of 720
		// scrolls to 1440.
		scrollTo(currentScreen * w, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Gone children take no slot, so the pages after them shift left.
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Requests another frame so computeScroll runs again until the scroller finishes.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			// A touch that lands mid-animation is taken over at once, letting the user catch a
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (lastX - x);
			int max = (getChildCount() - 1) * getWidth();
			// Moving the finger left raises scrollX. The result is held between the first page and
			// the last, so the pages cannot be dragged past either end.
			int target = Math.max(0, Math.min(max, getScrollX() + dx));
			scrollTo(target, 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, which goes back a page.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				int width = getWidth();
				// Otherwise the page covering the view's centre wins: width 480 and scrollX 700
				// give (700+240)/480 = 1, while scrollX 730 gives 2.
				snapToScreen(width == 0 ? currentScreen : (getScrollX() + width / 2) / width);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance, so 480 px takes 480 ms. currentScreen
		// and the listener are updated when the animation starts, not when it ends.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		currentScreen = whichScreen;
		invalidate();
		if (onViewChangeListener != null) {
			onViewChangeListener.onViewChange(currentScreen);
		}
	}
}
