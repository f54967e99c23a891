/*
 * Carries four calls across a process boundary through Android Binder: one sends an action string,
 * one asks for a Notification for a song, one records a recently played song, and one sends play
 * statistics. On the caller side, Proxy writes each call's arguments into a Parcel and sends it
 * with a numeric code. On the receiving side, Stub reads that Parcel and dispatches on the code to
 * the matching abstract method. Both sides must agree on the codes 1 to 4 and on the order in
 * which fields are written and read.
 */
package com.tencent.qqmusicsdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.app.Notification;
import com.tencent.qqmusicsdk.player.playermanager.PlayInfoStatistic;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

/**
 * Binder interface through which the app supplies the notification and receives actions, recent songs and play statistics.
 */
public interface ISpecialNeedInterface extends IInterface {
    void sendAction(String action) throws RemoteException;
    Notification getNotification(SongInfomation song) throws RemoteException;
    void addRecentPlaySong(SongInfomation song) throws RemoteException;
    void sendPlayInfo(PlayInfoStatistic info) throws RemoteException;

    /**
     * A concrete subclass supplies the four methods. attachInterface registers this object under
     * DESCRIPTOR, so that queryLocalInterface in asInterface can find it when caller and
     * implementation share a process.
     */
    public static abstract class Stub extends Binder implements ISpecialNeedInterface {
        private static final String DESCRIPTOR = "com.tencent.qqmusicsdk.service.ISpecialNeedInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder owned by this process returns the implementation
         * itself, so calls run directly without parceling. Any other binder is wrapped in a Proxy
         * that marshals each call.
         */
        public static ISpecialNeedInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISpecialNeedInterface) {
                return (ISpecialNeedInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the standard Binder query for this interface's descriptor string.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1: {
                // Checks the interface token that the proxy wrote with writeInterfaceToken;
                // Android throws SecurityException when the token does not match, so the call
                // never reaches sendAction.
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                sendAction(_arg0);
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                // A leading int marks whether an object follows: nonzero means a parceled
                // SongInfomation comes next, 0 means null. For example, a proxy called with a null
                // song writes only 0, and this case passes null to getNotification.
                SongInfomation _arg0 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                Notification _result = getNotification(_arg0);
                reply.writeNoException();
                // The reply uses the same presence flag: 1 followed by the notification, or 0 when
                // the implementation returned null. PARCELABLE_WRITE_RETURN_VALUE marks the object
                // as being written as a return value.
                if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
                return true;
            }
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                SongInfomation _arg0 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                addRecentPlaySong(_arg0);
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                PlayInfoStatistic _arg0 = (data.readInt() != 0 ? PlayInfoStatistic.CREATOR.createFromParcel(data) : null);
                sendPlayInfo(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Stands in for a remote implementation: each method turns its call into a transaction on
         * mRemote.
         */
        private static class Proxy implements ISpecialNeedInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendAction(String action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    // Flag 0 makes a blocking call that waits for the reply; readException then
                    // rethrows any exception that the remote side wrote into the reply.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Notification getNotification(SongInfomation song) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (song != null) { data.writeInt(1); song.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // Reads the reply in the order the stub wrote it: the exception header, then
                    // the presence flag, then the Notification.
                    return (reply.readInt() != 0 ? Notification.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addRecentPlaySong(SongInfomation song) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (song != null) { data.writeInt(1); song.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendPlayInfo(PlayInfoStatistic info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Code 4 must match case 4 in onTransact, or the statistics would reach the
                    // wrong method.
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
