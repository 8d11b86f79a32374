/*
 * Shows a full-screen splash, then on a background thread prepares the word database, starts three
 * services and opens the next screen. The database is prepared first because initData opens the
 * same learnword.db file under DB_PATH. initData runs the daily rollover when the stored date in
 * local_setting is not today. The rollover logs yesterday's word count in day_process, copies
 * yesterday's words into word_learn with their date, and builds a fresh word_today list. A first
 * launch goes straight to FirstActivity; later launches go to MainActivity after at least
 * sleepTime.
 */
package com.mirinex.learnword;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.bmob.v3.Bmob;

import com.mirinex.learnword.service.AlarmNotificationService;
import com.mirinex.learnword.service.LockScreenService;
import com.mirinex.learnword.service.WordNotificationService;
import com.melnetix.learnword.R;

import java.util.Random;

public class SplashActivity extends Activity {
	/**
	 * Minimum splash time in milliseconds, applied only on the non-first launch path.
	 */
	private final static int sleepTime = 1000;// 闪屏延迟

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialized before any other work so the cloud backend is ready for the later screens.
		Bmob.initialize(this, Constants.Bmob_APPID);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		final SharedPreferences sp = getSharedPreferences("learnword", MODE_PRIVATE);
		// The database work runs off the UI thread; startActivity and finish are then called from
		// this thread too.
		new Thread() {
			public void run() {
				long startTime = System.currentTimeMillis();
				// 初始化数据库
				initDatabase();
				// 数据更新
				initData();
				// 开启唤醒服务
				startService(new Intent(SplashActivity.this,
						LockScreenService.class));
				// 开启通知栏Service
				startService(new Intent(SplashActivity.this,
						WordNotificationService.class));
				//开启闹钟通知栏
				startService(new Intent(SplashActivity.this, AlarmNotificationService.class));
				// The flag defaults to true when the key is absent, so a fresh install opens
				// FirstActivity and then stores false.
				if (sp.getBoolean("isFirst", true)) {
					Intent intent = new Intent(SplashActivity.this,
							FirstActivity.class);
					startActivity(intent);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("isFirst", false);
					editor.commit();
				} else {
					// Sleeps only for the rest of sleepTime: if setup took 300 ms, the thread
					// sleeps 700 ms more.
					long endTime = System.currentTimeMillis();
					if ((endTime - startTime) < sleepTime) {
						try {
							sleep(sleepTime - (endTime - startTime));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(SplashActivity.this,
							MainActivity.class);
					startActivity(intent);
				}
				finish();
			};
		}.start();
	}

	private void initDatabase() {
		Learnword_DBManager dbManager = new Learnword_DBManager(this);
		dbManager.openDatabase();
		dbManager.closeDatabase();
		Log.i("Log", getClass().getName() + "------" + "initDatabase");
	}

	private void initData() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				Learnword_DBManager.DB_PATH + "/" + "learnword.db",
				null);
		// Reads the first row of local_setting; tableDate is the day the current word_today list
		// was built for.
		Cursor cursor = db.rawQuery("select tableDate from local_setting;", null);
		cursor.moveToNext();
		String tableDate = cursor.getString(0);
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		// The text of Time starts with yyyymmdd digits; the substrings insert dashes so today has
		// the same yyyy-mm-dd form as tableDate.
		String tmp = t.toString();
		String today = tmp.substring(0, 4) + "-" + tmp.substring(4, 6) + "-"
				+ tmp.substring(6, 8);
		if (!tableDate.equals(today)) {
			// 进入新的一天
			Log.i("Log", "tableDate:" + tableDate + "----------today:" + today);
			cursor.close();
			cursor = db.rawQuery("select count(*) from word_today_learn;", null);
			cursor.moveToNext();
			int number = cursor.getInt(0);
			// A day with no learned words adds no day_process row, so it never shows up in review.
			if (number > 0) {
				// 今日有学习,记录day_process
				db.execSQL("insert into day_process values('" + tableDate + "',"
						+ number + ");");
			}
			// The stored date moves to today before the tables are rebuilt, so the rollover runs
			// once per day.
			db.execSQL("update local_setting set tableDate='" + today + "';");
			// 更新word_learn
			updateLearn(tableDate, db);
			// 更新word_today
			initTable(db);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Copies every row of word_today_learn into word_learn, stamping each with the finished day so
	 * review can list words by day.
	 */
	private void updateLearn(String tableDate, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("select * from word_today_learn;", null);
		while (cursor.moveToNext()) {
			String word = cursor.getString(cursor.getColumnIndex("word"));
			String trans = cursor.getString(cursor.getColumnIndex("trans"));
			String phonetic = cursor.getString(cursor.getColumnIndex("phonetic"));
			String eg = cursor.getString(cursor.getColumnIndex("eg"));
			Object mValue[] = { word, trans, phonetic, eg, tableDate };
			db.execSQL("insert into word_learn values(?,?,?,?,?);", mValue);
		}
		cursor.close();
	}

	/**
	 * Marks the words learned yesterday with tag=1 in the chosen word table, empties word_today,
	 * then refills it from that table's _learn counterpart. Both the table and the daily count
	 * come from the learnSetting preferences by index.
	 */
	private void initTable(SQLiteDatabase db) {
		SharedPreferences sp = getSharedPreferences("learnSetting", MODE_PRIVATE);
		String tableName = Constants.tableitems[sp.getInt("table", 0)];
		int learnNumber = Constants.learnnumberitems[sp.getInt("number", 0)];
		Cursor cursor = db
				.rawQuery("select word from word_today_learn;", null);
		while (cursor.moveToNext()) {
			String word = cursor.getString(0);
			db.execSQL("update " + tableName + " set tag=1 where word=?;",
					new Object[] { word });
		}
		db.execSQL("delete from word_today;");
		tableName = tableName + "_learn";
		cursor.close();
		cursor = db.rawQuery("select count(*) from " + tableName + ";", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		Random random = new Random();
		// With learnNumber 20, a count below 100 takes rows in order. For example, a count of 80
		// takes the first 20 rows, and a count of 10 lowers learnNumber to 10 and takes all of
		// them.
		if (count < learnNumber * 5) {
			// 如果该表剩余单词数少于学习单词数目的5倍,按顺序选取单词
			String sql = "select word,trans,phonetic,eg from " + tableName + ";";
			cursor.close();
			cursor = db.rawQuery(sql, null);
			if (count < learnNumber) {
				learnNumber = count;
			}
			while (learnNumber > 0) {
				learnNumber--;
				cursor.moveToNext();
				Object mValueInsert[] = { cursor.getString(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), 0 };
				db.execSQL("insert into word_today values(?,?,?,?,?);",
						mValueInsert);
			}
		} else {
			// With enough rows, each word is drawn at a random offset in 0 to count-1, one query
			// per word, until learnNumber rows are inserted.
			int i = 0;
			while (i < learnNumber) {
				int offset = random.nextInt(count);
				String sql = "select word,trans,phonetic,eg from " + tableName
						+ " limit 1 offset " + offset + ";";
				cursor.close();
				cursor = db.rawQuery(sql, null);
				cursor.moveToFirst();
				Object mValueInsert[] = { cursor.getString(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), 0 };
				db.execSQL("insert into word_today values(?,?,?,?,?);",
						mValueInsert);
				i++;
			}
		}
		cursor.close();
	}
}
