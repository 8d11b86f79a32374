package com.mirinex.learnword;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnetix.learnword.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the bundled word database (res/raw/learnword) to DB_PATH/learnword.db on first use; the
 * copy is kept afterwards, so the day's progress survives.
 */
public class Learnword_DBManager {
	private static final String DB_NAME = "learnword.db";
	/** Directory of learnword.db; set from the context when a manager is made. */
	public static String DB_PATH = "/data/data/com.melnetix.learnword/databases";

	private Context context;
	private SQLiteDatabase database;

	public Learnword_DBManager(Context context) {
		this.context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	public void openDatabase() {
		File dir = new File(DB_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, DB_NAME);
		if (!file.exists()) {
			copyDatabase(file);
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	private void copyDatabase(File file) {
		try {
			InputStream is = context.getResources().openRawResource(R.raw.learnword);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (IOException e) {
			Log.e("Log", "copy learnword.db failed", e);
			file.delete();
		}
	}
}
