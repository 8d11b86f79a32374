/*
 * Supplies the lock-screen quiz word. Like the learning bean, it picks the word_today row with the
 * fewest times and adds 1 on pick. It loads no example sentence, so eg stays null. getOtherTrans
 * gives a wrong answer choice by drawing the translation of a random other word from today's list.
 */
package com.mirinex.learnword.bean;

import android.database.Cursor;
import android.util.Log;

import java.util.Random;

public class LockWordBean extends WordBean {
	public LockWordBean() {
		super();
		Cursor cursor = db.rawQuery("select * from word_today order by times asc limit 1;",null);
		cursor.moveToFirst();
		word = cursor.getString(cursor.getColumnIndex("word"));
		trans = cursor.getString(cursor.getColumnIndex("trans"));
		phonetic = cursor.getString(cursor.getColumnIndex("phonetic"));
		cursor.close();
		// 选中该单词，times+=1
		db.execSQL("update word_today set times=times+1 where word=?;",
				new Object[] { word });
	}
	
	/**
	 * 答对单词，times+4
	 */
	public void isRight() {
		// The extra 4 on top of the pick's 1 sends a correctly answered word behind the words not
		// yet answered.
		Log.i("Log", "times+4----------"+word);
		db.execSQL("update word_today set times=times+4 where word=?;", new Object[] { word });
	}

	/**
	 * 返回一个错误释义
	 */
	public String getOtherTrans() {
		// 返回一个错误释义
		Cursor countCursor = db.rawQuery(
				"select count(*) from word_today where word!=?;", new String[] { String.valueOf(word) });
		countCursor.moveToNext();
		int otherCount = countCursor.getInt(0);
		countCursor.close();
		// With no other word today there is no wrong translation to give.
		if (otherCount == 0)
			return null;
		Random random = new Random();
		int offset = 0;
		Cursor otherTransCursor = null;
		do {
			// The offset ranges over the rows other than the current word, so the first draw
			// finds one.
			offset = random.nextInt(otherCount);
			otherTransCursor = db.rawQuery(
					"select trans from word_today where word!=? limit 1 offset "
							+ offset + ";", new String[] { String.valueOf(word) });
		} while (otherTransCursor.getCount() == 0);
		// The loop ends only when the cursor has a row, so moving to it always succeeds here.
		otherTransCursor.moveToNext();
		String otherTrans = otherTransCursor.getString(0);
		otherTransCursor.close();
		return otherTrans;
	}
	
	public String getWord(){
		return word;
	}
	
	public String getTrans(){
		return trans;
	}
	
	public String getPhonetic(){
		return phonetic;
	}
	
}
