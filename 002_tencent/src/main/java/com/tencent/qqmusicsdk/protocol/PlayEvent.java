/*
 * Wraps one player notification: an event type code together with the Context and Intent it came
 * with. Each known type has a boolean test. The type is fixed at construction, and the getters
 * return the same context and intent objects that were passed in.
 */
package com.tencent.qqmusicsdk.protocol;

import android.content.Context;
import android.content.Intent;

public class PlayEvent {

    /**
     * Codes run from 200 to 206 but are declared out of order. EVENT_SEEK_CHANGE has no is-method
     * of its own, so compare eventType directly for it.
     */
    public static final int EVENT_PLAY_SONG_CHANGE = 202;
    public static final int EVENT_PLAY_STATE_CHANGE = 200;
    public static final int EVENT_PLAY_LIST_CHANGE = 201;
    public static final int EVENT_PLAY_MODE_CHANGE = 203;
    public static final int EVENT_PLAY_START_CHANGE = 204;
    public static final int EVENT_SEEK_CHANGE = 205;
    public static final int EVENT_RADIO_NEXT_CHANGE = 206;

    public final int eventType;

    private Context mContext;

    private Intent mIntent;

    public PlayEvent(int eventType ,Context context, Intent intent) {
        this.eventType = eventType;
        this.mContext = context;
        this.mIntent = intent;
    }

    public Intent getIntent(){
        return mIntent;
    }

    public Context getContext(){
        return mContext;
    }

    public boolean isPlaySongChanged() {
        return eventType == EVENT_PLAY_SONG_CHANGE;
    }

    public boolean isPlayListChanged() {
        return eventType == EVENT_PLAY_LIST_CHANGE;
    }

    public boolean isPlayStateChanged() {
        return eventType == EVENT_PLAY_STATE_CHANGE;
    }

    public boolean isPlayModeChanged() {
        return eventType == EVENT_PLAY_MODE_CHANGE;
    }

    public boolean isPlayStartChanged() {
        return eventType == EVENT_PLAY_START_CHANGE;
    }

    public boolean isRadioNextChanged() {
        return eventType == EVENT_RADIO_NEXT_CHANGE;
    }

    @Override
    public String toString() {
        // Includes the context and intent through their own toString output.
        return "PlayEvent{" +
                "eventType=" + eventType +
                ", mContext=" + mContext +
                ", mIntent=" + mIntent +
                '}';
    }
}
