/*
 * Serves one word to learn from today's list. It picks the word_today row with the lowest times
 * value, so words shown less often come first. Each pick adds 1 to times and a right answer adds 5
 * more, which pushes that word back.
 */
package com.mirinex.learnword.bean;

import android.database.Cursor;

public class LearnWordBean extends WordBean {
	public LearnWordBean() {
		super();
		// Ordering is by times only, so among equal counts the query does not fix which word comes
		// back.
		Cursor cursor = db.rawQuery(
				"select * from word_today order by times asc limit 1;",
				null);
		cursor.moveToFirst();
		word = cursor.getString(cursor.getColumnIndex("word"));
		trans = cursor.getString(cursor.getColumnIndex("trans"));
		phonetic = cursor.getString(cursor.getColumnIndex("phonetic"));
		eg = cursor.getString(cursor.getColumnIndex("eg"));
		// The bump happens at pick time, so a word that is shown but never answered still moves
		// back by 1.
		db.execSQL("update word_today set times=times+1 where word=?;", new Object[] { word });
		cursor.close();
	}
	
	public void isRight() {
		db.execSQL("update word_today set times=times+5 where word=?;", new Object[] { word });
	}
	
	public String getWord() {
		return word;
	}
	
	public String getTrans() {
		return trans;
	}
	
	public String getPhonetic() {
		return phonetic;
	}
	
	public String getEg() {
		return eg;
	}
	
	/**
	 * Copies the word into word_save only if no row for it exists there; it returns true on insert
	 * and false if the word was already saved.
	 */
	public boolean save() {
		Cursor cursor = db.rawQuery("select * from word_save where word=?;",
				new String[] { String.valueOf(word) });
		if (cursor.getCount() == 0) {
			// 不存在,插入
			db.execSQL("insert into word_save values(?,?,?,?);",
					new Object[] { word, trans, phonetic, eg });
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}

}
