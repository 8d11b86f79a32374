/*
 * Shows and edits the lock-screen settings kept in the private "lockSetting" preferences. onCreate
 * opens the preferences before initViews, which fills each switch and label from stored values and
 * then attaches listeners. Every change is committed at once. The service switch also starts or
 * stops LockScreenService. The style and word-count rows open single-choice dialogs that store an
 * index into a Constants array. The background row opens ChangeLockBgActivity, and the back image
 * finishes the activity.
 */
package com.mirinex.learnword.fragment4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mirinex.learnword.Constants;
import com.mirinex.learnword.lock.ChangeLockBgActivity;
import com.mirinex.learnword.service.LockScreenService;
import com.melnetix.learnword.R;

public class LockSettingActivity extends Activity implements OnClickListener {
	/**
	 * Opened in onCreate before initViews, which reads it straight away, so those two calls must
	 * stay in that order.
	 */
	private SharedPreferences sp;
	private Switch service, vibrate;
	private TextView tv_style, tv_num;
	private RelativeLayout style, num, background;
	private ImageView btn_return;
	/**
	 * Pending choice for whichever dialog is open. It is reset from the stored index when the
	 * dialog opens and moved by each tap on an item. Only the confirm button writes it to
	 * preferences, so dismissing the dialog leaves the setting unchanged.
	 */
	private int checkedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_lock);
		sp = getSharedPreferences("lockSetting", MODE_PRIVATE);
		initViews();
	}

	private void initViews() {
		service = (Switch) findViewById(R.id.switchService);
		// The stored state is applied before the listener is attached, so restoring it does not
		// commit again or start or stop the service each time the screen opens. A missing key
		// counts as on.
		service.setChecked(sp.getBoolean("service", true));
		service.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor et = sp.edit();
				et.putBoolean("service", isChecked);
				// commit writes synchronously, so the flag is stored before the service is started
				// or stopped.
				et.commit();
				if (isChecked) {
					startService(new Intent(LockSettingActivity.this,
							LockScreenService.class));
				} else {
					stopService(new Intent(LockSettingActivity.this,
							LockScreenService.class));
				}
				Log.i("Log", "lockService----------" + isChecked);
			}
		});

		vibrate = (Switch) findViewById(R.id.switchVibrate);
		vibrate.setChecked(sp.getBoolean("vibrate", true));
		vibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor et = sp.edit();
				et.putBoolean("vibrate", isChecked);
				et.commit();
				Log.i("Log", "LockVibrate----------" + isChecked);
			}
		});

		tv_style = (TextView) findViewById(R.id.tv_lockStyle);
		// The stored value is an index into Constants.styleitems, defaulting to 0, the first
		// entry; the label shows that entry's text.
		tv_style.setText(Constants.styleitems[sp.getInt("style", 0)]);
		style = (RelativeLayout) findViewById(R.id.lockStyle);
		style.setOnClickListener(this);

		tv_num = (TextView) findViewById(R.id.tv_lockNumber);
		// Same scheme as the style row, using the "times" key and Constants.timesitems.
		tv_num.setText(Constants.timesitems[sp.getInt("times", 0)]);
		num = (RelativeLayout) findViewById(R.id.lockNumber);
		num.setOnClickListener(this);

		background = (RelativeLayout) findViewById(R.id.lockBackground);
		background.setOnClickListener(this);

		btn_return = (ImageView) findViewById(R.id.titleBack);
		btn_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Views are matched by reference against the fields set in initViews.
		if (view == style) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("锁屏方式");
			// The dialog opens with the saved index preselected, so confirming without tapping an
			// item stores the same value again.
			checkedItem = sp.getInt("style", 0);
			builder.setSingleChoiceItems(Constants.styleitems, checkedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkedItem = which;
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor et = sp.edit();
							et.putInt("style", checkedItem);
							et.commit();
							// The label is read back after the commit; because commit is
							// synchronous this is the index just chosen, e.g. picking the third
							// item stores 2 and shows styleitems[2].
							tv_style.setText(Constants.styleitems[sp.getInt(
									"style", 0)]);
							Log.i("Log", "LockStyle----------" + checkedItem);
						}
					});
			builder.create().show();
		} else if (view == num) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("单词数量");
			checkedItem = sp.getInt("times", 0);
			builder.setSingleChoiceItems(Constants.timesitems, checkedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkedItem = which;
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor et = sp.edit();
							et.putInt("times", checkedItem);
							et.commit();
							tv_num.setText(Constants.timesitems[sp.getInt(
									"times", 0)]);
							Log.i("Log", "LockNumber----------" + checkedItem);
						}
					});
			builder.create().show();
		} else if (view == background) {
			Intent intent = new Intent();
			intent.setClass(this, ChangeLockBgActivity.class);
			startActivity(intent);
		} else if (view == btn_return) {
			finish();
		}
	}
}
