package com.vivo.easytransfer;

import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the phone-clone SDK's data-stream observer (AIDL-shaped): bytes moved so far, then a finish code. */
public interface IEasyBackupRestoreObserver extends IInterface {
    void onProgress(long progress) throws RemoteException;

    void onFinish(int code) throws RemoteException;
}
