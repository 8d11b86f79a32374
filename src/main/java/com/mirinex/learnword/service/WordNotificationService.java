/*
 * Keeps one ongoing notification, id 1, that shows a word and its translation taken from a fresh
 * LearnWordBean. The notification is refreshed in three ways: once in onCreate, whenever the
 * notification's next button broadcasts NOTIFICATION_ITEM_BUTTON_NEXT, and in a background loop
 * that sleeps for an interval looked up in Constants.sleeptime. All three ways write into the same
 * remoteViews, rebuild with the same builder and post through the same manager. onDestroy
 * unregisters the receiver and interrupts the loop.
 */
package com.mirinex.learnword.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.mirinex.learnword.Constants;
import com.mirinex.learnword.bean.LearnWordBean;
import com.melnetix.learnword.R;

public class WordNotificationService extends Service {

	/**
	 * This action is used both by the receiver's filter and by the button's PendingIntent, so the
	 * two must stay equal for the next button to work.
	 */
	public static final String NOTIFICATION_ITEM_BUTTON_NEXT = "WordService.next";
	private NotificationManager manager;
	private RemoteViews remoteViews;
	private NotificationCompat.Builder builder;
	private Thread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新单词
			if (intent.getAction().equals(NOTIFICATION_ITEM_BUTTON_NEXT)) {
				LearnWordBean data = new LearnWordBean();
				remoteViews.setTextViewText(R.id.tv_word, data.getWord());
				remoteViews.setTextViewText(R.id.tv_trans, data.getTrans());
				Notification n = builder.getNotification();
				// The flag is set on each built Notification, not on the builder, so every notify
				// call must repeat it to keep the notification from being swiped away.
				n.flags |= Notification.FLAG_NO_CLEAR;
				manager.notify(1, n);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NOTIFICATION_ITEM_BUTTON_NEXT);
		registerReceiver(mReceiver, intentFilter);
		// 实例化通知管理者
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 自定义通知
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.word_notification);
		// 设置通知内容
		LearnWordBean data = new LearnWordBean();
		remoteViews.setTextViewText(R.id.tv_word, data.getWord());
		remoteViews.setTextViewText(R.id.tv_trans, data.getTrans());
		// 添加意图处理事件
		/* 点击刷新 */
		Intent buttonNextIntent = new Intent(NOTIFICATION_ITEM_BUTTON_NEXT);
		// An implicit broadcast carrying the action above, so it reaches the receiver registered
		// in onCreate while the service is alive.
		PendingIntent pendButtonNextIntent = PendingIntent.getBroadcast(this,
				1, buttonNextIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.iv_next, pendButtonNextIntent);
		// 实例化通知构建者
		builder = new NotificationCompat.Builder(this);
		builder.setContent(remoteViews).setSmallIcon(R.drawable.ic_launcher);
		Notification n = builder.getNotification();
		n.flags |= Notification.FLAG_NO_CLEAR;
		// Every refresh uses id 1, so each update replaces this notification instead of adding a
		// new one.
		manager.notify(1, n);
		// 定时刷新
		// 开启轮询子线程
		final SharedPreferences sp = getSharedPreferences("notificationSetting",
				Context.MODE_PRIVATE);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Both switches are read on each pass; turning either off ends the thread after
				// its current sleep, and onDestroy ends it at once.
				while (sp.getBoolean("service", true)
						&& sp.getBoolean("refresh", true)) {
					LearnWordBean data = new LearnWordBean();
					remoteViews.setTextViewText(R.id.tv_word, data.getWord());
					remoteViews.setTextViewText(R.id.tv_trans, data.getTrans());
					Notification n = builder.getNotification();
					n.flags |= Notification.FLAG_NO_CLEAR;
					manager.notify(1, n);
					// 定时刷新
					try {
						// The stored index (default 1) picks an entry of Constants.sleeptime, used
						// as milliseconds. An index outside the array throws, and that ends the
						// thread, because only InterruptedException is caught.
						int sleeptime = Constants.sleeptime[sp.getInt(
								"sleeptime", 1)];
						Thread.sleep(sleeptime);
					} catch (InterruptedException e) {
						// An interrupt from onDestroy that lands during the sleep ends the loop
						// here.
						return;
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// If the interrupt arrives between sleeps, the flag stays set and the next sleep throws at
		// once, so at most one more notify happens.
		thread.interrupt();
	}
}
