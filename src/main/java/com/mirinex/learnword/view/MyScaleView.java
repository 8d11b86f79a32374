/*
 * Draws a circular progress gauge with a gray ring, 200 gray tick marks, a horizontal divider, and
 * two numbers with labels above and below it. All sizes come from the shorter side of the view and
 * are recomputed on every draw. onDraw paints the gray layer and the text, and dispatchDraw then
 * paints a blue arc and blue ticks over it, clockwise from the top, for the current percent.
 * setPercent switches to RUNNING, where the numbers are totalNum split by the percent. setText
 * switches to TEXT, which shows the given numbers. In the initial NONE state, no blue is drawn and
 * the numbers read 0 and totalNum.
 */
package com.mirinex.learnword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyScaleView extends View {

	/**
	 * ARGB colours with alpha 0x9f, so both are partly transparent.
	 */
	private static final int gray = 0x9f828282;
	private static final int blue = 0x9f0080e1;
	private Status mFlag = Status.NONE;// 绘制状态
	private RectF mRectF;// 刻线绘制的范围
	private float width, height;// 控件宽度和高度
	private float length; // 边框长度
	private float viewSize; // 控件尺寸
	private float textSize; // 字体大小
	private float lableSize;// 下标大小
	private float ox, oy;// 圆点坐标
	private float mRadius; // 半径
	private float circleWidth;// 圆圈及进度条的宽度
	private float x1, y1, x2, y2;// 刻度线的坐标
	private float topNumY, bottomNumY;// 上下文字坐标
	private float topLableY, bottomLableY;// 上下下标坐标
	private float scaleLength;// 刻度长度
	private float scaleWidth;// 刻度线宽度
	private float linePadding;// 中间横线的内边距
	private float mPercent;// 进度
	private Paint mPaintCircle;
	private Paint mPaintScale;
	private Paint mPaintTopText;
	private Paint mPaintBottomText;
	private Paint mPaintTopLable;
	private Paint mPaintBottomLable;
	private int totalNum; // 总单词数
	private int topNum, bottomNum;// 默认值
	// 常量
	private static final int totalNicks = 200; // 总刻度数
	/**
	 * 200 ticks of 1.8 degrees each make exactly 360 degrees.
	 */
	private static final float degreesPerNick = 1.8f;
	private static final float viewSizeRate = 0.5f;// 控件尺寸占边长比例
	private static final float textRate = 0.2f;// 字体占控件比例
	private static final float lableRate = 0.08f;// 下标占控件比例
	private final static float paintCircleRate = 0.008f;// 圆圈宽度比例
	private final static float scaleLengthRate = 0.036f;// 刻度长度比例
	private final static float paintScaleRate = 0.008f; // 刻度宽度比例
	private final static float linePaddingRate = 0.06f;// 中间横线间距比例
	
	public MyScaleView(Context context) {
		super(context);
	}

	public MyScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Example for a 1080x1920 view: length is 1080, viewSize 540, radius 270, text 108 and label
	 * 43.2. The centre starts at (540, 960), and the clamp below moves it to (540, 540).
	 */
	private void initSize() {
		width = this.getWidth();
		height = this.getHeight();
		length = Math.min(width, height);
		viewSize = length * viewSizeRate;
		textSize = viewSize * textRate;
		lableSize = viewSize * lableRate;

		ox = width / 2;
		oy = height / 2;
		// When the view is taller than it is wide, the centre is pulled up so the gauge sits in
		// the top square of the view.
		if (oy > ox) {
			oy = ox;
		}
		mRadius = viewSize / 2;
		circleWidth = viewSize * paintCircleRate;
		scaleLength = viewSize * scaleLengthRate;
		scaleWidth = viewSize * paintScaleRate;
		linePadding = viewSize * linePaddingRate;

		mRectF = new RectF(ox - mRadius, oy - mRadius, ox + mRadius, oy
				+ mRadius);
		// Ticks start a third of a tick length above the ring and reach outward. In the example
		// above, the ring top is 270, y1 is 263.52 and y2 is 244.08.
		y1 = mRectF.top - scaleLength / 3;
		y2 = y1 - scaleLength;
		x1 = ox - mRadius + linePadding;
		x2 = ox + mRadius - linePadding;

		// Baselines for the example: top number 418.5, top label 486, bottom number 661.5, bottom
		// label 729.
		topNumY = oy - textSize / 2 - mRadius / 4;
		topLableY = topNumY + mRadius / 4;

		bottomNumY = oy + textSize / 2 + mRadius / 4;
		bottomLableY = bottomNumY + mRadius / 4;
	}

	private void initPaint() {
		mPaintCircle = new Paint();
		mPaintCircle.setAntiAlias(true);
		mPaintCircle.setStyle(Paint.Style.STROKE);
		mPaintCircle.setStrokeWidth(circleWidth);

		mPaintScale = new Paint();
		mPaintScale.setAntiAlias(true);
		mPaintScale.setStyle(Paint.Style.STROKE);
		mPaintScale.setStrokeWidth(scaleWidth);

		mPaintTopText = new Paint();
		mPaintTopText.setAntiAlias(true);
		mPaintTopText.setTextSize(textSize);
		mPaintTopText.setColor(blue);
		mPaintTopText.setTextAlign(Paint.Align.CENTER);

		mPaintBottomText = new Paint();
		mPaintBottomText.setAntiAlias(true);
		mPaintBottomText.setTextSize(textSize);
		mPaintBottomText.setColor(gray);
		mPaintBottomText.setTextAlign(Paint.Align.CENTER);
		
		mPaintTopLable = new Paint();
		mPaintTopLable.setAntiAlias(true);
		mPaintTopLable.setTextSize(lableSize);
		mPaintTopLable.setColor(blue);
		mPaintTopLable.setTextAlign(Paint.Align.CENTER);
		
		mPaintBottomLable = new Paint();
		mPaintBottomLable.setAntiAlias(true);
		mPaintBottomLable.setTextSize(lableSize);
		mPaintBottomLable.setColor(gray);
		mPaintBottomLable.setTextAlign(Paint.Align.CENTER);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rebuilt on every draw so size changes are picked up. dispatchDraw runs after onDraw in
		// the same pass and relies on the mRectF and paints set here.
		initSize();
		initPaint();
		// 绘制灰色圆边
		mPaintCircle.setColor(gray);
		canvas.drawCircle(ox, oy, mRadius, mPaintCircle);
		// 绘制灰色刻度
		mPaintScale.setColor(gray);
		// The rotations add up to 360 degrees, so the canvas ends at its starting orientation and
		// the divider and text are not rotated.
		for (int i = 0; i < totalNicks; i++) {
			canvas.drawLine(ox, y1, ox, y2, mPaintScale);
			canvas.rotate(degreesPerNick, ox, oy);
		}
		// 绘制中间横线
		mPaintCircle.setColor(Color.GRAY);
		canvas.drawLine(x1, oy, x2, oy, mPaintCircle);
		// 绘制文字
		if (mFlag == Status.TEXT) {
			canvas.drawText("" + topNum, ox, topNumY, mPaintTopText);
			canvas.drawText("" + bottomNum, ox, bottomNumY, mPaintBottomText);
		} else {
			// Example: with totalNum 50 and percent 30, the numbers are 15 and 35. The int casts
			// truncate, so with 7 words at 50% both show 3 and the sum falls short by one.
			int topText = (int) (totalNum * mPercent / 100);
			canvas.drawText("" + topText, ox, topNumY, mPaintTopText);
			int bottomText = (int) (totalNum * (100 - mPercent) / 100);
			canvas.drawText("" + bottomText, ox, bottomNumY, mPaintBottomText);
		}
		canvas.drawText("已完成", ox, topLableY, mPaintTopLable);
		canvas.drawText("未完成", ox, bottomLableY, mPaintBottomLable);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Saved here so the restore below undoes the blue ticks' rotation.
		canvas.save();
		if (mFlag != Status.NONE) {
			// 绘制蓝色圆边
			mPaintCircle.setColor(blue);
			// -90 degrees is twelve o'clock, and a positive sweep runs clockwise.
			float angle = (mPercent / 100) * 360;
			canvas.drawArc(mRectF, -90, angle, false, mPaintCircle);
			// 绘制蓝色刻度
			mPaintScale.setColor(blue);
			// A percent of 30 gives 60 ticks. Because the loop runs while i is below a float, a
			// fraction rounds up, so 30.2% (60.4) draws 61 ticks.
			float blueTicks = (mPercent / 100) * totalNicks;
			for (int i = 0; i < blueTicks; i++) {
				canvas.drawLine(ox, y1, ox, y2, mPaintScale);
				canvas.rotate(degreesPerNick, ox, oy);
			}
		}
		canvas.restore();
	}

	/**
	 * 通过百分比设置进度
	 */
	public void setPercent(float percent) {
		mFlag = Status.RUNNING;
		mPercent = percent;
		// postInvalidate lets progress be set from a non-UI thread.
		postInvalidate();
	}
	/**
	 * 设置文字
	 */
	public void setText(int topNum,int bottomNum){
		mFlag = Status.TEXT;
		this.topNum = topNum;
		this.bottomNum = bottomNum;
		postInvalidate();
	}
	/**
	 * 设置总数
	 */
	public void setTotalNum(int totalNum) {
		// This does not invalidate the view, so the new total shows at the next redraw.
		this.totalNum = totalNum;
	}

	public static enum Status {
		RUNNING, NONE,TEXT
	}
}
