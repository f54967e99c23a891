/*
 * Shows the picture and video files found in the receive folder as a two-row, horizontally
 * scrolling grid, and keeps that list, its edit and export buttons and TV remote focus in step. A
 * folder scan on a worker thread fills mDatas with bare file names, which are sorted newest first
 * on the main thread. A message to mHandler then toggles the buttons or the empty view and builds
 * the adapter the first time. After that the list changes one item at a time: a broadcast receiver
 * adds newly received files, and results from the delete and export pages remove names. Each
 * change tells the adapter, scrolls to the start and, after a short delay, aims focus at item 0.
 * While the tab is visible, a two-second timer pulls focus back onto the album tab when nothing on
 * this page or its header icons holds it.
 */
package com.tencent.qqconnect.tv.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.device.QLog;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.AlbumDelActivity;
import com.tencent.qqconnect.tv.activity.ExportFileActivity;
import com.tencent.qqconnect.tv.activity.MainActivity;
import com.tencent.qqconnect.tv.adapter.AlbumAdapter;
import com.tencent.qqconnect.tv.callback.OnAlbumDataChangeListener;
import com.tencent.qqconnect.tv.callback.OnItemUpdateListener;
import com.tencent.qqconnect.tv.callback.OnRecordFocusViewListener;
import com.tencent.qqconnect.tv.callback.OnTabKeyDownListener;
import com.tencent.qqconnect.tv.focushelper.MyKeyDpadFocusChangeListener;
import com.tencent.qqconnect.tv.focushelper.MyTabKeyDpadListener;
import com.tencent.qqconnect.tv.utils.FileUtils;
import com.tencent.qqconnect.tv.utils.StorageUtil;
import com.tencent.qqconnect.tv.view.ExpandRoundImageView;
import com.tencent.qqconnect.tv.view.FocusDealRecyclerView;
import com.tencent.qqconnect.tv.view.SemiCircleButton;
import com.tencent.qqconnect.tv.view.util.ActionSheetUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public  class AlbumFragment extends BaseFragment implements OnAlbumDataChangeListener {


	private static final String TAG = "AlbumFragment";
	private FocusDealRecyclerView mAlbumRecyclerView;
	private AlbumAdapter mAlbumAdapter;
	private String mFoldPath;

	/**
	 * Holds bare file names, not paths; each is resolved against mFoldPath when sorted. Index 0 is
	 * the newest file, and additions are inserted at 0 to keep that order.
	 */
	private ArrayList<String> mDatas = new ArrayList<String>();//存放目录下图片名字
	private View mRootView;
	private static final int ALBUM_FRAGMENT_REQ_CODE = 4385;//进入删除相册页面时的请求码
	private SemiCircleButton mEditButton;//编辑(删除相片)按钮如果没有相片则需要隐藏
	private static final int EXPORT_FILE_REQ_CODE = 4400;//进入导出照片页面时的请求码
	private SemiCircleButton mExportButton;//导出(导出相片)按钮如果没有相片则需要隐藏
	private ExpandRoundImageView mSetting;//设置按钮
	private ExpandRoundImageView mDeviceqq;//好友按钮
	private ExpandRoundImageView mBuyCamera;//智能摄像头购买按钮
	private BroadcastReceiver mNotifyReceiver;
	private ArrayList<String> mSelectFileNames;//上次删除页面选择的文件名
	private OnItemUpdateListener mOnItemUpdateListener;
	/**
	 * Cancelled and set to null in onDismiss, since a cancelled Timer cannot take new tasks;
	 * onVisible creates a fresh one when it finds null.
	 */
	private Timer mTimer = new Timer();//抢夺tab页面焦点 timer
	/**
	 * Once the album tab accepts focus this stays true, so the periodic task stops requesting it
	 * until onDismiss clears the flag.
	 */
	private boolean mIsSettingFocusSuccess = false;//相册tab页面是否设置成功标志
	private ProgressDialog mProgressDialog;//进度弹框
	private View mEmptyView;//空页面view
	private FrameLayout mBtnFrameLayout;//导出、编辑btn布局
	
	/**
	 * These flags are static, so they are shared by every instance of this fragment and by any
	 * class that reads them; mIsFirstIn is set true again each time the view is inflated.
	 */
	public static boolean mIsFirstIn = true;//相册页面是否第一次进入
	public static boolean mIsUpdate = false;//相册列表数据是否增加或删除item
	public static boolean mIsScrolltoLoseFocus = false;//相册列表是否滚动到了item 0
	public static boolean mIsItemInFocus = false;//相册列表内部是否focus
	
	public static long mEnterTime = 0;
	public static long mLeaveTime = 0;
	public static int mRevertTimeInterval = 5*60*1000;//相册页面需要复原的时间间隔

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. Every message, whatever its what value (the scan sends 272), refreshes the
	 * buttons and calls data2View, which builds the adapter only once.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			updateEditBtnVisibility();
			data2View();
		}

	};

	/**
	 * Static, so anything queued on it is not tied to one instance; onDismiss removes everything
	 * queued on it.
	 */
	private static Handler mExportHandler = new Handler();


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		QLog.w("solo", 4,"----AlbumFragment onCreateView---");
		// The view is inflated only once per fragment instance, so button wiring and the folder
		// scan happen only on the first call; later calls return the cached view and register
		// the receiver again, since onDestroyView unregisters it.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.album_main, container, false);
			initBasicParams(mRootView);

			initView();
			
			registerBroadCastReceiver();

			initButtonEvent();
			getImages();
		} else {
			registerBroadCastReceiver();
		}
		return mRootView;
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration made on every onCreateView call, which creates a new
		// NotifyReceiver each time, so registrations do not pile up when the view is recreated.
		mContext.unregisterReceiver(mNotifyReceiver);
		QLog.w("solo", 4,"----AlbumFragment onDestroyView---");
	}



	@Override
	public void onPause() {
		super.onPause();
		QLog.w("solo", 4,"----AlbumFragment onPause---");
	}

	/**注册广播**/
	private void registerBroadCastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_ON_RECEIVE_MSG");
		mNotifyReceiver = new NotifyReceiver();
		// Only senders holding CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT can deliver to this
		// receiver; with a null scheduler, onReceive runs on the main thread.
		mContext.registerReceiver(mNotifyReceiver, intentFilter, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT, null);
	}
	
	/**按钮事件**/
	private void initButtonEvent() {
		/**监听导出悬浮框的显示与隐藏*/
		if(mContext instanceof MainActivity){
			((MainActivity)mContext).setExportFloatViewListener(new MainActivity.ExportFloatViewListener() {
				@Override
				public void floatViewShow(boolean isShown,final ArrayList<String> cpSucFileName) {
					// While the export float view is up, focus is moved to the edit button before
					// export is disabled, so focus does not stay on a view that can no longer take
					// it.
					if(isShown){
						mEditButton.requestFocus();
						mExportButton.setEnabled(false);
						mExportButton.setFocusable(false);
					}else{
						mExportButton.setEnabled(true);
						mExportButton.setFocusable(true);
						// cpSucFileName holds the names copied successfully; when there is at
						// least one, the user is asked whether to remove them locally. Cancel
						// leaves both the list and the files untouched.
						if (cpSucFileName != null && cpSucFileName.size() > 0) {
							StringBuilder msg = new StringBuilder();
							msg.append("成功导出").append(cpSucFileName.size()).append("个文件，是否需要删除本地文件");
							if(mActivity != null){
								mActivity.showActionSheet(new ActionSheetUtil.MenuListener() {
									@Override
									public void onEnter() {
										/**删除相册列表对应的文件项目**/
										for (String deleteFileName : cpSucFileName) {
											QLog.w("solo", 4, "删除图片："+deleteFileName);
											delAlbumData(deleteFileName);
											FileUtils.getInstance().asynDelete(CommonApplication.mReceiveFileMenuPath, cpSucFileName, null);//导出成功则删除本地文件
										}
									}

									@Override
									public void onCancel() {
									}
								}, msg.toString());
							}
						}
					}
				}
			});
		}



		//设置删除页面点击事件
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击编辑进入编辑页面，传入相册数据与上次选中的文件名
				Intent intent = new Intent(mContext, AlbumDelActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", mDatas);
				// mSelectFileNames stays null until an edit result has set it, so the first visit
				// to the edit page gets no previous selection.
				bundle.putSerializable("selectFileNames", mSelectFileNames);
				intent.putExtras(bundle);
				/** 带请求码启动（编辑）相册列表页面 **/
				startActivityForResult(intent, ALBUM_FRAGMENT_REQ_CODE);
			}

		});

		//设置导出页面点击事件
		mExportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String usbPath = StorageUtil.getUSBPath(mContext);
				// With no USB path (null or empty), a one-button notice is shown and the export
				// page is not opened.
				if(TextUtils.isEmpty(usbPath)){
					final ActionSheetUtil actionSheet = new ActionSheetUtil(getActivity());
					actionSheet.setTextViewMsg("未检查到存储设备，请插入U盘后重试");
					actionSheet.setPositiveBtnMsg("确定");
					actionSheet.setNegativeVisibility(View.GONE);
					actionSheet.setMenuListener(new ActionSheetUtil.MenuListener() {
						public void onEnter() {
							if (actionSheet.isShowing()) {
								actionSheet.dismiss();
							}
						}
						
						@Override
						public void onCancel() {
							}
					});
					if(!actionSheet.isShowing()){
						actionSheet.show();
					}
					return;
				}
				//点击导出进入导出列表页面，传入相册数据
				Intent intent = new Intent(mContext, ExportFileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", mDatas);
				intent.putExtras(bundle);
				/** 带请求码启动（导出）相册列表页面 **/
				startActivityForResult(intent, EXPORT_FILE_REQ_CODE);
			}

		});
	}






	private void initBasicParams(View rootView) {
		mRootView = rootView;
		mFoldPath = CommonApplication.mReceiveFileMenuPath;
		mIsFirstIn = true;//相册页面是否第一次进入
	}

	/**初始化控件**/
	private void initView() {
		mAlbumRecyclerView = (FocusDealRecyclerView) mRootView.findViewById(R.id.id_album_list);
		mEditButton = (SemiCircleButton) mRootView.findViewById(R.id.id_album_edit);
		mExportButton = (SemiCircleButton) mRootView.findViewById(R.id.id_album_export);
		mEmptyView = mRootView.findViewById(R.id.empty_view);
		mBtnFrameLayout = (FrameLayout) mRootView.findViewById(R.id.id_album_fl);
		
		// These three header icons belong to the activity window, not to this fragment's layout,
		// so their ids are looked up by name at run time and searched from the decor view; this
		// needs the fragment attached to its activity.
		int settingId = mContext.getResources().getIdentifier("id_indicator_setting", "id", mContext.getPackageName());
		mSetting = (ExpandRoundImageView) getActivity().getWindow().getDecorView().findViewById(settingId);
		int deviceqqId = mContext.getResources().getIdentifier("id_device_qq", "id", mContext.getPackageName());
		mDeviceqq = (ExpandRoundImageView) getActivity().getWindow().getDecorView().findViewById(deviceqqId);
		int cameraBuyId = mContext.getResources().getIdentifier("id_indicator_buycamera", "id", mContext.getPackageName());
		mBuyCamera = (ExpandRoundImageView) getActivity().getWindow().getDecorView().findViewById(cameraBuyId);
	}

	/**
	 * 接收页面所返回的结果，用于相应的操作（例如刷新页面）
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		QLog.w("solo", 4, "AlbumFragment onActivityResult");
		/** 接收进入（编辑）相册列表页面返回的结果 **/
		if (requestCode == ALBUM_FRAGMENT_REQ_CODE && resultCode == 4384) {
			// 4384 is the result code this branch expects from the edit page; any other code, or a
			// cancelled page, leaves the list unchanged. The returned selection replaces
			// mSelectFileNames even when nothing was deleted, so the next edit visit starts from
			// it.
			ArrayList<String> deleteFileNames = data.getStringArrayListExtra("deleteFileNames");
			mSelectFileNames = data.getStringArrayListExtra("selectFileNames");//获取上次删除页面选中文件名
			if(deleteFileNames != null){
				//不为空说明删除了一些文件
				for (String deleteFileName : deleteFileNames) {
					QLog.w("solo", 4, "删除图片："+deleteFileName);
					delAlbumData(deleteFileName);
				}
			}
		}
		
		/** 接收进入（导出）相册列表页面返回的结果 **/
		if (requestCode == EXPORT_FILE_REQ_CODE && resultCode == 4393) {
			// On the export result (code 4393) the chosen names are handed to MainActivity's
			// export float view; files are only removed later, through the listener set in
			// initButtonEvent.
			ArrayList<String> exportFileName = data.getStringArrayListExtra("selectFileNames");
			/**显示导出悬浮框*/
			if(mContext instanceof MainActivity){
				((MainActivity)mContext).showExportFloatView(exportFileName);
			}
			
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		QLog.w("solo", 4,"----AlbumFragment onResume---");
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Entry time goes into the static field; isBeyondRevertTime returns false as written, so
		// the scroll back to item 0 is skipped here.
		mEnterTime = System.currentTimeMillis();
		if(isBeyondRevertTime()){
			//相册页面若超过阈值没有操作，则停留在第一个item
			scrollToItem0();
		}
		
		//进入相册tab页面
		if(mTimer == null){
			mTimer = new Timer();
		}
		// The task runs on the Timer's own thread, first with no delay and then every 2000 ms, so
		// it only reads focus state there and posts requestFocus to mHandler. It returns early
		// while the album tab, the list, either button or any header icon has focus, so it does
		// not take focus from these controls.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(mActivity != null){
					
					final TextView albumTab = (TextView) mActivity.findViewById(R.id.tv_title_album);
					//相册页面内任一控件或其他tab按钮有焦点时不抢夺焦点
					if(albumTab != null && albumTab.hasFocus()){
						return;
					}
					if(mAlbumRecyclerView != null && mAlbumRecyclerView.hasFocus()){
						return;
					}
					if(mEditButton != null && mEditButton.hasFocus()){
						return;
					}
					if(mExportButton != null && mExportButton.hasFocus()){
						return;
					}
					if(mDeviceqq.hasFocus() || mSetting.hasFocus() || (mBuyCamera != null && mBuyCamera.hasFocus())){
						return;
					}
					if(albumTab != null && !mIsSettingFocusSuccess){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mIsSettingFocusSuccess = albumTab.requestFocus();
								QLog.w("solo", 4 ,"----相册页卡焦点消失了，重新设置焦点在相册tab上---");
							}
						});
					}
				}
			}
		}, 0, 1000*2);
		updateEditBtnVisibility();
		QLog.w("solo", 4,"----AlbumFragment onVisible---time: "+mEnterTime);
	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		// Cancelling and discarding the timer stops focus grabbing while another tab is shown;
		// onVisible builds a new one.
		if(mTimer != null){
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			QLog.w("solo", 4,"----相册页卡 task取消 ondismiss---");
		}
		mLeaveTime = System.currentTimeMillis();
		// Cleared so the next onVisible may pull focus to the album tab again.
		mIsSettingFocusSuccess = false;
		if (mHandler != null) {
			// Drops any queued refresh message and the delayed focus runnable from onItemUpdate,
			// so they do not move focus after the page is left.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mExportHandler != null) {
			mExportHandler.removeCallbacksAndMessages(null);
		}
		if (mAlbumAdapter != null) {
			mAlbumAdapter.mLastSelectPicturePosition = -1;//切换到其他页面时，最后选中存储为-1
		}
		QLog.w("solo", 4,"----AlbumFragment onDismiss---time: "+mLeaveTime);
	}
	
	/**
	 * Returns false, so in setAlbumTabFocusAfterUpdateorFirstIn only mIsUpdate can trigger the
	 * later branches, and onVisible never scrolls back.
	 */
	public boolean isBeyondRevertTime() {
		return false;
	}

	/**
	 * 相册列表滚动到item 0
	 */
	private void scrollToItem0() {
		if(mAlbumRecyclerView != null){
			if (mAlbumRecyclerView != null && mAlbumRecyclerView.getLayoutManager() != null) {
				((StaggeredGridLayoutManager) mAlbumRecyclerView
						.getLayoutManager()).scrollToPositionWithOffset(0, 0);
				mIsScrolltoLoseFocus = true;
			}
		}
	}

	/**
	 * 获取第一个view
	 */
	private View getItem0() {
		// Returns null when position 0 has no laid-out view holder, for example when the list is
		// empty or item 0 is scrolled far away; setAlbumTabNextFocustoItem0 and setFocustoItem0
		// then only log.
		RecyclerView.ViewHolder viewHolder = mAlbumRecyclerView.findViewHolderForAdapterPosition(0);
		if (viewHolder != null) {
			return viewHolder.itemView;
		}
		return null;
	}

	/**
	 * 数据填充至view中
	 */
	private void data2View() {
		// The adapter is built only while mAlbumAdapter is null: on the first scan result and
		// again after a storage change clears it. Each build also sets a fresh two-row horizontal
		// layout manager and wires the focus listeners.
		if (mAlbumAdapter == null) {
			mAlbumAdapter = new AlbumAdapter(mActivity,mRootView, mDatas, mFoldPath, mAlbumRecyclerView, mHandler);
			mAlbumRecyclerView.setAdapter(mAlbumAdapter);
			mAlbumRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
			initAlbumEvent();
		}

	}



	private void initAlbumEvent() {
		//列表焦点记录事件
		mAlbumAdapter.setOnRecordFocusViewListener(new OnRecordFocusViewListener() {

			@Override
			public void onRecordFocusView(View view,int position) {
				setAlbumTabNextFocustoRecordView(view);
				mAlbumRecyclerView.smoothToCenter(view);
			}
		});

		//列表数据关联事件
		mOnItemUpdateListener = new OnItemUpdateListener(){

			@Override
			public void onItemUpdate() {
				//相册数据有更新时，需要延时设置焦点
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setAlbumTabFocusAfterUpdateorFirstIn();
					}
				}, 50);

			}
		};
		mAlbumAdapter.setOnAlbumItemUpdateListener(mOnItemUpdateListener);

		//设置tab按下键 需要等数据加载完才能设置
		final MyKeyDpadFocusChangeListener tvAlbumListener = MyTabKeyDpadListener.getAlbumTabKeyListener(mContext);
		tvAlbumListener.setonTabKeyDownListener(new OnTabKeyDownListener() {

			@Override
			public void onTabKeyDown(boolean isTabKey) {
				
				if(isTabKey){
					//设置下键焦点为相册0
					setAlbumTabNextFocustoItem0();
				}
				
			}
		});

	}

	/**
	 * 复原焦点的方法：
	 * 1、第一次进入时，设置相册tab下键焦点到item 0
	 * 2、数据更新或超时且列表内部无焦点时，设置相册tab与编辑btn的下一焦点到item 0
	 * 3、数据更新或超时且列表内部有焦点时，item 0 请求焦点
	 */
	private void setAlbumTabFocusAfterUpdateorFirstIn() {
		QLog.w("solo", 4, "----setAlbumTabFocusAfterUpdateorFirstIn---mIsFirstIn: "+mIsFirstIn+",mIsUpdate: "+mIsUpdate+",mIsItemInFocus: "+mIsItemInFocus);
		// On first entry, only the tab's down key is aimed at item 0. Otherwise, after an add or
		// remove, the outcome depends on where focus is. With focus outside the list, both the tab
		// and the edit button are pointed at item 0. With focus inside it, item 0 takes focus
		// directly, matching the scroll back to the start. With no update, nothing changes.
		if(mIsFirstIn){
			QLog.w("solo", 4, "----第一次进入相册item，设置tab->item 0---");
			setAlbumTabNextFocustoItem0();
		}else{
			if((mIsUpdate || isBeyondRevertTime()) && !mIsFirstIn && !mIsItemInFocus){//只有更新、超时且没有在item内部获得焦点时才设置
				QLog.w("solo", 4, "----相册设置tab->item 0---");
				setAlbumTabNextFocustoItem0();
				if(mAlbumAdapter != null){
					QLog.w("solo", 4, "----相册设置编辑btn->item 0---");
					mAlbumAdapter.setEditBtnNextFocusProperty(getItem0(),0);
				}
			}else if((mIsUpdate || isBeyondRevertTime()) && !mIsFirstIn && mIsItemInFocus){//更新或超时且相册内部有焦点存留时设置item 0焦点
				QLog.w("solo", 4, "----相册item 0 request focus---");
				setFocustoItem0();
			}
		}
		
	}

	/**
	 * 相册列表内部焦点变化监听，设置相册tab下一焦点
	 * @param view
	 */
	private void setAlbumTabNextFocustoRecordView(View view) {
		MyKeyDpadFocusChangeListener tvAlbumListener = MyTabKeyDpadListener.getAlbumTabKeyListener(mContext);
		// Replaces the tab's down-key target with the view that last held focus in the list.
		tvAlbumListener.setKeyDownFocusView(view);
		QLog.w("solo", 4, "----相册tab 按下键跳转到---"+view);
	}
	
	/**
	 * 初次进入相册页面，相册列表子项目焦点变化监听，设置相册tab下一焦点到item0
	 */
	private void setAlbumTabNextFocustoItem0() {
		MyKeyDpadFocusChangeListener tvAlbumListener = MyTabKeyDpadListener.getAlbumTabKeyListener(mContext);
		View item0 = getItem0();
		// If item 0 has no view yet, the previous down-key target stays in place.
		if(item0 != null){
			QLog.w("solo", 4, "----相册tab 按下键跳转到pos 0---"+item0);
			tvAlbumListener.setKeyDownFocusView(item0);
		}else{
			QLog.w("solo", 4, "----设置下个焦点时相册pos 0为空 ---");
		}
		
	}
	
	/**
	 * 设置焦点到item 0
	 */
	private void setFocustoItem0(){
		View item0 = getItem0();
		if(item0 != null){
			item0.requestFocus();
			QLog.w("solo", 4, "----相册pos 0请求焦点,结果："+item0.isFocused()+","+item0);
		}else{
			QLog.w("solo", 4, "----相册pos 0请求焦点时为空 ---");
		}
		
	}

	/**
	 * 填充数据
	 */
	private void getImages() {
		// Only the receive folder's existence is checked here; when it is missing, the refresh
		// message is sent straight away, so the empty view and hidden buttons are shown.
		File menu = new File(CommonApplication.mReceiveFileMenuPath);
		if(menu.exists()){
			// The list is cleared on the calling thread; the folder is read on a worker thread and
			// the list is refilled and sorted on the main thread before the message is sent.
			mDatas.clear();
			new Thread(new Runnable() {

				@Override
				public void run() {

					final ArrayList<String> imgs = new ArrayList<String>();
					File mImgDir = new File(mFoldPath);
					// 如果不存在或者 不是文件目录则不加载
					if (mImgDir.exists() && mImgDir.isDirectory()) {
						String[] mImgs = mImgDir.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								// Suffix checks are case-sensitive: 'a.jpg' and 'b.mp4' pass,
								// while 'C.JPG' and 'notes.txt' do not.
								if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg") || filename.endsWith(".mp4")){
									return true;
								}
								return false;
							}
						});
						for (String img : mImgs){
							imgs.add(img);
						}
					}
					// The list is refilled and sorted on the main thread, so mDatas is only
					// changed there, and the refresh message follows the sort so the adapter is
					// built on the ordered list.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							mDatas.clear();
							mDatas.addAll(imgs);
							//按时间倒排序mDatas
							setAlbumOrderWithTime();
							mHandler.sendEmptyMessage(272);
						}
					});

				}
			}).start();
		} else {
			mHandler.sendEmptyMessage(272);
		}
	}
	
	/**
	 * 按照修改时间倒序排序
	 */
	private void setAlbumOrderWithTime() {
		// Newest first by modification time: a file changed at 2000 ms sorts before one changed at
		// 1000 ms because compare returns -1. If either file no longer exists the pair compares
		// equal, and the stable sort keeps their relative order.
		Collections.sort(mDatas, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				File file1 = new File(mFoldPath+"/"+o1);
				File file2 = new File(mFoldPath+"/"+o2);
				if(file1.exists() && file2.exists()){
					long lastModified1 = file1.lastModified();
					long lastModified2 = file2.lastModified();
					if(lastModified1 > lastModified2){
						return -1;
					}else if(lastModified1 == lastModified2){
						return 0;
					}else{
						return 1;
					}
				}
				return 0;
			}
		});
	}


	/**
	 * 根据数据源是否为空更新编辑(删除)按钮的可见属性
	 */
	private void updateEditBtnVisibility() {
		// A non-empty list shows the buttons and hides the empty view with INVISIBLE, which keeps
		// its layout space.
		if ((mDatas != null) && (mDatas.size()> 0)){
			if (mEditButton != null) {				
				mEditButton.setVisibility(View.VISIBLE);
			}
			
			if (mExportButton != null) {				
				mExportButton.setVisibility(View.VISIBLE);
			}
			if(mBtnFrameLayout != null){
				mBtnFrameLayout.setVisibility(View.VISIBLE);
			}
			if(mEmptyView != null){
				mEmptyView.setVisibility(View.INVISIBLE);
			}
		}else{
			// isShown comes from BaseFragment; it is false while another tab is showing, which
			// keeps this from taking focus there. Focus moves to the tab before the buttons are
			// hidden, so it does not stay on them.
			if(mContext != null && mContext instanceof MainActivity && isShown){
				//当切换到其他页面，isShown为false，以免抢夺其他页面焦点
				final TextView albumTab = (TextView) ((MainActivity)mContext).findViewById(R.id.tv_title_album);
				albumTab.requestFocus();//没有编辑按钮之后需要将焦点定位在tab上
			}
			
			if (mEditButton != null) {				
				mEditButton.setVisibility(View.GONE);
			}
			
			if (mExportButton != null) {				
				mExportButton.setVisibility(View.GONE);
			}
			
			if(mBtnFrameLayout != null){
				mBtnFrameLayout.setVisibility(View.GONE);
			}
			
			if(mEmptyView != null){
				mEmptyView.setVisibility(View.VISIBLE);
			}

			if(mEditButton != null && mExportButton != null && mBtnFrameLayout != null){
				QLog.w(TAG, 2, "updateEditBtnVisibility, mEditBtn: "+mEditButton.getVisibility()+", mExportButton: "+mExportButton.getVisibility()+",mBtnFrameLayout: "+mBtnFrameLayout.getVisibility());
			}
		}
	}



	public void onStorageMounted() {
		// Does nothing until the view has been created; otherwise it picks up the current receive
		// path and rescans, and the scan's refresh message rebuilds the adapter through data2View.
		if(mRootView != null){
			mFoldPath = CommonApplication.mReceiveFileMenuPath;
			mAlbumAdapter = null;// the adapter keeps its own copy of the list: the scan's end builds a new one
			getImages();
		}
	}



	public void onStorageUnmounted() {
		if(mRootView != null){

			// The list is emptied and the grid given a new adapter on it (the adapter keeps its own
			// copy), so no entries remain from the removed storage.
			mDatas.clear();//清空设备的所有数据
			mAlbumAdapter = null;
			// data2View builds an adapter over the empty list, and updateEditBtnVisibility then
			// shows the empty view and hides the buttons.
			data2View();
			updateEditBtnVisibility();
		}
	}

	/**广播接收**/
	class NotifyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context mContext, Intent intent )
		{
			if( "ACTION_ON_RECEIVE_MSG".equals(intent.getAction()) )
			{
				TXMessageInfo msg = (TXMessageInfo)intent.getSerializableExtra( "msg" );
				// Only types 2, 3 and 4 are handled, and only when the path is non-empty and has
				// an accepted suffix; other types are ignored.
				switch( msg.type )
				{
					case 2:
					case 3:
					case 4:
						if (!TextUtils.isEmpty(msg.filePath)  && isAlbumDataLegal(msg.filePath)) {
							//相册页面接收到发送回来的文件数据，如果该文件类型合法，则需要添加入相册列表
							addAlbumData(msg.filePath);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Accepts .jpg, .jpeg, .mp4 and .png but rejects names ending in .mp4.png: 'v.mp4' and 'p.png'
	 * pass, 'v.mp4.png' does not. Null returns false.
	 */
	private boolean isAlbumDataLegal(String fileName) {
		if (fileName == null)
			return false;
		if (fileName.endsWith(".jpg") || (fileName.endsWith(".png") && !fileName.endsWith(".mp4.png")) || fileName.endsWith(".jpeg") || fileName.endsWith(".mp4")) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 去掉路径，只保留文件名
	 * @param fileName 带路径名的完整名
	 * @return 不带路径名的完整名
	 */
	private String getOnlyFileName(String fileName){
		
		// '/storage/recv/a.jpg' gives 'a.jpg'; with no '/', lastIndexOf returns -1 and the name
		// comes back unchanged.
		int lastIndexOf = fileName.lastIndexOf("/");
		if(lastIndexOf >= 0){
			
			return fileName.substring(lastIndexOf + 1);
		}
		return fileName;
	}

	@Override
	public boolean addAlbumData(String fileName) {
		String onlyFileName = getOnlyFileName(fileName);
		// Names are compared without paths, so a file received twice under the same name is added
		// once, and the second call returns false.
		if (mDatas.contains(onlyFileName)) {
			//已经包含同名的文件
			return false;
		}
		// Before the first scan has built the adapter, nothing is inserted and false is returned.
		// Otherwise the name goes to index 0, matching the newest-first order, and mIsUpdate makes
		// the delayed focus step aim at item 0.
		if (mAlbumAdapter != null) {
			mDatas.add(0, onlyFileName);
			updateEditBtnVisibility();
			mIsUpdate = true;
			mAlbumAdapter.onDataInsert(FileUtils.getInstance().getOnlyFileName(fileName));
			scrollToItem0();
			mOnItemUpdateListener.onItemUpdate();
			return true;
		}
		return false;
	}

	@Override
	public void delAlbumData(String fileName) {
		// Only names with an accepted suffix are looked up, so others are ignored. The adapter and
		// item listener from data2View must already exist.
		if (isAlbumDataLegal(fileName)) {
			String onlyFileName = getOnlyFileName(fileName);
			if (!mDatas.contains(onlyFileName)) {
				//列表中无此数据
				return;
			}
			// The position is read before removal so the adapter is told which index left. The
			// name is also dropped from the saved selection so the edit page does not select it
			// again.
			int position = mDatas.indexOf(onlyFileName);
			mDatas.remove(onlyFileName);
			if(mSelectFileNames != null){mSelectFileNames.remove(onlyFileName);}
			updateEditBtnVisibility();
			mIsUpdate = true;
			mAlbumAdapter.onDateRemove(fileName, position);
			scrollToItem0();
			mOnItemUpdateListener.onItemUpdate();
		}
	}

}
