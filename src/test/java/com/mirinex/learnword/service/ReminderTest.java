/*
 * Drives the notification settings screen under Robolectric and checks what its switches and
 * pickers cause: preference writes, the ongoing word notification with id 1, and the daily review
 * reminder with id 2. The reminder works in two steps. AlarmNotificationService schedules a
 * repeating RTC_WAKEUP alarm aimed at AlarmNotificationReceiver. Firing that alarm posts the
 * reminder when the current minute equals the stored review time and the "alarm" preference is on,
 * and not a minute early or with that preference off. The screen, the services and the tests share
 * state through the "notificationSetting" preferences file and the shadowed AlarmManager and
 * NotificationManager.
 */
package com.mirinex.learnword.service;

import static com.mirinex.learnword.Steps.app;
import static com.mirinex.learnword.Steps.column;
import static com.mirinex.learnword.Steps.idle;
import static com.mirinex.learnword.Steps.next;
import static com.mirinex.learnword.Steps.open;
import static com.mirinex.learnword.Steps.tap;
import static com.mirinex.learnword.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;

import com.melnetix.learnword.R;
import com.mirinex.learnword.MainActivity;
import com.mirinex.learnword.Steps;
import com.mirinex.learnword.fragment4.NotificationSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Reminder settings, the word notification, and the daily review reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * Both are milliseconds, 60,000 and 86,400,000; the alarm test compares times divided by
	 * MINUTE, so seconds never decide a result.
	 */
	private static final long MINUTE = 60000L, DAY = 24 * 60 * MINUTE;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		Steps.realClock();
		alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The preferences file the settings screen and both services read; the tests use its keys
	 * refresh, alarm, reviewhour and reviewminute.
	 */
	private static SharedPreferences prefs() {
		return app().getSharedPreferences("notificationSetting", Context.MODE_PRIVATE);
	}

	/**
	 * Inflates the notification's custom RemoteViews into a throwaway FrameLayout and joins word
	 * and translation with "|". Two notifications then compare as one string, and split("\\|")[0]
	 * gets the word back.
	 */
	private static String word(Notification n) {
		View shown = n.contentView.apply(app(), new FrameLayout(app()));
		return text(shown, R.id.tv_word) + "|" + text(shown, R.id.tv_trans);
	}

	/**
	 * Keeps only the local hour and minute of the instant: for 14:37:52 it stores 14 and 37. The
	 * date and seconds are dropped, which is why the asserts work at minute precision.
	 */
	private static void reviewAt(long time) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(time);
		prefs().edit().putInt("reviewhour", at.get(Calendar.HOUR_OF_DAY))
				.putInt("reviewminute", at.get(Calendar.MINUTE)).commit();
	}

	/** The daily alarm the service sets, after checking its kind and target. */
	private ScheduledAlarm scheduled() {
		// Peeking leaves the alarm in place, so later calls still see it after the service
		// restarts it.
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(AlarmNotificationReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm;
	}

	@Test
	public void settingsDriveTheWordNotificationAndTheDailyReminder() throws Exception {
		MainActivity main = Steps.main().get();
		tap(main, R.id.b4);
		tap(main, R.id.rl_2);
		NotificationSettingActivity settings = open(NotificationSettingActivity.class, next()).get();
		assertEquals("19点0分|5分钟", text(settings, R.id.tv_reviewTime) + "|" + text(settings, R.id.tv_sleeptime));

		tap(settings, R.id.switchRefresh);
		// The default of true makes this pass only if the tap really stored false.
		assertFalse(prefs().getBoolean("refresh", true));
		tap(settings, R.id.rl_sleeptime);
		Steps.choose(3);
		assertEquals("30分钟", text(settings, R.id.tv_sleeptime));

		// the word notification: today's least-seen word, another one on "next"
		ServiceController<WordNotificationService> words = Robolectric.buildService(WordNotificationService.class).create();
		Notification n = shadowOf(notifications).getNotification(1);
		assertEquals(Notification.FLAG_NO_CLEAR, n.flags & Notification.FLAG_NO_CLEAR);
		String first = word(n);
		// Showing a word records it in word_today; its count of 1 shows this one was counted once.
		assertEquals("1", column("select times from word_today where word=?", first.split("\\|")[0]).get(0));
		app().sendBroadcast(new Intent("WordService.next"));
		// Lets the broadcast receiver run before the notification is read again.
		idle();
		assertNotEquals(first, word(shadowOf(notifications).getNotification(1)));

		tap(settings, R.id.switchService);
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(WordNotificationService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// The shadow only records the stop request, so the test ends the service's life itself.
		words.destroy();

		// review time 20:30: the alarm service is started again and sets the next 20:30, daily
		tap(settings, R.id.reviewTime);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(20, 30);
		// Clicking the positive button sends the picked 20:30 to the screen's listener, as a
		// user's confirm would.
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("20点30分", text(settings, R.id.tv_reviewTime));
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(AlarmNotificationService.class.getName(), start.getComponent().getClassName());
		// onStartCommand with the intent the screen started is what sets the alarm that
		// scheduled() then reads.
		Robolectric.buildService(AlarmNotificationService.class, start).create().startCommand(0, 1);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled().getTriggerAtMs());
		assertEquals("20:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));

		tap(settings, R.id.switchAlarm);
		assertEquals(AlarmNotificationService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void alarmIsTheNextReviewTimeAndStoppingCancelsIt() {
		long now = System.currentTimeMillis();
		// One hour ahead may fall just past midnight, for example at 23:30, and that is still the
		// next occurrence, not tomorrow's.
		reviewAt(now + 60 * MINUTE);
		ServiceController<AlarmNotificationService> service =
				Robolectric.buildService(AlarmNotificationService.class).create().startCommand(0, 1);
		assertEquals("later today (or just past midnight)", (now + 60 * MINUTE) / MINUTE, scheduled().getTriggerAtMs() / MINUTE);

		reviewAt(now - 60 * MINUTE);
		// The stored time is now an hour in the past, so the restarted service must aim at
		// tomorrow: at 14:37, a review time of 13:37 gives tomorrow at 13:37, that is now - 60
		// minutes + DAY.
		service.startCommand(0, 2);
		assertEquals("a restart replaces it", 1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals("already past: tomorrow", (now - 60 * MINUTE + DAY) / MINUTE, scheduled().getTriggerAtMs() / MINUTE);

		service.destroy();
		// Destroying the service cancels its alarm, leaving none scheduled.
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void reminderIsPostedOnlyAtTheReviewMinuteWithTheAlarmOn() throws Exception {
		Time clock = new Time();
		clock.setToNow();
		long now = clock.toMillis(false);
		// A minute ahead, so the receiver's minute check fails even though the alarm fires.
		reviewAt(now + MINUTE);
		Robolectric.buildService(AlarmNotificationService.class).create().startCommand(0, 1);
		// send() fires the PendingIntent at once without moving the clock, so the receiver
		// compares the real current minute with the stored one.
		scheduled().operation.send();
		idle();
		assertNull("a minute early", shadowOf(notifications).getNotification(2));

		reviewAt(now);
		// The minute now matches, so only the switched-off preference can hold the reminder back.
		prefs().edit().putBoolean("alarm", false).commit();
		scheduled().operation.send();
		idle();
		assertNull("alarm off", shadowOf(notifications).getNotification(2));

		prefs().edit().putBoolean("alarm", true).commit();
		scheduled().operation.send();
		idle();
		Notification reminder = shadowOf(notifications).getNotification(2);
		assertEquals("词翼", shadowOf(reminder).getContentTitle());
		assertEquals("到复习单词的时间了。。。", shadowOf(reminder).getContentText());
		assertEquals(MainActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
