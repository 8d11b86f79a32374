package com.mirinex.learnword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture grid as wide as the view: cell i (row i/3, column i%3) is centred at
 * ((2*column+1)*W/6, (2*row+1)*W/6), the same places as the letters laid over it. A trace passes
 * through cells; when the finger lifts, the listener gets the traced cells as digits and whether
 * they equal the key. The letters traced so far are shown along the top edge.
 */
public class MyGestureLockView extends View {

	public interface OnGestureFinishListener {
		void onGestureFinish(boolean success, String key);
	}

	private static final int COLOR_NORMAL = 0xCCFFFFFF;
	private static final int COLOR_DRAWING = 0xFF0080E1;
	private static final int COLOR_ERROR = 0xFFE53935;
	private static final int COLOR_SUCCEED = 0xFF43A047;
	private static final int RESULT_TIME = 600;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Integer> path = new ArrayList<Integer>();
	private OnGestureFinishListener listener;
	private String key = "";
	private String keyString = "";
	private float moveX, moveY;
	private boolean drawing;
	private boolean showingResult;
	private int pathColor = COLOR_DRAWING;

	private final Runnable clearResult = new Runnable() {
		@Override
		public void run() {
			showingResult = false;
			pathColor = COLOR_DRAWING;
			path.clear();
			invalidate();
		}
	};

	public MyGestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnGestureFinishListener(OnGestureFinishListener l) {
		listener = l;
	}

	/** The cells to trace, in order, as digits 0..8. */
	public void setKey(String key) {
		this.key = key;
	}

	/** The nine letters shown on the cells, in cell order. */
	public void setKeyString(String keyString) {
		this.keyString = keyString;
		invalidate();
	}

	/** Shows the last trace as right or wrong for a moment, then clears it. */
	public void setDrawSucceed(boolean succeed) {
		showingResult = true;
		pathColor = succeed ? COLOR_SUCCEED : COLOR_ERROR;
		invalidate();
		removeCallbacks(clearResult);
		postDelayed(clearResult, RESULT_TIME);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(heightMeasureSpec) : width;
		setMeasuredDimension(width, height);
	}

	private float cellX(int cell) {
		return (2 * (cell % 3) + 1) * getWidth() / 6f;
	}

	private float cellY(int cell) {
		return (2 * (cell / 3) + 1) * getWidth() / 6f;
	}

	private int cellAt(float x, float y) {
		float radius = getWidth() / 8f;
		for (int i = 0; i < 9; i++) {
			float dx = x - cellX(i), dy = y - cellY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float radius = width / 10f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width / 120f);
		for (int i = 0; i < 9; i++) {
			paint.setColor(path.contains(i) ? pathColor : COLOR_NORMAL);
			canvas.drawCircle(cellX(i), cellY(i), radius, paint);
		}
		if (path.isEmpty()) {
			return;
		}
		paint.setColor(pathColor);
		paint.setStrokeWidth(width / 60f);
		for (int i = 1; i < path.size(); i++) {
			canvas.drawLine(cellX(path.get(i - 1)), cellY(path.get(i - 1)), cellX(path.get(i)),
					cellY(path.get(i)), paint);
		}
		if (drawing) {
			int last = path.get(path.size() - 1);
			canvas.drawLine(cellX(last), cellY(last), moveX, moveY, paint);
		}
		StringBuilder letters = new StringBuilder();
		for (int cell : path) {
			if (cell < keyString.length()) {
				letters.append(keyString.charAt(cell));
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(width / 20f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(letters.toString(), width / 2, width / 18f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (showingResult) {
			return false;
		}
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.clear();
			drawing = true;
			addCell();
			break;
		case MotionEvent.ACTION_MOVE:
			addCell();
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			if (!path.isEmpty()) {
				StringBuilder drawn = new StringBuilder();
				for (int cell : path) {
					drawn.append(cell);
				}
				if (listener != null) {
					listener.onGestureFinish(drawn.toString().equals(key), drawn.toString());
				}
				if (!showingResult) {
					path.clear();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			path.clear();
			break;
		}
		invalidate();
		return true;
	}

	private void addCell() {
		int cell = cellAt(moveX, moveY);
		if (cell >= 0 && !path.contains(cell)) {
			path.add(cell);
		}
	}
}
