/*
 * Builds the review summary from day_process, newest day first. It collects each day into timeList
 * and sums the per-day counts into wordSum, while daySum is the number of days. getWords lists the
 * words stored in word_learn for one day string, which should match the form used in timeList.
 * Each instance opens its own database handle and closes it only when finalized.
 */
package com.mirinex.learnword.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirinex.learnword.Learnword_DBManager;

import java.util.ArrayList;
import java.util.List;

public class ReviewWordBean {
	protected SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
			Learnword_DBManager.DB_PATH + "/" + "learnword.db",
			null);
	public int wordSum, daySum;
	public List<String> timeList;

	public ReviewWordBean() {
		timeList = new ArrayList<String>();
		wordSum = 0;
		Cursor cursor = db.rawQuery("select * from day_process order by day desc;", null);
		while (cursor.moveToNext()) {
			String time = cursor.getString(cursor.getColumnIndex("day"));
			int number = cursor.getInt(cursor.getColumnIndex("number"));
			// wordSum adds the per-day counts recorded at each rollover, for example days with 20
			// and 15 words give 35.
			wordSum += number;
			timeList.add(time);
		}
		cursor.close();
		daySum = timeList.size();
	}

	public List<String> getWords(String day) {
		List<String> wordList = new ArrayList<String>();
		Cursor cursor = db.rawQuery(
				"select word from word_learn where day='" + day + "';", null);
		while (cursor.moveToNext()) {
			String word = cursor.getString(0);
			wordList.add(word);
		}
		cursor.close();
		return wordList;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		db.close();
	}
}
