/*
 * Lets the play-list side call six notification methods on a listener in another process. Proxy
 * turns each call into a transact with code 1 to 6 in declaration order, carrying ints or a
 * string. Stub.onTransact unpacks them in the same order and calls the listener's own method. None
 * of the methods returns a value, yet each is sent without the one-way flag. The caller therefore
 * waits until the listener has finished, and readException rethrows any exception it reported. In
 * the same process asInterface gives the listener object itself, and no parceling happens.
 */
package com.tencent.qqmusicsdk.player.playlist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the play list manager reports events and state, list, song and mode changes to clients.
 */
public interface PlayEventListener extends IInterface {
    void notifyEvent(int what, int sub, int ex) throws RemoteException;
    void notifyBackEvent(int what, int sub, String msg) throws RemoteException;
    void notifyStateChanged() throws RemoteException;
    void notifyPlaylistChanged() throws RemoteException;
    void notifyPlaySongChanged() throws RemoteException;
    void notifyPlayModeChanged() throws RemoteException;

    public static abstract class Stub extends Binder implements PlayEventListener {
        /**
         * Must be identical on both sides, since enforceInterface checks every request against the
         * token the Proxy wrote.
         */
        private static final String DESCRIPTOR = "com.tencent.qqmusicsdk.player.playlist.PlayEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the listener itself, and any
         * other binder is wrapped in a Proxy.
         */
        public static PlayEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PlayEventListener) {
                return (PlayEventListener) local;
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
            // Code 1 reads three ints in the order what, sub, ex, exactly as Proxy.notifyEvent
            // writes them.
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                notifyEvent(_arg0, _arg1, _arg2);
                // Even with no result, a reply carrying the no-exception marker must be written,
                // because the Proxy calls readException on every reply.
                reply.writeNoException();
                return true;
            }
            // Code 2 differs from code 1 only in its third field, a string that may be null.
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                String _arg2 = data.readString();
                notifyBackEvent(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            // Codes 3 to 6 carry nothing beyond the token, so only the code chooses which method
            // runs.
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                notifyStateChanged();
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                notifyPlaylistChanged();
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface(DESCRIPTOR);
                notifyPlaySongChanged();
                reply.writeNoException();
                return true;
            }
            case 6: {
                data.enforceInterface(DESCRIPTOR);
                notifyPlayModeChanged();
                reply.writeNoException();
                return true;
            }
            }
            // Any other code falls through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PlayEventListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyEvent(int what, int sub, int ex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Write order what, sub, ex must stay in step with case 1 in onTransact.
                    data.writeInt(what);
                    data.writeInt(sub);
                    data.writeInt(ex);
                    // Flags 0 makes this a two-way call, so the calling thread waits until the
                    // listener's notifyEvent returns.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels are recycled in finally, so a failed transact does not leak them.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyBackEvent(int what, int sub, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeInt(sub);
                    // writeString accepts null, and readString on the other side gives null back.
                    data.writeString(msg);
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyStateChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The request holds only the interface token; without it, enforceInterface on
                    // the receiving side would throw.
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyPlaylistChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 4 pairs with case 4, notifyPlaylistChanged, in onTransact.
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyPlaySongChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 5 pairs with case 5, notifyPlaySongChanged.
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyPlayModeChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 6 pairs with case 6, notifyPlayModeChanged. A new method would take the
                    // next free code on both sides.
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
