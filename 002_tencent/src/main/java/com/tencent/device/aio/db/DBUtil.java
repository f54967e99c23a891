/*
 * Singleton facade over the device's local chat stores: a history list, a contact cache, a message
 * list, an all-messages store and one MessageHelper per contact, created on demand and cached in a
 * map. init must succeed before most calls do anything; they test mMessageHelperMap (or the helper
 * they need) and return silently when it is null. Work is submitted to a ThreadPool as
 * ThreadPool.Work items, and results reach listeners from that work with code 0 and a list, or 1
 * and null when error() runs. getTXContactInfo and getUnRedMsgNum instead run on the caller's
 * thread.
 */
package com.tencent.device.aio.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.device.QLog;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.aio.EncryptInterface;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXHistoryInfo;
import com.tencent.device.info.TXMessageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DBUtil {
	private static final String TAG = "DBUtil";
	/**
	 * Every asynchronous operation below is submitted here; a Work item's error() is its failure
	 * path.
	 */
	private ThreadPool mThreadPool;
	private String mSelfUin;
	private String mMenuPath;
	private static DBUtil util;
	private MessageListHelper mMessageListHelper;
	private ContactHelper mContactHelper;
	private HistoryListHelper mHistoryListHelper;
	private MessageHelper mAllMessageHelper;
	private HashMap<String, MessageHelper> mMessageHelperMap;
	private static Context mContext;
	private EncryptInterface mEncrypt;// 可为null

	/**
	 * The cipher is handed to each per-contact MessageHelper; getInstance always passes null.
	 */
	private DBUtil(EncryptInterface e) {
		mEncrypt=e;
		mThreadPool = new ThreadPool(1, 1);
	}

	/**
	 * Calling it again only logs, then rebinds to the current self id and rebuilds every helper,
	 * discarding the per-contact cache.
	 */
	public boolean init(Context context, String menuPath) {
		if (mSelfUin != null) {
			Log.e(TAG, "re init DBUtil.");
		}
		// A self id whose string form is empty or "0" makes init fail before any helper is built.
		mSelfUin = "" + TXDeviceSDK.nativeGetSelfDin();
		if (TextUtils.isEmpty(mSelfUin) || mSelfUin.equals("0")) {
			return false;
		}
		// Falls back to the app cache directory when menuPath is empty, missing or not a
		// directory; for example, a path that does not exist sends every database file to the
		// cache directory.
		if (TextUtils.isEmpty(menuPath)) {
			menuPath = context.getCacheDir().getAbsolutePath();
		} else {
			File path = new File(menuPath);
			if (!path.exists() || !path.isDirectory()) {
				menuPath = context.getCacheDir().getAbsolutePath();
			}
		}
		QLog.w(TAG, 2, "DBUtil init menuPath: " + menuPath);
		try {
			// The application context is kept in a static field so helpers created later share it.
			mContext = context.getApplicationContext();
			mMenuPath = menuPath;
			// Public methods treat a non-null map as the sign that init has run.
			mMessageHelperMap = new HashMap<String, MessageHelper>();
			mHistoryListHelper = new HistoryListHelper(mContext, menuPath);
			mContactHelper = new ContactHelper(mContext, menuPath);
			mMessageListHelper = new MessageListHelper(mContext, menuPath);
			mAllMessageHelper = new MessageHelper(mContext, menuPath, mSelfUin,
					null);// 历史消息默认不加密
			Log.d(TAG, "init " + mSelfUin);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "init DBUtil failed.");
			return false;
		}

	}

	/**
	 * Creates the instance lazily on first call; the caller still has to call init on it.
	 */
	public static DBUtil getInstance() {
		if (util == null) {
			util = new DBUtil(null);// 默认不加密
		}
		return util;
	}

	/**
	 * For each receiver, the conversation key is that receiver when this device sent the message,
	 * otherwise the sender. With self "100", sender "100" and receivers ["200","300"], the message
	 * is stored under 200 and 300, and mAllMessageHelper.update runs once per receiver.
	 */
	public void saveMessage(final TXMessageInfo msg) {
		if (mMessageHelperMap == null || msg == null || msg.receiver == null) {
			return;
		}
		Log.d(TAG, "saveMessage:" + msg);
		for (String info : msg.receiver) {
			final String contactUin = mSelfUin.equals(msg.sender) ? info
					: msg.sender;
			mThreadPool.execute(new ThreadPool.Work() {

				@Override
				public void start() {
					// The first access to a contact also registers it in the message list through
					// getMessageHelper.
					getMessageHelper(contactUin).update(msg);
					// Refreshes the contact's position in the history list with this message's
					// time.
					mHistoryListHelper.insert(contactUin, msg.time);
					mAllMessageHelper.update(msg);
				}

				@Override
				public void error() {
					Log.e(TAG, "saveMessage failed! " + msg.toString());
				}
			});
		}
	}

	/**
	 * A null contactUin reads the all-messages store instead of a per-contact one; the listener is
	 * called from the pool work, not from the caller's thread.
	 */
	public void getMessagesByUin(final String contactUin,
			final OnGetMessagesByUinListener listener) {
		if (mMessageHelperMap == null) {
			return;
		}
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {
				Log.d(TAG, "getMessagesByUin success,contactUin:" + contactUin);
				if (contactUin == null) {
					listener.onResult(mAllMessageHelper.getMessages(), 0);
				} else {
					listener.onResult(getMessageHelper(contactUin).getMessages(),
							0);
				}
			}

			@Override
			public void error() {
				listener.onResult(null, 1);
			}
		});
	}

	/**
	 * Friend requests come only from the all-messages store; no contact filter is applied.
	 */
	public void getFriendReqMessagesByUin(
			final OnGetMessagesByUinListener listener) {
		if (mMessageHelperMap == null) {
			return;
		}
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {

				listener.onResult(mAllMessageHelper.getFriendReqMessages(), 0);
			}

			@Override
			public void error() {
				listener.onResult(null, 1);
			}
		});
	}

	/**
	 * time and count are passed through unchanged; for a null contactUin only received messages
	 * from the all-messages store are returned.
	 */
	public void getMessagesByUinWithPaging(final String contactUin,
			final long time, final int count,
			final OnGetMessagesByUinListener listener) {
		if (mMessageHelperMap == null ) {
			return;
		}
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {
				Log.d(TAG, "getMessagesByUinWithPaging success,contactUin:"
						+ contactUin + " count: " + count + " time: " + time);
				if (contactUin == null) {
					listener.onResult(mAllMessageHelper
							.getReceivedMessagesWithPaging(time, count), 0);
				} else {
				listener.onResult(getMessageHelper(contactUin)
						.getMessagesWithPaging(time, count), 0);
				}
			}

			@Override
			public void error() {
				listener.onResult(null, 1);
			}
		});
	}

	/**
	 * Both branches request received media messages, from the all-messages store when contactUin
	 * is null.
	 */
	public void getMediaMessagesByUinWithPaging(final String contactUin,
			final long time, final int count,
			final OnGetMessagesByUinListener listener) {
		if (mMessageHelperMap == null ) {
			return;
		}
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {
				Log.d(TAG, "getMessagesByUinWithPaging success,contactUin:"
						+ contactUin + " count: " + count + " time: " + time);
				if (contactUin == null) {
					listener.onResult(mAllMessageHelper
							.getReceivedMediaMessagesWithPaging(time, count), 0);
				} else {
				listener.onResult(getMessageHelper(contactUin)
						.getReceivedMediaMessagesWithPaging(time, count), 0);
				}
			}

			@Override
			public void error() {
				listener.onResult(null, 1);
			}
		});
	}
	
	/**
	 * The types array is forwarded as given and logged via Arrays.toString.
	 */
	public void getReceivedMessagesWithPagingAndType(final String contactUin,
			final long time, final int count,final int[] types,
			final OnGetMessagesByUinListener listener) {
		if (mMessageHelperMap == null ) {
			return;
		}
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {
				Log.d(TAG, "getReceivedMessagesWithPagingAndType success,contactUin:" + contactUin + " count: " + count + " time: " + time +" types: "+Arrays.toString(types));
				if (contactUin == null) {
					listener.onResult(mAllMessageHelper.getReceivedMessagesWithPagingAndType(time, count,types), 0);
				} else {
				listener.onResult(getMessageHelper(contactUin).getReceivedMessagesWithPagingAndType(time, count, types), 0);
				}
			}

			@Override
			public void error() {
				listener.onResult(null, 1);
			}
		});
	}

	/**
	 * Only the four shared stores are asked to delete; the per-contact helpers cached in
	 * mMessageHelperMap are not called here. There is no init check, and each helper is tested
	 * separately.
	 */
	public void delete() {
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {
				if (mMessageListHelper != null) {
					mMessageListHelper.delete();
				}
				if (mContactHelper != null) {
					mContactHelper.delete();
				}
				if (mHistoryListHelper != null) {
					mHistoryListHelper.delete();
				}
				if (mAllMessageHelper != null) {
					mAllMessageHelper.delete();
				}

				Log.d(TAG, "delete all db success");
			}

			@Override
			public void error() {
				Log.e(TAG, "delete all db failed! ");
			}
		});
	}

	/**
	 * Clears one conversation from the message list, its own store and the history list; each step
	 * is skipped if its helper was never built.
	 */
	public void deleteMessageByUin(final String contactUin) {
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {
				if (mMessageListHelper != null) {
					mMessageListHelper.delete(contactUin);
					Log.d(TAG, "delete a msg list record success:" + contactUin);
				}
				if (mMessageHelperMap != null) {
					MessageHelper msgHelper;
					// Locks the same monitor as the synchronized getMessageHelper, so removal
					// cannot interleave with lazy creation of the same entry.
					synchronized (DBUtil.this) {
						msgHelper = mMessageHelperMap.remove(contactUin);
					}
					// When the contact was never cached, a helper is built only so its delete()
					// can run for that uin.
					if (msgHelper == null) {
						msgHelper = new MessageHelper(mContext, mMenuPath, contactUin, mEncrypt);
					}
					msgHelper.delete();
					Log.d(TAG, "delete a msg db success:" + contactUin);
				}
				if (mHistoryListHelper != null) {
					mHistoryListHelper.delete(contactUin);
					Log.d(TAG, "delete a history record success:" + contactUin);
				}
			}

			@Override
			public void error() {
				Log.e(TAG, "delete all db failed! ");
			}
		});
	}

	/**
	 * Its error() is empty, so a failure here is neither logged nor reported.
	 */
	public void setMessagesReaded(final String contactUin) {
		if (mMessageHelperMap == null) {
			return;
		}
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {

				getMessageHelper(contactUin).setMsgAllReaded();
				Log.d(TAG, "setMessagesReaded success:" + contactUin);
			}

			@Override
			public void error() {
			}
		});
	}

	/**
	 * Walks history uins newest first, resolves each through TXDeviceSDK.getTXContactInfo and
	 * skips contacts that are unknown or have no last message. The list is then delivered in that
	 * order with code 0.
	 */
	public void getHistoryList(final OnGetHistoryListListener listener) {

		// Needs both init and the history helper; otherwise the listener is never called.
		if (mMessageHelperMap == null || mHistoryListHelper == null) {
			return;
		}
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {
				ArrayList<TXHistoryInfo> list = new ArrayList<TXHistoryInfo>();

				ArrayList<String> histroyList = mHistoryListHelper
						.getHistoryList();
				for (String uin : histroyList) {
					TXContactInfo contactInfo = TXDeviceSDK
							.getTXContactInfo(uin);
					if (contactInfo != null) {
						TXMessageInfo lastMsg = getMessageHelper(
								"" + contactInfo.uin).getLastMessages();
						if (lastMsg != null) {
							TXHistoryInfo historyInfo = new TXHistoryInfo();
							historyInfo.friend = contactInfo;
							historyInfo.lastMsg = lastMsg;
							// The unread count is fetched per contact; looking it up creates and
							// registers a helper if none exists.
							historyInfo.unRedNum = getMessageHelper(uin)
									.getUnRedMsgNum();
							list.add(historyInfo);
						}
					}
				}
				Log.d(TAG, "getHistoryList success,list size is " + list.size());
				listener.onResult(list, 0);
			}

			@Override
			public void error() {

				listener.onResult(null, 1);
			}
		});
	}

	/**
	 * Synchronous; any exception from the contact database is printed and turned into a null
	 * result.
	 */
	public TXContactInfo getTXContactInfo(String uin) {
		TXContactInfo contactInfo = null;
		if (mContactHelper == null) {
			return contactInfo;
		}
		try {
			contactInfo = mContactHelper.getTXContactInfoByUin(uin);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactInfo;
	}

	/**
	 * Queued rather than written immediately, so a getTXContactInfo right after it may not see the
	 * change yet.
	 */
	public void saveTXContactInfo(final TXContactInfo contact) {
		if (mContactHelper == null) {
			return;
		}
		mThreadPool.execute(new ThreadPool.Work() {

			@Override
			public void start() {

				mContactHelper.update(contact);
				Log.d(TAG, "saveTXContactInfo success:" + contact);
			}

			@Override
			public void error() {

				Log.e(TAG, "updateTXContactInfo failed! " + contact);
			}
		});
	}

	/**
	 * Synchronized because pool work and caller threads both reach it. On the first request for a
	 * uin it creates the helper with mEncrypt, caches it and inserts the uin into the message
	 * list.
	 */
	private synchronized MessageHelper getMessageHelper(String contactUin) {
		MessageHelper msgHelper = mMessageHelperMap.get(contactUin);
		if (msgHelper == null) {
			msgHelper = new MessageHelper(mContext, mMenuPath, contactUin,mEncrypt);
			mMessageHelperMap.put(contactUin, msgHelper);
			mMessageListHelper.insert(contactUin);
		}
		return msgHelper;
	}

	/**
	 * A null contactUin asks the all-messages store; otherwise the per-contact helper counts. When
	 * init has not run, or the per-contact lookup throws, it returns 0.
	 */
	public int getUnRedMsgNum(String contactUin) {
		int unRedMsgNum=0;
		if(contactUin==null&&mAllMessageHelper!=null){
			try {
				return mAllMessageHelper.getUnRedMsgNum();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mMessageHelperMap != null) {
			try {
				MessageHelper msgHelper = getMessageHelper(contactUin);
				unRedMsgNum= msgHelper.getUnRedMsgNum();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return unRedMsgNum;
	}

	/**
	 * resultCode 0 comes with the list; 1 comes with null from a failed Work.
	 */
	public interface OnGetHistoryListListener {
		void onResult(ArrayList<TXHistoryInfo> list, int resultCode);
	}

	public interface OnGetMessagesByUinListener {
		void onResult(ArrayList<TXMessageInfo> list, int resultCode);
	}
}
