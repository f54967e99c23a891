/*
 * Defines a binder interface with three calls: the din of the connected camera, a background image
 * as bytes, and setting the showing process id. Stub dispatches incoming codes to the abstract
 * methods and writes the results; Proxy packs calls for a remote binder. asInterface returns the
 * local object when the binder lives in this process.
 */
package com.tencent.device.tvdemo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the video process asks the app's device service (TXDeviceService) for.
 */
public interface ITXDeviceService extends IInterface {
    long getCurrentConnectCameraDin() throws RemoteException;

    byte[] getBlurBackgroundBitmap() throws RemoteException;

    void setShowingProcess(int pid) throws RemoteException;

    abstract class Stub extends Binder implements ITXDeviceService {
        /**
         * The token and codes 1 to 3 form the wire contract; both processes must agree on them
         * exactly.
         */
        private static final String DESCRIPTOR = "com.tencent.device.tvdemo.ITXDeviceService";
        static final int TRANSACTION_getCurrentConnectCameraDin = 1;
        static final int TRANSACTION_getBlurBackgroundBitmap = 2;
        static final int TRANSACTION_setShowingProcess = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder in this process gives the stub itself; any other
         * binder is wrapped in a new Proxy.
         */
        public static ITXDeviceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITXDeviceService) {
                return (ITXDeviceService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each known code checks the token before reading arguments, writes the no-exception
            // header, then the result; any other code falls through to Binder.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCurrentConnectCameraDin: {
                    // enforceInterface throws SecurityException when the request's token does not
                    // match the descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    long result = getCurrentConnectCameraDin();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getBlurBackgroundBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] result = getBlurBackgroundBitmap();
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case TRANSACTION_setShowingProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    setShowingProcess(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            // Binder handles the system codes it knows and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITXDeviceService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Both parcels are recycled in finally, even when transact or readException throws;
             * the result is read before that cleanup runs.
             */
            @Override
            public long getCurrentConnectCameraDin() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCurrentConnectCameraDin, data, reply, 0);
                    // readException rethrows an exception recorded by the stub and otherwise skips
                    // the header so readLong lands on the result.
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getBlurBackgroundBitmap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBlurBackgroundBitmap, data, reply, 0);
                    reply.readException();
                    // A null array sent by the stub comes back as null.
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setShowingProcess(int pid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pid);
                    mRemote.transact(TRANSACTION_setShowingProcess, data, reply, 0);
                    // Only the exception header is read; flag 0 still waits for the remote side to
                    // finish.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
