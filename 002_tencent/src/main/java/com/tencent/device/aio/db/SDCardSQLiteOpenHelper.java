package com.tencent.device.aio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens a database at an absolute path (a folder of the app's choosing rather than the app's
 * database folder). Every get...Database opens the file again, so callers may close it after
 * each operation or delete the file; onCreate runs on a new file, onUpgrade on an older version.
 */
public abstract class SDCardSQLiteOpenHelper {
    private final String mPath;
    private final int mVersion;

    public SDCardSQLiteOpenHelper(Context context, String path, int version) {
        mPath = path;
        mVersion = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase() {
        File parent = new File(mPath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, null);
        int version = db.getVersion();
        if (version != mVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, version, mVersion);
                }
                db.setVersion(mVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return db;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }
}
