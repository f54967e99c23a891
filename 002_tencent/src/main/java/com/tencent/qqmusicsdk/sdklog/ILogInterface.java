/*
 * Forwards log lines across a Binder as five methods, one per level, each taking a tag and a
 * message. A Proxy call writes the token, tag and message, then makes a two-way transact with
 * codes 1 to 5 for i, w, d, e and v. Stub.onTransact reads the two strings in that order and calls
 * the same-named method on the implementation. Because the calls are not one-way, each logging
 * call through a Proxy waits for the receiving side to finish. In the same process, asInterface
 * returns the implementation itself, so no parceling happens.
 */
package com.tencent.qqmusicsdk.sdklog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the player process hands its log lines to the client that registered it.
 */
public interface ILogInterface extends IInterface {
    void i(String tag, String msg) throws RemoteException;
    void w(String tag, String msg) throws RemoteException;
    void d(String tag, String msg) throws RemoteException;
    void e(String tag, String msg) throws RemoteException;
    void v(String tag, String msg) throws RemoteException;

    public static abstract class Stub extends Binder implements ILogInterface {
        /**
         * Token checked by enforceInterface on every request; the Proxy writes the same string.
         */
        private static final String DESCRIPTOR = "com.tencent.qqmusicsdk.sdklog.ILogInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local binder is returned as itself, and any other binder is
         * wrapped in a Proxy.
         */
        public static ILogInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILogInterface) {
                return (ILogInterface) local;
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
            // Tag is read before message, mirroring the Proxy's writes; swapping the order on one
            // side only would swap the two strings.
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                i(_arg0, _arg1);
                // The no-exception marker is still needed because the Proxy's readException
                // expects it on every reply.
                reply.writeNoException();
                return true;
            }
            // Codes 2 to 5 repeat the same two-string layout; only the level method called
            // differs.
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                w(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                d(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                e(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // Code 5 is the last level, v.
            case 5: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                v(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            }
            // Codes not listed go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILogInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void i(String tag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeString(msg);
                    // Code 1 selects i on the receiving side; the code, not the method name,
                    // decides the level.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so the parcels go back to the pool even when the
                    // transaction fails.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void w(String tag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeString(msg);
                    // Code 2 selects w.
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void d(String tag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeString(msg);
                    // Code 3 selects d.
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void e(String tag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeString(msg);
                    // Code 4 selects e. readException below rethrows anything the receiver
                    // reported, so a failing log sink surfaces as an exception here.
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void v(String tag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    data.writeString(msg);
                    // Code 5 selects v and must stay paired with case 5 in onTransact.
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are released on every path, including a RemoteException from
                    // transact.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
