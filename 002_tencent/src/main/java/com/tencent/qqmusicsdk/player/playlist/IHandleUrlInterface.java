/*
 * Carries four app callbacks across a Binder. Stub is what the answering side extends and
 * registers, and Proxy is what asInterface gives a caller holding a remote binder. Each Proxy
 * method writes the interface token and its arguments into a Parcel, makes a two-way transact with
 * codes 1 to 4 in declaration order, then reads an exception marker and the result.
 * Stub.onTransact reads the same fields in the same order and calls the matching method. A
 * SongInfomation travels as an int flag: 1 followed by the parceled song, or 0 for null.
 */
package com.tencent.qqmusicsdk.player.playlist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

/**
 * Binder interface through which the app decides whether a song may play and which URL it plays from.
 */
public interface IHandleUrlInterface extends IInterface {
    boolean canPlay(SongInfomation song) throws RemoteException;
    String onHandleUrl(SongInfomation song) throws RemoteException;
    String onChangeHost(int respCode, int songRate, SongInfomation song, String playUrl) throws RemoteException;
    String onLowdownQuality(int songRate, SongInfomation song) throws RemoteException;

    public static abstract class Stub extends Binder implements IHandleUrlInterface {
        /**
         * Both sides must use the same string: writeInterfaceToken puts it in every request, and
         * enforceInterface rejects a request carrying another.
         */
        private static final String DESCRIPTOR = "com.tencent.qqmusicsdk.player.playlist.IHandleUrlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the implementation itself when the binder lives in this process, so its calls
         * skip parceling; otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static IHandleUrlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHandleUrlInterface) {
                return (IHandleUrlInterface) local;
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
            // Answers the framework's standard query for the interface name.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            // Code 1 is canPlay. The boolean goes back as an int, 1 for true and 0 for false,
            // which the Proxy turns back with != 0.
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                SongInfomation _arg0 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                boolean _result = canPlay(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            // Code 2 is onHandleUrl. writeString carries a null result as null, so the Proxy can
            // return null too.
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                SongInfomation _arg0 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                String _result = onHandleUrl(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            // Reads respCode, then songRate, then the song flag and song, then playUrl. This order
            // must match the writes in Proxy.onChangeHost, because a Parcel has no field names.
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                SongInfomation _arg2 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                String _arg3 = data.readString();
                String _result = onChangeHost(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            // Code 4 reads songRate before the song, mirroring Proxy.onLowdownQuality.
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                SongInfomation _arg1 = (data.readInt() != 0 ? SongInfomation.CREATOR.createFromParcel(data) : null);
                String _result = onLowdownQuality(_arg0, _arg1);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            }
            // Codes not handled above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHandleUrlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean canPlay(SongInfomation song) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null song is sent as a lone 0, so the Stub hands null on instead of
                    // reading a song.
                    if (song != null) { data.writeInt(1); song.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Blocks until the remote canPlay returns. readException rethrows any
                    // exception the remote side reported before the result is read.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return (reply.readInt() != 0);
                } finally {
                    // Both parcels are recycled even when transact or readException throws,
                    // returning them to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String onHandleUrl(SongInfomation song) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (song != null) { data.writeInt(1); song.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Code 2 must match case 2 in onTransact; a mismatch would run another method
                    // on the wrong fields.
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String onChangeHost(int respCode, int songRate, SongInfomation song, String playUrl) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(respCode);
                    data.writeInt(songRate);
                    if (song != null) { data.writeInt(1); song.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // playUrl goes last and may be null, since writeString carries null.
                    data.writeString(playUrl);
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String onLowdownQuality(int songRate, SongInfomation song) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(songRate);
                    if (song != null) { data.writeInt(1); song.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Like onChangeHost but with only songRate before the song, matching case 4.
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
