/*
 * While running, the service listens for screen-off broadcasts. On each one it disables the system
 * keyguard and starts one of three lock activities, chosen by the "style" value in the
 * "lockSetting" preferences. The receiver is registered in onCreate and unregistered in onDestroy,
 * which also re-enables the keyguard through the same KeyguardLock that the receiver disabled.
 */
package com.mirinex.learnword.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.mirinex.learnword.lock.LockActivity1;
import com.mirinex.learnword.lock.LockActivity2;
import com.mirinex.learnword.lock.LockActivity3;

public class LockScreenService extends Service {

	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	private Intent startIntent = null;
	private SharedPreferences sp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, filter);
		Log.i("Tag", "LockScreenService----------onCreate()");
	}

	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("Log", "receive----------" + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
					|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// sp must be assigned before initIntent runs, because initIntent reads the style
				// from it.
				sp = context.getSharedPreferences("lockSetting",
						Context.MODE_PRIVATE);
				keyguardManager = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);// 创建KeyguardManager对象
				// The lock is created only once and then reused, so onDestroy re-enables the same
				// lock that every screen-off disabled.
				if (keyguardLock == null)
					keyguardLock = keyguardManager.newKeyguardLock(""); // 实例化KeyguardLock
				keyguardLock.disableKeyguard();
				initIntent();
				startActivity(startIntent);
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScreenOffReceiver);
		// The system lock screen comes back once this service no longer shows its own.
		if (keyguardLock != null)
			keyguardLock.reenableKeyguard();
	}

	/**
	 * Maps the stored style to an activity: 0 (also the default) gives LockActivity1, 1 gives
	 * LockActivity2 and 2 gives LockActivity3. Any other value leaves startIntent as the previous
	 * call left it.
	 */
	private void initIntent() {
		int style = sp.getInt("style", 0);
		Log.i("Log", "LockStyle----------" + style);
		if (style == 0) {
			startIntent = new Intent(this, LockActivity1.class);
		} else if (style == 1) {
			startIntent = new Intent(this, LockActivity2.class);
		} else if (style == 2) {
			startIntent = new Intent(this, LockActivity3.class);
		}
		// NEW_TASK is required because the activity is started from a Service context, not from an
		// Activity.
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
