/*
 * Writes the current time and date into two text views when constructed, and again whenever a time
 * broadcast reaches a receiver registered on the activity. Each constructor call registers that
 * receiver, so it must be paired with exactly one finish call to unregister it.
 */
package com.mirinex.learnword.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.melnetix.learnword.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the clock (HH:mm) and the date with its weekday in the lock screen's time and date views,
 * and keeps them current while the screen is open; finish() stops the updates.
 */
public class TimeDateManager {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one. Calendar counts Sunday as 1, so the array starts
	 * with Sunday.
	 */
	private static final int[] weekdays = { R.string.sunday, R.string.monday,
			R.string.thesday, R.string.wednesday, R.string.thursday, R.string.friday,
			R.string.saturday };

	private Activity activity;
	private TextView tvTime, tvDate;

	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update();
		}
	};

	public TimeDateManager(View root, Activity activity) {
		this.activity = activity;
		tvTime = (TextView) root.findViewById(R.id.time);
		tvDate = (TextView) root.findViewById(R.id.date);
		update();
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK arrives once a minute. The other two actions cover manual clock and
		// time zone changes, which would otherwise leave the text wrong until the next tick.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		activity.registerReceiver(timeReceiver, filter);
	}

	private void update() {
		Calendar now = Calendar.getInstance();
		tvTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now.getTime()));
		// Example: the fifth day of the third month, on a Wednesday, shows "3月5日" plus the
		// wednesday string; DAY_OF_WEEK 4 minus one picks index 3.
		tvDate.setText(new SimpleDateFormat("M月d日", Locale.getDefault()).format(now.getTime())
				+ " " + activity.getString(weekdays[now.get(Calendar.DAY_OF_WEEK) - 1]));
	}

	public void finish() {
		// Unregistering a receiver that is not registered, for example by calling this twice,
		// throws IllegalArgumentException.
		activity.unregisterReceiver(timeReceiver);
	}
}
