/*
 * Defines the binder contract the video process uses to reach the device core service: fifteen
 * calls that query identity and contacts, send video calls and commands, and report events. Stub
 * runs in the serving process: onTransact unpacks each incoming Parcel by transaction code, calls
 * the matching abstract method and writes the result into the reply. Proxy runs in the calling
 * process and does the reverse, writing arguments in the same order the stub reads them.
 * asInterface chooses between the local object and a Proxy, and the per-call argument and result
 * order is the wire format both sides must share.
 */
package com.tencent.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXDeviceFriendInfo;

import java.util.List;

/**
 * The device SDK as the video process sees it, served by TXDeviceCoreService.
 */
public interface ITXDeviceCoreService extends IInterface {
    long getSelfDin() throws RemoteException;

    boolean isBinderOrDeviceFriend(long din) throws RemoteException;

    List<TXDeviceFriendInfo> getDeviceFriendList() throws RemoteException;

    List<TXBinderInfo> getBinderList() throws RemoteException;

    TXContactInfo getTXContactInfo(String uin) throws RemoteException;

    void notifyVideoServiceStarted() throws RemoteException;

    byte[] getVideoChatSignature() throws RemoteException;

    void sendVideoCall(long peerUin, int msgType, byte[] signature) throws RemoteException;

    void sendVideoCallM2M(long groupId, int msgType, byte[] signature) throws RemoteException;

    void sendVideoCMD(long to, int cmd, byte[] content) throws RemoteException;

    void sendLANCommunicationCMD(byte[] lanCMDBuffer) throws RemoteException;

    void reportCommunicationTime(long peeruin, long duration, int result) throws RemoteException;

    void drAddItem(long uin, long friendDin, String eventKey, int pageID, int eventResult) throws RemoteException;

    void setVideoPID(int pid) throws RemoteException;

    String getUSBPath() throws RemoteException;

    abstract class Stub extends Binder implements ITXDeviceCoreService {
        /**
         * Every request starts with this token, which Proxy.start writes and onTransact checks
         * with enforceInterface; it is also the key that attachInterface and queryLocalInterface
         * match on, so both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.tencent.device.ITXDeviceCoreService";
        /**
         * The codes are the wire contract between the two processes and run contiguously from 1 to
         * 15; onTransact dispatches only that range, so a new call needs a new code and a wider
         * range check there.
         */
        static final int TRANSACTION_getSelfDin = 1;
        static final int TRANSACTION_isBinderOrDeviceFriend = 2;
        static final int TRANSACTION_getDeviceFriendList = 3;
        static final int TRANSACTION_getBinderList = 4;
        static final int TRANSACTION_getTXContactInfo = 5;
        static final int TRANSACTION_notifyVideoServiceStarted = 6;
        static final int TRANSACTION_getVideoChatSignature = 7;
        static final int TRANSACTION_sendVideoCall = 8;
        static final int TRANSACTION_sendVideoCallM2M = 9;
        static final int TRANSACTION_sendVideoCMD = 10;
        static final int TRANSACTION_sendLANCommunicationCMD = 11;
        static final int TRANSACTION_reportCommunicationTime = 12;
        static final int TRANSACTION_drAddItem = 13;
        static final int TRANSACTION_setVideoPID = 14;
        static final int TRANSACTION_getUSBPath = 15;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it in the same
         * process, so asInterface can return it directly and calls skip parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder in this process gives the stub itself; any other
         * binder gets a new Proxy, which turns each call into a transact.
         */
        public static ITXDeviceCoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITXDeviceCoreService) {
                return (ITXDeviceCoreService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered before any token check, so a caller can ask which
            // interface the binder serves without writing a token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1..15 go to Binder, which handles the system codes it knows and
            // returns false for the rest.
            if (code < TRANSACTION_getSelfDin || code > TRANSACTION_getUSBPath) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token sits at the front of the request, so it must be checked before any
            // argument is read; a mismatch makes enforceInterface throw SecurityException.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                // Each case writes the no-exception header before the result because the proxy
                // calls readException first; if the method throws, none of this case's writes run.
                case TRANSACTION_getSelfDin: {
                    long result = getSelfDin();
                    reply.writeNoException();
                    reply.writeLong(result);
                    break;
                }
                case TRANSACTION_isBinderOrDeviceFriend: {
                    boolean result = isBinderOrDeviceFriend(data.readLong());
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; the proxy counts any nonzero value as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_getDeviceFriendList: {
                    List<TXDeviceFriendInfo> result = getDeviceFriendList();
                    reply.writeNoException();
                    // writeTypedList writes the count and then each element behind a presence
                    // marker; a null list is written as -1 and comes back as null from
                    // createTypedArrayList.
                    reply.writeTypedList(result);
                    break;
                }
                case TRANSACTION_getBinderList: {
                    List<TXBinderInfo> result = getBinderList();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    break;
                }
                case TRANSACTION_getTXContactInfo: {
                    TXContactInfo result = getTXContactInfo(data.readString());
                    reply.writeNoException();
                    // A leading int marks presence: 1 followed by the contact's fields, or 0 alone
                    // when the method returned null.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_notifyVideoServiceStarted: {
                    notifyVideoServiceStarted();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getVideoChatSignature: {
                    byte[] result = getVideoChatSignature();
                    reply.writeNoException();
                    // A null array is written as length -1, and createByteArray on the proxy side
                    // turns that back into null.
                    reply.writeByteArray(result);
                    break;
                }
                case TRANSACTION_sendVideoCall: {
                    // Parcel reads are sequential, so this long, int, byte[] order must match the
                    // proxy's writes; swapping two writes would shift every later read.
                    sendVideoCall(data.readLong(), data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_sendVideoCallM2M: {
                    sendVideoCallM2M(data.readLong(), data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_sendVideoCMD: {
                    sendVideoCMD(data.readLong(), data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_sendLANCommunicationCMD: {
                    sendLANCommunicationCMD(data.createByteArray());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_reportCommunicationTime: {
                    // Both longs share a type, so only position tells them apart: the first is the
                    // peer, the second the duration, matching the proxy's write order.
                    reportCommunicationTime(data.readLong(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_drAddItem: {
                    // The five values are read in the order drAddItem's proxy writes them: two
                    // longs, a string, then two ints.
                    drAddItem(data.readLong(), data.readLong(), data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_setVideoPID: {
                    setVideoPID(data.readInt());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getUSBPath: {
                    String result = getUSBPath();
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
            }
            // The range check above sends every code that reaches the switch to a case, so each
            // dispatched call reports it was handled.
            return true;
        }

        /**
         * Caller-side implementation that turns each method into one synchronous transact on the
         * remote binder.
         */
        private static class Proxy implements ITXDeviceCoreService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call; the caller reads the answer from the returned reply and recycles it. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // The request parcel is recycled in finally on every path, so callers must not
                // touch it after passing it in; the reply is recycled here only on failure, so a
                // caller receives a reply only after a successful call.
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    // readException rethrows an exception that the remote side recorded; on
                    // success it consumes the no-exception header, so reads start at the payload.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel start() {
                // Each call gets a fresh parcel with the token already written; arguments are
                // appended after it, and call recycles it.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public long getSelfDin() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSelfDin, start());
                long result = reply.readLong();
                reply.recycle();
                return result;
            }

            @Override
            public boolean isBinderOrDeviceFriend(long din) throws RemoteException {
                Parcel data = start();
                data.writeLong(din);
                Parcel reply = call(TRANSACTION_isBinderOrDeviceFriend, data);
                // Any nonzero int counts as true, matching the stub's 1/0 encoding.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public List<TXDeviceFriendInfo> getDeviceFriendList() throws RemoteException {
                Parcel reply = call(TRANSACTION_getDeviceFriendList, start());
                // The list is rebuilt through TXDeviceFriendInfo.CREATOR; a -1 count from a null
                // list comes back as null.
                List<TXDeviceFriendInfo> result = reply.createTypedArrayList(TXDeviceFriendInfo.CREATOR);
                reply.recycle();
                return result;
            }

            @Override
            public List<TXBinderInfo> getBinderList() throws RemoteException {
                Parcel reply = call(TRANSACTION_getBinderList, start());
                List<TXBinderInfo> result = reply.createTypedArrayList(TXBinderInfo.CREATOR);
                reply.recycle();
                return result;
            }

            @Override
            public TXContactInfo getTXContactInfo(String uin) throws RemoteException {
                Parcel data = start();
                data.writeString(uin);
                Parcel reply = call(TRANSACTION_getTXContactInfo, data);
                // The presence marker is read first: 0 gives null; otherwise the CREATOR reads the
                // fields in TXContactInfo.writeToParcel order.
                TXContactInfo result = reply.readInt() != 0 ? TXContactInfo.CREATOR.createFromParcel(reply) : null;
                reply.recycle();
                return result;
            }

            @Override
            public void notifyVideoServiceStarted() throws RemoteException {
                // Flag 0 makes even a void call wait for the reply, so a remote exception surfaces
                // here; the empty reply is only recycled.
                call(TRANSACTION_notifyVideoServiceStarted, start()).recycle();
            }

            @Override
            public byte[] getVideoChatSignature() throws RemoteException {
                Parcel reply = call(TRANSACTION_getVideoChatSignature, start());
                byte[] result = reply.createByteArray();
                reply.recycle();
                return result;
            }

            @Override
            public void sendVideoCall(long peerUin, int msgType, byte[] signature) throws RemoteException {
                Parcel data = start();
                data.writeLong(peerUin);
                data.writeInt(msgType);
                // Written in the long, int, byte[] order that the stub reads; a null signature
                // travels as length -1.
                data.writeByteArray(signature);
                call(TRANSACTION_sendVideoCall, data).recycle();
            }

            @Override
            public void sendVideoCallM2M(long groupId, int msgType, byte[] signature) throws RemoteException {
                Parcel data = start();
                data.writeLong(groupId);
                data.writeInt(msgType);
                data.writeByteArray(signature);
                call(TRANSACTION_sendVideoCallM2M, data).recycle();
            }

            @Override
            public void sendVideoCMD(long to, int cmd, byte[] content) throws RemoteException {
                Parcel data = start();
                data.writeLong(to);
                data.writeInt(cmd);
                data.writeByteArray(content);
                call(TRANSACTION_sendVideoCMD, data).recycle();
            }

            @Override
            public void sendLANCommunicationCMD(byte[] lanCMDBuffer) throws RemoteException {
                Parcel data = start();
                data.writeByteArray(lanCMDBuffer);
                call(TRANSACTION_sendLANCommunicationCMD, data).recycle();
            }

            @Override
            public void reportCommunicationTime(long peeruin, long duration, int result) throws RemoteException {
                Parcel data = start();
                data.writeLong(peeruin);
                // Duration follows peeruin, the same positional order the stub hands to
                // reportCommunicationTime.
                data.writeLong(duration);
                data.writeInt(result);
                call(TRANSACTION_reportCommunicationTime, data).recycle();
            }

            @Override
            public void drAddItem(long uin, long friendDin, String eventKey, int pageID, int eventResult)
                    throws RemoteException {
                Parcel data = start();
                data.writeLong(uin);
                data.writeLong(friendDin);
                data.writeString(eventKey);
                data.writeInt(pageID);
                data.writeInt(eventResult);
                call(TRANSACTION_drAddItem, data).recycle();
            }

            @Override
            public void setVideoPID(int pid) throws RemoteException {
                Parcel data = start();
                data.writeInt(pid);
                call(TRANSACTION_setVideoPID, data).recycle();
            }

            @Override
            public String getUSBPath() throws RemoteException {
                Parcel reply = call(TRANSACTION_getUSBPath, start());
                // A null path written by the stub comes back as null.
                String result = reply.readString();
                reply.recycle();
                return result;
            }
        }
    }
}
