/*
 * Runs the main tabbed screen: it builds a list of tab fragments, shows one at start and swaps
 * them through replaceFragment as the top indicator or jump intents request. A broadcast receiver
 * forwards incoming device messages to the message tab and updates the indicator's unread count.
 * The screen also retries starting a video call while an earlier one is still running, cross-fades
 * the background, and shows a floating progress panel while files are copied to USB storage.
 */
package com.tencent.qqconnect.tv.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.device.QLog;
import com.tencent.device.TXDeviceAVManager;
import com.tencent.device.TXDeviceFriendManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.TXOTAManager;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.av.VideoService;
import com.tencent.qqconnect.tv.focushelper.MyTabKeyDpadListener;
import com.tencent.qqconnect.tv.fragment.AlbumFragment;
import com.tencent.qqconnect.tv.fragment.BaseFragment;
import com.tencent.qqconnect.tv.fragment.ContactFragment;
import com.tencent.qqconnect.tv.fragment.DiscoveryFragment;
import com.tencent.qqconnect.tv.fragment.MessageFragment;
import com.tencent.qqconnect.tv.fragment.MonitorFragment;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.utils.FileUtils;
import com.tencent.qqconnect.tv.utils.StorageUtil;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.ViewPagerIndicator;
import com.tencent.qqconnect.tv.view.util.ExportFileView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";

	/**
	 * Titles are looked up by the same index as mContents and are used only in log lines.
	 */
	private List<String> mTitles = Arrays.asList("联系人", "消息", "相册", "发现");
	private List<BaseFragment> mContents = new ArrayList<>();
	private ContactFragment mContactFragment;
	private MessageFragment mMessageFragment;
	private DiscoveryFragment mDiscoveryFragment;
	private AlbumFragment mAlbumFragment;
	private MonitorFragment mMonitorFragment;

	private ViewPagerIndicator mIndicator;//顶部的那个控件，包括了红灯、logo以及四个title
	private View vLayer;

	private BroadcastHandler mBroadcastHandler;
	private FrameLayout mExportFloatView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// 不用hold App进程和Activity状态了
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initDatas();

		// Set before initViews, so the one-second window checked in replaceFragment starts before
		// the first tab is added.
		createTime = System.currentTimeMillis();
		initViews();

		mBroadcastHandler = new BroadcastHandler();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_ON_RECEIVE_MSG");
		registerReceiver(mBroadcastHandler, intentFilter,
						 CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT, null);
		// The launching intent is handled here and later ones in onNewIntent, so both paths share
		// the JUMP_ACTION handling.
		dealJump(getIntent());

		//删除并请求ota更新
		String appPath = getFilesDir().getAbsolutePath();
		// The old ota.apk is removed first, and the update query runs only from the delete
		// callback, so a new download never races the deletion.
		FileUtils.getInstance().asynDelete(appPath, "ota.apk", new FileUtils.ReadCB() {
			@Override
			public void onResult(String content) {
				QLog.w(TAG, 2, "OTA asynDelete content: "  + content);
				TXOTAManager.queryOtaUpdate();
			}
		});

	}

	/**
	 * Reads JUMP_ACTION; a missing extra or an unknown value does nothing.
	 */
	private void dealJump(Intent intent){
		String jumpTo = intent.getStringExtra("JUMP_ACTION");
		if(jumpTo == null)return;
		switch (jumpTo){
			case "MessageFragment" :
				//跳转到消息界面
				replaceFragment(1);
				// FragmentTransaction.commit runs asynchronously, so highlighting tab 1 and
				// focusing the first message are posted 300 ms later, after the swap has had time
				// to take effect.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mIndicator.highlightTextView(1,false);
						mMessageFragment.setFocustoItem0();
					}
				},300);
				break;
			case "RESPONCE_FRIEND_ADD_ACTIVITY" ://跳转到确认界面
				startActivity(new Intent(this,RspAddFreindActivity.class));
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		dealJump(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		QLog.w("solo", 4, "----MainActivity onResume---");
		if (getVisibleFragment() != null)
			getVisibleFragment().onVisible();
		// The indicator gets the returned sn even when result is non-zero; a failure only adds a
		// toast.
		TXDeviceFriendManager.getSociallyNumber(new TXDeviceFriendManager.OnGetSNListener() {
			@Override
			public void onResult(int result, long sn) {
				if (result != 0) {
					showToastMessage("获取设备号失败！！！");
				}
				mIndicator.setDeviceSN(sn);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		QLog.w("solo", 4, "----MainActivity onPause---");
		BaseFragment baseFragment = getVisibleFragment();
		if (baseFragment != null){
			baseFragment.onDismiss();
		}
	}

	/**
	 * Types 6 and 7 are saved to the database and forwarded to the message tab whatever their
	 * status, without touching the unread count. Other types except 101 are forwarded only when
	 * status is 1, and each such message adds 1 to the indicator count. Type 101 is ignored.
	 */
	class BroadcastHandler extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "ACTION_ON_RECEIVE_MSG":
					TXMessageInfo msg = (TXMessageInfo) intent.getSerializableExtra("msg");
					if (msg.type == 6
							|| msg.type == 7) {
						DBUtil.getInstance().saveMessage(msg);
						if (mMessageFragment != null)
							mMessageFragment.onReceiveMsg(msg);
					} else if (msg.type != 101) {
						if (msg.status == 1) {
							mIndicator.setAddUnReadMsgCount(1);
							if (mMessageFragment != null)
								mMessageFragment.onReceiveMsg(msg);
						}
					}
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		QLog.e(TAG, 4, "onDestroy");
		if (null != mBroadcastHandler) {
			// The receiver is unregistered before super.onDestroy so no broadcast reaches a
			// destroyed activity.
			unregisterReceiver(mBroadcastHandler);
		}
		MyTabKeyDpadListener.destory();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
        QLog.e(TAG, 4, "onBackPressed press home key.");
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivitySuper(home);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void initRootView() {

	}

	private void initDatas() {
		// Clearing first and reusing existing instances lets this run again without duplicating
		// entries or building new fragments.
		mContents.clear();
		if (mContactFragment == null)
			mContactFragment = new ContactFragment();
		mContents.add(mContactFragment);
		if (mMessageFragment == null)
			mMessageFragment = new MessageFragment();
		mContents.add(mMessageFragment);


		// The album tab is left out on this build, so mContents holds three or four entries.
		if (!CommonApplication.isGuangdianVersion()) {
			if (mAlbumFragment == null)
				mAlbumFragment = new AlbumFragment();
			mContents.add(mAlbumFragment);
		}
		if (mMonitorFragment == null)
			mMonitorFragment = new MonitorFragment();
		mContents.add(mMonitorFragment);

		// This runs before initViews, so mIndicator is still null here; the callback reads the
		// field only when invoked, by which time it has been set. pos is passed unchanged to the
		// same method the receiver calls with 1.
		mMessageFragment.setMessageUnReadCountStatusChangeListener(new MessageFragment.MessageUnReadCountStatusChangeListener() {
			@Override
			public void shouldUpdate(int pos) {
				mIndicator.setAddUnReadMsgCount(pos);
			}
		});
	}

	private void initViews() {
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		initFragment();
		// The starting unread count comes from the database, with null passed as the filter
		// argument.
		int msgUnReadMsgNum = DBUtil.getInstance().getUnRedMsgNum(null);
		mIndicator.setUnReadMsgCount(msgUnReadMsgNum);
		vLayer = findViewById(R.id.v_layer);
		View indicator = findViewById(R.id.id_indicator_icon);
		if(indicator!=null) {
			// On the build variant reported by CommonApplication, the corner logo gets a different
			// image.
			if (CommonApplication.isHisenseVersion()) {
					((ImageView)indicator).setImageResource(R.drawable.up_right_logo_hx);
			}
		}

	}

	private long createTime = 0;

	public void replaceFragment(int index) {
		android.util.Log.d(TAG, "replaceFragment: " + index);
		// A request for tab 0 made less than one second after onCreate is dropped when the launch
		// intent asked for MessageFragment. For example, a call 600 ms after creation keeps the
		// message tab that initFragment added, instead of switching back to contacts.
		if (index == 0 && System.currentTimeMillis() - createTime < 1000 && needInitMessageFragment()) {
			android.util.Log.d(TAG, "replaceFragment return pos: " + index);
			return;
		}

		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		BaseFragment currentFragment = getVisibleFragment();
		// With no visible fragment (for example before the first commit has run) the call does
		// nothing.
		if(currentFragment !=null){
			QLog.w(TAG, 4, "当前页卡：" + currentFragment.toString());
			// Nothing happens when the requested tab is already showing. Indices run 0 contacts, 1
			// messages, 2 album, 3 monitor.
			if(checkShouldReplaceFragment(currentFragment, index)){
				BaseFragment newFragment = mContents.get(index);
				transaction.hide(currentFragment);
				currentFragment.onDismiss();
				QLog.w(TAG, 4, "隐藏老页卡");
				// Tabs other than the first are added to the container only the first time they
				// are shown; after that they are hidden and shown, so each keeps its state.
				if(!newFragment.isAdded()) {
					transaction.add(R.id.id_fragment, newFragment);
					QLog.w(TAG, 4, "添加：" + mTitles.get(index)+ "页卡");
				}
				transaction.show(newFragment);
				newFragment.onVisible();
				QLog.w(TAG, 4, "显示：" + mTitles.get(index)+ "页卡");
				transaction.commit();
			}
		}
	}

	/**
	 * Returns the first fragment in mContents order whose isVisible is true, or null.
	 */
	private BaseFragment getVisibleFragment(){
		if(null != mContents){
			for(BaseFragment fragment: mContents){
				if(null != fragment && fragment.isVisible()){
					return fragment;
				}
			}
		}
		return null;
	}

	/**
	 * Compares by fragment class, not by list position, so the check matches the fixed index order
	 * given above.
	 */
	private boolean checkShouldReplaceFragment(Fragment fragment, int index){
		QLog.w("solo", 4, "是否要替换页卡:" + fragment.toString() + "？当前位置：" + index);
		if(fragment instanceof ContactFragment && index == 0 ){
			return false;
		}else if(fragment instanceof MessageFragment && index == 1 ){
			return false;
		}else if(fragment instanceof AlbumFragment && index == 2 ){
			return false;
		}else if(fragment instanceof MonitorFragment && index == 3 ){
			return false;
		}
		return true;
	}

	private boolean needInitMessageFragment() {
		if (getIntent() == null) {
			return false;
		}
		String jmpVal = getIntent().getStringExtra("JUMP_ACTION");
		return "MessageFragment".equals(jmpVal);
	}

	public void initFragment() {
		// Tab 0 is highlighted even when the message fragment is added; in that case dealJump
		// later moves the highlight to tab 1.
		mIndicator.highlightTextView(0, false);
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		boolean needJumpMessage = needInitMessageFragment();
		Log.i(TAG, "init fragment, need jumpMessage: " + needJumpMessage);
		// Only one fragment is added at start; replaceFragment adds the rest when they are first
		// requested.
		transaction.add(R.id.id_fragment, needJumpMessage ? mMessageFragment : mContactFragment);
		transaction.commit();
	}

	private void startVideoChatImpl(final TXContactInfo contact, boolean first) {
		Log.d(TAG, "startVideoChatImpl, first time: " + first);
		// A running video process or VideoService blocks a new call. The first attempt retries
		// once after 2000 ms; if it is still busy then, the user sees a toast and no further retry
		// follows.
		if (TXDeviceSDK.videoProcessIsRun() || TXDeviceService.isServiceRunning(this, VideoService.class.getName())) {
			if (first && null != mHandler) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {  //视频进程仍在运行，稍后再试一次
						startVideoChatImpl(contact, false);
					}
				} , 2000);
			} else {
				CommonApplication.showToastMessage("呼叫失败，请稍后再拨", true);
			}
		} else {
			TXDeviceAVManager.startVideoChatActivity(Long.valueOf(contact.uin));
			CommonApplication.showToastMessage("正在启动视频通话", true);
		}
	}

	public void startVideoChat(final TXContactInfo contact) {
		// Both network availability and the service's online flag are needed; otherwise
		// checkNetAndOnline handles it and no call is tried.
		if (!UIUtils.isNetworkAvailable(this) || !TXDeviceService.isOnline) {
			checkNetAndOnline();
			return;
		}
		startVideoChatImpl(contact, true);
	}

	public void setBackground(Bitmap bitmap) {
		// The old root background fades into the new bitmap over 300 ms, and the v_layer view is
		// made visible.
		vLayer.setVisibility(View.VISIBLE);
		Drawable oldDrawable = mRootView.getBackground();
		Drawable newDrawable = new BitmapDrawable(getResources(), bitmap);
		TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{oldDrawable, newDrawable});
		mRootView.setBackgroundDrawable(drawable);
		drawable.startTransition(300);
	}

	@Override
	protected void onStorageMounted() {
		super.onStorageMounted();
		// The message fragment always exists after initDatas, but the album fragment is null when
		// its tab was left out.
		mMessageFragment.onStorageMounted();
		if (mAlbumFragment != null)
			mAlbumFragment.onStorageMounted();
	}

	@Override
	protected void onStorageUnmounted() {
		super.onStorageUnmounted();
		mMessageFragment.onStorageUnmounted();
		if (mAlbumFragment != null)
			mAlbumFragment.onStorageUnmounted();
	}

	public void showExportFloatView(final ArrayList<String> paths) {
		QLog.w(TAG, 2, "showExportFloatView");
		if (paths == null || paths.size() == 0)
			return;
		final int allSize = paths.size();
		// Any earlier panel is removed, so at most one export panel is shown at a time.
		if (null != mExportFloatView) {
			UIUtils.removeFloatView(mExportFloatView);
		}
		mExportFloatView = new FrameLayout(this);
		// Keeps this panel's identity so the delayed removal below can tell whether a newer export
		// has replaced it.
		final FrameLayout exportView = mExportFloatView;
		final ExportFileView floatFileView = new ExportFileView(this);
		floatFileView.setAllExportNumber(allSize);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.export_file_view_width), (int) getResources().getDimension(R.dimen.export_file_view_height));
		mExportFloatView.addView(floatFileView, layoutParams);
		int floatFileViewYOffset = (int) getResources().getDimension(R.dimen.export_file_view_width);
		// x is screen width minus panel width minus 10, and y is screen height minus panel height
		// minus the width dimension used as offset. With a 1920×1080 screen and a 400×200 panel,
		// the panel goes to x=1510, y=480.
		UIUtils.createFloatView(mExportFloatView, UIUtils.getScreenWidth(this) - (int) getResources().getDimension(R.dimen.export_file_view_width) - 10, (int) UIUtils.getScreenHeight(this) - (int) getResources().getDimension(R.dimen.export_file_view_height) - floatFileViewYOffset, (int) getResources().getDimension(R.dimen.export_file_view_width), (int) getResources().getDimension(R.dimen.export_file_view_height), 0, false);
		if (mListener != null)
			mListener.floatViewShow(true, null);
		// Index 0 counts copies done and index 1 counts failures. An array lets the anonymous
		// listener update them. Completion is tested after every copy, done or failed, once done
		// plus failed equals allSize.
		final int[] count = new int[2];//0完成个数 1失败个数
		final ArrayList<String> cpSucFileName = new ArrayList<>();
		FileUtils.getInstance().asynCopyFiles(CommonApplication.mReceiveFileMenuPath, paths, StorageUtil.getUSBPath(this), new FileUtils.CopyCompleteListener() {
			@Override
			public void onCopyComplete(String file) {
				QLog.w(TAG, 4, "onCopyComplete");
				cpSucFileName.add(file);
				floatFileView.setDoneExportNumber(++count[0]);
				checkDone();
			}

			// Example: with allSize 3, two copies done and one failed gives 2+1=3, so the text
			// becomes the done 2 / failed 1 message. With zero failures the plain completion text
			// is shown instead.
			private void checkDone() {
				if (count[0] + count[1] == allSize) {
					if (count[1] == 0) {
						floatFileView.setDescText("已完成下载");
					} else {
						floatFileView.setDescText("已完成" + count[0] + "/失败" + count[1]);
					}
					floatFileView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// If showExportFloatView ran again during the one-second delay, this
							// older panel has already been removed, so nothing is done and the
							// listener is not told.
							if (mExportFloatView != exportView)
								return;
							QLog.w(TAG, 4, "removeFloatView and show floatView");
							UIUtils.removeFloatView(mExportFloatView);
							if (mListener != null)
								mListener.floatViewShow(false, cpSucFileName);
						}
					}, 1000);
				}
			}

			@Override
			public void onCopyFail(String file) {
				QLog.w(TAG, 4, "onCopyFail");
				count[1]++;
				checkDone();
			}
		});
	}


	/**
	 * Called with true and null when a panel appears, and with false and the successfully copied
	 * names when it is removed after completion.
	 */
	public interface ExportFloatViewListener {
		//显示或消失
		void floatViewShow(boolean visibility, ArrayList<String> cpSucFileName);
	}

	private ExportFloatViewListener mListener;

	public void setExportFloatViewListener(ExportFloatViewListener listener) {
		mListener = listener;
	}
}
