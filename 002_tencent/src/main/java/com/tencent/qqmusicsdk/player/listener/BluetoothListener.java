/*
 * Reports whether Bluetooth audio is connected, using the default adapter and the A2DP and headset
 * profile proxies. getInstance lazily builds one shared instance, and the constructor takes its
 * context from QQMusicServiceBindHelper through programStart. The constructor asks the adapter for
 * both proxies, which arrive later through the service listener callbacks, so mBluetoothA2dp and
 * mBluetoothHeadset stay null until then. On API 14 and above the connection checks ask the
 * adapter for the profile state, on API 11 to 13 they fall back to the proxies, and below API 11
 * they return false.
 */
package com.tencent.qqmusicsdk.player.listener;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

import java.util.List;

public class BluetoothListener {

	private static BluetoothListener mInstance;
	private BluetoothAdapter mBluetoothAdapter;
	@SuppressLint("NewApi")
	private BluetoothA2dp mBluetoothA2dp;
	private BluetoothHeadset mBluetoothHeadset;
	/**
	 * Static, so every instance uses the context from the most recent programStart call when
	 * requesting profile proxies.
	 */
	private static Context mContext;

	public static synchronized BluetoothListener getInstance() {
		if (mInstance == null)
			mInstance = new BluetoothListener();
		return mInstance;
	}

	/**
	 * Dropping the cached instance makes the next getInstance build a new one bound to this
	 * context.
	 */
	public static void programStart(Context context) {
		mInstance = null;
		mContext = context;
	}

	@SuppressLint("NewApi")
	public BluetoothListener() {
		programStart(QQMusicServiceBindHelper.getContext());

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// getDefaultAdapter returns null on a device without Bluetooth; then no proxy is
		// requested, and on API 14 and above both checks return false.
		if (Build.VERSION.SDK_INT >= 11 && mBluetoothAdapter != null) {
			mBluetoothAdapter.getProfileProxy(mContext,
					new BluetoothProfile.ServiceListener() {

						@Override
						public void onServiceConnected(int profile,
								BluetoothProfile proxy) {
							// Each listener keeps the proxy only when its profile matches the one
							// it requested.
							if (profile == BluetoothProfile.A2DP)
								mBluetoothA2dp = (BluetoothA2dp) proxy;
						}

						@Override
						public void onServiceDisconnected(int profile) {
						}
					}, BluetoothProfile.A2DP);
			mBluetoothAdapter.getProfileProxy(mContext,
					new BluetoothProfile.ServiceListener() {

						@Override
						public void onServiceConnected(int profile,
								BluetoothProfile proxy) {
							if (profile == BluetoothProfile.HEADSET)
								mBluetoothHeadset = (BluetoothHeadset) proxy;
						}

						@Override
						public void onServiceDisconnected(int profile) {

						}
					}, BluetoothProfile.HEADSET);
		}
	}

	@SuppressLint("NewApi")
	public boolean BluetoothA2DPConnected() {

		// The adapter's state query works without waiting for the proxy callbacks.
		if (Build.VERSION.SDK_INT >= 14) {
			if (mBluetoothAdapter != null
					&& (mBluetoothAdapter
							.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED)) {
				return true;
			} else
				return false;

		} else if (Build.VERSION.SDK_INT >= 11 && mBluetoothHeadset != null) {
			
			if(mBluetoothHeadset.getConnectedDevices() == null){
				return false;
			}
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	public boolean BluetoothHeadSetConnected() {

		if (Build.VERSION.SDK_INT >= 14) {
			if (mBluetoothAdapter != null
					&& (mBluetoothAdapter
							.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)) {
				return true;
			} else
				return false;

		} else if (Build.VERSION.SDK_INT >= 11 && mBluetoothA2dp != null) {
			
			if(mBluetoothA2dp.getConnectedDevices() == null){
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @return null if no connected device.
	 */
	@SuppressLint("NewApi")
	public BluetoothDevice getBluetoothA2DPConnectedDevice() {
		// Null until the A2DP proxy callback has run, and null again when the proxy lists no
		// connected device.
		if (mBluetoothA2dp != null) {
			List<BluetoothDevice> list = mBluetoothA2dp.getConnectedDevices();
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		}
		return null;
	}

}
