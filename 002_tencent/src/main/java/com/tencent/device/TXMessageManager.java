/*
 * Bridges TXDeviceSDK message traffic to listeners. Sends are tracked by the id TXDeviceSDK
 * returns: the listener sits in a map until OnMsgSendRet removes it, and the message sits in a
 * transferring list meanwhile. Received messages are announced through one global listener, and
 * per-message progress listeners can be attached by message id. A receive that completes before
 * anyone attaches is cached in a completed map, so a later setOnReceiveMessageProgressListener is
 * answered at once. isTransfering reports membership in the shared list of sends and receives
 * still in progress.
 */
package com.tencent.device;

import com.tencent.device.info.TXMessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class TXMessageManager {
	private static HashMap<Long,OnSendMessageListener>mOnSendMessageListenerMap = new HashMap<Long,OnSendMessageListener>();
	private static HashMap<Long,ArrayList<OnReceiveMessageProgressListener>>mOnReceiveMessageProgressListenerMap = new HashMap<Long,ArrayList<OnReceiveMessageProgressListener>>();
	private static OnReceiveMessageListener mOnReceiveMessageListener;
	/**
	 * Sends and receives in progress; contains and remove go through TXMessageInfo's equals.
	 */
	private static LinkedList<TXMessageInfo>mTransferingMsg = new LinkedList<TXMessageInfo>();
	/**
	 * Receives that completed with no progress listener waiting, kept by id until a listener is
	 * attached.
	 */
	private static HashMap<Long,TXMessageInfo>mTransferedMsg = new HashMap<Long,TXMessageInfo>();
	
	public static void sendMessage(final TXMessageInfo msg,final OnSendMessageListener listener){
		// An id of -1 stores no listener and the message is not added to the transferring list. A
		// notify message always gets -1 (it is not tracked); for any other message -1 is a failed
		// send, and the listener is told of it with that id as the error code.
		final long id = TXDeviceSDK.sendMessage(msg);
		if(id != -1){
			// A null listener is still stored; onMsgSendProgress and OnMsgSendRet check for null
			// before calling it.
			mOnSendMessageListenerMap.put(id, listener);
			mTransferingMsg.add(msg);
		}
		else if(null != listener && msg.type != TXMessageInfo.TYPE_NOTIFY){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					// id is -1 on this path, so the listener receives -1 as its error code.
					listener.onComplete((int) id, msg);
				}
			});
		}
	}
	
	static void onMsgSendProgress(long id,long progress,long maxProgress){
		// Called synchronously on the reporting thread; the listener stays registered until
		// OnMsgSendRet removes it.
		OnSendMessageListener listener = mOnSendMessageListenerMap.get(id);
		if(null != listener){
			listener.onProgress(progress, maxProgress);
		}
	}
	
	static void OnMsgSendRet(long id,final int ret,final TXMessageInfo msg){
		final OnSendMessageListener listener = mOnSendMessageListenerMap.remove(id);
		if(null != listener){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					listener.onComplete(ret, msg);
				}
			});
		}
		mTransferingMsg.remove(msg);
	}
	
	public static void setOnReceiveMessageProgressListener(TXMessageInfo info,OnReceiveMessageProgressListener listener){
		if(null != info && null != listener){
			// Both immediate callbacks in this method run on the caller's thread, unlike the
			// posted ones in onReceiveMessageComplete.
			if(info.status != 0){//非接收中状态的消息立即回调
				listener.onComplete(info, info.errorCode);
			}
			else{
				if(mTransferedMsg.containsKey(info.id)){
					// The cached completion is consumed, so only the first listener attached after
					// completion receives it; a later one for the same id is queued in the
					// listener map instead.
					TXMessageInfo tmp = mTransferedMsg.remove(info.id);
					listener.onComplete(tmp, tmp.errorCode);
				}
				else{
					// Several listeners may wait on one message id; the list starts with capacity
					// 1.
					ArrayList<OnReceiveMessageProgressListener>listeners = mOnReceiveMessageProgressListenerMap.get(info.id);
					if(null == listeners){
						listeners = new ArrayList<TXMessageManager.OnReceiveMessageProgressListener>(1);
						mOnReceiveMessageProgressListenerMap.put(info.id, listeners);
					}
					listeners.add(listener);
				}
			}
		}
	}
	
	static void onReceiveMessageProgress(TXMessageInfo info,long progress,long maxProgress){
		ArrayList<OnReceiveMessageProgressListener> listener = mOnReceiveMessageProgressListenerMap.get(info.id);
		if(null != listener){
			for(OnReceiveMessageProgressListener ls : listener){
				if(null != ls){
					ls.onProgress(progress, maxProgress);
				}
			}
		}
	}
	
	static void onReceiveMessageComplete(final TXMessageInfo info,final int errCode){
		// Removing the whole list means each waiting listener is told once; if none is waiting,
		// the message is cached for a later attach.
		ArrayList<OnReceiveMessageProgressListener> listeners = mOnReceiveMessageProgressListenerMap.remove(info.id);
		if(null != listeners){
			for(final OnReceiveMessageProgressListener ls : listeners){
				if(null != ls){
					TXDeviceSDK.postMain(new Runnable() {
						
						@Override
						public void run() {
							ls.onComplete(info, errCode);
						}
					});
				}
				else{//缓存已接收完成的消息，供之后setOnReceiveMessageProgressListener时回调
					mTransferedMsg.put(info.id, info);
				}
			}
		} else {
			mTransferedMsg.put(info.id, info);
		}
		// Dropped from the transferring list whether or not any listener was found.
		mTransferingMsg.remove(info);
		final OnReceiveMessageListener receiveListener = mOnReceiveMessageListener;
		if(receiveListener != null){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					receiveListener.onReceiveMsgComplete(info, errCode);
				}
			});
		}
	}
	
	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener){
		mOnReceiveMessageListener = listener;
	}
	
	/**
	 * Types 0, 101 and 9 get onReceiveMsg and then onReceiveMsgComplete with code 0, posted in
	 * that order. Any other type stays in the transferring list until onReceiveMessageComplete
	 * removes it.
	 */
	static void onReceiveMsg(final TXMessageInfo msg){
		//这些类型的消息收到时即已完整，直接回调完成
		final boolean completeOnArrival = msg.type == 0 || msg.type == 101 || msg.type == 9;
		// A message not complete on arrival is recorded as transferring even when no listener is set.
		final OnReceiveMessageListener receiveListener = mOnReceiveMessageListener;
		if(receiveListener != null){
			TXDeviceSDK.postMain(new Runnable() {
				
				@Override
				public void run() {
					receiveListener.onReceiveMsg(msg);
				}
			});
			if(completeOnArrival){
				TXDeviceSDK.postMain(new Runnable() {
					
					@Override
					public void run() {
						receiveListener.onReceiveMsgComplete(msg, 0);
					}
				});
			}
		}
		if(!completeOnArrival){
			mTransferingMsg.add(msg);
		}
	}
	
	/**
	 * True from a tracked send or a partial receive until its completion; sends that returned -1
	 * and the three complete-on-arrival types are never listed.
	 */
	public static boolean isTransfering(TXMessageInfo msg){
		return mTransferingMsg.contains(msg);
	}
	
	public interface OnSendMessageListener{
		public void onComplete(int errCode,TXMessageInfo msg);
		public void onProgress(long progress,long maxProgress);
	}
	
	public interface OnReceiveMessageProgressListener{
		public void onComplete(TXMessageInfo msg,int errCode);
		public void onProgress(long progress,long maxProgress);
	}
	
	public interface OnReceiveMessageListener{
		/**
		 * 收到消息回调
		 * 收到消息时可能尚未接收完整内容，通过onReceiveMsgComplete回调补全信息。
		 * @param msg	回调消息
		 */
		public void onReceiveMsg(TXMessageInfo msg);
		/**
		 * 收到的消息接收完整回调
		 * @param msg 回调消息 
		 * @param errorCode	错误代码
		 */
		public void onReceiveMsgComplete(TXMessageInfo msg,int errorCode);
	}
}
