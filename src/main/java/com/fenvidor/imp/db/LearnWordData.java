/*
 * Reads words and example sentences from a local SQLite dictionary. The constructor opens the
 * database once, and every query reuses that handle. Random picks draw an offset below
 * getWordCount and fetch one row of the dictionary–sentence join with limit 1 offset ?. getWordAt
 * pages through the dictionary table alone, and the two sentence methods return every English or
 * Chinese text stored for one id. Each method closes its cursor before returning.
 */
package com.fenvidor.imp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LearnWordData
{
	private SQLiteDatabase database;
	private Context context;

	public LearnWordData(Context context)
	{
		this.context = context;
		// Opening happens here, so constructing this class already touches the database, and every
		// method depends on this field.
		database = getdatabase();
	}

	private SQLiteDatabase getdatabase()
	{
		unlockword_DBManager dbm = new unlockword_DBManager(context);
		dbm.openDatabase();
		SQLiteDatabase database = dbm.getDatabase();
		Log.e("词翼", "打开词库");
		return database;
	}

	/* 随机获取一条记录 */
	public wordItem getRandomWordItem()
	{
		int idCount = this.getWordCount();
		Random random = new Random();
		// nextInt returns 0 to idCount-1, which is a valid offset into the same join that
		// getWordCount counts. For example, with 120 joined rows, randomID 37 selects the 38th
		// row. If the join is empty, nextInt(0) throws IllegalArgumentException.
		int randomID = random.nextInt(idCount);
		StringBuffer sqlBuffer = new StringBuffer();
		List<String> argList = new ArrayList<String>();
		sqlBuffer
		        .append(
		                "select dictionary.id ,wordkey ,translation ,englishtrans ,chinesetrans from dictionary,sentence where dictionary.id=sentence.id")
		        .append(" limit 1 offset ? ");
		argList.add(String.valueOf(randomID));
		// The offset is bound as a parameter rather than pasted into the SQL. With no order by,
		// the row at a given offset follows SQLite's scan order.
		Cursor cursor = database.rawQuery(sqlBuffer.toString(),
		        argList.toArray(new String[0]));
		cursor.moveToFirst();
		wordItem item = new wordItem();

		// getColumnIndex finds id because the selected dictionary.id comes back under the column
		// name id.
		item.setId(cursor.getString(cursor.getColumnIndex("id")));
		item.setWordkey(cursor.getString(cursor.getColumnIndex("wordkey")));
		item.setTranslation(cursor.getString(cursor
		        .getColumnIndex("translation")));
		item.setEnglishtrans(cursor.getString(cursor
		        .getColumnIndex("englishtrans")));
		item.setChinesetrans(cursor.getString(cursor
		        .getColumnIndex("chinesetrans")));
		cursor.close();
		return item;
	}
	/* 随机获取一条记录只含单词ID，单词key ，translation  */
	public wordItem getRandomWordId()
	{
		int idCount = this.getWordCount();
		Random random = new Random();
		// Uses the same offset rule as getRandomWordItem, but reads only the word columns and
		// skips the sentence text.
		int randomID = random.nextInt(idCount);
		StringBuffer sqlBuffer = new StringBuffer();
		List<String> argList = new ArrayList<String>();
		sqlBuffer
		        .append(
		                "select dictionary.id, wordkey, translation from dictionary,sentence where dictionary.id=sentence.id")
		        .append(" limit 1 offset ? ");
		argList.add(String.valueOf(randomID));
		Cursor cursor = database.rawQuery(sqlBuffer.toString(),
		        argList.toArray(new String[0]));
		cursor.moveToFirst();
		wordItem item = new wordItem();
		item.setId(cursor.getString(cursor.getColumnIndex("id")));
		item.setWordkey(cursor.getString(cursor.getColumnIndex("wordkey")));
		item.setTranslation(cursor.getString(cursor
		        .getColumnIndex("translation")));
		cursor.close();
		return item;
	}
	/* 按偏移获取一条记录只含单词ID，单词key ，translation  */
	public wordItem getWordAt(int offset)
	{
		
		StringBuffer sqlBuffer = new StringBuffer();
		List<String> argList = new ArrayList<String>();
		sqlBuffer
		        .append(
		                "select dictionary.id, wordkey, translation from dictionary")
		        .append(" limit 1 offset ? ");
		// The offset ranges over dictionary rows alone, not over the join that getWordCount
		// counts. An offset past the end leaves the cursor empty, and getString then throws.
		argList.add(String.valueOf(offset));
		Cursor cursor = database.rawQuery(sqlBuffer.toString(),
		        argList.toArray(new String[0]));
		cursor.moveToFirst();
		wordItem item = new wordItem();
		item.setId(cursor.getString(cursor.getColumnIndex("id")));
		item.setWordkey(cursor.getString(cursor.getColumnIndex("wordkey")));
		item.setTranslation(cursor.getString(cursor
		        .getColumnIndex("translation")));
		cursor.close();
		return item;
	}
	/* 获取指定单词的全部英文例句 */
	public ArrayList<String> getEnglishSentences(String id)
	{
		
		StringBuffer sqlBuffer = new StringBuffer();
		List<String> argList = new ArrayList<String>();
		sqlBuffer
		        .append(
		                "select id, englishtrans, chinesetrans from sentence where id=?");
		argList.add(String.valueOf(id));
	
		Cursor cursor = database.rawQuery(sqlBuffer.toString(),
		        argList.toArray(new String[0]));
		ArrayList<String> sentences = new ArrayList<String>();
		cursor.moveToFirst();
		// When no rows match, the cursor is already after the last row, and an empty list is
		// returned.
		while (!cursor.isAfterLast())
		{
			// Positions run 0, 1, 2 in order, so inserting at getPosition appends; three rows give
			// a list of three sentences in cursor order.
			sentences.add(cursor.getPosition(),
			        cursor.getString(cursor.getColumnIndex("englishtrans")));
			cursor.moveToNext();
		}
		cursor.close();
		return sentences;
	}
	/* 获取指定单词的全部中文例句 */
	public ArrayList<String> getChineseSentences(String id)
	{
		
		StringBuffer sqlBuffer = new StringBuffer();
		List<String> argList = new ArrayList<String>();
		sqlBuffer
		        .append(
		                "select id, englishtrans, chinesetrans from sentence where id=?");
		argList.add(String.valueOf(id));
	
		Cursor cursor = database.rawQuery(sqlBuffer.toString(),
		        argList.toArray(new String[0]));
		ArrayList<String> sentences = new ArrayList<String>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			// Same loop as getEnglishSentences, reading the chinesetrans column instead.
			sentences.add(cursor.getPosition(),
			        cursor.getString(cursor.getColumnIndex("chinesetrans")));
			cursor.moveToNext();
		}
		cursor.close();
		return sentences;
	}

	/* 获取数据库中一共有多少条数据 */
	public int getWordCount()
	{
		Cursor cursor = database.rawQuery(
		        "select count(*) from dictionary,sentence where dictionary.id=sentence.id", null);
		cursor.moveToFirst();
		int idCount = cursor.getInt(0);
		cursor.close();
		return idCount;
	}
}
