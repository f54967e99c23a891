/*
 * Keeps the contact ids that have message files, as rows of a msg table in msg.data under the
 * folder. insert deletes any existing row for an id before adding it, so each id is stored once.
 * delete() reads this list to remove each contact's msg<id>.data file, and only then removes
 * msg.data itself.
 */
package com.tencent.device.aio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * 记录有消息的各个联系人，保存在 menu/msg.data 中的msg表里。
 * contactuin 列为联系人的Din。
 */
public class MessageListHelper extends SDCardSQLiteOpenHelper
{
    /**
     * The folder that holds msg.data and the per-contact msg<id>.data files that delete() removes.
     */
    private String menu;

    public MessageListHelper(Context context, String menu)
    {
        super(context, menu + "/msg.data", 1);
        this.menu = menu;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table msg " +
                "(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "contactuin text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**插入一条联系人记录，已存在时先删除再插入
     * @param contactUin: 联系人的Din
     */
    public void insert(String contactUin)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The row is deleted before the insert, so repeated inserts of the same id leave one row,
        // which then gets a new, higher AUTOINCREMENT _id.
        db.delete("msg", "contactuin = ?", new String[] {contactUin});
        ContentValues values = new ContentValues();
        values.put("contactuin", contactUin);
        db.insert("msg", null, values);
        db.close();

    }

    public void delete(String contactUin)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("msg", "contactuin = ?", new String[] { contactUin });
        db.close();
    }

    public ArrayList<String> getMessageList()
    {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The query has no ORDER BY, so the order of the list is whatever SQLite returns.
        Cursor cursor = db.query("msg", null, null, null,
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String uin = cursor.getString(cursor
                        .getColumnIndex("contactuin"));
                list.add(uin);
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**删除各联系人的消息数据库文件及该消息列表对应的数据库文件 */
    public void delete()
    {
        // The list is read before any file is deleted, because it comes from msg.data, which is
        // removed last.
        ArrayList<String> list = getMessageList();
        for (String str : list) {
            String path = "msg" + str + ".data";
            File f = new File(this.menu, path);
            if (f.exists()) {
                f.delete();
            }
        }

        File f = new File(this.menu, "msg.data");
        if (f.exists()) {
            f.delete();
        }
    }
}
