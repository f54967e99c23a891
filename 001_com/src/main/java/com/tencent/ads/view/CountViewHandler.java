/*
 * Drives an AdCountView from messages on the given looper. what 1000 builds the TV or standard UI
 * and leaves the view invisible, 1001 shows it, 1004 destroys it, and 1005 writes the countdown in
 * arg1 into the text view. The view's lastCountDown field is updated here so repeated counts are
 * skipped.
 */
package com.tencent.ads.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.tads.main.SLog;

class CountViewHandler extends Handler{
	final AdCountView owner;
	CountViewHandler(AdCountView ad, Looper looper){
		super(looper);
		owner = ad;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg == null){
			return;
		}
		
		switch (msg.what) {
		case 1000: // create view
		{
			if (owner.mIsTVApp) {
				owner.creatUIForTV();
			}else {
				owner.creatUI();
			}
			owner.setVisibility(View.INVISIBLE);
			break;
		}
		case 1001: // show view
		{
			owner.showView();
			owner.setVisibility(View.VISIBLE);
			break;
		}
		case 1004: // destroy view
		{
			owner.destroy();
			break;
		}
		case 1005: // set countdown
		{
			int count = msg.arg1;
			if(owner.lastCountDown != count){
				SLog.v("AdCountView","setCount: "+count);
				if(owner.mCountTextView != null) {
					// Zero-padded to two digits, so a count of 5 shows as "05", with a different
					// suffix for TV.
					owner.mCountTextView.setText("" + String.format("%02d", count) 
							+ (owner.mIsTVApp ? " 秒后进入广告" : "s 后进入广告"));
				}
				owner.lastCountDown = count;
			}
			break;
		}
		default:
		    break;
		}
	}
}
