/*
 * Adapts the player's IVideoViewBase to the SDK's KTTV_IVideoViewBase, mostly by passing each call
 * straight to the wrapped instance. View callbacks are the exception: each SDK callback is wrapped
 * in a player callback that forwards surface events. callbackList maps each SDK callback to its
 * wrapper, so that removal hands the player the same object it was given.
 */
package com.tencent.ktsdk.mediaplayer;

import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.Map;

public class KTTV_IVideoViewBaseInstance implements KTTV_IVideoViewBase{
	public IVideoViewBase mIVideoViewBase = null;
	/**
	 * SDK callback to wrapper, matched by the callback's equals and hashCode; removeViewCallBack
	 * leaves entries in place, so adding the same callback again reuses its wrapper.
	 */
	Map<Object, Object> callbackList = new HashMap<Object, Object>();

	public KTTV_IVideoViewBaseInstance(IVideoViewBase iVideoViewBase){
		mIVideoViewBase = iVideoViewBase;
	}

	public void addViewCallBack(final KTTV_IVideoViewBase.IVideoViewCallBack callBack) {
		// 已包装过的回调直接复用原来的包装对象
		if (callbackList.containsKey(callBack)) {
			mIVideoViewBase.addViewCallBack((IVideoViewBase.IVideoViewCallBack)callbackList.get(callBack));
		} else {
			IVideoViewBase.IVideoViewCallBack call = new IVideoViewBase.IVideoViewCallBack() {

				// Size events are not forwarded; the SDK callback only gets surface created,
				// changed and destroyed.
				public void onVideoViewSize(int width, int height, int xoffset, int yoffset) {
				}

				@Override
				public void onSurfaceDestory(SurfaceHolder surfaceHolder) {
					callBack.onSurfaceDestory(surfaceHolder);
				}

				@Override
				public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
					callBack.onSurfaceCreated(surfaceHolder);
				}

				@Override
				public void onSurfaceChanged(SurfaceHolder surfaceHolder) {
					callBack.onSurfaceChanged(surfaceHolder);
				}
			};
			callbackList.put(callBack, call);
			mIVideoViewBase.addViewCallBack(call);
		}
	}

	public void removeViewCallBack(KTTV_IVideoViewBase.IVideoViewCallBack callBack) {
		// A callback never added here has no wrapper and is ignored.
		if (callbackList.containsKey(callBack)) {
			mIVideoViewBase.removeViewCallBack((IVideoViewBase.IVideoViewCallBack)callbackList.get(callBack));
		}
	}

	public boolean isSurfaceReady() {
		return mIVideoViewBase.isSurfaceReady();
	}

	public void chooseDisplayView(int viewID) throws Exception {
		mIVideoViewBase.chooseDisplayView(viewID);
	}

	public void setFixedSize(int videoWidth, int videoHeight) {
		mIVideoViewBase.setFixedSize(videoWidth, videoHeight);
	}

	public void setXYaxis(int type) {
		mIVideoViewBase.setXYaxis(type);
	}

	public void setScaleParam(int offetX, int offetY, float scale) {
		mIVideoViewBase.setScaleParam(offetX, offetY, scale);
	}

	public View getCurrentDisplayView() {
		return mIVideoViewBase.getCurrentDisplayView();
	}

	public Object getRenderObject() {
		return mIVideoViewBase.getRenderObject();
	}

	public int getViewWidth() {
		return mIVideoViewBase.getViewWidth();
	}

	public int getViewHeight() {
		return mIVideoViewBase.getViewHeight();
	}

	public void drawFrame(byte[] ydatas, byte[] udatas, byte[] vdatas, int width,
			int height, int dstWidth, int dstHeight, float degree, boolean isFull) {
		// Any exception from rendering is logged through TVCommonLog.e and not passed to the
		// caller, unlike the other forwarding methods.
		try {
			mIVideoViewBase.drawFrame(ydatas, udatas, vdatas, width, height, dstWidth, dstHeight, degree, isFull);
		} catch (Exception ex) {
			TVCommonLog.e("KTTV_IVideoViewBaseInstance" , "### drawFrame, ex: " + ex.toString());
		}
	}

	public void resetView() {
		mIVideoViewBase.resetView();
	}

	public void setSubtitleString(String subStr) {
		mIVideoViewBase.setSubtitleString(subStr);
	}

	public String getSeriableNO() {
		return mIVideoViewBase.getSeriableNO();
	}

	/**
	 * Returns the wrapped object cast to View, so it must be a View; null only if the instance was
	 * built with null.
	 */
	public View translateView() {
		if (mIVideoViewBase != null) {
			return (View)mIVideoViewBase;
		}
		return null;
	}

	public void doRotate(float angleX, float angleY, float angleZ) {
		mIVideoViewBase.doRotate(angleX, angleY, angleZ);
	}
}
