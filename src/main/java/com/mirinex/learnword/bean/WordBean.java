package com.mirinex.learnword.bean;

import android.database.sqlite.SQLiteDatabase;

import com.mirinex.learnword.Learnword_DBManager;

/**
 * Base for the word beans: each instance opens its own handle on learnword.db, holds one word's
 * fields and closes the handle only at finalization.
 */
public class WordBean {
	protected SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
			Learnword_DBManager.DB_PATH + "/" + "learnword.db",
			null);

	protected String word, trans, phonetic, eg;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		db.close();
	}
}
