package com.tencent.qqmusicsdk.player.playermanager.stateutils;

import android.os.Message;

/**
 * A state of a StateMachine: entered, handed the machine's messages, exited.
 */
public class PState {

    public void enter() {
    }

    public void exit() {
    }

    /**
     * @return true if the message was handled
     */
    public boolean processMessage(Message msg) {
        return false;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
