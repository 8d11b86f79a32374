/*
 * openDatabase must run before getDatabase, because getDatabase returns null until openDatabase
 * has set the field. The dictionary file is copied only when it is missing, and whatever file is
 * there afterwards is opened as it is.
 */
package com.fenvidor.imp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melnetix.learnword.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the bundled dictionary (res/raw/unlockword) to the app's database directory as
 * unlockword.db on first use and opens it.
 */
public class unlockword_DBManager
{
	private static final String DB_NAME = "unlockword.db";
	private Context context;
	private SQLiteDatabase database;

	public unlockword_DBManager(Context context)
	{
		this.context = context;
	}

	public void openDatabase()
	{
		File file = context.getDatabasePath(DB_NAME);
		// A database file already in place is reused, so the bundled copy is never written over
		// it.
		if (!file.exists())
		{
			// The databases directory may not exist yet, and FileOutputStream cannot create a file
			// in a missing directory.
			file.getParentFile().mkdirs();
			copyDatabase(file);
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public SQLiteDatabase getDatabase()
	{
		return database;
	}

	private void copyDatabase(File file)
	{
		try
		{
			InputStream is = context.getResources().openRawResource(R.raw.unlockword);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (IOException e)
		{
			Log.e("词翼", "复制词库失败", e);
			// Removes the partly written file so that a cut-off copy is not left under the
			// database name.
			file.delete();
		}
	}
}
