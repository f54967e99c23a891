/*
 * Tracks the conversations with recent activity in an SQLite file named history.data under the
 * given directory, one row per friend uin holding its latest update time. insert replaces a uin's
 * row, so a contact keeps a single entry with its newest time. getHistoryList returns the uins
 * ordered by time, largest first. Each method closes the database before returning, and delete()
 * removes the whole file.
 */
package com.tencent.device.aio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

public class HistoryListHelper extends SDCardSQLiteOpenHelper {
	private String path;

	public HistoryListHelper(Context context, String menuPath) {
		super(context, menuPath + "/history.data", 1);
		path = menuPath + "/history.data";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table history (_id integer PRIMARY KEY AUTOINCREMENT,frienduin text,time text)");// time表示更新的时间
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Delete then insert: insert("200", 5) followed by insert("200", 9) leaves one row for 200
	 * with time 9 and a new _id.
	 */
	public void insert(String uin, long time) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("history", "frienduin = ?", new String[] { "" + uin });
		ContentValues cv = new ContentValues();
		cv.put("frienduin", uin);
		cv.put("time", time);
		db.insert("history", null, cv);
		db.close();
	}

	public void delete(String contactUin) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("history", "frienduin = ?", new String[] { "" + contactUin });
		db.close();
	}

	/**
	 * Returns an empty list when the table has no rows; only the frienduin column is read.
	 */
	public ArrayList<String> getHistoryList() {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		String orderBy = "time desc";
		Cursor cursor = db.query("history", null, null, null, null, null,
				orderBy);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String uin = cursor.getString(cursor.getColumnIndex("frienduin"));
				list.add(uin);
			}
			cursor.close();
		}
		db.close();
		return list;
	}

	/**
	 * Removes the database file itself; a later call reopens and recreates the table through
	 * onCreate.
	 */
	public void delete() {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
