/*
 * Defines the intent action strings for the taskbar controls (toggle pause, next, previous,
 * close), each built by putting HEAD in front of its own name.
 */
package com.tencent.qqmusicsdk.protocol;

public class BroadcastActions
{
    /**
     * Shared prefix: changing it renames every action, so senders and receivers must both use this
     * class.
     */
    private static final String HEAD = "com.tencent.qqmusicsdk.";

    public static final String ACTION_SERVICE_TOGGLEPAUSE_TASKBAR = HEAD + "ACTION_SERVICE_TOGGLEPAUSE_TASKBAR";

    public static final String ACTION_SERVICE_NEXT_TASKBAR = HEAD + "ACTION_SERVICE_NEXT_TASKBAR";

    public static final String ACTION_SERVICE_PREVIOUS_TASKBAR = HEAD + "ACTION_SERVICE_PREVIOUS_TASKBAR";

    public static final String ACTION_SERVICE_CLOSE_TASKBAR = HEAD + "ACTION_SERVICE_CLOSE_TASKBAR";

}
