/*
 * Shows and edits notification settings kept in the private "notificationSetting" preferences.
 * initViews restores three switches, the review time and the sleep-time choice from storage before
 * attaching listeners, and each change is committed at once. The alarm switch starts or stops
 * AlarmNotificationService. The service switch starts or stops WordNotificationService and, when
 * turned off, also cancels notification 1. The refresh switch only stores its flag. onClick opens
 * a time picker for the review time or a single-choice dialog for the sleep-time index, or it
 * finishes the activity.
 */
package com.mirinex.learnword.fragment4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mirinex.learnword.Constants;
import com.mirinex.learnword.service.AlarmNotificationService;
import com.mirinex.learnword.service.WordNotificationService;
import com.melnetix.learnword.R;

import java.util.Calendar;

public class NotificationSettingActivity extends Activity implements
		OnClickListener {
	private Switch alarm, service, refresh;
	private TextView tv_reviewTime, tv_sleepTime;
	private SharedPreferences sp;
	private RelativeLayout reviewTime, sleepTime;
	private ImageView btn_return;
	/**
	 * Pending sleep-time index. It is reset from storage when its dialog opens and moved by each
	 * item tap, and it is saved only when the confirm button is pressed.
	 */
	private int checkedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_notification);
		sp = getSharedPreferences("notificationSetting", MODE_PRIVATE);
		initViews();
	}

	private void initViews() {
		alarm = (Switch) findViewById(R.id.switchAlarm);
		// Checked state is restored before the listener is attached, so opening the screen does
		// not start or stop a service. Missing keys default to on.
		alarm.setChecked(sp.getBoolean("alarm", true));
		alarm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor et = sp.edit();
				et.putBoolean("alarm", isChecked);
				// commit is synchronous, so the flag is stored before the service call below.
				et.commit();
				if (isChecked) {
					startService(new Intent(NotificationSettingActivity.this,
							AlarmNotificationService.class));
				} else {
					stopService(new Intent(NotificationSettingActivity.this,
							AlarmNotificationService.class));
				}
			}
		});

		tv_reviewTime = (TextView) findViewById(R.id.tv_reviewTime);
		// The review time defaults to 19:00 when nothing is stored. The label joins the numbers
		// without zero padding, so hour 19 and minute 5 display as 19点5分.
		int hour = sp.getInt("reviewhour", 19);
		int minute = sp.getInt("reviewminute", 0);
		tv_reviewTime.setText(hour + "点" + minute + "分");
		reviewTime = (RelativeLayout) findViewById(R.id.reviewTime);
		reviewTime.setOnClickListener(this);

		service = (Switch) findViewById(R.id.switchService);
		service.setChecked(sp.getBoolean("service", true));
		service.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor et = sp.edit();
				et.putBoolean("service", isChecked);
				et.commit();
				if (isChecked) {
					startService(new Intent(NotificationSettingActivity.this,
							WordNotificationService.class));
				} else {
					stopService(new Intent(NotificationSettingActivity.this,
							WordNotificationService.class));
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Besides stopping the service, the notification with id 1 is cancelled.
					nm.cancel(1);
				}
			}
		});

		refresh = (Switch) findViewById(R.id.switchRefresh);
		refresh.setChecked(sp.getBoolean("refresh", true));
		refresh.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor et = sp.edit();
				et.putBoolean("refresh", isChecked);
				// Only the flag is stored here; no service is started or stopped.
				et.commit();
			}
		});

		tv_sleepTime = (TextView) findViewById(R.id.tv_sleeptime);
		// The stored value is an index into Constants.sleeptimeitems. Unlike the other lists, the
		// default is 1, the second entry, and the dialog in onClick uses the same default.
		tv_sleepTime.setText(Constants.sleeptimeitems[sp.getInt("sleeptime", 1)]);
		sleepTime = (RelativeLayout) findViewById(R.id.rl_sleeptime);
		sleepTime.setOnClickListener(this);

		btn_return = (ImageView) findViewById(R.id.titleBack);
		btn_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == reviewTime) {
			Calendar currentTime = Calendar.getInstance();
			// The picker opens at the current clock time, not the stored review time, and in
			// 24-hour mode because the last argument is true.
			TimePickerDialog timePickDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							SharedPreferences.Editor et = sp.edit();
							et.putInt("reviewhour", hourOfDay);
							et.putInt("reviewminute", minute);
							et.commit();

							// AlarmNotificationService is started only after the commit, so the
							// new hour and minute are already stored when it starts.
							startService(new Intent(
									NotificationSettingActivity.this,
									AlarmNotificationService.class));

							// The label uses the same unpadded format as in initViews.
							tv_reviewTime.setText(hourOfDay + "点" + minute + "分");
						}
					}, currentTime.get(Calendar.HOUR_OF_DAY),
					currentTime.get(Calendar.MINUTE), true);
			timePickDialog.setTitle("提醒时间");
			timePickDialog.show();

		} else if (view == btn_return) {
			finish();
		}else if(view==sleepTime){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("更新频率");
			checkedItem = sp.getInt("sleeptime", 1);
			builder.setSingleChoiceItems(Constants.sleeptimeitems, checkedItem,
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
							et.putInt("sleeptime", checkedItem);
							et.commit();
							// Reads back the index just committed to choose the label text.
							tv_sleepTime.setText(Constants.sleeptimeitems[sp.getInt(
									"sleeptime", 1)]);
						}
					});
			builder.create().show();
		}
	}
}
