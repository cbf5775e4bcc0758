/*
 * Callback contract a sync service uses to report the start, progress, success and failure of a
 * sync. Only the receiving side is defined: Stub attaches itself under its descriptor and, in
 * onTransact, turns each incoming transaction code into a call of the matching abstract method,
 * then writes an empty no-exception reply.
 */
package com.evmerel.cloud.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISyncCallback extends IInterface {
    /**
     * 同步开始
     * @throws RemoteException
     */
    void onStart() throws RemoteException;

    /**
     * 同步进度回调
     * @throws RemoteException
     */
    void onProgress(int progress) throws RemoteException;

    /**
     * 同步成功
     * @throws RemoteException
     */
    void onSuccess() throws RemoteException;

    /**
     * 同步失败
     * @throws RemoteException
     */
    void onFail(int errorCode, String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements ISyncCallback {
        private static final String DESCRIPTOR = "com.evmerel.cloud.aidl.ISyncCallback";
        /**
         * onStart is +0, onSuccess +1, onFail +2 and onProgress +3; a sender must use these same
         * numbers.
         */
        static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onFail = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it when
            // caller and callback share a process.
            this.attachInterface(this, DESCRIPTOR);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case Stub.TRANSACTION_onStart:
                    // Throws SecurityException when the parcel's interface token does not match
                    // this descriptor, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_onFail:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order they were written: error code first, then
                    // message.
                    onFail(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    reply.writeNoException();
                    return true;
                case Stub.TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query with the interface name only, and does
                // not check for a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }

            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
