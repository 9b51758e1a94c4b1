/*
 * Carries three notifications from the service to a client over Binder: connection changes,
 * received messages and a packet being sent. The client implements Stub and hands its binder over
 * through IDirectMsgService.registerCallback, where asInterface wraps it in a Proxy. The Proxy
 * writes the arguments into a Parcel and waits for the reply. No method returns a value, so a
 * reply carries only the exception header.
 */
package com.evladex.officetalk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback DirectMsgService calls on the bound chat screen, written by hand in the form aidl
 * generates (Stub on the receiving side, Proxy marshalling through a Parcel).
 */
public interface IDirectMsgServiceCallback extends IInterface {

    void changeConnected(boolean connected) throws RemoteException;

    void recvMsg(String fromname, String msg, String msgid, String msgtype, String fromseq, String fromimg,
            String recvtime, String attid, String attname, String attthumnail) throws RemoteException;

    void sendingMsg(String packetID) throws RemoteException;

    public static abstract class Stub extends Binder implements IDirectMsgServiceCallback {
        private static final String DESCRIPTOR = "com.evladex.officetalk.aidl.IDirectMsgServiceCallback";
        /**
         * The codes are consecutive and the range check in onTransact treats sendingMsg as the
         * highest.
         */
        static final int TRANSACTION_changeConnected = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_recvMsg = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendingMsg = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDirectMsgServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDirectMsgServiceCallback) {
                return (IDirectMsgServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_changeConnected || code > TRANSACTION_sendingMsg) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // After the range check, the final else can only be TRANSACTION_sendingMsg.
            if (code == TRANSACTION_changeConnected) {
                changeConnected(data.readInt() != 0);
            } else if (code == TRANSACTION_recvMsg) {
                // The ten strings are read in the order Proxy.recvMsg writes them, fromname first
                // and attthumnail last; reordering either side shifts every field without any
                // error.
                String[] s = new String[10];
                for (int i = 0; i < s.length; i++) {
                    s[i] = data.readString();
                }
                recvMsg(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9]);
            } else {
                sendingMsg(data.readString());
            }
            // The header is written for every handled code so the Proxy's readException finds one;
            // an exception thrown by a method leaves onTransact before this line.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDirectMsgServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Both parcels are recycled in finally, so they are freed even when transact or
             * readException throws; nothing is read from the reply, so none is returned.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // With flags 0 the service thread blocks until the client's method returns.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public void changeConnected(boolean connected) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(connected ? 1 : 0);
                call(TRANSACTION_changeConnected, data);
            }

            public void recvMsg(String fromname, String msg, String msgid, String msgtype, String fromseq,
                    String fromimg, String recvtime, String attid, String attname, String attthumnail)
                    throws RemoteException {
                Parcel data = obtain();
                // The strings are written in the fixed order Stub.onTransact reads them back; null
                // strings are allowed and arrive as null.
                for (String s : new String[] { fromname, msg, msgid, msgtype, fromseq, fromimg, recvtime, attid,
                        attname, attthumnail }) {
                    data.writeString(s);
                }
                call(TRANSACTION_recvMsg, data);
            }

            public void sendingMsg(String packetID) throws RemoteException {
                Parcel data = obtain();
                data.writeString(packetID);
                call(TRANSACTION_sendingMsg, data);
            }
        }
    }
}
