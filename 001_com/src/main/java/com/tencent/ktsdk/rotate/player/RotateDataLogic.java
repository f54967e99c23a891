/*
 * Holds the carousel's channel list and the programme list of the active channel, fetches both
 * through RotateEngineManager's app engine, and tells listeners when they change. init stores the
 * URLs and the start channel and loads the channels; switchChannel then loads the chosen channel's
 * programmes to play at once, and switchNextVideo steps to the next programme or loads again when
 * the held list is used up. Each request captures mGeneration, and a programme request also the
 * active channel id, and its answer is dropped if reset ran or the channel changed since. Errors
 * reach listeners as RotateError, with the status the load was started with.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.rotate.util.RespErrorData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The carousel's data: the channel list (query_channel_list) and the programmes of the active
 * channel (query_program_in_channel), with the active channel and the programme to play.
 * Answers are JSON {"result":{"ret","msg"},"data":{...}}: channels come as
 * data.md5sum and data.channels[{channel_id, title, player, pay_list[{bid, bid_type, bid_desc}],
 * tags[{tag_desc}]}]; programmes as data.server_time (epoch s) and
 * data.programs[{vid, cid, title, duration, play_time, drm}], in play order. The programme to
 * play is the one on air at the server time, entered at its offset. Listeners are told on the
 * main thread.
 */
public class RotateDataLogic {
    private static final String TAG = "RotateDataLogic";
    /**
     * Ten minutes: the delay before requestChannelsAutoRefresh reloads the channels with
     * INIT_AUTO_REFRESH.
     */
    private static final long AUTO_REFRESH_MS = 10 * 60 * 1000L;
    /** Error types: the request failed, or the server answered an error (ret). */
    public static final int ERROR_TYPE_NETWORK = 1;
    public static final int ERROR_TYPE_SERVER = 2;
    /**
     * Code sent with ERROR_TYPE_SERVER when an answer cannot be parsed, or when a programme list
     * yields nothing to play.
     */
    public static final int ERROR_CODE_PARSE = 65537;

    /**
     * INIT_FIRST marks the first load (no channel list held, or no programme loaded yet),
     * INIT_OTHER later loads and INIT_AUTO_REFRESH timed reloads; listeners get it back with the
     * result.
     */
    public enum InitStatus {
        INIT_FIRST(0), INIT_OTHER(1), INIT_AUTO_REFRESH(2);

        private final int mValue;

        InitStatus(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    /** UPDATE_YES: play the programme now; UPDATE_NO: queue it as the next one. */
    public enum UpdateFlag {
        UPDATE_NO(0), UPDATE_YES(1);

        private final int mValue;

        UpdateFlag(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    /**
     * Both listener kinds get the status and flag of the load that caused the call, and a null
     * error on success.
     */
    public interface onNextVideoDataChangeListener {
        void onNextVideoDataChange(InitStatus status, UpdateFlag updateFlag, RotateError error);
    }

    public interface onChannelDataChangeListener {
        void onChannelsDataChange(InitStatus status, UpdateFlag updateFlag, RotateError error);
    }

    /**
     * errorType is one of the ERROR_TYPE_ constants; errorCode is the server's ret, the engine's
     * errCode or ERROR_CODE_PARSE.
     */
    public static class RotateError {
        private final int mErrorType;
        private final int mErrorCode;

        public RotateError(int errorType, int errorCode) {
            mErrorType = errorType;
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public int getErrorType() {
            return mErrorType;
        }
    }

    /**
     * mStartIndex is not final because switchNextVideo advances it in place; it is -1 when no
     * programme matched, and getRotateVideo then gives null.
     */
    public static class NextVideoData {
        private final List<RotateVideo> mVideoList;
        private int mStartIndex;

        NextVideoData(List<RotateVideo> videoList, int startIndex) {
            mVideoList = videoList;
            mStartIndex = startIndex;
        }

        public RotateVideo getRotateVideo() {
            return mStartIndex >= 0 && mStartIndex < mVideoList.size() ? mVideoList.get(mStartIndex) : null;
        }

        public List<RotateVideo> getVideoList() {
            return mVideoList;
        }

        public int getStartIndex() {
            return mStartIndex;
        }
    }

    /**
     * mStartIndex is the index of the start channel, 0 when it is not in the list; mMd5sum lets a
     * reload tell whether the list changed.
     */
    public static class ChannelsData {
        private final ArrayList<RotatePlayerChannelInfo> mChannelList;
        private final int mStartIndex;
        private final String mMd5sum;

        ChannelsData(ArrayList<RotatePlayerChannelInfo> channelList, int startIndex, String md5sum) {
            mChannelList = channelList;
            mStartIndex = startIndex;
            mMd5sum = md5sum;
        }

        public ArrayList<RotatePlayerChannelInfo> getmChannelList() {
            return mChannelList;
        }

        public int getStartIndex() {
            return mStartIndex;
        }

        public String getMd5sum() {
            return mMd5sum;
        }
    }

    /**
     * Main-looper handler for the timed refresh and for the notification switchNextVideo posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener add or remove listeners while being notified without a
     * ConcurrentModificationException.
     */
    private final List<onNextVideoDataChangeListener> mVideoListeners = new CopyOnWriteArrayList<onNextVideoDataChangeListener>();
    private final List<onChannelDataChangeListener> mChannelListeners = new CopyOnWriteArrayList<onChannelDataChangeListener>();
    private Context mContext;
    private String mStartChannelId;
    private String mChannelsUrl;
    private String mNextVideoUrl;
    private ChannelsData mChannelsData;
    /**
     * The index can go stale after a reload changes the list; the id is what programme requests
     * use, and correctActiveChannelId maps it back to an index.
     */
    private int mActiveChannelIndex;
    private String mActiveChannelId;
    private NextVideoData mNextVideoData;
    /**
     * Stays true until a programme list has loaded, so switchChannel reports INIT_FIRST until
     * then.
     */
    private boolean mFirstVideo = true;
    /** Bumped by reset, so answers to requests made before it are dropped. */
    private int mGeneration;

    private final Runnable mAutoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadChannels(InitStatus.INIT_AUTO_REFRESH);
        }
    };

    /**
     * The channel load starts here, so listeners should be added before init or they can miss its
     * answer.
     */
    public void init(Context context, String startChannelId, String channelsUrl, String nextVideoUrl) {
        mContext = context;
        mStartChannelId = startChannelId;
        mActiveChannelId = startChannelId;
        mChannelsUrl = channelsUrl;
        mNextVideoUrl = nextVideoUrl;
        requestChannelsData();
    }

    /**
     * Bumping the generation makes answers to requests already in flight be dropped; URLs and the
     * active channel are kept, so requestChannelsData can load again with INIT_FIRST.
     */
    public void reset() {
        mGeneration++;
        mHandler.removeCallbacks(mAutoRefreshRunnable);
        mVideoListeners.clear();
        mChannelListeners.clear();
        mChannelsData = null;
        mNextVideoData = null;
        mFirstVideo = true;
    }

    public void addOnChannelsDataChangeListener(onChannelDataChangeListener l) {
        // The contains check keeps a listener from being added twice and so being told twice per
        // change.
        if (!mChannelListeners.contains(l)) {
            mChannelListeners.add(l);
        }
    }

    public void removeOnChannelsDataChangeListener(onChannelDataChangeListener l) {
        mChannelListeners.remove(l);
    }

    public void addNextVideoDataChangeListener(onNextVideoDataChangeListener l) {
        if (!mVideoListeners.contains(l)) {
            mVideoListeners.add(l);
        }
    }

    public void removeOnDataChangeListener(onNextVideoDataChangeListener l) {
        mVideoListeners.remove(l);
    }

    public void requestChannelsData() {
        // INIT_FIRST when no list is held, which is also the case after reset.
        loadChannels(mChannelsData == null ? InitStatus.INIT_FIRST : InitStatus.INIT_OTHER);
    }

    /** Refreshes the channel list again some minutes from now (one pending refresh at a time). */
    public void requestChannelsAutoRefresh() {
        // Removing before posting keeps at most one refresh pending, timed from the latest call.
        mHandler.removeCallbacks(mAutoRefreshRunnable);
        mHandler.postDelayed(mAutoRefreshRunnable, AUTO_REFRESH_MS);
    }

    public ChannelsData getChannelsData() {
        return mChannelsData;
    }

    public int getmActiveChannelIndex() {
        return mActiveChannelIndex;
    }

    public String getmActiveChannelId() {
        return mActiveChannelId;
    }

    public void setActiveChannel(int index) {
        // With no list or an index out of range the call is ignored and the active channel stays
        // as it was.
        if (mChannelsData != null && index >= 0 && index < mChannelsData.getmChannelList().size()) {
            mActiveChannelIndex = index;
            mActiveChannelId = mChannelsData.getmChannelList().get(index).getChannelId();
        }
    }

    public RotatePlayerChannelInfo getActiveChannelInfo() {
        // null when no list is held or a reload left the list shorter than the stored index.
        if (mChannelsData == null || mActiveChannelIndex >= mChannelsData.getmChannelList().size()) {
            return null;
        }
        return mChannelsData.getmChannelList().get(mActiveChannelIndex);
    }

    /** Points the active channel at its id in the current list, or at the start channel if gone. */
    public void correctActiveChannelId() {
        if (mChannelsData == null) {
            return;
        }
        int index = isCurChannelIdValid();
        // If the active id now sits at index 2 of the new list, index 2 becomes active; if it is
        // gone, the start channel's index is used.
        setActiveChannel(index > -1 ? index : mChannelsData.getStartIndex());
    }

    /** The index of the active channel's id in the current list, -1 if it is not there. */
    public int isCurChannelIdValid() {
        return indexOf(mChannelsData, mActiveChannelId);
    }

    /** Makes the channel active and loads its programme on air, to be played now. */
    public void switchChannel(int index) {
        setActiveChannel(index);
        // Cleared first so getNextVideoData gives null while the new channel's programmes load.
        mNextVideoData = null;
        loadPrograms(mFirstVideo ? InitStatus.INIT_FIRST : InitStatus.INIT_OTHER, UpdateFlag.UPDATE_YES, null);
    }

    public NextVideoData getNextVideoData() {
        return mNextVideoData;
    }

    /**
     * Moves on to the programme after the current one, to be queued (from its start). Past the end
     * of the list held, the channel's programmes are loaded again.
     */
    public void switchNextVideo() {
        final NextVideoData data = mNextVideoData;
        // With 5 programmes and start index 3 this moves to 4 and stays local; at index 4, 4 + 1
        // is not below 5, so the programmes are loaded again.
        if (data != null && data.getStartIndex() + 1 < data.getVideoList().size()) {
            // The held NextVideoData is changed in place, so anyone holding it sees the new index.
            data.mStartIndex++;
            // The next programme is entered from its start, not at an offset.
            data.getRotateVideo().setTimeOffset(0);
            // The notification is posted rather than called directly, so listeners are told later
            // as with network answers; the generation check drops it if reset ran meanwhile.
            final int generation = mGeneration;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (generation == mGeneration) {
                        notifyVideo(InitStatus.INIT_OTHER, UpdateFlag.UPDATE_NO, null);
                    }
                }
            });
            return;
        }
        // after is the programme just played, so parsePrograms picks the first one starting after
        // it; with nothing held, the programme on air is picked instead.
        loadPrograms(InitStatus.INIT_OTHER, UpdateFlag.UPDATE_NO, data == null ? null : data.getRotateVideo());
    }

    private void loadChannels(final InitStatus status) {
        // Without a URL or a context nothing is requested and no listener is told.
        if (TextUtils.isEmpty(mChannelsUrl) || mContext == null) {
            return;
        }
        final int generation = mGeneration;
        RotateDataStringRequest request = new RotateDataStringRequest(mChannelsUrl);
        RotateEngineManager.getInstance(mContext).getAppEngine().get(request, new RotateAppResponseHandler<String>() {
            @Override
            public void onSuccess(String data, boolean isCache) {
                if (generation != mGeneration) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    int ret = json.getJSONObject("result").getInt("ret");
                    if (ret != 0) {
                        notifyChannels(status, UpdateFlag.UPDATE_NO, new RotateError(ERROR_TYPE_SERVER, ret));
                        return;
                    }
                    ChannelsData channels = parseChannels(json.getJSONObject("data"));
                    // UPDATE_YES only when no list was held before or the md5sum differs, for
                    // example a first load or md5sum "a1" replaced by "b2"; an identical list
                    // still replaces the held one but reports UPDATE_NO.
                    boolean changed = mChannelsData == null
                            || !TextUtils.equals(mChannelsData.getMd5sum(), channels.getMd5sum());
                    mChannelsData = channels;
                    notifyChannels(status, changed ? UpdateFlag.UPDATE_YES : UpdateFlag.UPDATE_NO, null);
                } catch (Exception e) {
                    TVCommonLog.e(TAG, "channels parse error: " + e);
                    // Missing required fields throw inside parsing, so they are reported here as
                    // ERROR_CODE_PARSE too.
                    notifyChannels(status, UpdateFlag.UPDATE_NO, new RotateError(ERROR_TYPE_SERVER, ERROR_CODE_PARSE));
                }
            }

            @Override
            public void onFailure(RespErrorData errorData) {
                if (generation == mGeneration) {
                    notifyChannels(status, UpdateFlag.UPDATE_NO, new RotateError(ERROR_TYPE_NETWORK, errorData.errCode));
                }
            }
        });
    }

    private ChannelsData parseChannels(JSONObject data) throws Exception {
        ArrayList<RotatePlayerChannelInfo> list = new ArrayList<RotatePlayerChannelInfo>();
        JSONArray channels = data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            List<RotateChannelPayinfo> pays = new ArrayList<RotateChannelPayinfo>();
            JSONArray payArray = c.optJSONArray("pay_list");
            for (int j = 0; payArray != null && j < payArray.length(); j++) {
                JSONObject p = payArray.getJSONObject(j);
                // bid is required and a pay entry without it fails the whole list; bid_type and
                // bid_desc default to 0 and "".
                pays.add(new RotateChannelPayinfo(p.getInt("bid"), p.optInt("bid_type"), p.optString("bid_desc")));
            }
            List<RotateChannelTag> tags = new ArrayList<RotateChannelTag>();
            JSONArray tagArray = c.optJSONArray("tags");
            for (int j = 0; tagArray != null && j < tagArray.length(); j++) {
                tags.add(new RotateChannelTag(tagArray.getJSONObject(j).optString("tag_desc")));
            }
            // channel_id is required, so one channel without it fails the whole list; title and
            // player default to "" and 0.
            list.add(new RotatePlayerChannelInfo(c.getString("channel_id"), c.optString("title"),
                    c.optInt("player"), pays, tags));
        }
        // A temporary ChannelsData lets indexOf search the new list for the start channel before
        // the real one is built; not found gives 0.
        ChannelsData probe = new ChannelsData(list, 0, null);
        int start = indexOf(probe, mStartChannelId);
        return new ChannelsData(list, start > -1 ? start : 0, data.optString("md5sum"));
    }

    private void loadPrograms(final InitStatus status, final UpdateFlag flag, final RotateVideo after) {
        // Captured so that an answer for a channel that is no longer active is dropped.
        final String channelId = mActiveChannelId;
        if (TextUtils.isEmpty(mNextVideoUrl) || mContext == null || TextUtils.isEmpty(channelId)) {
            return;
        }
        final int generation = mGeneration;
        // The parameters are appended with '&', so mNextVideoUrl must already carry a query
        // string.
        RotateDataStringRequest request = new RotateDataStringRequest(mNextVideoUrl + "&channel_id=" + channelId
                + "&page_action=0");
        RotateEngineManager.getInstance(mContext).getAppEngine().get(request, new RotateAppResponseHandler<String>() {
            @Override
            public void onSuccess(String data, boolean isCache) {
                if (generation != mGeneration || !TextUtils.equals(channelId, mActiveChannelId)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    int ret = json.getJSONObject("result").getInt("ret");
                    if (ret != 0) {
                        notifyVideo(status, flag, new RotateError(ERROR_TYPE_SERVER, ret));
                        return;
                    }
                    NextVideoData videos = parsePrograms(json.getJSONObject("data"), after);
                    // Nothing to play is reported as a parse error and leaves mNextVideoData as it
                    // was.
                    if (videos.getRotateVideo() == null) {
                        notifyVideo(status, flag, new RotateError(ERROR_TYPE_SERVER, ERROR_CODE_PARSE));
                        return;
                    }
                    mNextVideoData = videos;
                    mFirstVideo = false;
                    notifyVideo(status, flag, null);
                } catch (Exception e) {
                    TVCommonLog.e(TAG, "programs parse error: " + e);
                    notifyVideo(status, flag, new RotateError(ERROR_TYPE_SERVER, ERROR_CODE_PARSE));
                }
            }

            @Override
            public void onFailure(RespErrorData errorData) {
                if (generation == mGeneration && TextUtils.equals(channelId, mActiveChannelId)) {
                    notifyVideo(status, flag, new RotateError(ERROR_TYPE_NETWORK, errorData.errCode));
                }
            }
        });
    }

    /**
     * Picks the programme on air at the server time (entered at its offset), or when moving on,
     * the first one starting after the programme just played (entered from its start).
     */
    private NextVideoData parsePrograms(JSONObject data, RotateVideo after) throws Exception {
        // server_time is in epoch seconds; without it the local clock is used.
        long now = data.optLong("server_time", System.currentTimeMillis() / 1000);
        List<RotateVideo> list = new ArrayList<RotateVideo>();
        JSONArray programs = data.getJSONArray("programs");
        for (int i = 0; i < programs.length(); i++) {
            JSONObject p = programs.getJSONObject(i);
            list.add(new RotateVideo(p.optString("vid"), p.optString("cid"), p.optString("title"),
                    p.optLong("duration"), p.optLong("play_time"), p.optInt("drm")));
        }
        // Without after, index 0 is the fallback, so a list with nothing on air starts at its
        // first programme without an offset; with after, -1 remains unless a later programme is
        // found.
        int start = list.isEmpty() || after != null ? -1 : 0;
        for (int i = 0; i < list.size(); i++) {
            RotateVideo v = list.get(i);
            if (after != null) {
                // Only play_time is compared, so the list must be in play order; the first
                // programme starting after the one just played is picked.
                if (v.getPlayTime() > after.getPlayTime()) {
                    start = i;
                    break;
                }
            } else if (v.getPlayTime() <= now && now < v.getPlayTime() + v.getDuration()) {
                start = i;
                v.setTimeOffset(now - v.getPlayTime());
                break;
            }
        }
        return new NextVideoData(list, start);
    }

    /**
     * The match ignores case; a null list or id gives -1.
     */
    private static int indexOf(ChannelsData data, String channelId) {
        if (data == null || channelId == null) {
            return -1;
        }
        ArrayList<RotatePlayerChannelInfo> list = data.getmChannelList();
        for (int i = 0; i < list.size(); i++) {
            if (channelId.equalsIgnoreCase(list.get(i).getChannelId())) {
                return i;
            }
        }
        return -1;
    }

    private void notifyChannels(InitStatus status, UpdateFlag flag, RotateError error) {
        // Listeners run on the thread that delivered the answer, or on the main thread for the
        // notification switchNextVideo posts.
        for (onChannelDataChangeListener l : mChannelListeners) {
            l.onChannelsDataChange(status, flag, error);
        }
    }

    private void notifyVideo(InitStatus status, UpdateFlag flag, RotateError error) {
        for (onNextVideoDataChangeListener l : mVideoListeners) {
            l.onNextVideoDataChange(status, flag, error);
        }
    }
}
