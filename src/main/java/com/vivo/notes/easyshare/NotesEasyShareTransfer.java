/*
 * Connects the notes app to the DataBackupRestore transfer callbacks and delegates the work to two
 * singletons: EasyShareTransferSendHandler on the sending side and EasyShareTransferReceiveHandler
 * on the receiving side. When sending, onInit prepares, onBackup writes and zips the notes while
 * reporting progress, and onRead streams the produced bytes. When receiving, setInfo stores the
 * sender's note counts, onWrite takes in incoming bytes, and onRestore restores the database. Both
 * directions split progress into unencrypted (index 0) and encrypted (index 1) items. The four
 * progress fields are reset at the start of each pass and advanced from listener callbacks.
 */
package com.vivo.notes.easyshare;

import android.content.Context;

import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt;
import com.vivo.notes.NotesApplication;

import java.util.HashMap;
import java.util.Map;

import app.util.ReportUtils;
import app.util.LogUtils;

import app.distribution.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesEasyShareTransfer extends DataBackupRestore {
    private static final String TAG = "NotesEasyShareTransfer";
    public static final boolean SUPPORT_BILL = false;

    /**
     * Read with optBoolean, so a missing key means false.
     */
    private static final String KEY_BILL_ENCRYPTED = "bill_encrypted";

    /**
     * Item counters for the current pass; each is clamped to its total before being reported.
     */
    private long mBackUpEncryptProgress = 0;
    private long mBackUpUnEncryptProgress = 0;
    private long mRestoreEncryptProgress = 0;
    private long mRestoreUnEncryptProgress = 0;

    public NotesEasyShareTransfer() {

    }

    @Override
    public boolean onInit(Context context, int mode) {
        LogUtils.debug(TAG, "onInit mode:" + mode);
        switch (mode) {
            case 0:
            case 1:
            case 6:
                break;
            case 2:
                EasyShareTransferSendHandler.getInstance().prepareBackUp();
                break;
            case 3:
                EasyShareTransferReceiveHandler.getInstance().prepareRestore();
                break;
            case 4:
                EasyShareTransferSendHandler.getInstance().prepareReadFilesForEasyShare();
                break;
            case 5:
                try {
                    EasyShareTransferReceiveHandler.getInstance().prepareWriteFiles();
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "<onInit> e:" + e.getClass().getName() + " msg:", e);
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onBackup(ProgressCallBackWithEncrypt progressCallBackWithEncrypt, int mode) {
        LogUtils.debug(TAG, "onBackup progressCallBackWithEncrypt:" + progressCallBackWithEncrypt + " mode:" + mode);
        // counts[0] is the unencrypted total and counts[1] the encrypted total, matching the keys
        // getInfo emits. The array is final so the listener below can capture it.
        final int[] counts = EasyShareTransferSendHandler.getInstance().countNotesAndBillForShare();
        // Reset so a repeated backup on the same instance starts again from zero.
        mBackUpEncryptProgress = 0;
        mBackUpUnEncryptProgress = 0;
        progressCallBackWithEncrypt.onStart(0);
        int size = EasyShareTransferSendHandler.getInstance()
                .startBackUpNotes(new EasyShareTransferSendHandler.OnBackUpDatabaseListener() {
                    @Override
                    public void onBackUpdate(boolean isEncrypted) {
                        if (isEncrypted) {
                            mBackUpEncryptProgress++;
                            // Clamp: with counts[1] = 3, a fourth encrypted callback still reports
                            // 3 of 3, so the reported progress never exceeds the total.
                            if (mBackUpEncryptProgress > counts[1]) {
                                mBackUpEncryptProgress = counts[1];
                            }
                            progressCallBackWithEncrypt.onProgressEncryptOnly(
                                    counts[1], mBackUpEncryptProgress);
                            LogUtils.debug(TAG, "onBackup encrypted progress update: " + mBackUpEncryptProgress + "  count:" + counts[1]);
                        } else {
                            mBackUpUnEncryptProgress++;
                            if (mBackUpUnEncryptProgress > counts[0]) {
                                mBackUpUnEncryptProgress = counts[0];
                            }
                            progressCallBackWithEncrypt.onProgressEncryptNot(
                                    counts[0], mBackUpUnEncryptProgress);
                            LogUtils.debug(TAG, "onBackup unencrypted progress update: " + mBackUpUnEncryptProgress + "  count:" + counts[0]);
                        }
                    }
                }, mode);
        LogUtils.debug(TAG, "onBackup file list size:" + size);
        //对备份内容进行压缩
        EasyShareTransferSendHandler.getInstance().zipBackupFiles();
        ReportUtils.reportCode(801,"mode:" + mode
                + " unEncrypted size:" + counts[0] + " encrypted size:" + counts[1] + " size:" + size);
        // Reports 0 and returns true whatever size is; the size is only logged and reported.
        progressCallBackWithEncrypt.onFinish(0);
        return true;
    }

    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        LogUtils.debug(TAG, "onBackup progressCallBack: " + progressCallBack + " thread:" + Thread.currentThread().getName());
        return true;
    }

    @Override
    public void onReadFinish(int code) {
        LogUtils.debug(TAG, "onReadFinish mode:" + code);
        EasyShareTransferSendHandler.getInstance().readFinish(code);
        ReportUtils.reportCode(802,"code:" + code);
    }

    @Override
    public void cancel() {
        // Cancels both handlers because this one object serves both the sending and the receiving
        // side.
        super.cancel();
        EasyShareTransferReceiveHandler.getInstance().cancel();
        EasyShareTransferSendHandler.getInstance().cancel();
        LogUtils.debug(TAG, "cancel");
    }

    @Override
    public void onClose() {
        LogUtils.debug(TAG, "onClose");
        // Exceptions from the superclass close are logged and swallowed, so onClose itself does
        // not throw them.
        try {
            super.onClose();
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "<onClose> run exception", e);
        }
    }

    @Override
    public int onRead(byte[] bytes) {
        try {
            return EasyShareTransferSendHandler.getInstance().readFiles(bytes);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "<onRead> e:" + e.getClass().getName() + " msg:", e);
            return -1;
        }
    }

    @Override
    public void onWriteFinish(int code) {
        LogUtils.debug(TAG, "onWriteFinish code:" + code);
        // The code is not passed to writeFinish; it is only logged and reported.
        EasyShareTransferReceiveHandler.getInstance().writeFinish();
        ReportUtils.reportCode(803,"code:" + code);
    }

    /**
     * Exceptions are logged and rethrown, so the caller ends the transfer as failed.
     */
    @Override
    public void onWrite(byte[] bytes, int offset, int count) {
        try {
            EasyShareTransferReceiveHandler.getInstance().writeFiles(bytes, offset, count);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "<onWrite> run exception", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getInfo(int infoType) {
        // infoType is a bitmask, and each set bit adds one key. For example, 0x25 (0x1 + 0x4 +
        // 0x20) with counts 5 and 2 yields version, encrypt_not_count 5 and data_total_count 7.
        JSONObject json = new JSONObject();
        boolean downloadFinish = false;
        // Counts are fetched from the send handler on every call, even when no requested bit uses
        // them.
        int[] counts = EasyShareTransferSendHandler.getInstance().countNotesAndBillForShare();
        final int countUnEncrypt = counts[0];
        final int countEncrypt = counts[1];
        LogUtils.debug(TAG, "<getInfo> type:" + infoType + " thread:" + Thread.currentThread().getName()
                + " countUnEncrypt:" + countUnEncrypt + " countEncrypt:" + countEncrypt);
        try {
            if ((infoType & 0x1) != 0) {
                json.put("version", "1.1.5.1");
            }
            if ((infoType & 0x4) != 0) {
                json.put("encrypt_not_count", countUnEncrypt);
            }
            if ((infoType & 0x8) != 0) {
                json.put("encrypt_only_count", countEncrypt);
            }
            if ((infoType & 0x20) != 0) {
                json.put("data_total_count", countUnEncrypt + countEncrypt);
            }
            if ((infoType & 0x40) != 0) {
                // download_finish is always false, need_redownload always true and data_total_size
                // always 0L; only the counts vary.
                json.put("download_finish", downloadFinish);
            }
            if ((infoType & 0x80) != 0) {
                json.put("need_redownload", true);
            }
            if ((infoType & 0x10) != 0) {
                json.put("data_total_size", 0L);
            }

        } catch (JSONException e) {
            LogUtils.errorWithThrowable(TAG, "<getInfo> run exception", e);
            // A JSON failure returns null instead of a partial object.
            return null;
        }

        LogUtils.debug(TAG, "getInfo: " + json);
        return json.toString();
    }

    @Override
    public boolean setInfo(int objType, String s) {
        LogUtils.debug(TAG, "<setInfo> mode:" + objType + " s:" + s);
        try {
            // getInt throws when either count key is missing, and the catch returns false, so both
            // counts are required while bill_encrypted is optional.
            JSONObject json = new JSONObject(s);
            //设置已拥有的便签的数量
            EasyShareTransferReceiveHandler.getInstance().setBackUpNotesCount(
                    json.getInt("encrypt_not_count"), json.getInt("encrypt_only_count"));
            //设置账单是否加密
            EasyShareTransferReceiveHandler.getInstance().setBillEncrypted(json.optBoolean(KEY_BILL_ENCRYPTED));
            // The superclass is called only after both handler values are stored.
            return super.setInfo(objType, s);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "<setInfo> run exception", e);
            return false;
        }
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        LogUtils.debug(TAG, "onRestore progressCallBack:" + progressCallBack);
        return true;
    }

    @Override
    public boolean onRestore(ProgressCallBackWithEncrypt progressCallBackWithEncrypt, int mode) {
        LogUtils.debug(TAG, "onRestore progressCallBackWithEncrypt:" + progressCallBackWithEncrypt + " mode:" + mode);
        progressCallBackWithEncrypt.onStart(0);
        // Counts are read back from the receive handler, where setInfo stored them, and are used
        // as the progress totals.
        int[] count = EasyShareTransferReceiveHandler.getInstance().getBackUpNotesCount();
        mRestoreEncryptProgress = 0;
        mRestoreUnEncryptProgress = 0;
        int ret = EasyShareTransferReceiveHandler.getInstance()
                .restoreDbData(new EasyShareTransferReceiveHandler.OnRestoreDatabaseListener() {
                    @Override
                    public void onRestore(boolean isEncrypted) {
                        if (isEncrypted) {
                            mRestoreEncryptProgress++;
                            // Same clamping as in onBackup, so progress stays within the count
                            // sent by the other side.
                            if (mRestoreEncryptProgress > count[1]) {
                                mRestoreEncryptProgress = count[1];
                            }
                            progressCallBackWithEncrypt.onProgressEncryptOnly(count[1],
                                    mRestoreEncryptProgress);
                            LogUtils.debug(TAG, "onRestore encrypted progress update: "
                                    + mRestoreEncryptProgress + "  count:" + count[1]);
                        } else {
                            mRestoreUnEncryptProgress++;
                            if (mRestoreUnEncryptProgress > count[0]) {
                                mRestoreUnEncryptProgress = count[0];
                            }
                            progressCallBackWithEncrypt.onProgressEncryptNot(count[0],
                                    mRestoreUnEncryptProgress);
                            LogUtils.debug(TAG, "onRestore unencrypted progress update: "
                                    + mRestoreUnEncryptProgress + "  count:" + count[0]);
                        }
                    }
                }, mode);
        LogUtils.debug(TAG, "onRestore ret:" + ret);
        // The restore result goes to onFinish, but the method still returns true.
        progressCallBackWithEncrypt.onFinish(ret);
        ReportUtils.reportCode(804,"mode:" + mode + " unEncrypted size:" + count[0]
                + " encrypted size:" + count[1] + " ret:" + ret);
        Map<String, String> map = new HashMap<>();
        // "result" is the sender's total item count, not a count of restored rows.
        map.put("result", String.valueOf(count[0] + count[1]));
        map.put("tra_time", String.valueOf(System.currentTimeMillis()));
        StatsReporter.reportDaily(NotesApplication.getInstance(), "00010|040", Long.toString(System.currentTimeMillis()), "0", map);
        return true;
    }
}
