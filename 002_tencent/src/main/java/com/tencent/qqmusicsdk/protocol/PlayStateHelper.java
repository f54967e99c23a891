/*
 * Answers questions about the player's state for UI and engine code. Each question comes in two
 * forms. One takes a state code and only checks it against a set of PlayState values. The other
 * first asks the bound service for the current state and then calls the first form. Most live
 * forms cache that read in the shared static mState, so when the service is closed or the call
 * fails they fall back to the last cached value. touch turns these checks into a pause, resume or
 * play call. ignoreStateChanged filters state updates using the previous state it saw.
 */
package com.tencent.qqmusicsdk.protocol;

import android.os.RemoteException;

import com.tencent.qqmusicsdk.protocol.PlayDefine.PlayState;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

public class PlayStateHelper {

	private static final String TAG = "PlayStateHelper";
	/**
	 * Last state any live check read from the service. It starts at IDLE and is shared by all of
	 * them, so it is only as fresh as the latest successful read.
	 */
	private static int mState = PlayState.MEDIAPLAYER_STATE_IDLE;
    /**
     * Previous state given to ignoreStateChanged. -1 matches no PlayState code, so the first call
     * never sees a prior start-group state.
     */
    private static int lastState = -1;

	/**
	 * Uses a local state instead of mState. When the service is closed or the call fails, state
	 * stays IDLE, which is not an error or stop state, so the result is false.
	 */
	public static boolean isErrorOrStopState(){
        int state = PlayState.MEDIAPLAYER_STATE_IDLE;
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
                state = QQMusicServiceBindHelper.sService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isErrorOrStopState(state);
    }

    public static boolean isErrorOrStopState(int state){
        return  state == PlayState.MEDIAPLAYER_STATE_ERROR
                ||state == PlayState.MEDIAPLAYER_STATE_STOPPING
                ||state == PlayState.MEDIAPLAYER_STATE_STOPPED;
    }

	public static boolean isDoNothingState() {
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
            	mState = QQMusicServiceBindHelper.sService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isDoNothingState(mState);
    }

    public static boolean isDoNothingState(int state){
        return state == PlayState.MEDIAPLAYER_STATE_IDLE
                ||state == PlayState.MEDIAPLAYER_STATE_STOPPING;
    }

    public static boolean isPlayingForUI() {
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
            	mState = QQMusicServiceBindHelper.sService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isPlayingForUI(mState);
    }

    /**
     * INITIALIZED, PREPARING, PREPARED, SEEK and LOADING_LIST count as playing here, not just
     * STARTED. BUFFERING does not.
     */
    public static boolean isPlayingForUI(int state){
        return state == PlayState.MEDIAPLAYER_STATE_STARTED
                ||state == PlayState.MEDIAPLAYER_STATE_INITIALIZED
                ||state == PlayState.MEDIAPLAYER_STATE_PREPARED
                ||state == PlayState.MEDIAPLAYER_STATE_PREPARING
                ||state == PlayState.MEDIAPLAYER_STATE_SEEK
                ||state == PlayState.MEDIAPLAYER_STATE_LOADING_LIST
                ;
    }
    
    public static boolean isStopedForUI() {
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
            	mState = QQMusicServiceBindHelper.sService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isStopedForUI(mState);
    }

    /**
     * PLAYBACKCOMPLETED counts as stopped for the UI, while ERROR does not.
     */
    public static boolean isStopedForUI(int state){
        return state == PlayState.MEDIAPLAYER_STATE_STOPPED
                ||state == PlayState.MEDIAPLAYER_STATE_STOPPING
                ||state == PlayState.MEDIAPLAYER_STATE_PLAYBACKCOMPLETED
                ;
    }
    public static boolean isPausedForUI() {
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
            	mState = QQMusicServiceBindHelper.sService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isPausedForUI(mState);
    }

    public static boolean isPausedForUI(int state){
        return state == PlayState.MEDIAPLAYER_STATE_PAUSED
                ||state == PlayState.MEDIAPLAYER_STATE_PAUSING
                ;
    }
    
	public static boolean isBufferingForUI() {
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
            	mState = QQMusicServiceBindHelper.sService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isBufferingForUI(mState);
    }

    public static boolean isBufferingForUI(int state){
        return state == PlayState.MEDIAPLAYER_STATE_BUFFERING;
    }

	public static boolean isLoadingListForUI() {
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
            	mState = QQMusicServiceBindHelper.sService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isLoadingListForUI(mState);
    }

    public static boolean isLoadingListForUI(int state){
        return state == PlayState.MEDIAPLAYER_STATE_LOADING_LIST;
    }

	public static boolean isPlayingForEngine() {
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
            	mState = QQMusicServiceBindHelper.sService.getPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isPlayingForEngine(mState);
    }

    /**
     * Unlike the UI checks, the transitional PAUSING and STOPPING states count as playing here.
     */
    public static boolean isPlayingForEngine(int state){
        return state == PlayState.MEDIAPLAYER_STATE_STARTED
                ||state == PlayState.MEDIAPLAYER_STATE_PAUSING
                ||state == PlayState.MEDIAPLAYER_STATE_STOPPING;
    }

    /**
     * Returns -1 when the service is closed or a remote call throws. Otherwise it returns what
     * pause, resume or play returned. Each check reads the state again, so the playing and paused
     * tests can see different states if the player changes between them.
     */
    public static int touch(){
        int result = -1;
        try {
            if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
                // Playing for the UI includes preparing and list loading, so a touch at that point
                // pauses. A state that is neither playing nor paused, such as STOPPED or IDLE,
                // leads to play.
                if (isPlayingForUI())
                    result =  QQMusicServiceBindHelper.sService.pause();
                else if (isPausedForUI())
                    result = QQMusicServiceBindHelper.sService.resume();
                else
                    result = QQMusicServiceBindHelper.sService.play();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true for IDLE and STOPPING. It also returns true when a start-group state (STARTED,
     * INITIALIZED, PREPARING, PREPARED) follows another start-group state. For example, PREPARED
     * after PREPARING is ignored, but PAUSED after STARTED is not. Call it in the order the states
     * arrive.
     */
    public static boolean ignoreStateChanged(int state){
        boolean result = false;
        try {
            int curState = state;
            if (isDoNothingState(curState)) {
                result = true;
            } else if (
                    (curState == PlayState.MEDIAPLAYER_STATE_STARTED
                            || curState == PlayState.MEDIAPLAYER_STATE_INITIALIZED
                            || curState == PlayState.MEDIAPLAYER_STATE_PREPARING
                            || curState == PlayState.MEDIAPLAYER_STATE_PREPARED)
                            && (lastState == PlayState.MEDIAPLAYER_STATE_STARTED
                            || lastState == PlayState.MEDIAPLAYER_STATE_INITIALIZED
                            || lastState == PlayState.MEDIAPLAYER_STATE_PREPARING
                            || lastState == PlayState.MEDIAPLAYER_STATE_PREPARED)
                    ) {
                result=  true;
            } else{
                result=  false;
            }

            // Recorded even when the state is ignored. For example, the sequence STARTED, IDLE,
            // STARTED yields false, true, false.
            lastState = curState;
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

}
