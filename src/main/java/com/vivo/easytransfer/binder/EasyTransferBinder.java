/*
 * Serves the IEasyBackupRestore binder interface by handing each call to a backup/restore module
 * that is loaded by reflection after the calling package's name and signature pass a check. Every
 * public operation first runs initModule, which puts a fresh module instance into the shared
 * dataBackupRestore field. It then calls onInit with a code for that operation before the real
 * work starts. Progress from backup and restore goes from the module into one of two adapter
 * callbacks, which forward it to the remote callback held in a shared field. getData and setData
 * move raw bytes across a ParcelFileDescriptor as length-prefixed chunks ended by a zero length.
 * setEasyTransferService must be called before any binder method, because module loading and
 * onInit both go through that service.
 */
package com.vivo.easytransfer.binder;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.vivo.easytransfer.IEasyBackupRestore;
import com.vivo.easytransfer.IEasyBackupRestoreObserver;
import com.vivo.easytransfer.IEasyBackupRestoreProgressCallBack;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt;
import com.vivo.easytransfer.service.EasyTransferService;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import vivo.util.VLog;

public class EasyTransferBinder extends IEasyBackupRestore.Stub {
    private static final String TAG = "EasyTransferBinder";
    private EasyTransferService mEasyTransferService;
    private boolean getServiceSuccess = false;
    /**
     * Remote callback of the most recent backup or restore call whose module loaded. Both adapters
     * forward to it, so an operation still running reports to whichever callback was stored last.
     */
    private IEasyBackupRestoreProgressCallBack iEasyBackupRestoreProgressCallBack;
    /**
     * Replaced by each initModule call and set to null after getData and setData finish, so it
     * only holds a usable instance right after a successful initModule.
     */
    private DataBackupRestore dataBackupRestore = null;
    private boolean initSuccess = false;
    /**
     * Checked before each chunk in getData and setData. When it is true the transfer stops and
     * both the module and the observer get -2.
     */
    public boolean isCancel = false;
    /**
     * Size of the buffer handed to onRead in getData, and the largest piece passed to onWrite in
     * setData.
     */
    private final int BUFF_SIZE = 40960;

    /**
     * 备份进度回调不加密
     */
    ProgressCallBack progressCallBack = new ProgressCallBack() {
        // Each method forwards to the remote callback only when one is stored. A RemoteException
        // is logged and dropped, so a dead client does not interrupt the module's work.
        @Override
        public void onFinish(int code) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onFinish(code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    VLog.d(TAG, "onFinish() called with: code = [" + code + "]");
                }
            }
        }

        @Override
        public void onProgressCount(long totalCount, long currentCount) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onProgressCount(totalCount, currentCount);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    VLog.d(TAG, "onProgressCount() called with: totalCount = [" + totalCount + "], currentCount = [" + currentCount + "]");
                }
            }
        }

        @Override
        public void onProgressSize(long totalSize, long currentSize) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onProgressSize(totalSize, currentSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    VLog.d(TAG, "onProgressSize() called with: totalSize = [" + totalSize + "], currentSize = [" + currentSize + "]");
                }
            }
        }

        @Override
        public void onStart(int code) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onStart(code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    VLog.d(TAG, "progressCallBack onStart() called with: code = [" + code + "]");
                }
            }
        }
    };

    /**
     * 备份进度回调加密
     */
    ProgressCallBackWithEncrypt progressCallBackWithEncrypt = new ProgressCallBackWithEncrypt() {

        // Maps the encrypting module's count progress onto onProgressCount and its encrypted-byte
        // progress (below) onto onProgressSize, so the client gets both modes through the same
        // callback interface.
        @Override
        public void onProgressEncryptNot(long totalCount, long currentCount) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onProgressCount(totalCount, currentCount);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    VLog.d(TAG, "onProgressCount() called with: totalCount = [" + totalCount + "], currentCount = [" + currentCount + "]");
                }
            }
        }

        @Override
        public void onProgressEncryptOnly(long totalEncryptBytes, long currentEncryptBytes) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onProgressSize(totalEncryptBytes, currentEncryptBytes);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    VLog.d(TAG, "onProgressSize() called with: totalSize = [" + totalEncryptBytes + "], currentSize = [" + currentEncryptBytes + "]");
                }
            }
        }

        @Override
        public void onStart(int code) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onStart(code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    VLog.d(TAG, "progressCallBack onStart() called with: code = [" + code + "]");
                }
            }
        }

        @Override
        public void onFinish(int code) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onFinish(code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    VLog.d(TAG, "onFinish() called with: code = [" + code + "]");
                }
            }
        }
    };

    /**
     * 初始化模块
     *
     * @return 是否初始化成功
     */
    private boolean initModule() {
        VLog.i(TAG, "initModule: start");
        try {
            // Binder.getCallingUid gives the calling app's UID during an incoming binder call. It
            // is resolved to a package name so that the package's signature can be checked.
            int pid = Binder.getCallingUid();
            String packageName = mEasyTransferService.getPackageManager().getNameForUid(pid);
            String signature = PermissionCheckUtils.getPackageSignHex(packageName, mEasyTransferService.getApplicationContext());
            // Only a caller that passes the name-and-signature check gets a module. Otherwise the
            // field is cleared and the method returns false.
            if (PermissionCheckUtils.permissionCheck(packageName, signature)) {
                VLog.d(TAG, "initModule: permissionCheck OK");
                // The module's class name comes from this service's own manifest metadata, not
                // from the caller.
                ApplicationInfo appInfo = mEasyTransferService.getPackageManager().getApplicationInfo(mEasyTransferService.getPackageName(), PackageManager.GET_META_DATA);
                String moduleClass = appInfo.metaData.getString("easyshare_transfer_key");
                // A new instance is built through its public no-argument constructor on every
                // call, so any state held by the previous instance is dropped.
                dataBackupRestore = (DataBackupRestore) Class.forName(moduleClass).newInstance();
            } else {
                dataBackupRestore = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e(TAG, "NameNotFoundException", e);
            return false;
        } catch (ClassNotFoundException e) {
            VLog.e(TAG, "ClassNotFoundException", e);
            return false;
        } catch (IllegalAccessException e) {
            VLog.e(TAG, "IllegalAccessException", e);
            return false;
        } catch (InstantiationException e) {
            VLog.e(TAG, "InstantiationException", e);
            return false;
        }
        VLog.i(TAG, "initModule() return " + (dataBackupRestore != null) + ",dataBackupRestore=" + dataBackupRestore);
        VLog.i(TAG, "initModule: end");
        return dataBackupRestore != null;
    }

    /**
     * Key -1 returns a fixed string without loading or checking any module. Other keys load the
     * module, run onInit and ask the module. A failed check, an onInit returning false or any
     * exception all yield null.
     */
    @Override
    public String getInfo(int key) {
        VLog.i(TAG, "getInfo: called");
        if (key == -1) {
            return "1.2.0.2";
        }
        try {
            // The module is reloaded on each call, so getInfo never reuses an instance from an
            // earlier call.
            initSuccess = initModule();
            if (initSuccess) {
                // Each operation passes its own init code: 0 here, 1 setInfo, 2 backup, 3 restore,
                // 4 getData, 5 setData, 6 cancel.
                if (dataBackupRestore.onInit(mEasyTransferService.getApplicationContext(), 0)) {
                    VLog.i(TAG, "getInfo: initSuccess");
                    return dataBackupRestore.getInfo(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Same flow as getInfo with init code 1. Returns false when the module cannot be loaded, when
     * onInit refuses, or when the module throws.
     */
    @Override
    public boolean setInfo(int key, String vaule) {
        VLog.i(TAG, "setInfo: called");
        initSuccess = initModule();
        if (initSuccess) {
            try {
                if (dataBackupRestore.onInit(mEasyTransferService.getApplicationContext(), 1)) {
                    VLog.i(TAG, "setInfo: initSuccess");
                    return dataBackupRestore.setInfo(key, vaule);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the backup on the binder thread and returns the module's own result. A load failure
     * sends -3 straight to the given callback. A refused onInit or an exception sends -1 through
     * the adapter.
     */
    @Override
    public boolean backup(IEasyBackupRestoreProgressCallBack iEasyBackupRestoreProgressCallBack) {
        VLog.d(TAG, "backup: ");
        initSuccess = initModule();
        if (!initSuccess) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onFinish(-3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        // Stored only after loading succeeds, so that the adapter below reaches this caller's
        // callback.
        this.iEasyBackupRestoreProgressCallBack = iEasyBackupRestoreProgressCallBack;
        try {
            if (dataBackupRestore != null && dataBackupRestore.onInit(
                    mEasyTransferService.getApplicationContext(), 2)) {
                // The module reports its progress and its own finish code through
                // progressCallBack.
                return dataBackupRestore.onBackup(progressCallBack);
            } else {
                progressCallBack.onFinish(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressCallBack.onFinish(-1);
        }
        return false;
    }

    /**
     * Same checks as backup, but onInit and onBackup run on a new thread. A return of true only
     * means the thread was started; the outcome arrives through onFinish.
     */
    @Override
    public boolean backupAsync(final IEasyBackupRestoreProgressCallBack iEasyBackupRestoreProgressCallBack) {
        VLog.d(TAG, "backupAsync: ");
        initSuccess = initModule();
        if (!initSuccess) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onFinish(-3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        this.iEasyBackupRestoreProgressCallBack = iEasyBackupRestoreProgressCallBack;
        // Capturing the instance in a final local keeps the thread on this instance even if a
        // later binder call replaces the field before the thread runs.
        final DataBackupRestore module = dataBackupRestore;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (module != null && module.onInit(
                            mEasyTransferService.getApplicationContext(), 2)) {
                        module.onBackup(progressCallBack);
                    } else {
                        progressCallBack.onFinish(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressCallBack.onFinish(-1);
                }
            }
        }).start();
        return true;
    }

    /**
     * Like backupAsync, but the module also gets the encryption flag and reports through
     * progressCallBackWithEncrypt.
     */
    @Override
    public boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack iEasyBackupRestoreProgressCallBack, final int isEncrypt) {
        VLog.d(TAG, "backupAsyncWithEncrypt: ");
        initSuccess = initModule();
        if (!initSuccess) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onFinish(-3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        this.iEasyBackupRestoreProgressCallBack = iEasyBackupRestoreProgressCallBack;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike backupAsync, the thread reads the field only when it runs, so it uses
                    // whatever instance the field holds at that moment.
                    if (dataBackupRestore != null && dataBackupRestore.onInit(
                            mEasyTransferService.getApplicationContext(), 2)) {
                        dataBackupRestore.onBackup(progressCallBackWithEncrypt, isEncrypt);
                    } else {
                        progressCallBackWithEncrypt.onFinish(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressCallBackWithEncrypt.onFinish(-1);
                }
            }
        }).start();
        return true;
    }

    /**
     * Synchronous restore that mirrors backup, using init code 3 and onRestore. Returns the
     * module's result, or false after sending -3 or -1.
     */
    @Override
    public boolean restore(IEasyBackupRestoreProgressCallBack iEasyBackupRestoreProgressCallBack) {
        VLog.d(TAG, "restore: ");
        initSuccess = initModule();
        if (!initSuccess) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onFinish(-3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        this.iEasyBackupRestoreProgressCallBack = iEasyBackupRestoreProgressCallBack;
        try {
            if (dataBackupRestore != null && dataBackupRestore.onInit(
                    mEasyTransferService.getApplicationContext(), 3)) {
                return dataBackupRestore.onRestore(progressCallBack);
            } else {
                progressCallBack.onFinish(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressCallBack.onFinish(-1);
        }
        return false;
    }

    /**
     * Asynchronous form of restore. It returns true once the thread starts, and the thread reads
     * the shared field when it runs.
     */
    @Override
    public boolean restoreAsync(final IEasyBackupRestoreProgressCallBack iEasyBackupRestoreProgressCallBack) {
        VLog.d(TAG, "restoreAsync: ");
        initSuccess = initModule();
        if (!initSuccess) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onFinish(-3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        this.iEasyBackupRestoreProgressCallBack = iEasyBackupRestoreProgressCallBack;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dataBackupRestore != null && dataBackupRestore.onInit(
                            mEasyTransferService.getApplicationContext(), 3)) {
                        dataBackupRestore.onRestore(progressCallBack);
                    } else {
                        progressCallBack.onFinish(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressCallBack.onFinish(-1);
                }
            }
        }).start();
        return true;
    }

    /**
     * Encrypted asynchronous restore that passes the caller's flag on to onRestore and reports
     * through progressCallBackWithEncrypt.
     */
    @Override
    public boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack iEasyBackupRestoreProgressCallBack, final int isEncrypt) {
        VLog.d(TAG, "restoreAsyncWithEncrypt: ");
        initSuccess = initModule();
        if (!initSuccess) {
            if (iEasyBackupRestoreProgressCallBack != null) {
                try {
                    iEasyBackupRestoreProgressCallBack.onFinish(-3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        this.iEasyBackupRestoreProgressCallBack = iEasyBackupRestoreProgressCallBack;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dataBackupRestore != null && dataBackupRestore.onInit(
                            mEasyTransferService.getApplicationContext(), 3)) {
                        dataBackupRestore.onRestore(progressCallBackWithEncrypt, isEncrypt);
                    } else {
                        progressCallBackWithEncrypt.onFinish(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressCallBackWithEncrypt.onFinish(-1);
                }
            }
        }).start();
        return true;
    }

    /**
     * Loads a module, then on a separate thread runs onInit with code 6 and calls the module's
     * cancel. Nothing is reported back to the caller, and failures are only printed.
     */
    @Override
    public void cancel() {
        VLog.i(TAG, "cancel: called");
        try {
            // Because initModule assigns a new instance to the field, cancel() runs on that fresh
            // instance and not on one that an earlier call created.
            initSuccess = initModule();
            if (initSuccess) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dataBackupRestore != null && dataBackupRestore.onInit(
                                    mEasyTransferService.getApplicationContext(), 6)) {
                                dataBackupRestore.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Streams the module's output into fd as frames made of a 4-byte big-endian length followed by
     * that many bytes, then writes a zero-length frame as the end marker. setData reads the same
     * format. Returns true when the loop ends normally or by cancel, and false on a load failure,
     * a refused init or an exception.
     */
    @Override
    public boolean getData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver iEasyBackupRestoreObserver) {
        VLog.d(TAG, "getData: ");
        initSuccess = initModule();
        if (!initSuccess) {
            if (iEasyBackupRestoreObserver != null) {
                try {
                    iEasyBackupRestoreObserver.onFinish(-3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // No stream wraps fd on this path, so it is closed directly to release the descriptor.
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        boolean ret = false;
        final DataBackupRestore module = dataBackupRestore;
        // Closing this auto-close stream in the finally block also closes fd.
        OutputStream os = new ParcelFileDescriptor.AutoCloseOutputStream(fd);
        try {
            // If init code 4 is refused, the observer gets -1 and ret stays false.
            if (module == null || !module.onInit(
                    mEasyTransferService.getApplicationContext(), 4)) {
                try {
                    iEasyBackupRestoreObserver.onFinish(-1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                long progress = 0;
                byte[] buff = new byte[BUFF_SIZE];
                int len = 0;
                // The value onRead returns is used as the number of bytes of buff to send, and -1
                // ends the loop. A return of 0 would write a zero header, which the reader takes
                // as the end marker.
                while (!isCancel && (len = module.onRead(buff)) != -1) {
                    byte[] head = new byte[4];
                    // For a full 40960-byte chunk the header is 0x00 0x00 0xA0 0x00, since 40960
                    // is 0xA000.
                    head = intToByteArray(len);
                    os.write(head, 0, head.length);
                    os.write(buff, 0, len);
                    // progress counts payload bytes only, not the 4-byte headers. After two full
                    // chunks the observer sees 81920.
                    progress += len;
                    iEasyBackupRestoreObserver.onProgress(progress);
                }

                // The zero-length frame is written whether the loop ended by -1 or by cancel, so
                // the reader stops at a frame boundary.
                byte[] head = new byte[4];
                head = intToByteArray(0);
                os.write(head, 0, head.length);

                // The module learns the outcome before the observer does: -2 for cancel, 0 for a
                // normal end.
                if (isCancel) {
                    module.onReadFinish(-2);
                    iEasyBackupRestoreObserver.onFinish(-2);
                } else {
                    module.onReadFinish(0);
                    iEasyBackupRestoreObserver.onFinish(0);
                }
                ret = true;
            }
        } catch (Exception e) {
            // On failure the module is told -1 and closed here. Nulling the field keeps the
            // finally block from closing it a second time.
            e.printStackTrace();
            try {
                dataBackupRestore.onReadFinish(-1);
                dataBackupRestore.onClose();
                dataBackupRestore = null;
                if (iEasyBackupRestoreObserver != null) {
                    iEasyBackupRestoreObserver.onFinish(-1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            // Runs on every path once the stream exists. It closes the module if it is still open,
            // then flushes and closes the stream and the descriptor.
            try {
                if (dataBackupRestore != null) {
                    dataBackupRestore.onClose();
                    dataBackupRestore = null;
                }
                os.flush();
                os.close();
                fd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * The reverse of getData. It reads length-prefixed frames from fd and passes their bytes to
     * the module's onWrite until a zero-length frame arrives. Returns true on a normal end or a
     * cancel, and false on a load failure, a refused init (code 5) or any exception, including a
     * stream that ends in the middle of a frame.
     */
    @Override
    public boolean setData(ParcelFileDescriptor fd, IEasyBackupRestoreObserver iEasyBackupRestoreObserver) {
        VLog.d(TAG, "setData: ");
        boolean ret = false;
        initSuccess = initModule();
        if (!initSuccess) {
            if (iEasyBackupRestoreObserver != null) {
                try {
                    iEasyBackupRestoreObserver.onFinish(-3);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Closing this auto-close stream in the finally block also closes fd.
            InputStream is = new ParcelFileDescriptor.AutoCloseInputStream(fd);
            try {
                if (dataBackupRestore == null || !dataBackupRestore.onInit(
                        mEasyTransferService.getApplicationContext(), 5)) {
                    try {
                        iEasyBackupRestoreObserver.onFinish(-1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    long progress = 0;
                    byte[] temp = new byte[4];
                    byte[] buff = new byte[BUFF_SIZE];
                    // A cancel is only noticed between frames; a frame that is already being read
                    // is finished first.
                    while (!isCancel) {
                        readFully(temp.length, is, temp);
                        int len = byteArrayToInt(temp);
                        // Zero is the end marker that getData writes.
                        if (len == 0) {
                            break;
                        }
                        // A header whose first byte has its top bit set decodes to a negative int;
                        // for example 0xFF 0xFF 0xFF 0xFF gives -1. This aborts the transfer
                        // through the exception path.
                        if (len < 0) {
                            throw new IOException("invalid chunk length: " + len);
                        }
                        int remaining = len;
                        while (remaining > 0) {
                            // A frame may be larger than the buffer, so it is passed on in pieces.
                            // A 100000-byte frame becomes onWrite calls of 40960, 40960 and 18080
                            // bytes.
                            int count = readFully(Math.min(remaining, buff.length), is, buff);
                            dataBackupRestore.onWrite(buff, 0, count);
                            remaining -= count;
                        }
                        progress += len;
                        iEasyBackupRestoreObserver.onProgress(progress);
                    }

                    if (isCancel) {
                        dataBackupRestore.onWriteFinish(-2);
                        iEasyBackupRestoreObserver.onFinish(-2);
                    } else {
                        dataBackupRestore.onWriteFinish(0);
                        iEasyBackupRestoreObserver.onFinish(0);
                    }
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Mirrors getData: the module gets -1 and is closed, and nulling the field keeps
                // the finally block from closing it again.
                try {
                    dataBackupRestore.onWriteFinish(-1);
                    dataBackupRestore.onClose();
                    dataBackupRestore = null;
                    if (iEasyBackupRestoreObserver != null) {
                        iEasyBackupRestoreObserver.onFinish(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                try {
                    if (dataBackupRestore != null) {
                        dataBackupRestore.onClose();
                        dataBackupRestore = null;
                    }
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


    /**
     * Must be called before any binder method, because initModule and every onInit call go through
     * this service.
     */
    public void setEasyTransferService(EasyTransferService service) {
        this.mEasyTransferService = service;
        if (mEasyTransferService != null) {
            getServiceSuccess = true;
        }
    }

    /**
     * 字节数组转为int
     *
     * @param b 字节数组
     * @return 转换后的int
     */
    private int byteArrayToInt(byte[] b) {
        int intValue = 0;
        for (int i = 0; i < b.length; i++) {
            // Reads b as big-endian: the bytes 0x00 0x00 0xA0 0x00 give 0xA000, which is 40960.
            // The & 0xFF stops sign extension, so the byte 0xA0 adds 160 shifted left by 8 rather
            // than a negative value.
            intValue += (b[i] & 0xFF) << (8 * (3 - i));
        }
        return intValue;
    }

    /**
     * int转为字节数组
     *
     * @param i 需转换的int
     * @return 转换后的字节数组
     */
    private byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        // Writes the most significant byte first, matching byteArrayToInt. Each & 0xFF keeps only
        // the low eight bits of its shift.
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * 从某个流读取指定长度的字节数据到字节数组中
     *
     * @param len   指定长度
     * @param is    读取的流
     * @param bytes 存储读取字节的字节数组
     * @return 实际读取的数据长度
     */
    private int readFully(final int len, final InputStream is, final byte[] bytes) throws IOException {
        int total = 0;
        // InputStream.read may return fewer bytes than asked for, so this loops until len bytes
        // fill the start of bytes. On success the return value always equals len.
        while (total < len) {
            int read = is.read(bytes, total, len - total);
            if (read < 0) {
                // stream ended before the requested length was read
                throw new EOFException();
            }
            total += read;
        }
        return total;
    }
}
