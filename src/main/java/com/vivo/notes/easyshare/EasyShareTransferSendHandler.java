/*
 * Packages the notes data for transfer to another device. Note, folder, record and picture rows
 * are read through the content provider and written as JSON array files, and while note rows are
 * written the image and recording files they reference are collected. Values of annotated
 * SharedPreferences keys go into one more JSON file. All these paths gather in one list, which
 * zipBackupFiles stores uncompressed into a single zip under the app files directory; the caller
 * then streams that zip out through prepareReadFilesForEasyShare, readFiles and readFinish. One
 * process-wide instance holds the lists and the cancel flag these steps share, so the expected
 * order is prepareBackUp, startBackUpNotes, zipBackupFiles, then the read calls.
 */
package com.vivo.notes.easyshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.easyshare.annotation.NoteSPAnnotation;
import com.vivo.notes.sharedpreferences.SharedPreferencesConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.editor.NoteInfo;
import lombok.SneakyThrows;
import app.util.CursorUtil;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

/**
 * A single instance, built lazily with the application context, carries every list and flag
 * between the backup, zip and read steps, so separate backups must not overlap.
 */
public final class EasyShareTransferSendHandler {
    private static final String TAG_TEST = "EasyTransferSendHandler_test";
    private static final String TAG = "EasyShareTransferSendHandler";

    private static final String EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME = "easy_transfer_db_no_encrypted.json";
    private static final String EASY_TRANSFER_ENCRYPT_DB_FILE_NAME = "easy_transfer_db_encrypted.json";
    private static final String EASY_TRANSFER_FOLDER_DB_FILE_NAME = "easy_transfer_db_folder.json";
    private static final String EASY_TRANSFER_RECORD_DB_FILE_NAME = "easy_transfer_db_record.json";
    private static final String EASY_TRANSFER_PICTURE_DB_FILE_NAME = "easy_transfer_db_picture.json";
    private static final String EASY_TRANSFER_PROPERTIES_DB_FILE_NAME = "easy_transfer_db_properties.json";
    private static final String EASY_TRANSFER_SP_FILE_NAME = "easy_transfer_sp.json";

    /**
     * The first two constants double as indexes into the two-element array from getNoteFilesCount,
     * so they must stay 0 and 1 to match the stored isEncrypted values.
     */
    private static final int DB_TYPE_NOT_ENCRYPT = 0;
    private static final int DB_TYPE_ENCRYPT = 1;
    private static final int DB_TYPE_FOLDER = 2;
    private static final int DB_TYPE_RECORD = 3;
    private static final int DB_TYPE_PICTURE = 4;
    private static final int DB_TYPE_PROPERTIES = 5;
    private static final int RESOURCE_TYPE_PIC = 1;//1表示记事本图片
    private static final int RESOURCE_TYPE_RECORD = 2;//2表示录音

    /**
     * Called once for each note row written to JSON, with that row's encryption flag, so the
     * caller can track progress while startBackUpNotes runs.
     */
    public interface OnBackUpDatabaseListener {
        void onBackUpdate(boolean isEncrypted);
    }

    /**
     * Set only for the length of startBackUpNotes and cleared in its finally block, so rows
     * written at any other time report to nobody.
     */
    private OnBackUpDatabaseListener mDbListener;
    private static final String BACKUP_DIR = ".EasyShareBackup";
    /**
     * Relative to getFilesDir; its parent BACKUP_DIR has to exist before the file can be created,
     * which zipBackupFiles ensures.
     */
    private static final String BACKUP_FILE = ".EasyShareBackup/easy_share_backup_zip.zip";
    private final boolean mDebug = false;
    private final Context mContext;
    /**
     * Absolute paths to zip, in this order: encrypted notes JSON, unencrypted notes JSON, folder,
     * record and picture JSON, then photos, recordings and the preferences JSON.
     */
    private final List<String> mBackUpFileList = new LinkedList<>();
    // 记事备份的id
    private final List<Integer> mSharedNotesIdList = new LinkedList<>();
    // 记事中的录音文件
    private final List<String> mRecordList = new LinkedList<>();
    /**
     * Keyed by the image file name as it appears in note content, so an image referenced by
     * several notes is queued for the zip only once.
     */
    private final Map<String, String> mNotePhotoMap = new HashMap<>();
    /**
     * A table, column and value triple; a row of that table whose column, read as text, equals the
     * value is left out of the export.
     */
    private static class DBOmitReccord {
        DBOmitReccord(String tableName, String dbColumn, String dbValue) {
            mTableName = tableName;
            mDbColumn = dbColumn;
            mDbValue = dbValue;
        }
        String mTableName;
        String mDbColumn;
        String mDbValue;
    }
    private final List<DBOmitReccord> mOmitDbRecordList = new LinkedList<>();
    /**
     * Cached counts of unencrypted and encrypted notes; filled on first need and reused by later
     * backups until countNotesAndBillForShare is called again.
     */
    private int[] mNoteAndBillCounts;

    /**
     * Opened by prepareReadFilesForEasyShare, read by readFiles and closed by readFinish.
     */
    private FileInputStream mZipInputStream;
    /**
     * Set by cancel and cleared only by prepareBackUp; startBackUpNotes does not reset it, so
     * prepareBackUp must run before a new backup after a cancel.
     */
    private boolean mCancel = false;
    private EasyShareTransferSendHandler(Context context) {
        mContext = context;
        // Keeps rows of the properties table whose property_key is is_encrypt out of any exported
        // JSON.
        mOmitDbRecordList.add(new DBOmitReccord("properties", "property_key", "is_encrypt"));
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once across threads.
     */
    private static class HandlerInstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final EasyShareTransferSendHandler INSTANCE =
                new EasyShareTransferSendHandler(NotesApplication.getInstance());
    }

    public static EasyShareTransferSendHandler getInstance() {
        return HandlerInstanceHolder.INSTANCE;
    }

    public void cancel() {
        mCancel = true;
    }

    public void prepareBackUp() {
        mCancel = false;
    }

    /**
     * Clears the binder calling identity so the provider query runs as this app rather than as the
     * remote caller, restores it afterwards, and caches the result for storedDbData2File.
     */
    public int[] countNotesAndBillForShare() {
        long identity = Binder.clearCallingIdentity();
        try {
            int[] albumRecordsCount = getNoteFilesCount();
            mNoteAndBillCounts = albumRecordsCount;
            return albumRecordsCount;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * Counts bill detail rows with a count(_id) projection; yields 0 when the cursor is null or
     * empty or the query throws.
     */
    private int getBillCounts() {
        int count = 0;
        Cursor billCursor = mContext.getContentResolver().query(VivoNotesContract.BillDetail.CONTENT_URI,
                new String[]{"count(_id)"}, null, null, null);
        try {
            if (billCursor != null) {
                if (billCursor.moveToNext()) {
                    count = billCursor.getInt(0);
                }
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "getBillCounts", e);
        } finally {
            NotesStaticUtils.closeQuietly(billCursor);
        }
        return count;
    }

    /**
     * Uses each note's isEncrypted value as an index among notes with dirty below 2. For example,
     * rows with 0, 1 and 0 give [2, 1], and a null cursor leaves [0, 0].
     */
    private int[] getNoteFilesCount() {
        // 0:不加密的记事本数量；1：加密的记事本数量
        int[] counts = new int[2];
        try (Cursor cursor = mContext.getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[]{"isEncrypted"},
                "dirty<2", null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    counts[cursor.getInt(0)] += 1;
                }
            }
        }
        return counts;
    }

    /**
     * Opens the zip written by zipBackupFiles for streaming; when the file is missing nothing is
     * opened, and an IOException is only logged.
     */
    public void prepareReadFilesForEasyShare() {
        try {
            String tempFilePath = mContext.getFilesDir().getPath() + File.separator + BACKUP_FILE;
            LogUtils.debug(TAG, "<prepareReadFilesForEasyShare> tempFilePath ZIP: " + tempFilePath);
            File backupFile = new File(tempFilePath);
            if (backupFile.exists() && backupFile.isFile()) {
                LogUtils.debug(TAG, "<prepareReadFilesForEasyShare> backupFile: " + backupFile.length());
                mZipInputStream = new FileInputStream(backupFile);
            } else {
                LogUtils.debug(TAG, "<prepareReadFilesForEasyShare> ! backupFile.exists()");
            }

        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "<prepareReadFilesForEasyShare> run exception", e);
        }
    }

    /**
     * Returns what FileInputStream.read returns, -1 at the end, so the caller reads until -1.
     * SneakyThrows lets an IOException escape without being declared, and an unprepared stream
     * raises IllegalStateException.
     */
    @SneakyThrows
    public int readFiles(byte[] buffer) {
        int read = 0;
        if (mZipInputStream != null) {
            read = mZipInputStream.read(buffer);
            LogUtils.debug(TAG, "<readFiles> read: " + read);
        } else {
            LogUtils.debug(TAG, "<readFiles> ERROR: mZipInputStream == NULL");
            throw new IllegalStateException("Use mZipInputStream [NULL] before init, pls init!");
        }
        return read;
    }

    /**
     * The response code is only logged; the lists are emptied so the next backup starts clean, and
     * the zip stream is closed.
     */
    public void readFinish(int response) {
        LogUtils.debug(TAG, "<readFinish> " + response);
        mBackUpFileList.clear();
        mSharedNotesIdList.clear();
        mRecordList.clear();
        mNotePhotoMap.clear();
        NotesStaticUtils.closeQuietly(mZipInputStream);
    }

    /**
     * expectType is the storedDbData2File mode: 1 for encrypted notes only, 2 for unencrypted
     * only, any other value for both. Returns the number of queued paths.
     */
    public int startBackUpNotes(OnBackUpDatabaseListener backUpDatabaseListener, int expectType) {
        mDbListener = backUpDatabaseListener;

        // Cleared here as well as in readFinish, so a repeated backup without a read in between
        // does not carry over the old entries.
        mBackUpFileList.clear();
        mSharedNotesIdList.clear();
        mRecordList.clear();
        mNotePhotoMap.clear();

        try {
            storedDbData2File(expectType);

            // Must follow storedDbData2File, because writing note rows is what fills the photo map
            // and recording list read here.
            mBackUpFileList.addAll(getResourceFileList());
            String backUpFilePath = getStoredSpFile();
            if (backUpFilePath != null) {
                mBackUpFileList.add(backUpFilePath);
            }

            // The count includes the preferences file path when it was written. Listed files that
            // do not exist are skipped later by zipBackupFiles.
            return mBackUpFileList.size();
        } finally {
            mDbListener = null;
        }
    }

    /**
     * Returns the absolute path of the preferences JSON, or null when writing it failed.
     */
    public String getStoredSpFile() {
        return storeSpData2File(mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_SP_FILE_NAME);
    }

    /**
     * Writes every existing file in mBackUpFileList as a STORED entry of one zip; an IOException
     * is logged and not rethrown.
     */
    public void zipBackupFiles() {
        ZipOutputStream zos = null;
        try {

            String tempFilePath = mContext.getFilesDir().getPath() + File.separator + BACKUP_FILE;
            LogUtils.debug(TAG, "<zipBackupFiles> tempFilePath ZIP: " + tempFilePath);
            File backupFile = new File(tempFilePath);
            // Removes the previous zip so that createNewFile below starts a fresh one.
            if (backupFile.exists()) {
                boolean delete = backupFile.delete();
                LogUtils.debug(TAG, "<zipBackupFiles> file exists , delete: " + delete);
            }

            // Creates the backup directory first, because createNewFile fails when the parent
            // directory is missing.
            File dir = new File(mContext.getFilesDir().getPath() + File.separator + BACKUP_DIR);
            if (!dir.exists() || !dir.isDirectory()) {
                boolean mkdirsDone = dir.mkdirs();
                LogUtils.debug(TAG, "<zipBackupFiles> dir.mkdirs(): " + mkdirsDone);
            }
            boolean creatBackupFile = backupFile.createNewFile();
            LogUtils.debug(TAG, "<zipBackupFiles> create file : " + creatBackupFile);
            zos = new ZipOutputStream(new FileOutputStream(backupFile));
            CRC32 crc = new CRC32();

            // One buffer serves both the CRC pass and the copy pass over each file.
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            File currentFile;
            LogUtils.debug(TAG, "<zipBackupFiles> mBackUpFileList : " + mBackUpFileList.size());


            for (String path : mBackUpFileList) {
                currentFile = new File(path);
                if (currentFile.exists() && !currentFile.isDirectory()) {
                    // Each entry is named by the file's absolute path on this device, not by a
                    // relative name.
                    String name = currentFile.getAbsolutePath();
                    LogUtils.debug(TAG, "zipBackupFiles file:" + name + " start zip. length: " + currentFile.length());
                    entry = new ZipEntry(name);
                    // Compressed size equals size because the entry is stored without compression.
                    entry.setCompressedSize(currentFile.length());
                    entry.setSize(currentFile.length());
                    // STORED entries need size, compressed size and CRC before putNextEntry, so the
                    // CRC is computed from a first read of the file. closeEntry then checks the
                    // entry's CRC against the bytes written.
                    crc.reset();
                    FileInputStream crcFIS = new FileInputStream(currentFile);
                    try {
                        int crcLen;
                        while ((crcLen = crcFIS.read(buffer)) != -1) {
                            crc.update(buffer, 0, crcLen);
                        }
                    } finally {
                        NotesStaticUtils.closeQuietly(crcFIS);
                    }
                    entry.setCrc(crc.getValue());
                    // The extra field carries the last-modified milliseconds as decimal UTF-8
                    // text, so a 13-digit value becomes 13 bytes.
                    long time = currentFile.lastModified();
                    entry.setExtra(Long.toString(time).getBytes(StandardCharsets.UTF_8));
                    crc.reset();
                    // stored uncompressed; the CRC is recomputed while the data is written
                    entry.setMethod(ZipOutputStream.STORED);
                    zos.putNextEntry(entry);
                    LogUtils.debug(TAG, "<zipBackupFiles> : " + path);
                    FileInputStream eachFIS = new FileInputStream(currentFile);
                    try {
                        int len;
                        while ((len = eachFIS.read(buffer)) != -1) {
                            crc.update(buffer, 0, len);
                            zos.write(buffer, 0, len);
                        }
                    } finally {
                        NotesStaticUtils.closeQuietly(eachFIS);
                    }
                    // Sets the CRC computed over the bytes actually written; closeEntry compares
                    // the entry's size and CRC with what went through the stream and throws
                    // ZipException on a mismatch, which ends the loop through the catch.
                    entry.setCrc(crc.getValue());
                    zos.flush();
                    zos.closeEntry();
                    LogUtils.debug(TAG, "zipBackupFiles file:" + currentFile.getName() + " have zip");
                } else {
                    LogUtils.debug(TAG, "<zipBackupFiles> !currentFile.exists() " + path);
                }
            }
            zos.flush();
            LogUtils.debug(TAG, "<zipBackupFiles> end zip files: " + mBackUpFileList);
            // Closed here so the central directory is written before the final length is logged;
            // the later close in finally then has nothing left to do.
            NotesStaticUtils.closeQuietly(zos);
            LogUtils.debug(TAG, "<zipBackupFiles> backupFile: " + backupFile.length());

        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "<zipBackupFiles> run exception", e);
        } finally {
            NotesStaticUtils.closeQuietly(zos);
        }
    }

    /**
     * Photo paths come before recording paths and empty paths are skipped; a cancel stops the loop
     * early and returns what was collected so far.
     */
    private List<String> getResourceFileList() {
        List<String> resourceList = new ArrayList<>();
        String tempString;

        if (!mNotePhotoMap.isEmpty()) {
            for (String imagePath : mNotePhotoMap.values()) {
                if (mCancel) {
                    break;
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    tempString = imagePath;
                    LogUtils.debug(TAG, "getResourceFileList photo path:" + tempString);
                    resourceList.add(tempString);
                }
            }
        }
        if (!mRecordList.isEmpty()) {
            for (String recordPath : mRecordList) {
                if (mCancel) {
                    break;
                }
                if (!TextUtils.isEmpty(recordPath)) {
                    tempString = recordPath;
                    LogUtils.debug(TAG, "getResourceFileList record path:" + tempString);
                    resourceList.add(tempString);
                }
            }
        }
        LogUtils.debug(TAG, "getResourceFileList size:" + resourceList.size());
        return resourceList;
    }

    // 收集记事内容中引用的图片文件
    private void getPhotoFileListFromContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        final Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(content);
        while (matcher.find()) {
            String imageEncryptFileName = matcher.group();
            imageEncryptFileName = imageEncryptFileName.replaceAll("__END_OF_PART__", "");
            String imagePath = searchPhotoPathForShare(imageEncryptFileName);
            if (!TextUtils.isEmpty(imagePath)) {
                mNotePhotoMap.put(imageEncryptFileName, imagePath);
            }
        }
    }

    /**
     * Looks in the photo directory for the exact name, then for a thumbnail: a missing "a.jpg"
     * leads to "a_thumb.jpg". A name without a dot, or a miss on both, returns null.
     */
    private String searchPhotoPathForShare(String fileName) {
        FileUtils fileUtils = FileUtils.getInstance(NotesApplication.getInstance());
        String photoDir = fileUtils.getPhotoFilePath(".vivoNotes");
        String filePath = photoDir + File.separator + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            // 原图不存在时查找缩略图
            String[] name = fileName.split("\\.");
            if (name.length > 1) {
                fileName = name[name.length - 2] + "_thumb." + name[name.length - 1];
                filePath = photoDir + File.separator + fileName;
                file = new File(filePath);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    // 录音数据
    private void getRecordFileListFromContent(String content, String uuid) {
        if (TextUtils.isEmpty(content) || !content.contains("__RECORD__") || TextUtils.isEmpty(uuid)) {
            return;//没有录音
        }

        String[] uuids = uuid.split(",");
        if (uuids.length > 0) {
            FileUtils fileUtils = FileUtils.getInstance(NotesApplication.getInstance());
            String recordPath = fileUtils.getRecordFilePath("/.vivoNotes/record");
            for (String recordUUID : uuids) {
                if (recordUUID.startsWith("RECD_")) {
                    String path = recordPath + File.separator + recordUUID + ".m4a";
                    File file = new File(path);
                    if (file.exists()) {
                        mRecordList.add(file.getAbsolutePath());
                    } else {
                        path = recordPath + File.separator + recordUUID + ".wav";
                        File wavFile = new File(path);
                        if (wavFile.exists()) {
                            mRecordList.add(wavFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }


    // mode 1: 只备份加密记事本；mode 2: 只备份未加密记事本；其他: 两者都备份
    private void storedDbData2File(int mode) {
        String tempFilePath;

        LogUtils.debug(TAG, "getStoredDbFile mode:" + mode);
        // Counts lazily when the caller never asked for them, so the gates below always have an
        // array.
        if (mNoteAndBillCounts == null) {
            mNoteAndBillCounts = countNotesAndBillForShare();
        }
        if (mode != 2) {
            //备份已加密记事本
            if (mNoteAndBillCounts[DB_TYPE_ENCRYPT] > 0 && !mCancel) {
                tempFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_ENCRYPT_DB_FILE_NAME;
                tempFilePath = storeDataFromDB2File(tempFilePath, DB_TYPE_ENCRYPT);
                if (!TextUtils.isEmpty(tempFilePath)) {
                    mBackUpFileList.add(tempFilePath);
                }
            }
        }

        if (mode != 1) {
            //备份未加密记事本
            if (mNoteAndBillCounts[DB_TYPE_NOT_ENCRYPT] > 0 && !mCancel) {
                tempFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME;
                tempFilePath = storeDataFromDB2File(tempFilePath, DB_TYPE_NOT_ENCRYPT);
                if (!TextUtils.isEmpty(tempFilePath)) {
                    mBackUpFileList.add(tempFilePath);
                }
            }
        }

        if (!mCancel) {
            //备份文件夹
            tempFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_FOLDER_DB_FILE_NAME;
            tempFilePath = storeDataFromDB2File(tempFilePath, DB_TYPE_FOLDER);
            if (!TextUtils.isEmpty(tempFilePath)) {
                mBackUpFileList.add(tempFilePath);
            }
        }
        if (!mCancel) {
            //备份record表数据
            tempFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_RECORD_DB_FILE_NAME;
            tempFilePath = storeDataFromDB2File(tempFilePath, DB_TYPE_RECORD);
            if (!TextUtils.isEmpty(tempFilePath)) {
                mBackUpFileList.add(tempFilePath);
            }
        }
        if (!mCancel) {
            //备份picture表数据
            tempFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_PICTURE_DB_FILE_NAME;
            tempFilePath = storeDataFromDB2File(tempFilePath, DB_TYPE_PICTURE);
            if (!TextUtils.isEmpty(tempFilePath)) {
                mBackUpFileList.add(tempFilePath);
            }
        }
    }

    /**
     * Replaces any old file and writes one top-level array holding at most one table object. It
     * returns the path on success, even for an empty "[]" result, and null after any exception,
     * including the RuntimeException rethrown by the table writer.
     */
    private String storeDataFromDB2File(String filePath, int mode) {
        boolean rep = false;
        JsonWriter writer = null;
        File dbDataFile = new File(filePath);
        if (dbDataFile.exists()) {
            boolean delete = dbDataFile.delete();
            if (delete) {
                LogUtils.debug(TAG, "<storeDataFromDB2File> file.delete " + delete);
            }
        }
        try {
            writer = new JsonWriter(new FileWriter(dbDataFile));
            writer.beginArray();
            switch (mode) {
                case DB_TYPE_ENCRYPT:
                    // This selection matches the dirty filter used by getNoteFilesCount. Only note
                    // tables pass true, which turns on collecting attachments and note ids.
                    storeDbTable2JsonFileAsObject(mContext, writer,
                            VivoNotesContract.Note.CONTENT_URI, "notestable",
                            "dirty<? AND isEncrypted=?",
                            new String[]{String.valueOf(2), String.valueOf(1)},
                            true);
                    break;
                case DB_TYPE_NOT_ENCRYPT:
                    storeDbTable2JsonFileAsObject(mContext, writer,
                            VivoNotesContract.Note.CONTENT_URI, "notestable",
                            "dirty<? AND isEncrypted=?",
                            new String[]{String.valueOf(2), String.valueOf(0)},
                            true);
                    break;
                case DB_TYPE_FOLDER:
                    storeDbTable2JsonFileAsObject(mContext, writer,
                            VivoNotesContract.Folder.CONTENT_URI, "notes_folder",
                            null, null, false);
                    break;
                case DB_TYPE_RECORD:
                    storeDbTable2JsonFileAsObject(mContext, writer,
                            VivoNotesContract.Record.CONTENT_URI, "notes_record",
                            null, null, false);
                    break;
                case DB_TYPE_PICTURE:
                    storeDbTable2JsonFileAsObject(mContext, writer,
                            VivoNotesContract.Picture.CONTENT_URI, "notes_picture",
                            null, null, false);
                    break;
                // Reads every bill property by adding the bill_prop=all_props query parameter to
                // the provider URI.
                case DB_TYPE_PROPERTIES:
                    storeDbTable2JsonFileAsObject(mContext, writer,
                            Uri.parse("content://com.provider.notesbill/notes_bill_prop")
                                    .buildUpon()
                                    .appendQueryParameter("bill_prop", "all_props").build(),
                            "properties",
                            null, null, false);
                    break;
                default:
            }
            writer.endArray();
            writer.flush();
            rep = true;
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "<packDataFromNoteDB2File> e:" + e.getClass().getName() + " msg:", e);
        } finally {
            NotesStaticUtils.closeQuietly(writer);
        }
        LogUtils.debug(TAG, "<packDataFromNoteDB2File> path:" + filePath);
        return rep ? filePath : null;
    }

    /**
     * Writes {"table_name": name, "<uri>": [row objects]}, with every value as a string or null. A
     * null or empty cursor writes nothing. A cancel breaks out but still closes the array and
     * object, so the JSON stays well-formed. Errors are rethrown after closing the cursor.
     */
    private void storeDbTable2JsonFileAsObject(Context context, JsonWriter writer,
                                               Uri uri, String tableName, String selection, String[] selectionArgs, boolean addImageList) {
        if (writer == null || uri == null) {
            return;
        }
        String columnName;
        LogUtils.debug(TAG, "<storeDbTable2JsonFileAsObject> uri:" + uri);
        final Cursor cursor = context.getContentResolver().query(uri,
                null,
                selection, selectionArgs,
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                writer.beginObject();
                writer.name("table_name");
                writer.value(tableName);
                writer.name(uri.toString());
                writer.beginArray();
                do {
                    if (mCancel) {
                        break;
                    }
                    if (checkDbRecordForShare(tableName, cursor)) {
                        writer.beginObject();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            columnName = cursor.getColumnName(i);
                            writer.name(columnName);
                            // Null columns come back from getString as null and are written as
                            // JSON null; other non-integer columns are written as their text form.
                            if (cursor.getType(i) != Cursor.FIELD_TYPE_INTEGER) {
                                writer.value(cursor.getString(i));
                            } else {
                                // Columns listed by checkCursorColumnLongStyle are read with
                                // getLong, because getInt would cut millisecond timestamps down to
                                // 32 bits.
                                if (checkCursorColumnLongStyle(tableName, columnName)) {
                                    writer.value(String.valueOf(cursor.getLong(i)));
                                } else {
                                    writer.value(String.valueOf(cursor.getInt(i)));
                                }
                            }
                        }
                        writer.endObject();
                        // After each kept note row, its attachments are collected, its id is
                        // remembered for filtering later tables (-1 when there is no _id column),
                        // and the listener is told.
                        if (addImageList) {
                            int noteId = CursorUtil.getIntOrDefault(cursor, "_id", -1);
                            String content = CursorUtil.getStringOrDefault(cursor, "new_content", "");
                            String uuid = CursorUtil.getStringOrDefault(cursor, "font_style_position", "");
                            boolean hasPic = CursorUtil.getIntOrDefault(cursor, "has_photo", 0) == 1;
                            // 无论加密与否都从新的字段中获取图片附件
                            if (hasPic) {
                                getPhotoFileListFromContent(content);
                            }
                            getRecordFileListFromContent(content, uuid);

                            boolean isEncrypted = CursorUtil.getIntOrDefault(cursor, "isEncrypted", 0) == 1;
                            mSharedNotesIdList.add(noteId);
                            if (mDbListener != null) {
                                mDbListener.onBackUpdate(isEncrypted);
                            }
                        }
                    }
                } while (cursor.moveToNext());
                writer.endArray();
                writer.endObject();
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "<storeDbTable2JsonFileAsObject> e:" + e.getClass().getName() + " msg:", e);
            throw new RuntimeException(e);
        } finally {
            NotesStaticUtils.closeQuietly(cursor);
        }
    }

    /**
     * Rows with a noteid column pass only if that note was exported earlier in this backup: with
     * ids [4, 7], noteid 7 is kept and noteid 5 dropped. Passing rows are then checked against the
     * omit list for their table.
     */
    private boolean checkDbRecordForShare(String tableName, Cursor cursor) {
        boolean pass = true;

        int index = cursor.getColumnIndex("noteid");
        if (index >= 0) {
            int noteId = cursor.getInt(index);
            pass = mSharedNotesIdList.contains(noteId);
        }

        if (pass) {
            for (DBOmitReccord dbOmitReccord : mOmitDbRecordList) {
                if (TextUtils.equals(dbOmitReccord.mTableName, tableName)) {
                    index = cursor.getColumnIndex(dbOmitReccord.mDbColumn);
                    // A table lacking the omitted column cannot match that rule, so the row stays.
                    if (index < 0) {
                        continue;
                    }
                    String value = getCursorValue(tableName, cursor, index);
                    if (TextUtils.equals(dbOmitReccord.mDbValue, value)) {
                        pass = false;
                        break;
                    }
                }
            }
        }
        return pass;
    }

    /**
     * Converts the cell exactly as the JSON writer does, so omit values are compared against the
     * same text that would be exported.
     */
    private String getCursorValue(String tableName, Cursor cursor, int index) {
        if (cursor == null || index < 0) {
            return null;
        }
        int type = cursor.getType(index);
        String name = cursor.getColumnName(index);
        if (type != Cursor.FIELD_TYPE_INTEGER) {
            return cursor.getString(index);
        } else {
            if (checkCursorColumnLongStyle(tableName, name)) {
                return String.valueOf(cursor.getLong(index));
            } else {
                return String.valueOf(cursor.getInt(index));
            }
        }
    }

    /**
     * Names the 64-bit time columns of the notes and folder tables; columns of any other table are
     * read as int.
     */
    private static boolean checkCursorColumnLongStyle(String tableName, String columnName) {
        if ("notestable".equals(tableName)) {
            return "date".equals(columnName) || "alarmtime".equals(columnName) || "curtimemillis".equals(columnName)
                    || "createtime".equals(columnName) || "alarm_old_time".equals(columnName)
                    || "time_for_top_sort".equals(columnName);
        }
        if ("notes_folder".equals(tableName)) {
            return "create_time".equals(columnName);
        }
        return false;
    }

    /**
     * Each field of SharedPreferencesConstant that carries NoteSPAnnotation gives one object:
     * sp_name, fbe, key, type and value, where the field's static value is the key. Returns the
     * absolute path, which after a cancel holds only the entries before it, or null after an
     * exception.
     */
    private String storeSpData2File(String filePath) {
        boolean reponse;
        JsonWriter writer = null;
        File spFile = new File(filePath);
        if (spFile.exists()) {
            boolean delete = spFile.delete();
            if (delete) {
                LogUtils.debug(TAG, "<storeSpData2File> file.delete() " + delete);
            }
        }
        reponse = true;
        try {
            writer = new JsonWriter(new FileWriter(spFile));
            writer.beginArray();
            for (Field field : SharedPreferencesConstant.class.getDeclaredFields()) {
                if (mCancel) {
                    break;
                }
                NoteSPAnnotation annotation = field.getAnnotation(NoteSPAnnotation.class);
                if (annotation != null) {
                    String spName = annotation.name();
                    String spKey = (String) field.get(null);
                    writer.beginObject();
                    writer.name("sp_name");
                    writer.value(spName);
                    writer.name("fbe");
                    writer.value(annotation.supportFBE());
                    writer.name("key");
                    writer.value((String) field.get(null));
                    int type = annotation.type();
                    writer.name("type");
                    writer.value(type);
                    writer.name("value");
                    SharedPreferences sp;
                    // FBE-flagged files are opened through NotesUtils.getPrefs; the rest use this
                    // app's private preferences.
                    if (annotation.supportFBE()) {
                        sp = NotesUtils.getPrefs(mContext, spName);
                    } else {
                        sp = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
                    }
                    // An empty annotation value means no default, so int and long fall back to -1
                    // and boolean to false: a missing int key with no default is written as "-1".
                    boolean hasDefaultValue = !TextUtils.isEmpty(annotation.value());
                    String defaultValue = annotation.value();
                    // Type codes: 1 int, 4 long, 3 string, 2 boolean. Numbers and booleans are
                    // written as strings, and a non-numeric default would throw and make the
                    // method return null.
                    switch (type) {
                        case 1:
                            writer.value(String.valueOf(sp.getInt(spKey, hasDefaultValue ? Integer.parseInt(defaultValue) : -1)));
                            break;
                        case 4:
                            writer.value(String.valueOf(sp.getLong(spKey, hasDefaultValue ? Long.parseLong(defaultValue) : -1)));
                            break;
                        case 3:
                            writer.value(sp.getString(spKey, defaultValue));
                            break;
                        case 2:
                            writer.value(String.valueOf(sp.getBoolean(spKey, hasDefaultValue ? Boolean.parseBoolean(defaultValue) : false)));
                            break;
                        default:
                            break;
                    }
                    writer.endObject();
                }
            }
            writer.endArray();
            writer.flush();
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "storeSpData2File", e);
            reponse = false;
        } finally {
            NotesStaticUtils.closeQuietly(writer);
        }

        return reponse ? spFile.getAbsolutePath() : null;
    }
}
