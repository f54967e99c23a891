/*
 * Binder contract for fetching a contact list and starting a video chat by uin. Stub is the
 * service-side base. It registers itself under DESCRIPTOR, and onTransact decodes each transaction
 * code, checks the interface token, calls the abstract method and writes the reply. asInterface
 * gives a client the Stub itself when it lives in the same process. Otherwise it returns a Proxy
 * that writes each call into a Parcel, transacts, blocks for the reply and rethrows remote
 * exceptions through readException. Both sides must agree on transaction codes and on the order in
 * which values are written.
 */
package com.tencent.device.tvdemo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IVoiceAssitService extends IInterface{
    List<ContactInfo> getContactList() throws RemoteException;

    void startVideoChat(long uin) throws RemoteException;

    abstract class Stub extends Binder implements IVoiceAssitService {
        private static final String DESCRIPTOR = "com.tencent.device.tvdemo.IVoiceAssitService";

        /**
         * 1 equals IBinder.FIRST_CALL_TRANSACTION; Proxy and onTransact must use the same codes.
         */
        static final int TRANSACTION_getContactList = 1;
        static final int TRANSACTION_startVideoChat = 2;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object,
            // which asInterface relies on.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVoiceAssitService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // Non-null only when obj is a Stub in this process; calls then skip parceling
            // entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null && iin instanceof IVoiceAssitService) {
                return (IVoiceAssitService)iin;
            }

            // The binder is remote, so each call must be marshalled.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is the framework's descriptor query, answered without
                    // an interface token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getContactList: {
                    // Throws SecurityException if the token written by writeInterfaceToken doesn't
                    // match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    List<ContactInfo> result = this.getContactList();
                    // The no-exception marker must come before the payload, because Proxy calls
                    // readException before reading the list.
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_startVideoChat: {
                    data.enforceInterface(DESCRIPTOR);
                    long uin = data.readLong();
                    startVideoChat(uin);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVoiceAssitService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<ContactInfo> getContactList() throws RemoteException {
                // Both parcels come from a pool; finally recycles them even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ContactInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getContactList, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors writeTypedList on the service side; a null list there reads back as
                    // null here.
                    _result = _reply.createTypedArrayList(ContactInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void startVideoChat(long uin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The uin follows the token, matching readLong after enforceInterface in
                    // onTransact.
                    _data.writeLong(uin);
                    // Flags 0 makes the call synchronous, so the caller waits until the service
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_startVideoChat, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
