/*
 * Keeps a local contact cache in an SQLite file named friend.data under the given directory.
 * update writes one contact by deleting any row with the same uin and inserting a fresh one.
 * getTXContactInfoByUin reads it back into a TXContactInfo, or null when absent. Each call opens
 * the database and closes it before returning, and delete() removes the file itself.
 */
package com.tencent.device.aio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.device.info.TXContactInfo;

import java.io.File;

public class ContactHelper extends SDCardSQLiteOpenHelper {

	private String path;

	public ContactHelper(Context context, String menuPath) {
		// The database path is menuPath plus /friend.data at schema version 1, also kept in path
		// so delete() can remove the file.
		super(context, menuPath + "/friend.data", 1);
		path = menuPath + "/friend.data";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql;
		sql = "create table friend (uin text," + "type integer,"
				+ "headUrl text," + "remark text," + "contactType integer)";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Acts as an upsert keyed on uin: an earlier row for the contact is removed first, so repeated
	 * saves leave one row per uin from this method.
	 */
	public void update(TXContactInfo contact) {

		SQLiteDatabase db = getWritableDatabase();
		// The uin column has text affinity, so the numeric uin is stored as text and matched here
		// against its string form.
		db.delete("friend", "uin = ?", new String[] { "" + contact.uin });

		ContentValues cv = new ContentValues();
		cv.put("uin", contact.uin);
		cv.put("type", contact.type);
		cv.put("headUrl", contact.headUrl);
		cv.put("remark", contact.remark);
		cv.put("contactType", contact.contactType);
		db.insert("friend", null, cv);
		db.close();
	}

	/**
	 * Removes the database file directly rather than dropping the table; it does nothing when the
	 * file is absent.
	 */
	public void delete() {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Only the first matching row is read; with no match the method returns null.
	 */
	public TXContactInfo getTXContactInfoByUin(String uin) {
		TXContactInfo contact = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("friend", null, "uin = ?",
				new String[] { "" + uin }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				contact = new TXContactInfo();
				// The text value stored in uin is read back as a long.
				contact.uin = cursor.getLong(cursor.getColumnIndex("uin"));
				contact.type = cursor.getInt(cursor.getColumnIndex("type"));
				contact.headUrl = cursor.getString(cursor
						.getColumnIndex("headUrl"));
				contact.remark = cursor.getString(cursor.getColumnIndex("remark"));
				contact.contactType = cursor.getInt(cursor.getColumnIndex("contactType"));

			}
			cursor.close();
		}
		db.close();
		return contact;
	}

}
