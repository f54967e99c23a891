/*
 * Holds an ordered song list and a separate shuffle order over it for a music player. The shuffle
 * order is a list of indices into the song list, and a focus value marks the current slot in that
 * order. Songs that are reached are recorded by name. Once that record covers size(), the next
 * advance starts a new cycle with a fresh order. Some mutators repair or clear the shuffle order,
 * and others leave it alone; later shuffle queries rebuild the order when its length no longer
 * matches size(). Only the song list and the focus travel through a Parcel.
 */
package com.tencent.qqmusicsdk.player.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.utils.Util4Common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayListInfo implements Parcelable {
    /**
     * Lists with this many songs or fewer skip random ordering and keep the shuffle order equal to
     * list order.
     */
    private static final int MIN_SHUFFLE_AMOUNT = 2;
    private static final String TAG = "PlayListInfo";

    /**
     * Songs in play order. Every shuffle entry is an index into this list, so any insertion or
     * removal shifts what those indices point at.
     */
    private ArrayList<SongInfomation> mPlayList = new ArrayList<>();

    /**
     * Names of songs reached in the current shuffle cycle, kept without duplicates. Songs that
     * share a name count once toward the cycle-end test.
     */
    private CopyOnWriteArrayList<String> mPlayedSongList;
    /**
     * Shuffle order as indices into mPlayList. It is null until first built, and it is rebuilt by
     * shuffle queries when its length differs from size().
     */
    private ArrayList<Integer> mShufflePlayList;
    /**
     * Slot in mShufflePlayList of the current song, kept in range by setShuffleFocus wrapping it
     * modulo size().
     */
    private int mShuffleFocus = 0;
    /**
     * When set, size() reports beforeCopyListSize instead of the real list length, and all shuffle
     * arithmetic follows that reported value.
     */
    private boolean needCopyList = false;
    private int beforeCopyListSize = 0;


    public static final Creator<PlayListInfo> CREATOR = new Creator<PlayListInfo>() {
        @Override
        public PlayListInfo createFromParcel(Parcel in) {
            return new PlayListInfo(in);
        }

        @Override
        public PlayListInfo[] newArray(int size) {
            return new PlayListInfo[size];
        }
    };

    public PlayListInfo() {
        mPlayedSongList = new CopyOnWriteArrayList<>();
    }

    /**
     * Restores only the song list and the focus. The shuffle order stays null and the played names
     * start empty.
     */
    protected PlayListInfo(Parcel in) {
        mPlayedSongList = new CopyOnWriteArrayList<>();
        mPlayList = in.createTypedArrayList(SongInfomation.CREATOR);
        mShuffleFocus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: the typed song list first, then the
        // focus integer.
        dest.writeTypedList(mPlayList);
        dest.writeInt(mShuffleFocus);
    }

    @Override
    public boolean equals(Object obj) {
        // Lists are equal when they hold equal songs in the same order; shuffle state and played
        // names are not compared.
        if (obj != null && obj instanceof PlayListInfo) {
            PlayListInfo list = (PlayListInfo) obj;
            if (this.mPlayList.size() == list.getPlayList().size()) {
                for (int i = 0; i < this.mPlayList.size(); i++) {
                    if (!this.mPlayList.get(i).equals(list.getPlayList().get(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    protected boolean erase(int pos) {
        if (pos < 0 || pos >= this.size()) {
            return false;
        }
        SDKLog.d(TAG, "erase ");
        // The song is looked up before removal, because afterwards pos points at its successor.
        removeFromPlayedSongList(getSongByPos(pos));
        this.mPlayList.remove(pos);
        // The shuffle order is patched rather than rebuilt, so the remaining order and the focus
        // survive.
        eraseFromShuffleList(pos);
        return true;
    }

    private void eraseFromShuffleList(int pos) {

        if (this.mShufflePlayList == null || this.mShufflePlayList.size() <= pos) {
            return;
        }

        for (int i = 0; i < this.mShufflePlayList.size(); i++) {
            if (mShufflePlayList.get(i) == pos) {
                this.mShufflePlayList.remove(i);
                SDKLog.d(TAG, "eraseFromShuffleList pos = " + pos + ",mShuffleFocus = " + mShuffleFocus);

                // A removed slot at or before the focus pulls the focus back one, and focus 0
                // wraps to the last slot. Example: order [2,0,3,1] with focus 2; erasing song 0
                // removes slot 1 and leaves focus 1.
                if (this.mShuffleFocus >= i) {
                    setShuffleFocus(this.mShuffleFocus - 1);
                }

                // Indices above the erased one drop by one to follow the shifted song list, so
                // [2,3,1] becomes [1,2,0]. This loop reuses i, and the return below ends the outer
                // scan.
                for (i = 0; i < this.mShufflePlayList.size(); i++) {
                    if (this.mShufflePlayList.get(i) > pos) {
                        mShufflePlayList.set(i, this.mShufflePlayList.get(i) - 1);
                    }
                }
                SDKLog.d(TAG, "eraseFromShuffleList adjust pos = " + pos + ",mShuffleFocus =" + mShuffleFocus);
                printShufflePlayList();
                return;
            }

        }
    }

    public ArrayList<SongInfomation> getPlayList() {
        return this.mPlayList;
    }

    protected void setOneSong(final SongInfomation song) {
        if (song != null) {
            ArrayList<SongInfomation> s = new ArrayList<>();
            s.add(song);
            setPlayList(s);
        }
    }

    public SongInfomation[] getSongList() {
        SongInfomation[] infos = this.mPlayList.toArray(new SongInfomation[0]);
        return infos;
    }

    public void setPlayList(SongInfomation song) {
        setOneSong(song);
    }

    public void setPlayList(SongInfomation[] list) {
        if (list != null) {
            ArrayList<SongInfomation> s = new ArrayList<>();
            for (int i = 0; i < list.length; i++) {
                s.add(list[i]);
            }
            setPlayList(s);
        }
    }

    public void appendPlayList(PlayListInfo list) {
        if (list != null && list.size() > 0) {
            this.mPlayList.addAll(list.getPlayList());
        }
    }

    public void setPlayList(List<SongInfomation> list) {
        // Null or empty input leaves the list unchanged.
        if (list != null && list.size() > 0) {
            this.mPlayList.clear();
            this.mPlayList.addAll(list);
            // Replacing the songs ends the current cycle and empties the order, so the next
            // shuffle query rebuilds it.
            resetShuffle();
            if (this.mShufflePlayList != null) {
                this.mShufflePlayList.clear();
            }
        }
    }

    /**
     * Builds a new shuffle order and puts the focus on song's slot. It needs a non-empty list and
     * a non-null song; otherwise it does nothing.
     */
    protected void rebuildShufflePlayList(SongInfomation song) {
        if (mPlayList.size() > 0 && song != null) {
            if (this.mShufflePlayList == null) {
                this.mShufflePlayList = new ArrayList<>();
            }
            add2PlayedSongList(song);
            SDKLog.d(TAG, "rebuildShufflePlayList ");
            int checkSongNumber;
            SongInfomation[] checkOldSongs;
            // Up to MIN_SHUFFLE_AMOUNT songs the order is the identity. A song missing from the
            // list gives indexOf -1, which wraps the focus to the last slot.
            if (size() <= MIN_SHUFFLE_AMOUNT) {
                mShufflePlayList.clear();
                for (int i = 0; i < size(); i++) {
                    this.mShufflePlayList.add(i);
                }
                setShuffleFocus(this.mPlayList.indexOf(song));
            } else {
                int[] newShufflePlayList;
                boolean checkLastShufflePlayList;

                // The previous order is passed to Util4Common.realRandom only when its length
                // still equals size(). Otherwise Util4Common.randomList supplies an order of
                // size() entries.
                if (this.mShufflePlayList != null && this.mShufflePlayList.size() == size()) {
                    checkLastShufflePlayList = true;
                    SDKLog.d(TAG, "use last play list to rebuild");
                    int[] lastShuffleList = new int[size()];
                    for (int i = 0; i < size(); i++) {
                        lastShuffleList[i] = this.mShufflePlayList.get(i);
                    }
                    newShufflePlayList = Util4Common.realRandom(lastShuffleList);
                } else {
                    checkLastShufflePlayList = false;
                    newShufflePlayList = Util4Common.randomList(size());
                }

                checkSongNumber = -1;
                checkOldSongs = null;
                if (checkLastShufflePlayList) {
                    // Sets how many recently played songs to keep off the front: 3 above six
                    // songs, 2 for five or six, and 1 for three or four.
                    if (size() > 6) {
                        checkSongNumber = 3;
                    } else if (size() > 4) {
                        checkSongNumber = 2;
                    } else if (size() > MIN_SHUFFLE_AMOUNT) {
                        checkSongNumber = 1;
                    }

                    if (checkSongNumber > 0) {
                        SDKLog.d(TAG, "checkSongNumber = " + checkSongNumber);
                        checkOldSongs = new SongInfomation[checkSongNumber];

                        // Collects the songs at the focus and the slots before it, wrapping,
                        // stored oldest first. With 7 songs and focus 0, the slots read are 5, 6
                        // and 0.
                        for (int i = 0; i < checkSongNumber; i++) {
                            checkOldSongs[checkSongNumber - i - 1] = getSongByPos(mShufflePlayList
                                    .get(getShufflePos(mShuffleFocus - i)));
                        }
                    }
                }

                // The focus wraps to the last slot here and stays there if song is not found in
                // the list below.
                setShuffleFocus(-1);
                int i;

                SDKLog.d(TAG, "print last play list ");
                printShufflePlayList();
                this.mShufflePlayList.clear();
                int index = this.mPlayList.indexOf(song);

                for (i = 0; i < newShufflePlayList.length; i++) {
                    this.mShufflePlayList.add(newShufflePlayList[i]);
                }

                if (checkSongNumber > 0) {
                    boolean sure = true;

                    // move recently played songs away from the head of the new shuffle order
                    while (sure) {
                        SDKLog.d(TAG, "try ...");
                        sure = false;
                        // Scans the first checkSongNumber slots from the back and moves any recent
                        // song it finds to the end. Any move triggers another full pass, which
                        // repeats until none of those slots holds a recent song. The break only
                        // leaves the inner loop.
                        for (i = checkSongNumber - 1; i >= 0; i--) {
                            for (int j = 0; j < checkSongNumber; j++) {
                                if (checkOldSongs[j] != null
                                        && checkOldSongs[j].equals(getSongByPos(mShufflePlayList.get(i)))) {
                                    int who = this.mShufflePlayList.remove(i);

                                    this.mShufflePlayList.add(who);
                                    sure = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Points the focus at the slot holding the song, so the next advance plays the
                // slot after it.
                if (index >= 0) {
                    for (i = 0; i < mShufflePlayList.size(); i++) {
                        if (mShufflePlayList.get(i) == index) {
                            setShuffleFocus(i);
                        }
                    }
                }

                SDKLog.d(TAG, "rebuildShufflePlayList playFocys  = "
                        + getSongByPos(mShufflePlayList.get(getShufflePos(mShuffleFocus))).getName());

                SDKLog.d(TAG, "print new play list ");
                printShufflePlayList();
            }

        }
    }

    /**
     * Returns a song-list index for the slot after the focus (isNext) or before it, wrapping at
     * both ends; an empty list returns 0. With changeShuffleFocus false it only peeks: the focus
     * and played names stay put, though a missing or mismatched order is still rebuilt. Example:
     * with 4 songs and focus 3, next gives slot 0.
     */
    protected int getNextShufflePlayPos(SongInfomation song, boolean isNext, boolean changeShuffleFocus) {
        int next = 0;

        if (mPlayList.size() > 0) {
            if (mShufflePlayList == null || mShufflePlayList.size() <= 0 || mShufflePlayList.size() != size()) {
                rebuildShufflePlayList(song);
            }
            if (mShufflePlayList != null && mShufflePlayList.size() > 0) {
                // Once every song has been reached, advancing clears the played names and
                // reshuffles around the current song, which starts a new cycle.
                if (checkShuffleListEnd() == true && changeShuffleFocus) {
                    resetShuffle();
                    rebuildShufflePlayList(getSongByPos(mShufflePlayList.get(getShufflePos(mShuffleFocus))));
                }

                if (isNext) {
                    next = this.mShuffleFocus + 1;
                    if (changeShuffleFocus) {
                        setShuffleFocus(mShuffleFocus + 1);
                    }
                } else {
                    next = this.mShuffleFocus - 1;
                    if (changeShuffleFocus) {
                        setShuffleFocus(mShuffleFocus - 1);
                    }
                }
                if (changeShuffleFocus) {
                    SDKLog.d(TAG, "getNextShufflePlayPos changeShuffleFocus = " + changeShuffleFocus + ",mShuffleFocus = " + getSongByPos(mShufflePlayList.get(getShufflePos(next))).getName()
                            + ",mShuffleFocus = " + getShufflePos(next));
                    // Records the song about to play so checkShuffleListEnd can detect when the
                    // cycle ends.
                    add2PlayedSongList(getSongByPos(mShufflePlayList.get(getShufflePos(next))));
                }

                next = mShufflePlayList.get(getShufflePos(next));
            }
        }

        return next;
    }

    protected int getNextShufflePlayPos(SongInfomation song, boolean isNext) {
        return getNextShufflePlayPos(song, isNext, true);
    }

    protected boolean checkShuffleListEnd() {
        if (mPlayedSongList.size() >= size()) {
            return true;
        }

        return false;
    }

    private void resetShuffle() {
        mPlayedSongList.clear();
    }

    private void add2PlayedSongList(SongInfomation songInfo) {
        // A null song is skipped, and a name already recorded is not added again.
        if (songInfo == null || mPlayedSongList.contains(songInfo.getName())) {
            return;
        }

        mPlayedSongList.add(songInfo.getName());
        SDKLog.d(TAG, "mPlayedSongList size = " + mPlayedSongList.size());
        SDKLog.d(TAG, "add2PlayedSongList " + mPlayedSongList);
    }

    private void removeFromPlayedSongList(SongInfomation songInfo) {
        if (songInfo != null) {
            mPlayedSongList.remove(songInfo.getName());
            SDKLog.d(TAG, "mPlayedSongList size = " + mPlayedSongList.size());
        }
    }

    /**
     * Unlike getNextShufflePlayPos, this returns the slot after the focus in the shuffle order,
     * not a song-list index, and it never moves the focus.
     */
    protected int calculateNextShufflePlayPos(SongInfomation curSong) {
        if (this.mShufflePlayList == null || this.mShufflePlayList.size() <= 0 || mShufflePlayList.size() != size()) {
            rebuildShufflePlayList(curSong);
        }

        return getShufflePos(mShuffleFocus + 1);
    }

    protected SongInfomation getNextShufflePlaySongInfo(SongInfomation song, boolean isNext) {
        SongInfomation nextInfo = null;

        if (mPlayList.size() > 0) {
            // Peeks with changeShuffleFocus false, so looking ahead neither advances the focus nor
            // records the song as played.
            int i = getNextShufflePlayPos(song, isNext, false);
            if (i >= 0 && i < this.mPlayList.size()) {
                nextInfo = this.mPlayList.get(i);
            }
        }

        return nextInfo;
    }

    /**
     * Drops the shuffle order entirely, so the next shuffle query builds a new one; played names
     * are kept.
     */
    protected void destory() {
        this.mPlayList.clear();
        if (this.mShufflePlayList != null) {
            this.mShufflePlayList.clear();
            this.mShufflePlayList = null;
        }
    }

    /**
     * Empties both lists but keeps the order object and the played names.
     */
    protected void initList() {
        this.mPlayList.clear();
        if (this.mShufflePlayList != null) {
            this.mShufflePlayList.clear();
        }
    }

    /**
     * Clears only the songs; the shuffle order and played names are left as they are.
     */
    public void clearList() {
        this.mPlayList.clear();
    }

    protected boolean containsSong(SongInfomation song) {
        return this.mPlayList.contains(song);
    }

    public int size() {
        // While needCopyList is set, this reports beforeCopyListSize, which can differ from the
        // real length. Wrapping and rebuild checks then follow the reported value.
        return needCopyList ? beforeCopyListSize : mPlayList.size();
    }

    protected int getSongPos(SongInfomation songInfo) {
        return this.mPlayList.indexOf(songInfo);
    }

    /**
     * Returns the index of the first entry that songInfo equals, or -1 for null or no match.
     */
    protected int getSongPosIncludeNextPlaySong(SongInfomation songInfo) {
        int pos = -1;
        if (songInfo != null) {
            for (SongInfomation info : this.mPlayList) {
                if (songInfo.equals(info)) {
                    pos = this.mPlayList.indexOf(info);
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Out-of-range positions fall back to 0 instead of failing.
     */
    protected int checkSongByPos(int position) {
        if (position < 0 || position >= this.mPlayList.size()) {
            return 0;
        }
        return position;
    }

    /**
     * Out-of-range positions give null rather than throwing.
     */
    protected SongInfomation getSongByPos(int position) {
        SongInfomation info = null;

        if (position >= 0 && position < this.mPlayList.size()) {
            info = this.mPlayList.get(position);
        }

        return info;
    }

    /**
     * Wraps a slot into 0 to size()-1 for inputs down to -size(). With 5 songs, -1 gives 4 and 5
     * gives 0, but -6 gives -1 because Java's % keeps the sign. An empty size returns pos
     * unchanged.
     */
    private int getShufflePos(int pos) {
        int listCnt = size();

        if (listCnt != 0) {
            return (pos + listCnt) % listCnt;
        }

        return pos;
    }

    /**
     * Makes playFocus the current shuffle song without reordering the rest: its slot moves right
     * after the focus, and the focus advances onto it. Example: order [3,1,0,2,4] with focus 1 and
     * playFocus 4 gives [3,1,4,0,2] with focus 2.
     */
    public void setPlayFocus(int playFocus) {
        if (this.mPlayList.size() > 0) {
            add2PlayedSongList(getSongByPos(playFocus));
            // Short lists keep the identity order, so only the focus moves.
            if (size() <= MIN_SHUFFLE_AMOUNT && this.mShufflePlayList != null) {
                for (int i = 0; i < mShufflePlayList.size(); i++) {
                    if (this.mShufflePlayList.get(i) == playFocus) {
                        setShuffleFocus(i);
                        return;
                    }
                }
                return;
            }

            int listCnt = 0;
            int i;
            int tmp;

            if (this.mShufflePlayList != null) {
                listCnt = this.mShufflePlayList.size();
            }

            // listCnt is read before this rebuild, so the loop below runs over the earlier length.
            if (listCnt <= 0 || listCnt != size()) {
                rebuildShufflePlayList(getSongByPos(playFocus));
            }

            SDKLog.d(TAG, "setPlayFocus playFocus = " + playFocus + ",mShuffleFocus = " + mShuffleFocus);
            for (i = 0; i < listCnt; i++) {
                if (mShufflePlayList.get(i) == playFocus) {
                    tmp = this.mShufflePlayList.remove(i);
                    // Removing a slot at or before the focus shifts the focus back, so it still
                    // names the same song before the reinsertion.
                    if (mShuffleFocus >= i) {
                        setShuffleFocus(mShuffleFocus - 1);
                    }

                    this.mShufflePlayList.add(getShufflePos(mShuffleFocus + 1), tmp);
                    setShuffleFocus(mShuffleFocus + 1);
                    break;
                }
            }
            printShufflePlayList(true);
        }
    }

    private void printShufflePlayList() {
        printShufflePlayList(true);
    }

    private void printShufflePlayList(boolean printSongInfo) {
        // Logs only when the order length matches size() and is not zero.
        if (this.mShufflePlayList != null && this.mShufflePlayList.size() == size() && size() != 0) {
            StringBuilder sb = new StringBuilder(1000);
            int i;

            sb.append("[");
            for (i = 0; i < this.mShufflePlayList.size(); i++) {
                sb.append(" ").append(this.mShufflePlayList.get(i));
                if (printSongInfo) {
                    sb.append("-").append(getSongByPos(mShufflePlayList.get(i)).getName());
                }
            }

            sb.append(" ]").append(",mShuffleFocus = " + mShuffleFocus).append("-")
                    .append(mShufflePlayList.get(getShufflePos(mShuffleFocus)));

            if (printSongInfo) {
                sb.append("-").append(getSongByPos(mShufflePlayList.get(getShufflePos(mShuffleFocus))).getName());

            }
            SDKLog.d(TAG, "printShufflePlayList" + sb.toString());
        }
    }

    public void setShuffleFocus(int focus) {
        this.mShuffleFocus = getShufflePos(focus);
    }

    /**
     * Adds songs and, when isShuffle is set, rebuilds the order around the song that was current
     * before the change. A negative position replaces the whole list; otherwise position is
     * clamped to size(). Without isShuffle the shuffle order is left untouched.
     */
    protected void addToPlayList(ArrayList<SongInfomation> songs, int position, boolean isShuffle) {
        if (songs != null && songs.size() > 0) {
            SDKLog.d(TAG, "addToPlayList ");
            SongInfomation mCurrSongInfo = null;
            // The current song is read before the list changes, because the indices it depends on
            // shift afterwards.
            if (isShuffle && mShufflePlayList != null) {
                mCurrSongInfo = getSongByPos(mShufflePlayList.get(getShufflePos(mShuffleFocus)));
            }
            if (position < 0) {
                setPlayList(songs);
                if (isShuffle) {
                    rebuildShufflePlayList(mCurrSongInfo);
                }
            } else {
                if (position > size()) {
                    position = size();
                }

                // Inserting in reverse at a fixed position keeps the given order: adding [a,b] at
                // 2 into [x,y,z] gives [x,y,b,z], then [x,y,a,b,z]. When position equals size(),
                // the last song is appended instead.
                for (int i = songs.size() - 1; i >= 0; i--) {
                    if (i == songs.size() - 1 && position == size()) {
                        mPlayList.add(songs.get(i));
                    } else {
                        mPlayList.add(position, songs.get(i));
                    }
                }

                if (isShuffle) {
                    rebuildShufflePlayList(mCurrSongInfo);
                }
            }
        }
    }

    /**
     * Swaps two songs, but the song from pos1 lands at pos2 as a new copy made with copyFrom, not
     * the original object. Invalid positions make ArrayList.get throw.
     */
    protected void exchangeSong(int pos1, int pos2) {
        SongInfomation song1 = this.mPlayList.get(pos1);
        SongInfomation song2 = this.mPlayList.get(pos2);

        SongInfomation tempSong = new SongInfomation(song1.getId());
        tempSong.copyFrom(song1);
        this.mPlayList.set(pos1, song2);
        this.mPlayList.set(pos2, tempSong);
    }

    /**
     * Only the song list changes; the shuffle order is not adjusted.
     */
    protected void insert(int pos, SongInfomation song) {
        this.mPlayList.add(pos, song);
    }

    /**
     * Copies song's data into the first entry with the same id; if no entry matches, nothing
     * changes.
     */
    protected void updateSongInPlayList(SongInfomation song) {
        for (int i = 0; i < mPlayList.size(); i++) {
            SongInfomation findSong = mPlayList.get(i);
            if (findSong.getId() == song.getId()) {
                findSong.copyFrom(song);
                break;
            }
        }
    }

    /**
     * Inserts value at pos without shifting other indices or the focus.
     */
    public void insertShuffleList(int pos, int value) {
        if (mShufflePlayList != null) {
            this.mShufflePlayList.add(pos, value);
            printShufflePlayList();
        }
    }

    /**
     * Removes the entry whose value is songPos, not the entry at that slot; the remaining indices
     * and the focus are not adjusted.
     */
    public void eraseShuffle(int songPos) {
        if (mShufflePlayList != null && !mShufflePlayList.isEmpty() && mShufflePlayList.contains(songPos)) {
            mShufflePlayList.remove(mShufflePlayList.indexOf(songPos));
        }

    }

    public void setNeedCopyList(boolean needCopyList) {
        this.needCopyList = needCopyList;
    }

    public void setBeforeCopyListSize(int beforeCopyListSize) {
        this.beforeCopyListSize = beforeCopyListSize;
    }

    /**
     * copy list然后将该数据放入playList中
     */
    public boolean copyPlayList(PlayListInfo playList) {
        // Returns true even when the source is empty, although setPlayList then leaves this list
        // unchanged.
        if (playList == null) {
            return false;
        }
        setPlayList(playList.getPlayList());
        return true;
    }
}
