package com.mirinex.learnword.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirinex.learnword.Learnword_DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the whole word_save table once at construction into a list of maps holding each word and
 * its translation. isNull records whether the table was empty at that moment.
 */
public class WordSaveBean {
	private List<HashMap<String, String>> list;
	private SQLiteDatabase db;
	private boolean isNull;

	public WordSaveBean() {
		list = new ArrayList<HashMap<String, String>>();
		db = SQLiteDatabase.openOrCreateDatabase(
				Learnword_DBManager.DB_PATH + "/" + "learnword.db", null);
		Cursor cursor = db.rawQuery("select * from word_save;", null);
		if (cursor.getCount() == 0) {
			isNull = true;
		} else {
			isNull = false;
			while (cursor.moveToNext()) {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("word", cursor.getString(cursor.getColumnIndex("word")));
				hm.put("trans", cursor.getString(cursor.getColumnIndex("trans")));
				list.add(hm);
			}
		}
		cursor.close();
	}
	
	/**
	 * Removes the row from the table only; the list already returned by getData keeps the word
	 * until a new bean is built.
	 */
	public void delete(String word) {
		db.execSQL("delete  from word_save where word=?;",
				new Object[] { word });
	}
	
	public boolean isNull() {
		return isNull;
	}

	public List<HashMap<String, String>> getData() {
		return list;
	}
	
	/**
	 * The database handle opened in the constructor stays open until the garbage collector
	 * finalizes this bean.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		db.close();
	}
}
