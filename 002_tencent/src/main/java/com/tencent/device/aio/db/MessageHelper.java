/*
 * Stores and reads one contact's message rows in a SQLite file named msg<contactUin>.data under
 * the given folder, and encrypts six text fields with the local device id as the key argument.
 * update turns a TXMessageInfo into ContentValues through MessageInfo2ContentValues, then updates
 * the row by _id or inserts it. Every read method runs a query filtered by selfUin, turns each row
 * back through Cursor2MessageInfo, and skips rows that fail to decrypt. Every method that opens
 * the database closes it again before it returns, so no handle stays open between calls.
 */
package com.tencent.device.aio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.device.TXDeviceSDK;
import com.tencent.device.aio.AESUtil;
import com.tencent.device.aio.EncryptInterface;
import com.tencent.device.info.TXMessageInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 与某个联系人的消息记录，保存在 menu/msg<contactUin>.data 中的message表里。
 * content、displayContent、title、digest、guideWords、jumpUrl 以自己的Din加密后存储。
 */
public class MessageHelper extends SDCardSQLiteOpenHelper
{
    private static final String TAG = "MessageHelper";
    /**
     * Holds the same relative file name that is passed to the parent constructor, so that delete()
     * can remove that file.
     */
    private String path;
    /**
     * Decimal text of the local device id. It is the key argument for every encrypt and decrypt
     * call, and the sender/receiver value in every query and in setMsgAllReaded.
     */
    private String selfUin;
    private EncryptInterface encryptUtil;

    public MessageHelper(Context context, String menu, String contactUin,
            EncryptInterface encrypt)
    {
        super(context.getApplicationContext(), menu
                + "/msg" + contactUin + ".data", 1);
        this.path = menu + "/msg" + contactUin + ".data";
        // Concatenating with "" turns the native id into a string, so it can be compared with the
        // text sender and receiver columns.
        this.selfUin = "" + TXDeviceSDK.nativeGetSelfDin();
        this.encryptUtil = encrypt;
        // A null encrypt argument falls back to AESUtil, so encryptUtil is never null after
        // construction.
        if (encryptUtil == null) {
            encryptUtil = new AESUtil();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // _id is a plain integer primary key without AUTOINCREMENT, so each row keeps the id that
        // update writes from item.id. deleteflag, read and played start at 0 when they are not
        // given.
        db.execSQL("create table message (_id integer PRIMARY KEY,"
                + "type integer,"
                + "sender text,"
                + "receiver text,"
                + "msgId integer,"
                + "time text,"
                + "status integer,"
                + "chatType integer,"
                + "duration integer,"
                + "content text,"
                + "displayContent text,"
                + "title text,"
                + "digest text,"
                + "guideWords text,"
                + "jumpUrl text,"
                + "thumbPath text,"
                + "filePath text,"
                + "filesize text,"
                + "deleteflag integer default 0,"
                + "read integer default 0," + "played integer default 0)");
    }

    /**
     * Left empty because the helper is always opened at version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    //将MessageInfo实例转换为ContentValues,以存入数据库中；加密失败时返回null
    private ContentValues MessageInfo2ContentValues(TXMessageInfo item)
    {
        ContentValues values = new ContentValues();
        // update matches rows on this value, so item.id decides whether a row is replaced or
        // added.
        values.put("_id", item.id);
        values.put("type", item.type);
        values.put("sender", item.sender);
        // Only the first receiver is stored, and Cursor2MessageInfo rebuilds a one-element list
        // from it.
        values.put("receiver", item.receiver.get(0));
        values.put("msgId", item.msgId);
        values.put("time", item.time);
        values.put("status", item.status);
        values.put("chatType", item.chatType);
        values.put("duration", item.duration);
        values.put("filesize", item.fileSize);
        // If any one field fails to encrypt, the whole row is dropped by returning null, and
        // update then writes nothing.
        try {
            values.put("content", encryptUtil.encrypt(item.content, selfUin));
            values.put("displayContent",
                       encryptUtil.encrypt(item.displayContent, selfUin));
            values.put("title", encryptUtil.encrypt(item.title, selfUin));
            values.put("digest", encryptUtil.encrypt(item.digest, selfUin));
            values.put("guideWords",
                       encryptUtil.encrypt(item.guideWords, selfUin));
            values.put("jumpUrl", encryptUtil.encrypt(item.jumpUrl, selfUin));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        values.put("filePath", item.filePath);
        values.put("thumbPath", item.thumbPath);
        // Booleans are stored as 1 or 0. Cursor2MessageInfo treats only 1 as true.
        values.put("read", item.readed ? 1 : 0);
        values.put("played", item.played ? 1 : 0);
        return values;
    }

    //将数据库中的记录转换为MessageInfo实例；解密失败时返回null
    public TXMessageInfo Cursor2MessageInfo(Cursor cursor)
    {
        TXMessageInfo msg = new TXMessageInfo();
        // Column indices are looked up by name for each row, so the order of columns in the schema
        // does not matter.
        msg.id = cursor.getLong(cursor.getColumnIndex("_id"));
        msg.type = cursor.getInt(cursor.getColumnIndex("type"));
        msg.sender = cursor.getString(cursor.getColumnIndex("sender"));
        msg.receiver = new ArrayList<String>(1);
        msg.receiver.add(cursor.getString(cursor.getColumnIndex("receiver")));
        msg.msgId = cursor.getInt(cursor.getColumnIndex("msgId"));
        msg.time = cursor.getLong(cursor.getColumnIndex("time"));
        msg.status = cursor.getInt(cursor.getColumnIndex("status"));
        msg.chatType = cursor.getInt(cursor.getColumnIndex("chatType"));
        msg.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        msg.fileSize = cursor.getLong(cursor.getColumnIndex("filesize"));

        // If any field fails to decrypt, the method returns null and the callers leave that row
        // out of their results.
        try {
            msg.content = encryptUtil.decrypt(
                    cursor.getString(cursor.getColumnIndex("content")), selfUin);
            msg.displayContent = encryptUtil.decrypt(
                    cursor.getString(cursor.getColumnIndex("displayContent")),
                    selfUin);
            msg.title = encryptUtil.decrypt(
                    cursor.getString(cursor.getColumnIndex("title")), selfUin);
            msg.digest = encryptUtil.decrypt(
                    cursor.getString(cursor.getColumnIndex("digest")), selfUin);
            msg.guideWords = encryptUtil.decrypt(
                    cursor.getString(cursor.getColumnIndex("guideWords")),
                    selfUin);
            msg.jumpUrl = encryptUtil.decrypt(
                    cursor.getString(cursor.getColumnIndex("jumpUrl")),
                    selfUin);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Any stored value other than 1 reads as false.
        msg.readed = cursor.getInt(cursor.getColumnIndex("read")) == 1;
        msg.played = cursor.getInt(cursor.getColumnIndex("played")) == 1;
        msg.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
        msg.thumbPath = cursor.getString(cursor.getColumnIndex("thumbPath"));
        return msg;
    }

    /**更新一条记录，不存在时插入
     */
    public void update(TXMessageInfo item)
    {
        // Updates by _id first and inserts only when no row matched. For example, with item.id 7
        // and no row 7, update returns 0 and the values are inserted as a new row 7.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = MessageInfo2ContentValues(item);
        if (values != null) {
            int count = db.update("message", values,
                                  "_id = ? ", new String[] { "" + item.id });

            if (count <= 0) {
                db.insert("message", null, values);
            }
        }

        // The database is closed even when encryption failed and nothing was written.
        db.close();
    }

    /**
     * 获得本地消息，按时间升序
     */
    public ArrayList<TXMessageInfo> getMessages()
    {
        ArrayList<TXMessageInfo> list = new ArrayList<TXMessageInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns rows where the local id is the sender or the receiver, ordered ascending by the
        // time column.
        Cursor cursor = db.query("message", null,
                "(sender = ? or receiver = ?)", new String[] {selfUin, selfUin}, null, null, "time");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TXMessageInfo msg = Cursor2MessageInfo(cursor);
                if (msg != null) {
                    list.add(msg);
                }
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Returns unread rows whose type is 101 and that involve the local id, newest first.
     */
    public ArrayList<TXMessageInfo> getFriendReqMessages()
    {
        ArrayList<TXMessageInfo> list = new ArrayList<TXMessageInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The selection arguments follow the placeholders in order: selfUin twice, then "101".
        Cursor cursor = db.query("message", null,
                "(sender = ? or receiver = ?) and type = ? and read = 0",
                new String[] {
                        selfUin, selfUin, "101"}, null,
                null, "time desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TXMessageInfo msg = Cursor2MessageInfo(cursor);
                if (msg != null) {
                    list.add(msg);
                }
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**分页加载消息，按时间降序
     * @param index  只取早于该时间的消息，小于0时不限制
     * @param count  获取的数量，不大于0时取10条
     */
    public ArrayList<TXMessageInfo> getMessagesWithPaging(long index, int count)
    {
        ArrayList<TXMessageInfo> list = new ArrayList<TXMessageInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        // By default the filter has two placeholders. When index is not negative, a time
        // placeholder is added and the argument array is rebuilt so that the counts still match.
        String where = "(sender = ? or receiver = ?) ";
        String[] str = new String[] {selfUin, selfUin};

        if (index >= 0) {
            where += "and time <?";
            str = new String[] { selfUin, selfUin, "" + index };
        }

        // The limit text is "offset,count" and always starts at offset 0. For example, count 20
        // gives " 0,20", and count 0 or less gives " 0,10". Paging therefore moves by time through
        // index, not by offset.
        String limit = " 0,";
        if (count > 0) {
            limit += count;
        } else {
            limit += 10;
        }

        Cursor cursor = db.query("message", null, where, str,
                null, null, "time desc", limit);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TXMessageInfo msg = Cursor2MessageInfo(cursor);
                if (msg != null) {
                    list.add(msg);
                }
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**获取收到的带媒体文件的消息
     */
    public ArrayList<TXMessageInfo> getReceivedMediaMessagesWithPaging(long index, int count)
    {
        ArrayList<TXMessageInfo> list = new ArrayList<TXMessageInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Keeps only rows received by the local id that have a file path. Sent media is left out.
        String where = "(receiver = ? and filePath is not null) ";
        String[] str = new String[] { selfUin };
        if (index >= 0) {
            where += "and time <?";
            str = new String[] { selfUin, "" + index };
        }

        String limit = " 0,";
        if (count > 0){
            limit += count;
        } else {
            limit += 10;
        }

        Cursor cursor = db.query("message", null, where,
                str, null, null, "time desc", limit);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TXMessageInfo msg = Cursor2MessageInfo(cursor);
                if (msg != null) {
                    list.add(msg);
                }
            }
            cursor.close();
        }

        db.close();
        return list;
    }

    /**获取接收到的消息
     */
    public ArrayList<TXMessageInfo> getReceivedMessagesWithPaging(long index, int count)
    {
        ArrayList<TXMessageInfo> list = new ArrayList<TXMessageInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches on the receiver only, so messages the local id sent are never returned.
        String where = "(receiver = ?) ";
        String[] str = new String[] {selfUin};
        if (index >= 0) {
            where += "and time <?";
            str = new String[] {selfUin, "" + index};
        }

        String limit = " 0,";
        if (count > 0) {
            limit += count;
        } else {
            limit += 10;
        }

        Cursor cursor = db.query("message", null, where, str, null, null, "time desc", limit);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                TXMessageInfo msg = Cursor2MessageInfo(cursor);
                if (msg != null) {
                    list.add(msg);
                }
            }
            cursor.close();
        }

        db.close();
        return list;
    }

    /**
     * Builds the filter from the types. For example, types {1,3} with index 100 give "(receiver =
     * ?) and ( type = ? or  type = ?) and time <?" with the arguments self, "1", "3", "100". An
     * empty array adds no type filter.
     */
    public ArrayList<TXMessageInfo> getReceivedMessagesWithPagingAndType(
            long index, int count, int[] types)
    {
        ArrayList<TXMessageInfo> list = new ArrayList<TXMessageInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = "(receiver = ?) ";
               String[] str = new String[] { selfUin };
               if (types.length > 0) {
                   str = new String[types.length + 1];
                   str[0] = selfUin;
                   where += "and (";
                   for (int i = 0; i < types.length; i++)
                   {
                       if (i > 0) {
                           where += " or ";
                       }
                       where += " type = ?";
                       str[i + 1] = "" + types[i];
                   }
                   where += ") ";
               }
               if (index >= 0)
               {
                   where += "and time <?";

                   // Copies the arguments into an array that is one longer and puts index in the
                   // last slot, because the time placeholder is the last one in the filter.
                   String[] temp = new String[str.length + 1];
                   for (int i = 0; i < str.length; i++)
                   {
                       temp[i] = str[i];
                   }
                   temp[temp.length - 1] = "" + index;
                   str = temp;
               }
               String limit = " 0,";
               if (count > 0) {
                   limit += count;
               } else {
                   limit += 10;
               }

               Cursor cursor = db.query("message", null, where, str, null, null, "time desc",limit);

               if (cursor != null) {
                   while (cursor.moveToNext()) {
                       TXMessageInfo msg = Cursor2MessageInfo(cursor);
                       if (msg != null) {
                           list.add(msg);
                       }
                   }
                   cursor.close();
               }

        db.close();
        return list;
    }

    /**
     * @return  获得最后一条消息
     */
    public TXMessageInfo getLastMessages()
    {
        // The result is null when there are no rows, and also when the newest row fails to
        // decrypt, because older rows are not tried.
        TXMessageInfo msg = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("message", null,
                "(sender = ? or receiver = ?)", new String[] {selfUin, selfUin},
                null, null, "time desc");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                msg = Cursor2MessageInfo(cursor);
            }
            cursor.close();
        }
        db.close();
        return msg;
    }

    /**删除消息对应的数据库文件
     *
     */
    public void delete()
    {
        // Removes only the file named by path, without opening the database. The result of
        // File.delete is ignored.
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    /** 获取当前消息列表的所有未读消息的数量*/
    public int getUnRedMsgNum()
    {
        int num = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts unread rows received by the local id, except those of type 101. Unread rows the
        // local id sent are not counted.
        Cursor cursor = db.query("message", null,
                "(receiver = ?) and read = 0 and type != ?", new String[] {
                        selfUin, "101"}, null,
                null, null);
        if (cursor != null && !cursor.isClosed()) {
            num = cursor.getCount();
            cursor.close();
        }
        db.close();
        return num;
    }

    /** 设置该消息列表中的所有消息已读*/
    public void setMsgAllReaded()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Marks every unread row that involves the local id as read, including type 101 rows,
        // which getUnRedMsgNum does not count.
        db.update("message", values, "(sender = ? or receiver = ?) and read = 0",
                new String[] {selfUin, selfUin});
        db.close();
    }

}
