package com.mirinex.learnword.fragment2;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.melnetix.learnword.R;

/**
 * Plays the word-chain game's music in a loop while the service runs (action
 * "com.angel.Android.MUSIC").
 */
public class MusicService extends Service {
	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// create返回null时(音频无法解码)不播放
		player = MediaPlayer.create(this, R.raw.bgmps);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
