package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Stand-in for the phone-clone SDK's backup/restore service interface (AIDL-shaped). The app
 * implements it by extending {@link Stub}. The stand-in carries no transaction codes or proxy, so
 * it serves callers in the same process only.
 */
public interface IEasyBackupRestore extends IInterface {
    String getInfo(int key) throws RemoteException;

    boolean setInfo(int key, String value) throws RemoteException;

    boolean backup(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean backupAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int isEncrypt) throws RemoteException;

    boolean restore(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean restoreAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int isEncrypt) throws RemoteException;

    void cancel() throws RemoteException;

    boolean getData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) throws RemoteException;

    boolean setData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver observer) throws RemoteException;

    /** Binder side of the interface. */
    abstract class Stub extends Binder implements IEasyBackupRestore {
        private static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestore";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind {@code binder} when it lives in this process, else null. */
        public static IEasyBackupRestore asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IEasyBackupRestore ? (IEasyBackupRestore) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
