package com.mirinex.learnword;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small shared checks: word spelling against the local word books, network state, and texts for
 * Bmob error codes.
 */
public class Util {

	/**
	 * True when the text is made of letters only and is a word of one of the word books, ignoring
	 * case.
	 */
	public static boolean isWord(String word) {
		if (word == null || !word.matches("[A-Za-z]+")) {
			return false;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				Learnword_DBManager.DB_PATH + "/" + "learnword.db", null);
		boolean found = false;
		for (int i = 0; i < Constants.tableitems.length && !found; i++) {
			Cursor cursor = db.rawQuery("select count(*) from " + Constants.tableitems[i]
					+ " where lower(word)=?;", new String[] { word.toLowerCase() });
			cursor.moveToFirst();
			found = cursor.getInt(0) > 0;
			cursor.close();
		}
		db.close();
		return found;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The text for a Bmob error code the user can act on, or null for the others.
	 */
	public static String bmobErrorText(int code) {
		switch (code) {
		case 9010:
			return "网络超时";
		case 9015:
			return "其他错误";
		case 9016:
			return "无网络连接";
		default:
			return null;
		}
	}
}
