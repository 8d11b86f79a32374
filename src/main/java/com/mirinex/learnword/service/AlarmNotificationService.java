/*
 * Turns the hour and minute saved under notificationSetting into the next matching moment and
 * registers a daily wake-up alarm for it. onStartCommand and onDestroy build the same
 * PendingIntent, so a later start overwrites the alarm and destroying the service removes it.
 */
package com.mirinex.learnword.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

/**
 * Schedules AlarmNotificationReceiver once a day at the saved review time (default 19:00). Each
 * start replaces the alarm, so a new time applies at once; stopping the service cancels it.
 */
public class AlarmNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sp = getSharedPreferences("notificationSetting", Context.MODE_PRIVATE);
		int hour = sp.getInt("reviewhour", 19);
		int minute = sp.getInt("reviewminute", 0);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 今天的时间已过，从明天开始
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			// Example: at 20:30 with the default 19:00, today's 19:00 has passed, so the first
			// alarm is tomorrow at 19:00. A time equal to now also moves forward a day.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, getAlarmIntent());
		Log.i("Log", "alarm----------" + hour + ":" + minute);
		// Asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getAlarmIntent());
	}

	/**
	 * Each call uses the same context, request code 0 and target, so the system matches the
	 * existing PendingIntent instead of registering a second one.
	 */
	private PendingIntent getAlarmIntent() {
		return PendingIntent.getBroadcast(this, 0, new Intent(this,
				AlarmNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
