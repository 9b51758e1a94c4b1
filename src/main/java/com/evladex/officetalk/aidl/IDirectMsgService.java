/*
 * Declares the calls a client makes on the direct-message service and carries them over Binder. A
 * caller passes the service's IBinder to Stub.asInterface and uses whatever object comes back. A
 * Proxy writes the interface token and the arguments into a Parcel, transacts and reads the reply.
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the abstract
 * method. The transaction codes and the argument order must match on both ends.
 */
package com.evladex.officetalk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of DirectMsgService, written by hand in the form aidl generates: Stub is the
 * service side, Proxy marshals each call through a Parcel so it also works across processes.
 */
public interface IDirectMsgService extends IInterface {

    void setNetworkChange(String device) throws RemoteException;

    void setLocation(int location, String chatSeq, String chatType) throws RemoteException;

    String sendMessage(String parmString1, String parmString2) throws RemoteException;

    void registerCallback(IDirectMsgServiceCallback callback) throws RemoteException;

    void setDirectMsgActivityState(boolean state) throws RemoteException;

    boolean getConnected() throws RemoteException;

    public static abstract class Stub extends Binder implements IDirectMsgService {
        private static final String DESCRIPTOR = "com.evladex.officetalk.aidl.IDirectMsgService";
        /**
         * The codes are consecutive and the range check in onTransact treats getConnected as the
         * highest, so a new method goes after it and the bound moves with it.
         */
        static final int TRANSACTION_setNetworkChange = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setLocation = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setDirectMsgActivityState = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getConnected = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface return
            // this object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub itself when the binder lives in this process, otherwise a Proxy.
         */
        public static IDirectMsgService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDirectMsgService) {
                return (IDirectMsgService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before enforceInterface, because that request
            // carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range fall through to Binder's own handling.
            if (code < TRANSACTION_setNetworkChange || code > TRANSACTION_getConnected) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token is not DESCRIPTOR, so a parcel built for
            // another interface is never read as arguments.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setNetworkChange:
                    setNetworkChange(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_setLocation:
                    // Arguments are read in the order Proxy.setLocation writes them: the int, then
                    // chatSeq, then chatType; Java evaluates call arguments left to right, which
                    // keeps that order.
                    setLocation(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_sendMessage:
                    // The exception header goes before the result because Proxy.call reads it
                    // first with readException.
                    String result = sendMessage(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                case TRANSACTION_registerCallback:
                    // A null binder yields a null callback, because asInterface returns null for
                    // null.
                    registerCallback(IDirectMsgServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_setDirectMsgActivityState:
                    // Booleans travel as ints: any nonzero value is true.
                    setDirectMsgActivityState(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                // Only TRANSACTION_getConnected reaches this branch: the range check admits six
                // codes and the other five have cases of their own.
                default:
                    boolean connected = getConnected();
                    reply.writeNoException();
                    reply.writeInt(connected ? 1 : 0);
                    break;
            }
            return true;
        }

        private static class Proxy implements IDirectMsgService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                // Each request parcel starts with the token that Stub.onTransact checks.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends data (then recycled) and returns the reply, whose exception is already rethrown. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                // ok records whether the reply goes back to the caller, who must recycle it as
                // every method below does; if transact or readException throws, the reply is
                // recycled here.
                boolean ok = false;
                try {
                    // With flags 0 the call is synchronous and the thread waits for the service's
                    // reply.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    ok = true;
                    return reply;
                } finally {
                    data.recycle();
                    if (!ok) {
                        reply.recycle();
                    }
                }
            }

            public void setNetworkChange(String device) throws RemoteException {
                Parcel data = obtain();
                data.writeString(device);
                call(TRANSACTION_setNetworkChange, data).recycle();
            }

            public void setLocation(int location, String chatSeq, String chatType) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(location);
                data.writeString(chatSeq);
                data.writeString(chatType);
                call(TRANSACTION_setLocation, data).recycle();
            }

            public String sendMessage(String parmString1, String parmString2) throws RemoteException {
                Parcel data = obtain();
                data.writeString(parmString1);
                data.writeString(parmString2);
                Parcel reply = call(TRANSACTION_sendMessage, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            public void registerCallback(IDirectMsgServiceCallback callback) throws RemoteException {
                Parcel data = obtain();
                // A null callback is sent as a null binder, and the Stub side turns it back into
                // null.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerCallback, data).recycle();
            }

            public void setDirectMsgActivityState(boolean state) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(state ? 1 : 0);
                call(TRANSACTION_setDirectMsgActivityState, data).recycle();
            }

            public boolean getConnected() throws RemoteException {
                // getConnected has no arguments, so the parcel carries only the token.
                Parcel reply = call(TRANSACTION_getConnected, obtain());
                boolean connected = reply.readInt() != 0;
                reply.recycle();
                return connected;
            }
        }
    }
}
