/*
 * Keeps all state work on one looper thread. start, sendMessage and transitionTo post to a
 * Handler, and dispatch runs each message on that thread. Start and transition messages enter a
 * registered state, while any other message goes to the current state; a message the state
 * declines is only logged. mProcessing marks the span of processMessage or enter. During it, a
 * transitionTo call on the looper thread is stored in mDestState instead of being queued.
 */
package com.tencent.qqmusicsdk.player.playermanager.stateutils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.util.ArrayList;

/**
 * A flat state machine on a looper: messages go to the current state's processMessage; a
 * transition exits the current state and enters the new one on the looper. A transition asked
 * for while a message is being processed happens right after it; one asked for from another
 * thread is queued behind the messages sent before it.
 */
public class StateMachine {

    /**
     * Internal what codes, checked before the current state sees a message; a user message with
     * either value would be taken as start or transition.
     */
    private static final int CMD_TRANSITION = -1;
    private static final int CMD_START = -2;

    private final String mName;
    private final Handler mHandler;
    private final ArrayList<PState> mStates = new ArrayList<PState>();
    private PState mInitialState;
    private volatile PState mCurrentState;
    private PState mDestState;
    private boolean mProcessing = false;
    private volatile boolean mQuit = false;

    protected StateMachine(String name, Looper looper) {
        mName = name;
        // Every posted message, internal or user, reaches dispatch on the looper's thread.
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
    }

    public void addState(PState state) {
        mStates.add(state);
    }

    public void setInitialState(PState state) {
        mInitialState = state;
    }

    public void start() {
        mHandler.sendMessage(mHandler.obtainMessage(CMD_START));
    }

    public void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    /**
     * Copies what, arg1, arg2 and obj into a new message aimed at this handler, so a message tied
     * to another handler can be passed in.
     */
    public void sendMessage(Message msg) {
        mHandler.sendMessage(Message.obtain(mHandler, msg.what, msg.arg1, msg.arg2, msg.obj));
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
    }

    /**
     * A caller off the looper thread always queues a CMD_TRANSITION, which runs after the messages
     * already sent. exit runs with mProcessing false, so a transitionTo called from exit is queued
     * too.
     */
    public void transitionTo(PState destState) {
        if (Looper.myLooper() == mHandler.getLooper() && mProcessing) {
            mDestState = destState;
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(CMD_TRANSITION, destState));
        }
    }

    public PState getCurrentState() {
        return mCurrentState;
    }

    public String getName() {
        return mName;
    }

    public void quit() {
        // Setting the flag as well as clearing the queue makes dispatch return at once for
        // anything posted afterwards.
        mQuit = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void dispatch(Message msg) {
        if (mQuit) {
            return;
        }
        if (msg.what == CMD_START) {
            performTransition(mInitialState);
            return;
        }
        if (msg.what == CMD_TRANSITION) {
            performTransition((PState) msg.obj);
            return;
        }
        PState state = mCurrentState;
        if (state == null) {
            return;
        }
        // A transition requested inside processMessage lands in mDestState and is carried out
        // after the finally block, once the message is fully handled.
        mProcessing = true;
        try {
            if (!state.processMessage(msg)) {
                SDKLog.d(mName, state.getName() + " did not handle message " + msg.what);
            }
        } finally {
            mProcessing = false;
        }
        PState dest = mDestState;
        mDestState = null;
        if (dest != null) {
            performTransition(dest);
        }
    }

    private void performTransition(PState destState) {
        // Null, the current state and states never passed to addState are ignored, so repeating a
        // transition to the current state does not re-enter it.
        if (destState == null || destState == mCurrentState || !mStates.contains(destState)) {
            return;
        }
        PState old = mCurrentState;
        if (old != null) {
            old.exit();
        }
        mCurrentState = destState;
        // enter runs with mProcessing set, so a transitionTo inside enter chains: the recursive
        // call below exits this state and enters the next one at once.
        mProcessing = true;
        try {
            destState.enter();
        } finally {
            mProcessing = false;
        }
        PState dest = mDestState;
        mDestState = null;
        if (dest != null) {
            performTransition(dest);
        }
    }
}
