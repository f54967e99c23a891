package com.tencent.tad.data;

/**
 * One remote-control key press, with its delay after the key before it.
 */
public class KeyEventInfo {
    public final int keyCode;
    public final int action;
    public final int delay;

    public KeyEventInfo(int keyCode, int action, int delay) {
        this.keyCode = keyCode;
        this.action = action;
        this.delay = delay;
    }
}
