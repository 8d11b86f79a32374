/*
 * Shows one news article and plays its audio. It reads the id extra sent by the list and queries
 * the news record with that id for its text. Ids 0 to 3 pick one of four raw audio clips; any
 * other id shows a toast and leaves the player null. Buttons start, pause, or stop and rewind
 * playback. A seek bar sets the music stream volume directly. The player is released when the
 * activity ends or Back is pressed while audio is playing. Without a player the sound buttons do
 * nothing.
 */
package com.community.scan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.fenvidor.imp.bean.myuser;
import com.fenvidor.imp.bean.news;
import com.melnetix.learnword.R;

import java.io.IOException;
import java.util.List;

public class EnglishText extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	private TextView text,textfinish;
	private BmobUser bmobUser;
	private TextView sound_on,sound_pause,sound_stop;
   private SeekBar seekbar;
   /**
    * The id extra as a string, for example "2" for the third list row.
    */
   String newsId;
   private MediaPlayer mMediaPlayer=null;
   /**
    * Becomes the seek bar maximum, so bar positions map one to one onto volume steps.
    */
   private int maxStreamVolume;
   private int currentStreamVolume;
   private int setStreamVolume;
   private AudioManager mAudioManager=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.englishtext);
		// the id and the volume range are needed by initviews()
		initData();
		mAudioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
		 maxStreamVolume = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		 currentStreamVolume = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
		initviews();
		// parseInt throws NumberFormatException if the extra is missing or not a number. For
		// example, "2" selects R.raw.mp3.
		int clip=Integer.parseInt(newsId);
		if (clip==0) {
			
			mMediaPlayer=MediaPlayer.create(EnglishText.this, R.raw.mp1);
			
		} else if (clip==1) {
			mMediaPlayer=MediaPlayer.create(EnglishText.this, R.raw.mp2);

		}else if(clip==2){
			mMediaPlayer=MediaPlayer.create(EnglishText.this, R.raw.mp3);
		}
		else if (clip==3) {
			mMediaPlayer=MediaPlayer.create(EnglishText.this, R.raw.mp4);
		}
		else{
			Toast.makeText(getApplicationContext(), "出错啦", Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		Intent intent=getIntent();
		newsId=intent.getStringExtra("id");
		
		
	}
	private void initviews() {
		text=(TextView) findViewById(R.id.voatext);
		textfinish=(TextView) findViewById(R.id.voatextfinish);
		sound_on=(TextView) findViewById(R.id.sound_on);
		sound_pause=(TextView) findViewById(R.id.sound_pause);
		sound_stop=(TextView) findViewById(R.id.sound_stop);
		seekbar = (SeekBar)findViewById(R.id.SoundSeekBar); 
		sound_on.setOnClickListener(this);
		sound_pause.setOnClickListener(this);
		sound_stop.setOnClickListener(this);
		textfinish.setOnClickListener(this);
		seekbar.setMax( maxStreamVolume );
		seekbar.setProgress( currentStreamVolume );
		seekbar.setOnSeekBarChangeListener(this);
		loadText();
	}
	private void loadText() {
		BmobQuery<news> query=new BmobQuery<news>();
		 bmobUser = BmobUser.getCurrentUser(EnglishText.this, myuser.class);
		 // Matches records whose id field equals the string sent by the list.
		 query.addWhereEqualTo("id", newsId);
		 boolean isCache = query.hasCachedResult(this, news.class);
		if (isCache) {
			query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK); 
		}
		else{
			query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ONLY);
		}
		query.findObjects(this, new FindListener<news>(){
			
			@Override
			public void onSuccess(List<news> list) {
			
				// Only the first matching record's text is shown; with none the text stays empty.
				if (list.size()!=0) {
					text.setText(list.get(0).getText());
				}
								
				
			}

			@Override
			public void onError(int code, String msg) {
				Toast.makeText(getApplicationContext(), "抱歉，请检查网络", Toast.LENGTH_LONG).show();
				
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		// Without a clip there is no player, so only the finish button acts.
		if (mMediaPlayer==null && v.getId()!=R.id.voatextfinish) {
			return;
		}
		switch (v.getId()) {
		case R.id.sound_on:
			mMediaPlayer.start();
			break;
		case R.id.sound_pause:
			mMediaPlayer.pause();
			break;
		// A stopped player has to be prepared again before it can start, so it is prepared and
		// rewound to 0. Failures are only logged.
		case R.id.sound_stop:
			mMediaPlayer.stop();
			try {
				mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMediaPlayer.seekTo(0);
			break;
		case R.id.voatextfinish:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			// Asks for confirmation first; Cancel does nothing.
			builder.setTitle("提示").setMessage("您确定已经阅读完了该篇新闻嘛？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 BmobUser.logOut(EnglishText.this);  
					Toast.makeText(EnglishText.this, "那就快来写一写您的感受吧~", Toast.LENGTH_SHORT).show();
					
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			
		default:
			break;
		}
		
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		System.out.println( "progress:" + progress );
		// Progress is used directly as the volume index because the bar's max is the stream's max;
		// progress 5 sets volume step 5. FLAG_PLAY_SOUND plays a feedback tone.
		mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND );
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override 
    protected void onDestroy()
    {
        // The player is stopped and released whether it is playing, paused or stopped.
        if (mMediaPlayer != null)
        {
        	mMediaPlayer.stop();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
        super.onDestroy();
    }
	@Override 
    public void onBackPressed()
    {
		// Releases a playing player before the default Back handling finishes the activity;
		// onDestroy releases it in any other state.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
        	mMediaPlayer.stop();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
        super.onBackPressed();
    }

}
