package com.vivo.easytransfer.chunk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone-clone SDK's module base class: an app subclasses it (public no-argument
 * constructor) to back up, stream and restore its data. onInit's mode names the coming operation:
 * 0 getInfo, 1 setInfo, 2 backup, 3 restore, 4 getData, 5 setData, 6 cancel.
 */
public abstract class DataBackupRestore {
    private final Map<Integer, String> infos = new HashMap<>();

    public abstract boolean onInit(Context context, int mode);

    /** The value setInfo stored under {@code key}, or null. */
    public String getInfo(int key) {
        synchronized (infos) {
            return infos.get(key);
        }
    }

    /** Keeps the value under its key for getInfo; returns true once stored. */
    public boolean setInfo(int key, String value) {
        synchronized (infos) {
            infos.put(key, value);
        }
        return true;
    }

    public abstract boolean onBackup(ProgressCallBack callBack);

    public abstract boolean onBackup(ProgressCallBackWithEncrypt callBack, int isEncrypt);

    public abstract boolean onRestore(ProgressCallBack callBack);

    public abstract boolean onRestore(ProgressCallBackWithEncrypt callBack, int isEncrypt);

    /** Fills {@code buffer} with the next piece of backup data; returns its length, -1 at the end. */
    public abstract int onRead(byte[] buffer);

    public abstract void onReadFinish(int code);

    /** Takes the next piece of restore data. */
    public abstract void onWrite(byte[] buffer, int offset, int count);

    public abstract void onWriteFinish(int code);

    /** Hook for a cancel request; the base holds no running work, subclasses stop theirs. */
    public void cancel() {
    }

    /** Ends the module's session: drops the values setInfo stored. */
    public void onClose() {
        synchronized (infos) {
            infos.clear();
        }
    }
}
