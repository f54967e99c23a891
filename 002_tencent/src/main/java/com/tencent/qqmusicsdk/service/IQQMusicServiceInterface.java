/*
 * Declares a Binder remote-call contract for a music player service. It covers playback control,
 * playlist editing and queries, progress and event callbacks, volume and sound effects, a
 * notification, and audio file details. The nested Stub is what the service side extends: its
 * onTransact takes a transaction code, checks the interface token, reads arguments from the
 * request Parcel in a fixed order, calls the matching abstract method, and writes an exception
 * header and then the result into the reply. The nested Proxy is what a caller in another process
 * gets from Stub.asInterface: each method writes the token and arguments in that same order, makes
 * a blocking transact with the same code, and reads back the header and then the result. Both
 * sides must agree on every code, every argument order and the DESCRIPTOR string, so any change to
 * one side has to be mirrored in the other.
 */
package com.tencent.qqmusicsdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.app.Notification;
import com.tencent.mediaplayer.AudioInformation;
import com.tencent.qqmusicsdk.player.listener.ProgressInterface;
import com.tencent.qqmusicsdk.player.playlist.IHandleUrlInterface;
import com.tencent.qqmusicsdk.player.playlist.PlayEventListener;
import com.tencent.qqmusicsdk.player.playlist.PlayListInfo;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.ILogInterface;
import java.util.List;

/**
 * Binder interface of QQMusicService: the client side (MusicPlayer) drives the player process through it.
 */
public interface IQQMusicServiceInterface extends IInterface {
    /**
     * Stub and Proxy hard-code one transaction code per method, and those codes run in the order
     * declared here, from 1 for registerLogInterface to 56 for setNeedSaveLastPlayTime. When a
     * method is added or moved, the case in onTransact and the number passed to transact in Proxy
     * must change together, or calls reach the wrong method.
     */
    void registerLogInterface(ILogInterface iLog) throws RemoteException;
    /**
     * sethandleUrlinterface (code 2) and setSpecialNeedInterface (code 3) send their argument as a
     * binder object rather than a parcelable, so the receiving side gets an interface it can call
     * back through instead of a copy of data.
     */
    void sethandleUrlinterface(IHandleUrlInterface iHandleUrlInterface) throws RemoteException;
    void setSpecialNeedInterface(ISpecialNeedInterface iSpecialNeedInterface) throws RemoteException;
    /**
     * setProgressInterface and removeProgressInterface (codes 4 and 5) both send the listener's
     * asBinder() result. Passing the same listener object to both calls makes the same binder
     * arrive each time.
     */
    void setProgressInterface(ProgressInterface progressInterface) throws RemoteException;
    void removeProgressInterface(ProgressInterface progressInterface) throws RemoteException;
    /**
     * registerCallback and unRegisterCallback (codes 6 and 7) follow the same binder-passing
     * pattern as the progress listener pair above. A null listener crosses as a null binder.
     */
    void registerCallback(PlayEventListener cb) throws RemoteException;
    void unRegisterCallback(PlayEventListener cb) throws RemoteException;
    /**
     * play, stop, pause, resume, prev and next (codes 8 to 13) send nothing but the interface
     * token, and each returns the single int that the service writes after the exception header.
     */
    int play() throws RemoteException;
    int stop() throws RemoteException;
    int pause() throws RemoteException;
    int resume() throws RemoteException;
    int prev() throws RemoteException;
    int next() throws RemoteException;
    /**
     * seek (code 14) sends one 64-bit long and returns the long that the service writes back.
     */
    long seek(long vInc) throws RemoteException;
    int playPos(int posFocus) throws RemoteException;
    /**
     * setPlayList (code 16) sends two nullable parcelables, each preceded by a presence int, with
     * the playlist first and the song second.
     */
    int setPlayList(PlayListInfo playList, SongInfomation firstPlaySong) throws RemoteException;
    int setPlayMode(int mode) throws RemoteException;
    int getCurPlayPos() throws RemoteException;
    /**
     * getCurSong, getPreSong and getNextSong (codes 19 to 21) can return null. The reply carries 0
     * for null, or 1 followed by the song's fields.
     */
    SongInfomation getCurSong() throws RemoteException;
    SongInfomation getPreSong() throws RemoteException;
    SongInfomation getNextSong() throws RemoteException;
    /**
     * The getters from getPlayState to getPlayMode (codes 22 to 28) take no arguments. Those
     * declared long are written and read as 64-bit values, and the others as 32-bit ints.
     */
    int getPlayState() throws RemoteException;
    long getTotalLength() throws RemoteException;
    long getBufferLength() throws RemoteException;
    int getBufferPercent() throws RemoteException;
    long getCurrTime() throws RemoteException;
    long getDuration() throws RemoteException;
    int getPlayMode() throws RemoteException;
    /**
     * The boolean argument of gotoNextSong (code 29) crosses as an int, 1 for true and 0 for
     * false.
     */
    int gotoNextSong(boolean isAutoGotoNext) throws RemoteException;
    SongInfomation getPlaySong() throws RemoteException;
    /**
     * getSongByPos (code 31) sends one int and, like the other song getters, may return null
     * through a presence flag.
     */
    SongInfomation getSongByPos(int rowOffSet) throws RemoteException;
    /**
     * initPlayList and initPlayListAndPlay (codes 32 and 33) share the two-parcelable layout of
     * setPlayList. initPlayListAndPlayUsePos (code 34) instead sends the playlist followed by two
     * plain ints.
     */
    int initPlayList(PlayListInfo playList, SongInfomation foucusSong) throws RemoteException;
    int initPlayListAndPlay(PlayListInfo playList, SongInfomation playSong) throws RemoteException;
    int initPlayListAndPlayUsePos(PlayListInfo playList, int playPos, int playMode) throws RemoteException;
    /**
     * getSongPos (code 35) sends a nullable song and returns an int. getPlayList (code 36) returns
     * a nullable playlist.
     */
    int getSongPos(SongInfomation playSong) throws RemoteException;
    PlayListInfo getPlayList() throws RemoteException;
    /**
     * deleteSong, addToList and addToNext (codes 37 to 39) return nothing, but they are still
     * two-way calls, so the caller waits until the service method has returned.
     */
    void deleteSong(SongInfomation delSong) throws RemoteException;
    void addToList(PlayListInfo playList) throws RemoteException;
    void addToNext(SongInfomation nextSong) throws RemoteException;
    /**
     * getSongBitRate (code 40) returns an int. setSongQuality (code 41) sends one int and returns
     * nothing.
     */
    int getSongBitRate() throws RemoteException;
    void setSongQuality(int quality) throws RemoteException;
    int clearPlayList() throws RemoteException;
    /**
     * eraseMutilSongs (code 43) sends a whole list as a typed list: a count, then one flagged
     * entry per song.
     */
    void eraseMutilSongs(List<SongInfomation> queryList) throws RemoteException;
    int getPlayListSize() throws RemoteException;
    /**
     * setPlayListPartially (code 45) sends one nullable playlist. getPlayListPartially (code 46)
     * sends from and then to, and returns a typed list that can be null.
     */
    void setPlayListPartially(PlayListInfo pl) throws RemoteException;
    List<SongInfomation> getPlayListPartially(int from, int to) throws RemoteException;
    void clearCache() throws RemoteException;
    /**
     * setVolume (code 48) sends a 32-bit float. isHeadsetPlauged (code 49) returns a boolean
     * decoded from an int.
     */
    void setVolume(float vol) throws RemoteException;
    boolean isHeadsetPlauged() throws RemoteException;
    int getSessionId() throws RemoteException;
    /**
     * setSoundEffect (code 51) sends one int. setSoundEffectIntensity (code 52) sends an int and
     * then a float. Both return an int.
     */
    int setSoundEffect(int vId) throws RemoteException;
    int setSoundEffectIntensity(int eType, float value) throws RemoteException;
    /**
     * deleteNotification (code 53) has no arguments. refreshNotification (code 54) sends a
     * platform Notification as a nullable parcelable.
     */
    void deleteNotification() throws RemoteException;
    void refreshNotification(Notification noti) throws RemoteException;
    /**
     * getAudioInformation (code 55) sends a path string, which may be null, and returns a nullable
     * AudioInformation parcelable.
     */
    AudioInformation getAudioInformation(String filePath) throws RemoteException;
    void setNeedSaveLastPlayTime(boolean value) throws RemoteException;

    /**
     * Base class for the service-side implementation. A subclass supplies the abstract methods,
     * and this class turns incoming transactions into calls on them. Incoming calls run on the
     * process's binder threads, so the implementations can be entered from several threads at
     * once.
     */
    public static abstract class Stub extends Binder implements IQQMusicServiceInterface {
        /**
         * Used as the interface token that every Proxy call writes and every Stub case enforces,
         * and as the key for queryLocalInterface. Changing it on only one side makes every call
         * fail the token check.
         */
        private static final String DESCRIPTOR = "com.tencent.qqmusicsdk.service.IQQMusicServiceInterface";

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in the
         * same process returns it and asInterface can skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder received from a service connection into a usable interface, choosing a
         * direct local object or a marshalling Proxy.
         */
        public static IQQMusicServiceInterface asInterface(IBinder obj) {
            // A null binder yields null, so callers must check the result before use.
            if (obj == null) {
                return null;
            }
            // Returns non-null only when the binder lives in this process and was registered under
            // the same descriptor by the Stub constructor.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub itself is returned, and calls on it run directly
            // without any Parcel round trip.
            if (local instanceof IQQMusicServiceInterface) {
                return (IQQMusicServiceInterface) local;
            }
            // For a remote binder a new Proxy is created on each call. Holding on to one result
            // avoids creating extra wrappers.
            return new Proxy(obj);
        }

        /**
         * The Stub is itself the Binder, so it hands out this object when it is passed to another
         * process.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code. Each handled case returns true, which tells the
         * Binder framework that the reply is complete.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // The framework's descriptor query is answered with DESCRIPTOR, and no token check is
            // made for it.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1: {
                // enforceInterface reads the token that Proxy wrote first and throws
                // SecurityException if it does not equal DESCRIPTOR. It must run before any
                // argument is read, because the token sits at the front of the data.
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a raw binder and is wrapped by its own type's
                // Stub.asInterface, which gives a proxy for a remote caller or the original object
                // for a local one.
                ILogInterface _arg0 = ILogInterface.Stub.asInterface(data.readStrongBinder());
                registerLogInterface(_arg0);
                // writeNoException puts the success header first, matching Proxy's readException
                // before it reads anything else. It is written only after the method returns, so
                // an exception thrown by the method never reaches this line.
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                // Same shape as case 1, for the URL-handling callback.
                IHandleUrlInterface _arg0 = IHandleUrlInterface.Stub.asInterface(data.readStrongBinder());
                sethandleUrlinterface(_arg0);
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                // Same shape as case 1, for the special-need callback.
                ISpecialNeedInterface _arg0 = ISpecialNeedInterface.Stub.asInterface(data.readStrongBinder());
                setSpecialNeedInterface(_arg0);
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                // Cases 4 and 5 unwrap the progress listener the same way, so the add and remove
                // calls receive objects built from whatever binder each call carried.
                ProgressInterface _arg0 = ProgressInterface.Stub.asInterface(data.readStrongBinder());
                setProgressInterface(_arg0);
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface(DESCRIPTOR);
                ProgressInterface _arg0 = ProgressInterface.Stub.asInterface(data.readStrongBinder());
                removeProgressInterface(_arg0);
                reply.writeNoException();
                return true;
            }
            case 6: {
                data.enforceInterface(DESCRIPTOR);
                // Cases 6 and 7 unwrap the play-event listener with the same pattern.
                PlayEventListener _arg0 = PlayEventListener.Stub.asInterface(data.readStrongBinder());
                registerCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case 7: {
                data.enforceInterface(DESCRIPTOR);
                PlayEventListener _arg0 = PlayEventListener.Stub.asInterface(data.readStrongBinder());
                unRegisterCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case 8: {
                data.enforceInterface(DESCRIPTOR);
                // Cases 8 to 13 take no arguments. The int result is written after the header, in
                // the order Proxy reads it.
                int _result = play();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 9: {
                data.enforceInterface(DESCRIPTOR);
                int _result = stop();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 10: {
                data.enforceInterface(DESCRIPTOR);
                int _result = pause();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 11: {
                data.enforceInterface(DESCRIPTOR);
                int _result = resume();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 12: {
                data.enforceInterface(DESCRIPTOR);
                int _result = prev();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 13: {
                data.enforceInterface(DESCRIPTOR);
                int _result = next();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 14: {
                data.enforceInterface(DESCRIPTOR);
                // The long is read first and then passed to seek, and the long result goes back
                // after the header.
                long _arg0 = data.readLong();
                long _result = seek(_arg0);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case 15: {
                data.enforceInterface(DESCRIPTOR);
                // The single int argument is read right after the token.
                int _arg0 = data.readInt();
                int _result = playPos(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 16: {
                data.enforceInterface(DESCRIPTOR);
                // Presence flags: a nonzero int means a parcelable body follows and is rebuilt by
                // its CREATOR, while 0 means null. For example, setPlayList(list, null) arrives as
                // token, 1, list fields, 0, so _arg0 is rebuilt and _arg1 becomes null.
                PlayListInfo _arg0 = (data.readInt() != 0 ? PlayListInfo.CREATOR.createFromParcel(data) : null);
                // The second flag is read only after the first object's body has been consumed, so
                // the two objects must be read in the order Proxy wrote them.
                SongInfomation _arg1 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                int _result = setPlayList(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 17: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = setPlayMode(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 18: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getCurPlayPos();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 19: {
                data.enforceInterface(DESCRIPTOR);
                SongInfomation _result = getCurSong();
                reply.writeNoException();
                // Results use the same 1/0 presence flag. PARCELABLE_WRITE_RETURN_VALUE tells the
                // parcelable that it is being written as a return value.
                if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                return true;
            }
            case 20: {
                data.enforceInterface(DESCRIPTOR);
                SongInfomation _result = getPreSong();
                reply.writeNoException();
                if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                return true;
            }
            case 21: {
                data.enforceInterface(DESCRIPTOR);
                SongInfomation _result = getNextSong();
                reply.writeNoException();
                if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                return true;
            }
            case 22: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getPlayState();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 23: {
                data.enforceInterface(DESCRIPTOR);
                // Cases 23, 24, 26 and 27 write 64-bit longs, and Proxy reads these replies with
                // readLong, not readInt.
                long _result = getTotalLength();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case 24: {
                data.enforceInterface(DESCRIPTOR);
                long _result = getBufferLength();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case 25: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getBufferPercent();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 26: {
                data.enforceInterface(DESCRIPTOR);
                long _result = getCurrTime();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case 27: {
                data.enforceInterface(DESCRIPTOR);
                long _result = getDuration();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case 28: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getPlayMode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 29: {
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int decodes as true. Proxy only sends 1 or 0.
                boolean _arg0 = (data.readInt() != 0);
                int _result = gotoNextSong(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 30: {
                data.enforceInterface(DESCRIPTOR);
                SongInfomation _result = getPlaySong();
                reply.writeNoException();
                if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                return true;
            }
            case 31: {
                data.enforceInterface(DESCRIPTOR);
                // The position int is read and the nullable song is returned through a presence
                // flag.
                int _arg0 = data.readInt();
                SongInfomation _result = getSongByPos(_arg0);
                reply.writeNoException();
                if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                return true;
            }
            case 32: {
                data.enforceInterface(DESCRIPTOR);
                // Same two-parcelable layout as case 16, passed on to initPlayList.
                PlayListInfo _arg0 = (data.readInt() != 0 ? PlayListInfo.CREATOR.createFromParcel(data) : null);
                SongInfomation _arg1 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                int _result = initPlayList(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 33: {
                data.enforceInterface(DESCRIPTOR);
                // Same layout again, passed on to initPlayListAndPlay.
                PlayListInfo _arg0 = (data.readInt() != 0 ? PlayListInfo.CREATOR.createFromParcel(data) : null);
                SongInfomation _arg1 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                int _result = initPlayListAndPlay(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 34: {
                data.enforceInterface(DESCRIPTOR);
                // Layout is playlist flag and body, then playPos, then playMode. For example,
                // initPlayListAndPlayUsePos(null, 3, 2) arrives as token, 0, 3, 2, and swapping
                // the two readInt lines would silently exchange position and mode.
                PlayListInfo _arg0 = (data.readInt() != 0 ? PlayListInfo.CREATOR.createFromParcel(data) : null);
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                int _result = initPlayListAndPlayUsePos(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 35: {
                data.enforceInterface(DESCRIPTOR);
                // A nullable song is read and getSongPos's int goes back.
                SongInfomation _arg0 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                int _result = getSongPos(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 36: {
                data.enforceInterface(DESCRIPTOR);
                PlayListInfo _result = getPlayList();
                reply.writeNoException();
                // The playlist result is flagged 1 with its body, or 0 when getPlayList returns
                // null.
                if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                return true;
            }
            case 37: {
                data.enforceInterface(DESCRIPTOR);
                // Cases 37 to 39 each read one nullable parcelable and write only the header back,
                // since those methods return nothing.
                SongInfomation _arg0 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                deleteSong(_arg0);
                reply.writeNoException();
                return true;
            }
            case 38: {
                data.enforceInterface(DESCRIPTOR);
                PlayListInfo _arg0 = (data.readInt() != 0 ? PlayListInfo.CREATOR.createFromParcel(data) : null);
                addToList(_arg0);
                reply.writeNoException();
                return true;
            }
            case 39: {
                data.enforceInterface(DESCRIPTOR);
                SongInfomation _arg0 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                addToNext(_arg0);
                reply.writeNoException();
                return true;
            }
            case 40: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getSongBitRate();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 41: {
                data.enforceInterface(DESCRIPTOR);
                // The quality int is read, and only the header is replied.
                int _arg0 = data.readInt();
                setSongQuality(_arg0);
                reply.writeNoException();
                return true;
            }
            case 42: {
                data.enforceInterface(DESCRIPTOR);
                int _result = clearPlayList();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 43: {
                data.enforceInterface(DESCRIPTOR);
                // createTypedArrayList reads a count, then one flag and body per element. A count
                // of -1 yields a null list, so eraseMutilSongs may receive null.
                List<SongInfomation> _arg0 = data.createTypedArrayList(SongInfomation.CREATOR);
                eraseMutilSongs(_arg0);
                reply.writeNoException();
                return true;
            }
            case 44: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getPlayListSize();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 45: {
                data.enforceInterface(DESCRIPTOR);
                // The partial playlist is read with the usual presence flag.
                PlayListInfo _arg0 = (data.readInt() != 0 ? PlayListInfo.CREATOR.createFromParcel(data) : null);
                setPlayListPartially(_arg0);
                reply.writeNoException();
                return true;
            }
            case 46: {
                data.enforceInterface(DESCRIPTOR);
                // from is read before to, matching the order Proxy writes them.
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                List<SongInfomation> _result = getPlayListPartially(_arg0, _arg1);
                reply.writeNoException();
                // writeTypedList writes -1 for a null result, or the count followed by each
                // flagged element. For example, two songs go out as 2, 1, song, 1, song.
                reply.writeTypedList(_result);
                return true;
            }
            case 47: {
                data.enforceInterface(DESCRIPTOR);
                clearCache();
                reply.writeNoException();
                return true;
            }
            case 48: {
                data.enforceInterface(DESCRIPTOR);
                // Volume crosses as a 32-bit float.
                float _arg0 = data.readFloat();
                setVolume(_arg0);
                reply.writeNoException();
                return true;
            }
            case 49: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isHeadsetPlauged();
                reply.writeNoException();
                // The boolean is encoded as 1 or 0 for Proxy to test against zero.
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 50: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getSessionId();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 51: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = setSoundEffect(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 52: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // The int effect type is read before the float value, the same order Proxy writes
                // them.
                float _arg1 = data.readFloat();
                int _result = setSoundEffectIntensity(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 53: {
                data.enforceInterface(DESCRIPTOR);
                deleteNotification();
                reply.writeNoException();
                return true;
            }
            case 54: {
                data.enforceInterface(DESCRIPTOR);
                // The Notification is rebuilt through the platform's Notification.CREATOR when its
                // presence flag is set.
                Notification _arg0 = (data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null);
                refreshNotification(_arg0);
                reply.writeNoException();
                return true;
            }
            case 55: {
                data.enforceInterface(DESCRIPTOR);
                // readString returns null when a null path was written.
                String _arg0 = data.readString();
                AudioInformation _result = getAudioInformation(_arg0);
                reply.writeNoException();
                // The AudioInformation result uses the same presence flag as the other nullable
                // results.
                if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                return true;
            }
            case 56: {
                data.enforceInterface(DESCRIPTOR);
                // As in case 29, any nonzero int decodes as true.
                boolean _arg0 = (data.readInt() != 0);
                setNeedSaveLastPlayTime(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not matched above, including those over 56, go to Binder.onTransact, which
            // serves the framework's own codes and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that marshals each call into a Parcel and sends it through
         * the remote binder. It holds no state besides that binder.
         */
        private static class Proxy implements IQQMusicServiceInterface {
            /**
             * The remote service binder that every method's transact goes through.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote binder, so passing this Proxy on to another call forwards the
             * same service object.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerLogInterface(ILogInterface iLog) throws RemoteException {
                // Both parcels come from the platform's pool and are returned in the finally
                // block, whether the call succeeds or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the Stub's enforceInterface reads it before any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of calling asBinder on
                    // null.
                    data.writeStrongBinder(iLog != null ? iLog.asBinder() : null);
                    // Flag 0 makes this a two-way call. The thread blocks until the service's
                    // onTransact has finished and the reply is filled.
                    mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception recorded in the reply header. A zero header means
                    // success, and the method simply returns.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels even when transact or
                    // readException throws. Nothing may read reply after this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sethandleUrlinterface(IHandleUrlInterface iHandleUrlInterface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same as registerLogInterface, but with code 2.
                    data.writeStrongBinder(iHandleUrlInterface != null ? iHandleUrlInterface.asBinder() : null);
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSpecialNeedInterface(ISpecialNeedInterface iSpecialNeedInterface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern, with code 3.
                    data.writeStrongBinder(iSpecialNeedInterface != null ? iSpecialNeedInterface.asBinder() : null);
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setProgressInterface(ProgressInterface progressInterface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 4. The listener's binder is what the service receives.
                    data.writeStrongBinder(progressInterface != null ? progressInterface.asBinder() : null);
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeProgressInterface(ProgressInterface progressInterface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 5 sends the same binder a matching setProgressInterface call sent,
                    // provided the same listener object is passed.
                    data.writeStrongBinder(progressInterface != null ? progressInterface.asBinder() : null);
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(PlayEventListener cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 6. A null callback is sent as a null binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unRegisterCallback(PlayEventListener cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 7 mirrors registerCallback.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int play() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    // The header was checked first, so this int is the value play() returned on
                    // the service side.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 9. The reply is read the same way as for play.
                    mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 10, with the same int reply.
                    mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int resume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 11, with the same int reply.
                    mRemote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int prev() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 12, with the same int reply.
                    mRemote.transact(12, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int next() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 13, with the same int reply.
                    mRemote.transact(13, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long seek(long vInc) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument is written as a long to match the readLong in case 14. Writing
                    // an int here would leave the Stub reading past its data.
                    data.writeLong(vInc);
                    mRemote.transact(14, data, reply, 0);
                    reply.readException();
                    // The result is read as a long because case 14 writes it with writeLong.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int playPos(int posFocus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The position is sent as a plain int (code 15).
                    data.writeInt(posFocus);
                    mRemote.transact(15, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setPlayList(PlayListInfo playList, SongInfomation firstPlaySong) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the body for a playlist, or just 0 for null. The song
                    // follows with its own flag, matching the two reads in case 16.
                    if (playList != null) { data.writeInt(1); playList.writeToParcel(data, 0); } else { data.writeInt(0); }
                    if (firstPlaySong != null) { data.writeInt(1); firstPlaySong.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(16, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setPlayMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The mode is sent as an int (code 17), and the int result is read back.
                    data.writeInt(mode);
                    mRemote.transact(17, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCurPlayPos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 18 sends only the token.
                    mRemote.transact(18, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SongInfomation getCurSong() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(19, data, reply, 0);
                    reply.readException();
                    // A flag of 0 means the service returned null, and no body follows.
                    return (reply.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SongInfomation getPreSong() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 20 reads a nullable song the same way as getCurSong.
                    mRemote.transact(20, data, reply, 0);
                    reply.readException();
                    return (reply.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SongInfomation getNextSong() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 21 reads a nullable song the same way as getCurSong.
                    mRemote.transact(21, data, reply, 0);
                    reply.readException();
                    return (reply.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlayState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 22 reads an int.
                    mRemote.transact(22, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTotalLength() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 23 reads a long.
                    mRemote.transact(23, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getBufferLength() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 24 reads a long.
                    mRemote.transact(24, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getBufferPercent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 25 reads an int.
                    mRemote.transact(25, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getCurrTime() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 26 reads a long.
                    mRemote.transact(26, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 27 reads a long.
                    mRemote.transact(27, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlayMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 28 reads an int.
                    mRemote.transact(28, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int gotoNextSong(boolean isAutoGotoNext) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is encoded as 1 or 0, since case 29 tests the int against zero.
                    data.writeInt(isAutoGotoNext ? 1 : 0);
                    mRemote.transact(29, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SongInfomation getPlaySong() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 30 reads back a nullable song.
                    mRemote.transact(30, data, reply, 0);
                    reply.readException();
                    return (reply.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SongInfomation getSongByPos(int rowOffSet) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The position is written before transact (code 31), and a nullable song comes
                    // back.
                    data.writeInt(rowOffSet);
                    mRemote.transact(31, data, reply, 0);
                    reply.readException();
                    return (reply.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int initPlayList(PlayListInfo playList, SongInfomation foucusSong) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same two-flag layout as setPlayList, sent with code 32.
                    if (playList != null) { data.writeInt(1); playList.writeToParcel(data, 0); } else { data.writeInt(0); }
                    if (foucusSong != null) { data.writeInt(1); foucusSong.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(32, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int initPlayListAndPlay(PlayListInfo playList, SongInfomation playSong) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout again, sent with code 33.
                    if (playList != null) { data.writeInt(1); playList.writeToParcel(data, 0); } else { data.writeInt(0); }
                    if (playSong != null) { data.writeInt(1); playSong.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(33, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int initPlayListAndPlayUsePos(PlayListInfo playList, int playPos, int playMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Playlist flag and body first, then playPos and playMode as plain ints, in
                    // the order case 34 reads them.
                    if (playList != null) { data.writeInt(1); playList.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeInt(playPos);
                    data.writeInt(playMode);
                    mRemote.transact(34, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSongPos(SongInfomation playSong) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A nullable song is sent with code 35, and an int position comes back.
                    if (playSong != null) { data.writeInt(1); playSong.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(35, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public PlayListInfo getPlayList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(36, data, reply, 0);
                    reply.readException();
                    // The playlist is rebuilt from the reply only when its flag is nonzero.
                    return (reply.readInt() != 0 ? PlayListInfo.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteSong(SongInfomation delSong) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 37 sends one flagged song and expects only the header back.
                    if (delSong != null) { data.writeInt(1); delSong.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(37, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addToList(PlayListInfo playList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 38 sends one flagged playlist.
                    if (playList != null) { data.writeInt(1); playList.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(38, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addToNext(SongInfomation nextSong) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 39 sends one flagged song.
                    if (nextSong != null) { data.writeInt(1); nextSong.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(39, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSongBitRate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 40 reads an int back.
                    mRemote.transact(40, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSongQuality(int quality) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 41 sends the quality int and reads only the header.
                    data.writeInt(quality);
                    mRemote.transact(41, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int clearPlayList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 42 sends only the token and reads an int.
                    mRemote.transact(42, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void eraseMutilSongs(List<SongInfomation> queryList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the count, then each element with its own presence
                    // flag. A null list is written as -1.
                    data.writeTypedList(queryList);
                    mRemote.transact(43, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPlayListSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 44 reads an int size.
                    mRemote.transact(44, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPlayListPartially(PlayListInfo pl) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 45 sends one flagged playlist.
                    if (pl != null) { data.writeInt(1); pl.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(45, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<SongInfomation> getPlayListPartially(int from, int to) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // from is written before to, matching the read order in case 46.
                    data.writeInt(from);
                    data.writeInt(to);
                    mRemote.transact(46, data, reply, 0);
                    reply.readException();
                    // Returns null when the service wrote -1, meaning a null list. Otherwise it
                    // returns a new list built from the reply.
                    return reply.createTypedArrayList(SongInfomation.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearCache() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 47 carries only the token.
                    mRemote.transact(47, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVolume(float vol) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Volume is written as a 32-bit float for the readFloat in case 48.
                    data.writeFloat(vol);
                    mRemote.transact(48, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isHeadsetPlauged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(49, data, reply, 0);
                    reply.readException();
                    // Any nonzero int becomes true. Case 49 writes 1 or 0.
                    return (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 50 reads an int.
                    mRemote.transact(50, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setSoundEffect(int vId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 51 sends the effect id as an int.
                    data.writeInt(vId);
                    mRemote.transact(51, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setSoundEffectIntensity(int eType, float value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int comes before the float, as case 52 reads them. Reversing either side
                    // would misread both values.
                    data.writeInt(eType);
                    data.writeFloat(value);
                    mRemote.transact(52, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteNotification() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 53 carries only the token.
                    mRemote.transact(53, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refreshNotification(Notification noti) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The Notification is sent with a presence flag, so null is allowed.
                    if (noti != null) { data.writeInt(1); noti.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(54, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public AudioInformation getAudioInformation(String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and case 55 reads it back as null.
                    data.writeString(filePath);
                    mRemote.transact(55, data, reply, 0);
                    reply.readException();
                    // The AudioInformation result is read back through its presence flag.
                    return (reply.readInt() != 0 ? AudioInformation.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setNeedSaveLastPlayTime(boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 56 is the highest code in use. The boolean is written as 1 or 0.
                    data.writeInt(value ? 1 : 0);
                    mRemote.transact(56, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
