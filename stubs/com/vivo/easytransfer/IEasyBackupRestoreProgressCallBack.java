package com.vivo.easytransfer;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone-clone SDK's progress callback (AIDL-shaped): the clone app hears backup
 * and restore progress through it. Codes: 0 done, -1 failed, -2 cancelled, -3 refused.
 */
public interface IEasyBackupRestoreProgressCallBack extends IInterface {
    void onStart(int code) throws RemoteException;

    void onProgressCount(long totalCount, long currentCount) throws RemoteException;

    void onProgressSize(long totalSize, long currentSize) throws RemoteException;

    void onFinish(int code) throws RemoteException;
}
