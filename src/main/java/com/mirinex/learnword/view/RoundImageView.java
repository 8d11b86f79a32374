/*
 * Builds a bitmap from the current drawable on each draw and paints the rings as filled circles
 * from largest to smallest. It then fills the innermost circle with the bitmap through a shader.
 * Ring colours and thickness come from XML and stay zero when the view is created in code.
 */
package com.mirinex.learnword.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnetix.learnword.R;

/**
 * Shows its picture cut to a circle inside two rings: border_outside_color outside,
 * border_inside_color within it, each border_thickness wide (roundedimageview attributes).
 */
public class RoundImageView extends ImageView {
	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomAttributes(attrs);
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Nothing is drawn without a drawable or before the view has a size, which also keeps
		// toBitmap from falling back to a zero size.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		int rings = 0;
		// A colour of 0 skips its ring, and that ring's thickness is then not subtracted; rings
		// counts only the rings drawn.
		if (mBorderOutsideColor != 0) {
			drawCircle(canvas, cx, cy, radius, mBorderOutsideColor);
			rings++;
		}
		if (mBorderInsideColor != 0) {
			drawCircle(canvas, cx, cy, radius - rings * mBorderThickness, mBorderInsideColor);
			rings++;
		}
		// Example: a 100x80 view gives radius 40. With both rings and thickness 4, the rings have
		// radii 40 and 36 and the picture has radius 32.
		float pictureRadius = radius - rings * mBorderThickness;
		// The picture is scaled to cover the circle and centred on it.
		float scale = 2 * pictureRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// With a 200x100 bitmap and picture radius 32, scale is 0.64 and the picture becomes
		// 128x64. Its centre is moved onto (cx, cy), so the shorter side just spans the circle.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, pictureRadius, mPaint);
		// The shader is removed so mPaint keeps no reference to this bitmap between draws.
		mPaint.setShader(null);
	}

	private void drawCircle(Canvas canvas, float cx, float cy, float radius, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are rendered into a new ARGB bitmap at their intrinsic size, or at the
		// view's size when they report none.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
