/*
 * Keeps the signed-in account in a one-row SQLite table and mirrors it in an in-memory AccountInfo
 * that serves most reads. Callers usually take the shared instance from getInstance. Reads go
 * through getAccountInfo, which loads the row once, sets mHasSyncFromDB, and afterwards hands out
 * copies of the cache. saveAccountInfo and deleteAccount change the table first and only then
 * update the cache to match, and every public data method is synchronized on the instance, so the
 * cache and its flag change together. A version-1 table is migrated in onUpgrade, while any other
 * version change drops and recreates the table.
 */
package com.tencent.ktsdk.common.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.tencent.ktsdk.vipcharge.CommonCookie;
import com.tencent.ktsdk.vipcharge.LoginExpireCheck;

public class AccountDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "AccountDBHelper";

	/** 登录类型 */
	public static final String LOGIN_WX = "wx";
	/**
	 * Accepted kt_login values: saveAccountInfo compares them ignoring case, so "QQ" passes, and
	 * wx is not among the values it accepts.
	 */
	public static final String LOGIN_QQ = "qq";
	public static final String LOGIN_VU = "vu";
	public static final String LOGIN_PH = "ph";

	private static final String DB_NAME = "tencentaccount.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open, and only
	 * the 1 to 2 step keeps the stored account.
	 */
	private static final int VERSION = 2;

	public static final String TABLE_NAME = "account";

	public static final String KEY_ID = "_id";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_OPENID = "open_id";
	public static final String KEY_VIP_STARTTIME = "vip_starttime"; // 会员开始时间
	public static final String KEY_VIP_ENDTIME = "vip_endtime"; // 会员结束时间
	public static final String KEY_VIP_TICKET_NUM = "vip_ticket_num"; // 会员看点数
	public static final String KEY_NICK = "nick"; // 昵称
	/**
	 * These two, with KEY_TencentVipLogO and KEY_TencentVipLogIN_TIMESTAMP, name version-1 columns
	 * that only getAccountBaseInfoOnUpgrade reads; the current table uses thd_account_id,
	 * thd_account_name, logo and timestamp instead.
	 */
	public static final String KEY_THIRD_ACCOUNT_ID = "third_account_id";
	public static final String KEY_THIRD_ACCOUNT_NAME = "third_account_name";

	public static final String KEY_IS_VIP = "is_vip";
	public static final String KEY_IS_LOST = "is_lost";
	public static final String KEY_IS_EXPIRED = "is_expired";
	public static final String KEY_TencentVipLogO = "TencentVipLogo";
	public static final String KEY_MD5 = "md5";
	public static final String KEY_TencentVipLogIN_TIMESTAMP = "TencentVipLogin_timestamp";

	private Context mContext;
	/**
	 * Current schema of 19 columns, of which setAccountInfo writes all but _id, reserved1 and
	 * reserved2. Flag-like fields such as is_login and is_expired are TEXT and hold strings like
	 * "0" and "1".
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			KEY_ID + " INTEGER PRIMARY KEY," +
			KEY_OPENID + " TEXT," +
			KEY_ACCESS_TOKEN + " TEXT," +
			"nick_encode" + " TEXT," +
			KEY_NICK + " TEXT," +
			"logo" + " TEXT," +
			"thd_account_name" + " TEXT," +
			"thd_account_id" + " TEXT," +
			KEY_MD5 + " TEXT," +
			"kt_login" + " TEXT," +
			"vuserid" + " TEXT," +
			"vusession" + " TEXT," +
			"kt_userid" + " TEXT," +
			"main_login" + " TEXT," +
			"is_login" + " TEXT," +
			KEY_IS_EXPIRED + " TEXT," +
			"timestamp" + " INTEGER," +
			"reserved1" + " TEXT," +
			"reserved2" + " TEXT" + ");";

	/* 删除表 */
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static AccountDBHelper s_DbHelper = null;

	/**
	 * Cache of the stored row: the getters read it directly, while getAccountInfo returns copies
	 * so callers never hold this object.
	 */
	private VipchargeInterface.AccountInfo mAccountInfo;
	/**
	 * True once mAccountInfo matches the table, which happens after a successful load, an
	 * empty-table read, a save or a delete. While it is false, getAccountInfo and the getters
	 * query the database.
	 */
	private boolean mHasSyncFromDB = false;

	/**
	 * Resets every field to the logged-out defaults: empty strings, nick_encode and is_login "0",
	 * is_expired "1" and timestamp 0. It is used for a fresh cache, for conversions, and after the
	 * table is found empty or cleared.
	 */
	private void initAccountInfo(VipchargeInterface.AccountInfo accountInfo) {
		accountInfo.open_id = "";
		accountInfo.access_token = "";
		accountInfo.nick_encode = "0";
		accountInfo.nick = "";
		accountInfo.logo = "";
		accountInfo.thd_account_name = "";
		accountInfo.thd_account_id = "";
		accountInfo.md5 = "";
		accountInfo.kt_login = "";
		accountInfo.vuserid = "";
		accountInfo.vusession = "";
		accountInfo.kt_userid = "";
		accountInfo.main_login = "";
		accountInfo.is_login = "0";
		accountInfo.is_expired = "1";
		accountInfo.timestamp = 0;
	}

	/**
	 * Double-checked creation under the class lock; the Context from the first call is the one
	 * kept, and later arguments are ignored.
	 */
	public static AccountDBHelper getInstance(Context context) {
		if (s_DbHelper == null) {
			synchronized (AccountDBHelper.class) {
				if (s_DbHelper == null) {
					s_DbHelper = new AccountDBHelper(context);
				}
			}
		}
		return s_DbHelper;
	}

	/**
	 * SQLiteOpenHelper defers opening the file until the first get*Database call, so here only the
	 * cache is set to defaults.
	 */
	public AccountDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		mContext = context;
		mAccountInfo = new VipchargeInterface.AccountInfo();
		initAccountInfo(mAccountInfo);
		TVCommonLog.i(TAG, "### AccountDBHelper VERSION:" + VERSION +
				", DB_NAME:" + DB_NAME);
	}

	/**
	 * Returns null instead of throwing. If the first open yields null, the database file is
	 * deleted and opened once more, which recreates an empty table through onCreate. Callers must
	 * check for null and close the handle themselves.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
			if (db == null) {
				TVCommonLog.e(TAG, "getWritableDatabase failed, refresh it: " + DB_NAME);
				mContext.deleteDatabase(DB_NAME);
				db = super.getWritableDatabase();
			}
		} catch (Exception e) {
			TVCommonLog.e(TAG, "failed to open database: " + DB_NAME + ", err: " + e.toString());
			db = null;
		}
		return db;
	}

	/**
	 * Same contract as getWritableDatabase but without the delete-and-retry: any exception gives
	 * null.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getReadableDatabase();
		} catch (Exception e) {
			TVCommonLog.e(TAG, "getReadableDatabase, failed to open database: " + DB_NAME +
					", err: " + e.toString());
			db = null;
		}
		return db;
	}

	/*
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		TVCommonLog.i(TAG, "### onCreate db");
		// Runs only when no database file exists, including after getWritableDatabase has deleted
		// it.
		db.execSQL(CREATE_TABLE);
	}

	/* 读取 v1 表中的账号信息（旧列名） */
	private VipchargeInterface.AccountBaseInfo getAccountBaseInfoOnUpgrade(SQLiteDatabase db) {
		// Reads the first row by its version-1 column names. It returns null when the table is
		// empty or when any lookup or read throws, and the cursor is closed either way.
		VipchargeInterface.AccountBaseInfo baseInfo = null;
		Cursor cur = null;
		if (db != null) {
			try {
				cur = db.query(TABLE_NAME, null, null, null, null, null, null);
				if (cur != null) {
					if (cur.moveToFirst() && cur.getCount() > 0) {
						baseInfo = new VipchargeInterface.AccountBaseInfo();
						baseInfo.isExpired = cur.getString(cur
							.getColumnIndex(KEY_IS_EXPIRED));
						baseInfo.openId = cur.getString(cur.getColumnIndex(KEY_OPENID));
						baseInfo.accessToken = cur.getString(cur.getColumnIndex(KEY_ACCESS_TOKEN));
						baseInfo.nick = cur.getString(cur.getColumnIndex(KEY_NICK));
						baseInfo.face = cur.getString(cur.getColumnIndex(KEY_TencentVipLogO));
						baseInfo.thirdAccountId = cur.getString(cur.getColumnIndex(KEY_THIRD_ACCOUNT_ID));
						baseInfo.thirdAccountName = cur.getString(cur
							.getColumnIndex(KEY_THIRD_ACCOUNT_NAME));
						baseInfo.timestamp = cur.getLong(cur.getColumnIndex(KEY_TencentVipLogIN_TIMESTAMP));
					}
				}
			} catch (Exception e) {
				TVCommonLog.e(TAG, "### getAccountBaseInfoOnUpgrade.Excption:" + e.toString());
			} finally {
				if (null != cur) {
					cur.close();
				}
			}
		}
		return baseInfo;
	}

	private VipchargeInterface.AccountInfo getAccountInfoFromBaseInfo(VipchargeInterface.AccountBaseInfo accountBaseInfo) {
		TVCommonLog.i(TAG, "### getAccountInfoFromBaseInfo.");
		// Returns null unless both accessToken and openId are non-empty. Fields the base info
		// lacks keep the initAccountInfo defaults, is_login becomes "1", and kt_login and
		// main_login become qq, so a converted account always passes the kt_login check in
		// saveAccountInfo(AccountInfo).
		VipchargeInterface.AccountInfo accountInfo = null;
		if (accountBaseInfo == null ||
				TextUtils.isEmpty(accountBaseInfo.accessToken) ||
				TextUtils.isEmpty(accountBaseInfo.openId)) {
			TVCommonLog.e(TAG, "### accountBaseInfo err.");
		} else {
			accountInfo = new VipchargeInterface.AccountInfo();
			initAccountInfo(accountInfo);
			accountInfo.is_expired = accountBaseInfo.isExpired;
			accountInfo.is_login = "1";
			accountInfo.open_id = accountBaseInfo.openId;
			accountInfo.access_token = accountBaseInfo.accessToken;
			accountInfo.nick = accountBaseInfo.nick;
			accountInfo.logo = accountBaseInfo.face;
			accountInfo.thd_account_id = accountBaseInfo.thirdAccountId;
			accountInfo.thd_account_name = accountBaseInfo.thirdAccountName;
			accountInfo.timestamp = accountBaseInfo.timestamp;
			accountInfo.kt_login = LOGIN_QQ;
			accountInfo.main_login = LOGIN_QQ;
		}
		return accountInfo;
	}

	public static void printAccountInfo(VipchargeInterface.AccountInfo accountInfo) {
		// Logs every field, but access_token and vusession are printed as "***" when non-empty and
		// as an empty string otherwise; a null argument logs nothing.
		if (null != accountInfo) {
			TVCommonLog.i(TAG, "### AccountInfo print beging--------------------");
			TVCommonLog.i(TAG, "### open_id:" + accountInfo.open_id);
			TVCommonLog.i(TAG, "### access_token:" + (TextUtils.isEmpty(accountInfo.access_token) ? "" : "***"));
			TVCommonLog.i(TAG, "### nick:" + accountInfo.nick);
			TVCommonLog.i(TAG, "### logo:" + accountInfo.logo);
			TVCommonLog.i(TAG, "### thd_account_id:" + accountInfo.thd_account_id);
			TVCommonLog.i(TAG, "### thd_account_name:" + accountInfo.thd_account_name);
			TVCommonLog.i(TAG, "### kt_login:" + accountInfo.kt_login);
			TVCommonLog.i(TAG, "### vuserid:" + accountInfo.vuserid);
			TVCommonLog.i(TAG, "### vusession:" + (TextUtils.isEmpty(accountInfo.vusession) ? "" : "***"));
			TVCommonLog.i(TAG, "### kt_userid:" + accountInfo.kt_userid);
			TVCommonLog.i(TAG, "### main_login:" + accountInfo.main_login);
			TVCommonLog.i(TAG, "### is_login:" + accountInfo.is_login);
			TVCommonLog.i(TAG, "### is_expired:" + accountInfo.is_expired);
			TVCommonLog.i(TAG, "### nick_encode:" + accountInfo.nick_encode);
			TVCommonLog.i(TAG, "### md5:" + accountInfo.md5);
			TVCommonLog.i(TAG, "### timestamp:" + accountInfo.timestamp);
			TVCommonLog.i(TAG, "### AccountInfo print end-----------------------");
		}
	}

	private boolean setAccountInfo(SQLiteDatabase db, VipchargeInterface.AccountInfo accountInfo) {
		// Writes through the handle the caller opened and does not close it. Returns false for a
		// null db, a null info or a failed insert.
		Boolean isSetSuccess = false;
		if ((null != db) && (null != accountInfo)) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_OPENID, accountInfo.open_id);
			cv.put(KEY_ACCESS_TOKEN, accountInfo.access_token);
			cv.put("nick_encode", accountInfo.nick_encode);
			cv.put(KEY_NICK, accountInfo.nick);
			cv.put("logo", accountInfo.logo);
			cv.put("thd_account_name", accountInfo.thd_account_name);
			cv.put("thd_account_id", accountInfo.thd_account_id);
			cv.put(KEY_MD5, accountInfo.md5);
			cv.put("kt_login", accountInfo.kt_login);
			cv.put("vuserid", accountInfo.vuserid);
			cv.put("vusession", accountInfo.vusession);
			cv.put("kt_userid", accountInfo.kt_userid);
			cv.put("main_login", accountInfo.main_login);
			cv.put("is_login", accountInfo.is_login);
			cv.put(KEY_IS_EXPIRED, accountInfo.is_expired);
			cv.put("timestamp", accountInfo.timestamp);
			// 表中只保存一条记录：已有则更新，否则插入
			Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, null);
			// Inserts when there is no row. Otherwise it updates with no WHERE clause, which
			// rewrites every row and keeps the table at one record; the update counts as success
			// whatever count it returns.
			if (cur == null || !cur.moveToFirst() || cur.getCount() <= 0) {
				long row = db.insert(TABLE_NAME, null, cv);
				if (row == -1) {
					TVCommonLog.e(TAG, "### setAccountInfo.insert failed");
				} else {
					isSetSuccess = true;
					TVCommonLog.i(TAG, "### saveAccountInfo.insert OK");
				}
			} else {
				int count = db.update(TABLE_NAME, cv, null, null);
				isSetSuccess = true;
				TVCommonLog.i(TAG, "### setAccountInfo.update, count = " + count);
			}
			if (null != cur) {
				cur.close();
			}
			return isSetSuccess;
		}
		return isSetSuccess;
	}

	/*
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.
	 * sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TVCommonLog.i(TAG, "### onUpgrade: " + oldVersion + " to " + newVersion);
		if (1 == oldVersion && 2 == newVersion) {
			try {
				// Only the 1 to 2 step migrates. The v1 row is read before the drop and is then
				// rewritten under the new columns as a qq login. A read failure yields null and is
				// treated like an empty v1 table.
				VipchargeInterface.AccountBaseInfo accountBaseInfo = getAccountBaseInfoOnUpgrade(db);
				if (null != accountBaseInfo) {
					db.execSQL(DROP_TABLE);
					db.execSQL(CREATE_TABLE);

					VipchargeInterface.AccountInfo accountInfo = getAccountInfoFromBaseInfo(accountBaseInfo);
					if (null != accountInfo && setAccountInfo(db, accountInfo)) {
						TVCommonLog.i(TAG, "### onUpgrade change from v1 to v2 success.");
						printAccountInfo(accountInfo);
					} else {
						TVCommonLog.e(TAG, "### onUpgrade change from v1 to v2 failed.");
					}
				} else {
					db.execSQL(DROP_TABLE);
					db.execSQL(CREATE_TABLE);
					TVCommonLog.i(TAG, "### onUpgrade change from v1 to v2 success, v1 no data.");
				}
			} catch (Exception e) {
				TVCommonLog.e(TAG, "### onUpgrade change from v1 to v2 failed:" + e.toString());
				// Any exception during migration still leaves an empty v2 table, so opening the
				// database does not fail.
				db.execSQL(DROP_TABLE);
				db.execSQL(CREATE_TABLE);
			}
		} else {
			// Any other pair, for instance 2 to 3 if VERSION is raised, discards the stored
			// account.
			db.execSQL(DROP_TABLE);
			db.execSQL(CREATE_TABLE);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overridden so that a database written by a newer version is opened by dropping its data,
		// instead of throwing as the default SQLiteOpenHelper implementation does.
		TVCommonLog.i(TAG, "### onDowngrade: " + oldVersion + " to " + newVersion);
		db.execSQL(DROP_TABLE);
		db.execSQL(CREATE_TABLE);
	}

	public synchronized VipchargeInterface.AccountBaseInfo getAccountInfoByDB() {
		TVCommonLog.i(TAG, "### getAccountInfoByDB");
		// Goes through getAccountInfo, so once synced it returns cached values rather than
		// querying. It maps eight fields and returns null only when getAccountInfo does; after
		// deleteAccount it returns an object of empty strings, not null.
		VipchargeInterface.AccountBaseInfo accountBaseInfo = null;
		VipchargeInterface.AccountInfo accountInfo = getAccountInfo();
		if (null != accountInfo) {
			accountBaseInfo = new VipchargeInterface.AccountBaseInfo();
			accountBaseInfo.isExpired = accountInfo.is_expired;
			accountBaseInfo.openId = accountInfo.open_id;
			accountBaseInfo.accessToken = accountInfo.access_token;
			accountBaseInfo.nick = accountInfo.nick;
			accountBaseInfo.face = accountInfo.logo;
			accountBaseInfo.thirdAccountId = accountInfo.thd_account_id;
			accountBaseInfo.thirdAccountName = accountInfo.thd_account_name;
			accountBaseInfo.timestamp = accountInfo.timestamp;
		}

		return accountBaseInfo;
	}

	public synchronized void deleteAccount() {
		// Deletes all rows, closes the handle, and resets the cache to defaults with the flag set,
		// so later reads return the logged-out values without querying. The cookie and
		// expire-check cleanup below runs even if the database could not be opened.
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			TVCommonLog.e(TAG, "deleteAccount: db is NULL");
		} else {
			int count = db.delete(TABLE_NAME, null, null);
			TVCommonLog.i(TAG, "deleteAccount , count = " + count);
			db.close();
			initAccountInfo(mAccountInfo);
			mHasSyncFromDB = true;
		}
		try {
			CommonCookie.clearKtExtend();
			LoginExpireCheck.StopLoginExpireCheck();
		} catch (NoClassDefFoundError ex) {
			TVCommonLog.e(TAG, "deleteAccount, ex: " + ex.toString());
		}
	}

	public synchronized Boolean saveAccountInfo(VipchargeInterface.AccountBaseInfo accountBaseInfo) {
		// Requires a non-empty openId and accessToken and a positive timestamp, so a timestamp of
		// 0 is rejected here even though the AccountInfo overload would fill it in. The converted
		// record is a qq login and is saved through that overload.
		Boolean isSetSuccess = false;
		if (null == accountBaseInfo || TextUtils.isEmpty(accountBaseInfo.openId) ||
				TextUtils.isEmpty(accountBaseInfo.accessToken) || accountBaseInfo.timestamp <= 0) {
			TVCommonLog.e(TAG, "### saveAccount: userinfo error");
		} else {
			VipchargeInterface.AccountInfo accountInfo = getAccountInfoFromBaseInfo(accountBaseInfo);
			isSetSuccess = saveAccountInfo(accountInfo);
			if (!isSetSuccess) {
				TVCommonLog.e(TAG, "### saveAccountInfo1 failed.");
			}
		}
		return isSetSuccess;
	}

	private static void copyAccountInfo(VipchargeInterface.AccountInfo accountInfoSrc,
			VipchargeInterface.AccountInfo accountInfoDes) {
		// Copies all 16 fields that initAccountInfo sets; nothing happens if either side is null.
		if (accountInfoSrc != null && accountInfoDes != null) {
			accountInfoDes.is_expired = accountInfoSrc.is_expired;
			accountInfoDes.open_id = accountInfoSrc.open_id;
			accountInfoDes.access_token = accountInfoSrc.access_token;
			accountInfoDes.nick = accountInfoSrc.nick;
			accountInfoDes.logo = accountInfoSrc.logo;
			accountInfoDes.thd_account_id = accountInfoSrc.thd_account_id;
			accountInfoDes.thd_account_name = accountInfoSrc.thd_account_name;
			accountInfoDes.timestamp = accountInfoSrc.timestamp;
			accountInfoDes.nick_encode = accountInfoSrc.nick_encode;
			accountInfoDes.md5 = accountInfoSrc.md5;
			accountInfoDes.kt_login = accountInfoSrc.kt_login;
			accountInfoDes.vuserid = accountInfoSrc.vuserid;
			accountInfoDes.vusession = accountInfoSrc.vusession;
			accountInfoDes.kt_userid = accountInfoSrc.kt_userid;
			accountInfoDes.main_login = accountInfoSrc.main_login;
			accountInfoDes.is_login = accountInfoSrc.is_login;
		}
	}

	private VipchargeInterface.AccountInfo getAccountInfoFromMem() {
		// Returns a fresh object, so changes a caller makes to the result never reach the cache.
		VipchargeInterface.AccountInfo accountInfo = new VipchargeInterface.AccountInfo();
		if (mAccountInfo != null) {
			copyAccountInfo(mAccountInfo, accountInfo);
		}
		return accountInfo;
	}

	public synchronized VipchargeInterface.AccountInfo getAccountInfo() {
		TVCommonLog.i(TAG, "### getAccountInfo");
		// Returns null when the database cannot be opened, when the cursor is null, or when
		// reading throws; the flag then stays false and the next call queries again. Otherwise the
		// cache is filled from the first row, or reset to defaults when the table has zero rows,
		// and a copy is returned.
		VipchargeInterface.AccountInfo accountInfo = null;
		if (mHasSyncFromDB) {
			TVCommonLog.i(TAG, "### getAccountInfo from mem");
			accountInfo = getAccountInfoFromMem();
		} else {
			SQLiteDatabase db = getReadableDatabase();
			if (db == null) {
				TVCommonLog.e(TAG, "### getAccountInfo: db is NULL");
			} else {
				Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, null);
				try {
					if (cur != null && cur.moveToFirst() && cur.getCount() > 0) {
						mAccountInfo.is_expired = cur.getString(cur.getColumnIndex(KEY_IS_EXPIRED));
						mAccountInfo.open_id = cur.getString(cur.getColumnIndex(KEY_OPENID));
						mAccountInfo.access_token = cur.getString(cur.getColumnIndex(KEY_ACCESS_TOKEN));
						mAccountInfo.nick = cur.getString(cur.getColumnIndex(KEY_NICK));
						mAccountInfo.logo = cur.getString(cur.getColumnIndex("logo"));
						mAccountInfo.thd_account_id = cur.getString(cur.getColumnIndex("thd_account_id"));
						mAccountInfo.thd_account_name = cur.getString(cur.getColumnIndex("thd_account_name"));
						mAccountInfo.timestamp = cur.getLong(cur.getColumnIndex("timestamp"));
						mAccountInfo.nick_encode = cur.getString(cur.getColumnIndex("nick_encode"));
						mAccountInfo.md5 = cur.getString(cur.getColumnIndex(KEY_MD5));
						mAccountInfo.kt_login = cur.getString(cur.getColumnIndex("kt_login"));
						mAccountInfo.vuserid = cur.getString(cur.getColumnIndex("vuserid"));
						mAccountInfo.vusession = cur.getString(cur.getColumnIndex("vusession"));
						mAccountInfo.kt_userid = cur.getString(cur.getColumnIndex("kt_userid"));
						mAccountInfo.main_login = cur.getString(cur.getColumnIndex("main_login"));
						mAccountInfo.is_login = cur.getString(cur.getColumnIndex("is_login"));
						mHasSyncFromDB = true;
						accountInfo = getAccountInfoFromMem();
					} else {
						if (null != cur && 0 == cur.getCount()) {
							mHasSyncFromDB = true;
							initAccountInfo(mAccountInfo);
							accountInfo = getAccountInfoFromMem();
						}
					}
				} catch (Exception e) {
					TVCommonLog.e(TAG, "### getAccountInfo.Excption:" + e.toString());
				} finally {
					if (null != cur) {
						cur.close();
					}
					if (null != db) {
						// The handle is closed after each load, so every unsynced call opens it
						// anew.
						db.close();
					}
				}
				// The expire check starts here only on the database path, so a cached read does
				// not restart it. kt_login is read from the cache, which is "" after an empty
				// table, and that skips the start.
				if (LOGIN_QQ.equalsIgnoreCase(mAccountInfo.kt_login) ||
						LOGIN_VU.equalsIgnoreCase(mAccountInfo.kt_login) ||
						LOGIN_PH.equalsIgnoreCase(mAccountInfo.kt_login)) {
					try {
						LoginExpireCheck.StartLoginExpireCheck();
					} catch (NoClassDefFoundError ex) {
						TVCommonLog.e(TAG, "getAccountInfo, ex: " + ex.toString());
					}
				}
			}
		}
		return accountInfo;
	}

	public synchronized Boolean saveAccountInfo(VipchargeInterface.AccountInfo accountInfo) {
		// Validation runs in order. A null info is rejected first. kt_login must then be qq, vu or
		// ph, ignoring case. qq needs open_id and access_token, vu needs vuserid and vusession,
		// and ph has no field check. For example, "VU" with an empty vusession is rejected, while
		// "ph" with every other field empty is saved.
		Boolean isSetSuccess = false;
		if (accountInfo == null ) {
			TVCommonLog.e(TAG, "### saveAccountInfo: info null.");
		} else if(!(LOGIN_QQ.equalsIgnoreCase(accountInfo.kt_login) ||
				LOGIN_VU.equalsIgnoreCase(accountInfo.kt_login) ||
				LOGIN_PH.equalsIgnoreCase(accountInfo.kt_login))){
			TVCommonLog.e(TAG, "### kt_login err:" + accountInfo.kt_login);
		} else if (LOGIN_QQ.equalsIgnoreCase(accountInfo.kt_login) &&
				(TextUtils.isEmpty(accountInfo.open_id) || TextUtils.isEmpty(accountInfo.access_token))) {
			TVCommonLog.e(TAG, "### saveAccountInfo: userinfo1 error.");
		} else if (LOGIN_VU.equalsIgnoreCase(accountInfo.kt_login) &&
				(TextUtils.isEmpty(accountInfo.vuserid) || TextUtils.isEmpty(accountInfo.vusession))) {
			TVCommonLog.e(TAG, "### saveAccountInfo: userinfo2 error.");
		} else {
			if (accountInfo.timestamp <= 0) {
				// A missing timestamp becomes the current time in milliseconds, and it is written
				// into the caller's object as well.
				accountInfo.timestamp = System.currentTimeMillis();
			}
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				TVCommonLog.e(TAG, "### saveAccountInfo getWritableDatabase err.");
			} else {
				isSetSuccess = setAccountInfo(db, accountInfo);
				db.close();
			}
			// The cache and flag change only after the row is written, so a failed write leaves
			// the earlier values in place. The stop before the start restarts the check for the
			// new account.
			if (isSetSuccess) {
				copyAccountInfo(accountInfo, mAccountInfo);
				mHasSyncFromDB = true;
				try {
					LoginExpireCheck.StopLoginExpireCheck();
					LoginExpireCheck.StartLoginExpireCheck();
				} catch (NoClassDefFoundError ex) {
					TVCommonLog.e(TAG, "saveAccountInfo, ex: " + ex.toString());
				}
			}
		}
		return isSetSuccess;
	}

	public synchronized String getKtLogin() {
		// Like the other getters below, this loads the row on first use. If that load fails, the
		// cache keeps its defaults and the getter returns those.
		if (!mHasSyncFromDB) {
			getAccountInfo();
		}
		// A NULL column read from the table is held as null in the cache and turned into "" here.
		return (null == mAccountInfo.kt_login) ? "" : mAccountInfo.kt_login;
	}

	public synchronized String getOpenId() {
		if (!mHasSyncFromDB) {
			getAccountInfo();
		}
		return (null == mAccountInfo.open_id) ? "" : mAccountInfo.open_id;
	}

	public synchronized String getAccessToken() {
		if (!mHasSyncFromDB) {
			getAccountInfo();
		}
		return (null == mAccountInfo.access_token) ? "" : mAccountInfo.access_token;
	}

	public synchronized String getVuserId() {
		if (!mHasSyncFromDB) {
			getAccountInfo();
		}
		return (null == mAccountInfo.vuserid) ? "" : mAccountInfo.vuserid;
	}

	public synchronized String getVuSession() {
		if (!mHasSyncFromDB) {
			getAccountInfo();
		}
		return (null == mAccountInfo.vusession) ? "" : mAccountInfo.vusession;
	}

	public synchronized String getKtUserId() {
		if (!mHasSyncFromDB) {
			getAccountInfo();
		}
		return (null == mAccountInfo.kt_userid) ? "" : mAccountInfo.kt_userid;
	}

	public synchronized String getMainLogin() {
		if (!mHasSyncFromDB) {
			getAccountInfo();
		}
		return (null == mAccountInfo.main_login) ? "" : mAccountInfo.main_login;
	}

	public synchronized String getThdAccountId() {
		if (!mHasSyncFromDB) {
			getAccountInfo();
		}
		// thd_account_id comes from thirdAccountId for base-info saves and migrations, while
		// direct AccountInfo saves store whatever the caller set.
		return (null == mAccountInfo.thd_account_id) ? "" : mAccountInfo.thd_account_id;
	}
}
