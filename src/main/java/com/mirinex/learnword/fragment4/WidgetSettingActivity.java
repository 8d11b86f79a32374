/*
 * Previews the home-screen widget style and lets the user pick its text and background colours.
 * initViews opens the private "widgetSetting" preferences, inflates widget_layout, colours it from
 * stored values and adds it into the rl_widget container. Each colour row opens a
 * ColorPickerDialog seeded with the stored colour and given a preference key. Its listener
 * recolours the preview as the colour changes.
 */
package com.mirinex.learnword.fragment4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirinex.learnword.colorpicker.ColorPickerDialog;
import com.melnetix.learnword.R;

public class WidgetSettingActivity extends Activity implements OnClickListener {
	private RelativeLayout rlWidget, viewMain;
	private View view;
	private TextView tvWord, tvTrans;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_widget);
		initViews();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		sp = getSharedPreferences("widgetSetting", MODE_PRIVATE);
		findViewById(R.id.rl_tvcolor).setOnClickListener(this);
		findViewById(R.id.rl_bgcolor).setOnClickListener(this);
		findViewById(R.id.titleBack).setOnClickListener(this);

		rlWidget = (RelativeLayout) findViewById(R.id.rl_widget);
		// Inflated with no parent and attached by addView below, so the preview sits inside
		// rl_widget.
		view = getLayoutInflater().inflate(R.layout.widget_layout, null);

		viewMain = (RelativeLayout) view.findViewById(R.id.rl_main);
		tvWord = (TextView) view.findViewById(R.id.tv_word);
		tvTrans = (TextView) view.findViewById(R.id.tv_trans);
		// These defaults match the ones used to seed the pickers in onClick, so the preview and
		// picker start from the same colour when nothing is stored.
		viewMain.setBackgroundColor(sp.getInt("bgcolor", 0x330080E1));
		// Both text views share the single "tvcolor" key and always get the same colour.
		tvWord.setTextColor(sp.getInt("tvcolor", Color.WHITE));
		tvTrans.setTextColor(sp.getInt("tvcolor", Color.WHITE));
		rlWidget.addView(view);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titleBack:
			finish();
			break;
		case R.id.rl_tvcolor:
			ColorPickerDialog mDialogTv = new ColorPickerDialog(this,
					sp.getInt("tvcolor", Color.WHITE));
			mDialogTv.setAlphaSliderVisible(true);// 设置是否显示透明度
			mDialogTv.setSpKey("tvcolor");// 设置保存的SP键
			mDialogTv
					.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
						@Override
						public void onColorChanged(int color) {
							tvWord.setTextColor(color);
							tvTrans.setTextColor(color);
						}
					});
			mDialogTv.show();
			break;
		case R.id.rl_bgcolor:
			ColorPickerDialog mDialogBg = new ColorPickerDialog(this,
					sp.getInt("bgcolor", 0x330080E1));
			mDialogBg.setAlphaSliderVisible(true);// 设置是否显示透明度
			mDialogBg.setSpKey("bgcolor");// 设置保存的SP键
			mDialogBg
					.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
						@Override
						public void onColorChanged(int color) {
							viewMain.setBackgroundColor(color);
						}
					});
			mDialogBg.show();
			break;
		}
	}
}
