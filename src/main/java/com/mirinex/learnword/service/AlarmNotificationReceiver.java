/*
 * When a broadcast arrives, reads the review time from the "notificationSetting" preferences
 * (default 19:00) and compares it with the current hour and minute. If both match and the "alarm"
 * switch is on (default true), it posts a notification whose tap opens MainActivity.
 */
package com.mirinex.learnword.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;

import com.mirinex.learnword.MainActivity;
import com.melnetix.learnword.R;

public class AlarmNotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sp = context.getSharedPreferences("notificationSetting", Context.MODE_PRIVATE);
		int hour = sp.getInt("reviewhour", 19);
		int minute = sp.getInt("reviewminute", 0);
		Time nowTime = new Time();
		nowTime.setToNow();
		Log.i("Log", "nowTime............."+nowTime.hour+":"+nowTime.minute);
		Log.i("Log", "alarmTime..........."+hour+":"+minute);
		// The match ignores seconds, so a broadcast delivered at any point within the stored
		// minute posts the notification, and one delivered in any other minute does nothing.
		if(nowTime.hour == hour && nowTime.minute==minute && sp.getBoolean("alarm", true)){
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent alarmIntent = new Intent(context,MainActivity.class); 
			// With a fixed request code of 1 and FLAG_UPDATE_CURRENT, every alarm reuses one
			// PendingIntent instead of creating a new one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context); 
			builder.setContentTitle("词翼").setContentText("到复习单词的时间了。。。") 
			        .setSmallIcon(R.drawable.ic_launcher).setContentIntent(pendingIntent).setAutoCancel(false); 
			 Notification n = builder.getNotification(); 
			 // Id 2 keeps this apart from the word notification's id 1, and a repeat in the same
			 // minute replaces the earlier alarm notification.
			 manager.notify(2,n);
		}
	}

}
