/*
 * The dialog and its view share one colour. ColorPickerView holds it as hue, saturation, value and
 * alpha. Each touch pick or hex entry updates the view, then showColor refreshes the new-colour
 * panel and the hex text. showColor shows eight hex digits while the alpha bar is visible and six
 * otherwise, and getColor forces full opacity while the bar is hidden. Saving happens only from
 * the new-colour panel, committed before the listener runs.
 */
package com.mirinex.learnword.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetix.learnword.R;

/**
 * Colour picker for the widget colours: a saturation/brightness square, a hue bar and an optional
 * transparency bar, a hex field, and two panels with the old and the new colour. The new-colour
 * panel confirms: the colour is saved under the given key in "widgetSetting", the listener is
 * told, and the dialog closes. The old-colour panel closes without saving.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener,
		TextView.OnEditorActionListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private ColorPickerView colorPickerView;
	private TextView oldColorPanel, newColorPanel;
	private EditText hexVal;
	private OnColorChangedListener listener;
	/**
	 * Preference key written on confirm; set it with setSpKey before the user can press the
	 * new-colour panel.
	 */
	private String spKey;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_color_picker);
		colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
		oldColorPanel = (TextView) findViewById(R.id.old_color_panel);
		newColorPanel = (TextView) findViewById(R.id.new_color_panel);
		hexVal = (EditText) findViewById(R.id.hex_val);
		oldColorPanel.setOnClickListener(this);
		newColorPanel.setOnClickListener(this);
		hexVal.setOnEditorActionListener(this);
		// The view reports each pick here, so the panel and hex field follow the finger.
		colorPickerView.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				showColor(color);
			}
		});
		setPanelColor(oldColorPanel, initialColor);
		// The view is set before showColor reads it. setColor on its own does not call the
		// listener, so showColor is called directly.
		colorPickerView.setColor(initialColor);
		showColor(initialColor);
	}

	public void setAlphaSliderVisible(boolean visible) {
		colorPickerView.setAlphaSliderVisible(visible);
		// Re-shown because getColor and the hex length both depend on the bar: hiding it turns
		// 0x80FF0000 into 0xFFFF0000 and drops the alpha digits.
		showColor(colorPickerView.getColor());
	}

	/** The "widgetSetting" key the confirmed colour is saved under. */
	public void setSpKey(String key) {
		spKey = key;
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// Any other click, which here means the old-colour panel, only dismisses.
		if (v.getId() == R.id.new_color_panel) {
			int color = colorPickerView.getColor();
			SharedPreferences sp = getContext().getSharedPreferences("widgetSetting",
					Context.MODE_PRIVATE);
			sp.edit().putInt(spKey, color).commit();
			if (listener != null) {
				listener.onColorChanged(color);
			}
		}
		dismiss();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action is handled; returning false leaves other actions to the system.
		if (actionId != EditorInfo.IME_ACTION_DONE) {
			return false;
		}
		String text = hexVal.getText().toString().trim();
		// A missing # is added, so typing FF0000 works like #FF0000. Color.parseColor takes six or
		// eight hex digits after it.
		if (!text.startsWith("#")) {
			text = "#" + text;
		}
		try {
			colorPickerView.setColor(Color.parseColor(text));
			// The colour is shown from getColor, not from the parsed value, so an alpha typed
			// while the bar is hidden is dropped: #80FF0000 shows as FF0000.
			showColor(colorPickerView.getColor());
			hexVal.setTextColor(Color.BLACK);
		} catch (IllegalArgumentException e) {
			// An entry that cannot be parsed turns the text red and leaves the colour unchanged.
			hexVal.setTextColor(Color.RED);
		}
		return true;
	}

	private void showColor(int color) {
		setPanelColor(newColorPanel, color);
		// %08X prints all four bytes of the ARGB int, so 0xFF0080E1 gives FF0080E1; substring(2)
		// drops the alpha pair.
		String hex = String.format("%08X", color);
		hexVal.setText(colorPickerView.alphaSliderVisible ? hex : hex.substring(2));
	}

	/** Fills a panel with the colour and keeps its word readable on it. */
	private static void setPanelColor(TextView panel, int color) {
		panel.setBackgroundColor(color);
		// Perceived brightness from weighted RGB, from 0 to 255. For example, pure blue gives
		// 255*114/1000 = 29.
		int light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		// White text is used only on a mostly opaque, dark colour; a translucent colour always
		// gets black text.
		boolean dark = Color.alpha(color) > 128 && light < 128;
		panel.setTextColor(dark ? Color.WHITE : Color.BLACK);
	}

	/**
	 * The picking area: saturation left to right and brightness top to bottom in the square, hue
	 * on the bar at the right, transparency on the bar below when shown.
	 */
	public static class ColorPickerView extends View {
		/**
		 * Ranges as Color.colorToHSV gives them: hue 0 to 360, sat and val 0 to 1; alpha runs from
		 * 0 to 255.
		 */
		private float hue, sat, val;
		private int alpha = 0xFF;
		private boolean alphaSliderVisible;
		private OnColorChangedListener onColorChanged;
		private final float density;
		private final RectF svRect = new RectF();
		private final RectF hueRect = new RectF();
		private final RectF alphaRect = new RectF();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint tracker = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * The area where the current gesture began, or null if it began outside every area; later
		 * moves apply to it even outside its bounds.
		 */
		private RectF touched;

		public ColorPickerView(Context context, AttributeSet attrs) {
			super(context, attrs);
			density = context.getResources().getDisplayMetrics().density;
			tracker.setStyle(Paint.Style.STROKE);
			tracker.setStrokeWidth(2 * density);
			tracker.setColor(Color.DKGRAY);
		}

		public void setOnColorChangedListener(OnColorChangedListener l) {
			onColorChanged = l;
		}

		public void setAlphaSliderVisible(boolean visible) {
			alphaSliderVisible = visible;
			requestLayout();
			invalidate();
		}

		public void setColor(int color) {
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			hue = hsv[0];
			sat = hsv[1];
			val = hsv[2];
			alpha = Color.alpha(color);
			invalidate();
		}

		public int getColor() {
			return Color.HSVToColor(alphaSliderVisible ? alpha : 0xFF, new float[] { hue, sat, val });
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				// With no width limit, the view asks for 280 dp.
				width = (int) (280 * density);
			}
			float bar = 30 * density, gap = 10 * density;
			// The square takes the width left after the hue bar and the gap, and the height is
			// built from that side. For example, 280 dp with no padding gives a 240 dp square and,
			// with the alpha bar, a height of 280 dp.
			float side = width - getPaddingLeft() - getPaddingRight() - bar - gap;
			int height = (int) (side + getPaddingTop() + getPaddingBottom()
					+ (alphaSliderVisible ? bar + gap : 0));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			float bar = 30 * density, gap = 10 * density;
			float left = getPaddingLeft(), top = getPaddingTop();
			float right = w - getPaddingRight();
			// Uses the same sums as onMeasure, so the areas fill the measured size: square at top
			// left, hue bar to its right at the same height, alpha bar below across the full
			// width.
			float side = right - left - bar - gap;
			svRect.set(left, top, left + side, top + side);
			hueRect.set(right - bar, top, right, top + side);
			alphaRect.set(left, top + side + gap, right, top + side + gap + bar);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int pure = Color.HSVToColor(new float[] { hue, 1f, 1f });
			Shader satShader = new LinearGradient(svRect.left, svRect.top, svRect.right,
					svRect.top, Color.WHITE, pure, Shader.TileMode.CLAMP);
			Shader valShader = new LinearGradient(svRect.left, svRect.top, svRect.left,
					svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
			// Multiplying a vertical white-to-black gradient by a horizontal white-to-hue gradient
			// gives the HSV square: the pure hue at top right and black along the bottom.
			paint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(svRect, paint);
			float x = svRect.left + sat * svRect.width();
			float y = svRect.top + (1 - val) * svRect.height();
			canvas.drawCircle(x, y, 6 * density, tracker);

			int[] hues = new int[7];
			for (int i = 0; i < hues.length; i++) {
				// Stops run from hue 360 down to 0 in 60-degree steps, red at the top through blue
				// and green back to red at the bottom.
				hues[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
			}
			paint.setShader(new LinearGradient(hueRect.left, hueRect.top, hueRect.left,
					hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
			canvas.drawRect(hueRect, paint);
			// Same mapping as pick: hue 360 at the top and 0 at the bottom, so hue 180 sits at the
			// middle.
			float hy = hueRect.top + (1 - hue / 360f) * hueRect.height();
			canvas.drawRect(hueRect.left, hy - density, hueRect.right, hy + density, tracker);

			if (alphaSliderVisible) {
				int opaque = Color.HSVToColor(new float[] { hue, sat, val });
				// Runs from the colour with zero alpha on the left to the fully opaque colour on
				// the right.
				paint.setShader(new LinearGradient(alphaRect.left, alphaRect.top,
						alphaRect.right, alphaRect.top, opaque & 0x00FFFFFF, opaque,
						Shader.TileMode.CLAMP));
				canvas.drawRect(alphaRect, paint);
				float ax = alphaRect.left + alpha / 255f * alphaRect.width();
				canvas.drawRect(ax - density, alphaRect.top, ax + density, alphaRect.bottom,
						tracker);
			}
			// Clears the shader so the shared paint does not keep the last gradient.
			paint.setShader(null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The area is chosen on the down event only, and the alpha bar counts only while
				// it is shown.
				if (svRect.contains(x, y)) {
					touched = svRect;
				} else if (hueRect.contains(x, y)) {
					touched = hueRect;
				} else if (alphaSliderVisible && alphaRect.contains(x, y)) {
					touched = alphaRect;
				} else {
					touched = null;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Up and cancel both apply a final pick at the release point, then end the
				// gesture.
				if (touched == null) {
					return false;
				}
				pick(x, y);
				touched = null;
				return true;
			}
			// Reached for down and move events; a gesture that began outside every area is not
			// consumed.
			if (touched == null) {
				return false;
			}
			pick(x, y);
			return true;
		}

		private void pick(float x, float y) {
			// Clamped to the range 0 to 1, so dragging past an edge holds the extreme value.
			float fx = Math.max(0f, Math.min(1f, (x - touched.left) / touched.width()));
			float fy = Math.max(0f, Math.min(1f, (y - touched.top) / touched.height()));
			if (touched == svRect) {
				sat = fx;
				val = 1 - fy;
			} else if (touched == hueRect) {
				// A touch a quarter of the way down the bar gives (1 - 0.25) * 360 = 270.
				hue = (1 - fy) * 360f;
			} else {
				// fx of 0.5 rounds 127.5 to an alpha of 128.
				alpha = Math.round(fx * 255);
			}
			invalidate();
			if (onColorChanged != null) {
				onColorChanged.onColorChanged(getColor());
			}
		}
	}
}
