/*
 * Client-side Binder contract for a cloud sync service offering sync triggers, a supported-type
 * query and a last-sync-time query. Callers get an implementation from Stub.asInterface, which
 * returns the in-process object when the binder is local and otherwise wraps it in a Proxy. Each
 * Proxy method writes the interface token and then its arguments in a fixed order, makes a
 * synchronous transact with flags 0, rethrows any remote exception through readException, and
 * reads the return value. This Stub defines no onTransact of its own; it holds only the
 * descriptor, the transaction codes and asInterface.
 */
package com.evmerel.cloud.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBBKCloudOpenSyncInterface extends IInterface {

    /**
     * 备份/迁移
     */
    void openSync(int requestCode) throws RemoteException;

    /**
     * The two booleans travel as ints, 1 for true and 0 for false, after the request code.
     */
    boolean openSingleSync(int requestCode, boolean isBackup, boolean showAlert) throws RemoteException;

    /**
     * 获取支持的云空间类型列表
     */
    int getSupportList() throws RemoteException;

    /**
     * 查询最近一次云空间同步的时间
     *
     * @return 时间戳
     * @throws RemoteException
     */
    long getSyncTime(int requestCode) throws RemoteException;



    /**
     * 手动开始同步备份
     * @param syncCallback 同步进度回调
     * @throws RemoteException
     */
    void startSyncByManual(int requestCode, final ISyncCallback syncCallback) throws RemoteException;

    /**
     * Transaction codes and the descriptor here must match the remote implementation exactly, or
     * calls reach the wrong method or fail the token check.
     */
    abstract class Stub extends Binder implements IBBKCloudOpenSyncInterface {
        private static final String DESCRIPTOR = "com.evmerel.cloud.aidl.IBBKCloudOpenSyncInterface";
        /**
         * Codes are not in declaration order: openSync is FIRST_CALL_TRANSACTION+0, getSupportList
         * +1, openSingleSync +2, startSyncByManual +3 and getSyncTime +4.
         */
        static final int TRANSACTION_openSync = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSupportList = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_openSingleSync = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getSyncTime = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_startSyncByManual = (IBinder.FIRST_CALL_TRANSACTION + 3);
        /**
         * Returns null for a null binder. Otherwise it returns the local object or a new Proxy.
         */
        public static IBBKCloudOpenSyncInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process and was attached under this
            // descriptor, so calls go straight to it without marshalling.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if ((iIn != null) && (iIn instanceof IBBKCloudOpenSyncInterface)) {
                return (IBBKCloudOpenSyncInterface) iIn;
            }
            return new Proxy(obj);
        }

        /**
         * Holds the remote binder and turns each interface call into a Parcel transaction on it.
         */
        private static class Proxy implements IBBKCloudOpenSyncInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }
            @Override
            public int getSupportList() throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, including
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSupportList, data, reply, 0);
                    // Rethrows an exception written by the remote side before the return value is
                    // read, so a failed call never yields a stale int.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getSyncTime(int requestCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The request code is the only argument, written after the interface token.
                    data.writeInt(requestCode);
                    mRemote.transact(Stub.TRANSACTION_getSyncTime, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean openSingleSync(int requestCode, boolean isBackup, boolean showAlert) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestCode);
                    data.writeInt(isBackup ? 1 : 0);
                    data.writeInt(showAlert ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_openSingleSync, data, reply, 0);
                    reply.readException();
                    // Any non-zero int is read as true, mirroring the 1/0 encoding used for
                    // arguments.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void openSync(int requestCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestCode);
                    mRemote.transact(Stub.TRANSACTION_openSync, data, reply, 0);
                    // Even with no return value, the reply is checked so that remote exceptions
                    // surface to the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startSyncByManual(int requestCode, ISyncCallback syncCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestCode);
                    // A null callback is sent as a null binder rather than throwing, so the remote
                    // side must handle a missing callback.
                    data.writeStrongBinder(syncCallback != null? syncCallback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startSyncByManual, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
