/*
 * Defines a one-method Binder interface that returns a string across processes. A caller turns an
 * IBinder into the interface with Stub.asInterface, then calls either a local Stub directly or a
 * Proxy. The Proxy writes the interface token, sends FIRST_CALL_TRANSACTION and reads back an
 * exception status and then the string. Stub.onTransact on the receiving side checks the token,
 * runs the implementation's getNewColumns and writes the status before the result, so both sides
 * must keep the same write and read order.
 */
package com.vivo.notes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of NotesDbService, in the shape the AIDL compiler gives: getNewColumns returns the
 * columns added by the newest notes.db version, as JSON.
 */
public interface INotesDbManager extends IInterface {

    String getNewColumns() throws RemoteException;

    abstract class Stub extends Binder implements INotesDbManager {
        private static final String DESCRIPTOR = "com.vivo.notes.INotesDbManager";
        static final int TRANSACTION_getNewColumns = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub when the binder lives in this process, otherwise a Proxy over it.
         */
        public static INotesDbManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A Stub in the same process is returned as is, so its calls skip parceling entirely.
            if (iin instanceof INotesDbManager) {
                return (INotesDbManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getNewColumns:
                    // Throws SecurityException when the token the proxy wrote does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getNewColumns();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INotesDbManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getNewColumns() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getNewColumns, data, reply, 0);
                    // Rethrows here an exception the remote side reported, before any string is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool whether transact succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
