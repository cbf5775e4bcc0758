/*
 * Receives a zip of exported note data in chunks, then unpacks it and replays its JSON table dumps
 * and preference entries into this device's content providers and SharedPreferences. The expected
 * call order is prepareWriteFiles, then writeFiles repeatedly, then writeFinish, then
 * prepareRestore and restoreDbData; cancel sets a flag that the restore checks between stages,
 * before each row and while copying each zip entry. The single shared instance keeps maps from
 * source row ids to new row ids, filled while folders and notes are written and read when later
 * rows refer to them. Folders are restored before notes so that folderID can be remapped, and
 * notes before records and pictures so that their noteid can be remapped.
 */
package com.vivo.notes.easyshare;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.NoteProvider;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.easyshare.io.ZipInputStreamWithoutCRC;
import com.vivo.notes.utils.PropertyUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;

import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

/**
 * 传输备忘录数据恢复，DB文件名为DB_TYPE_***
 * 1 . notestable 对应DB_TYPE_NOT_ENCRYPT、DB_TYPE_ENCRYPT
 * 2 . notes_folder 对应DB_TYPE_FOLDER
 * 3 . notes_record 对应DB_TYPE_RECORD
 */

public final class EasyShareTransferReceiveHandler {
    private static final String TAG = "EasyShareTransferReceiveHandler";
    /**
     * Temporary zip under getFilesDir(); prepareWriteFiles and writeFiles fill it, and
     * unzipFileWithState reads it and then deletes it.
     */
    private static final String ZIP_NAME = "note_easy_share_zip.zip";
    /**
     * These type codes are passed to restoreDbDataFromFile, which uses them only in its log line.
     */
    private static final int DB_TYPE_NOT_ENCRYPT = 0;
    private static final int DB_TYPE_ENCRYPT = 1;
    private static final int DB_TYPE_FOLDER = 2;
    private static final int DB_TYPE_RECORD = 3;
    private static final int DB_TYPE_PICTURE = 4;
    private static final int DB_TYPE_PROPERTIES = 5;
    /**
     * Dump file names; unzipFileWithState writes any entry whose name starts with "easy_transfer"
     * into getFilesDir(), where restoreDbData and restoreSPData look for these names.
     */
    private static final String EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME = "easy_transfer_db_no_encrypted.json";
    private static final String EASY_TRANSFER_ENCRYPT_DB_FILE_NAME = "easy_transfer_db_encrypted.json";
    private static final String EASY_TRANSFER_FOLDER_DB_FILE_NAME = "easy_transfer_db_folder.json";
    private static final String EASY_TRANSFER_RECORD_DB_FILE_NAME = "easy_transfer_db_record.json";
    private static final String EASY_TRANSFER_PICTURE_DB_FILE_NAME = "easy_transfer_db_picture.json";
    private static final String EASY_TRANSFER_PROPERTIES_DB_FILE_NAME = "easy_transfer_db_properties.json";
    private static final String EASY_TRANSFER_SP_FILE_NAME = "easy_transfer_sp.json";
    /**
     * Slot 0 holds the note count and slot 1 the size given to setBackUpNotesCount;
     * getBackUpNotesCount returns this same array object, so callers see later updates.
     */
    private final int[] mBackUpNotesCount = new int[]{0, 0};
    /**
     * Per-table cache of known column names, filled lazily by checkColumnExistInDB and cleared at
     * the end of each restoreDbData run.
     */
    private final Map<String, List<String>> mDBColumnMap = new HashMap<String, List<String>>();
    /**
     * Filled when updateDbRecordIntoDbTable matches an existing row, for any table, and when a
     * notes_folder row is inserted; updateNotesDBTable reads it to rewrite folderID.
     */
    private final Map<Integer, Integer> mNoteFolderIDMap = new HashMap<Integer, Integer>();// key是源数据数据库中id，value是恢复数据数据库中的id
    /**
     * Filled by updateNotesDBTable for every note row, with -1 when the row was not written, so
     * that adjustNotesId drops records and pictures that point at such a note.
     */
    private final Map<Integer, Integer> mNoteIDMap = new HashMap<Integer, Integer>();// key是源数据数据库中id，value是恢复数据数据库中的id
    /**
     * Fixed list of dump file names that deleteTempFiles removes from getFilesDir().
     */
    private final List<String> mTempFileList = new LinkedList<String>();
    /**
     * Set only for the duration of restoreDbData and cleared at its end.
     */
    private OnRestoreDatabaseListener mListener;
    /**
     * Open only between prepareWriteFiles and writeFinish; while it is null, writeFiles throws.
     */
    private FileOutputStream mZipFileOutputStream;
    private final Context mContext;
    /**
     * Computed at the start of each restore; when true, incoming rows with is_default=1 are not
     * written to the notes table.
     */
    private boolean mDefaultNotesExist = false;
    /**
     * Reset only by prepareRestore, so a handler that was cancelled stays cancelled until that
     * method is called.
     */
    private boolean mCancel = false;
    /**
     * Set when unzipping fails or when any dump file throws while it is parsed; it makes
     * restoreDbData return -1.
     */
    private boolean mRestoreError = false;

    /**
     * Private so that the only instance is the one made by HandlerInstanceHolder.
     */
    private EasyShareTransferReceiveHandler() {
        mTempFileList.add(EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_ENCRYPT_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_FOLDER_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_RECORD_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_PICTURE_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_PROPERTIES_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_SP_FILE_NAME);
        // The application context is held, so the long-lived singleton does not keep any
        // shorter-lived context alive.
        mContext = NotesApplication.getInstance();
    }

    /**
     * The instance is created once, on the first getInstance call, when the JVM initializes this
     * holder class under its class-initialization lock.
     */
    private static class HandlerInstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final EasyShareTransferReceiveHandler INSTANCE = new EasyShareTransferReceiveHandler();
    }

    public static EasyShareTransferReceiveHandler getInstance() {
        return HandlerInstanceHolder.INSTANCE;
    }

    /**
     * Rewrites a row's noteid from the source id to the id the note received here, for example 7
     * mapped to 42 stores 42. It returns false, and the caller drops the row, when the id was
     * never mapped or was mapped to -1. Rows without noteid pass through unchanged.
     */
    private boolean adjustNotesId(ContentValues values) {
        if (values.containsKey("noteid")) {
            int noteID = values.getAsInteger("noteid");
            if (!mNoteIDMap.containsKey(noteID)) {
                return false;
            }

            Integer notes = mNoteIDMap.get(noteID);
            // A null mapping is treated like -1, so it also rejects the row.
            if (notes == null) {
                notes = -1;
            }
            if (notes < 0) {
                return false;
            }

            values.put("noteid", notes.intValue());
        }

        return true;
    }

    /**
     * Reads the table's contract class by reflection and treats every String-typed field value as
     * a column name, so any String constant in that class counts, not only column names. The list
     * is cached per table. An unknown table gets an empty list cached before the method returns
     * false, so later calls for it also return false through contains.
     */
    private boolean checkColumnExistInDB(String tableName, String columnName) {
        List<String> columns = mDBColumnMap.get(tableName);
        if (columns == null) {
            columns = new ArrayList<String>();
            mDBColumnMap.put(tableName, columns);

            // 以restore的表为参考,来过滤掉源表中在restore中不存在的字段
            List<Class<?>> classes = new ArrayList<Class<?>>();
            if ("notestable".equals(tableName)) {
                classes.add(VivoNotesContract.Note.class);
            } else if ("notes_picture".equals(tableName)) {
                classes.add(VivoNotesContract.Picture.class);
            } else if ("notes_folder".equals(tableName)) {
                classes.add(VivoNotesContract.Folder.class);
            } else if ("notes_record".equals(tableName)) {
                classes.add(VivoNotesContract.Record.class);
            } else if ("properties".equals(tableName)) {
                classes.add(PropertyUtils.PropertiesColumns.class);
            } else {
                LogUtils.debug(TAG, "checkColumnExistInDB no such table !tableName:" + tableName);
                return false;
            }

            for (Class<?> clazz : classes) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    try {
                        if (field.getType() == String.class) {
                            // field.get(null) reads static fields; a field that cannot be accessed
                            // is logged and left out of the list.
                            columns.add((String) field.get(null));
                        }
                    } catch (IllegalAccessException e) {
                        LogUtils.errorWithThrowable(TAG, "checkColumnExistInDB error", e);
                    }
                }
            }
        }

        return columns.contains(columnName);
    }

    /**
     * Counts notes with dirty<2 and is_default=1 through the provider; it returns false when the
     * cursor is empty or null, or when the query throws.
     */
    private boolean checkDefaultNotesExist() {
        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"count(_id)"},
                    "dirty<? AND is_default=?",
                    new String[]{String.valueOf(2), String.valueOf(1)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                LogUtils.debug(TAG, "checkDefaultNotesExist count:" + cursor.getInt(0));
                exists = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "checkDefaultNotesExist", e);
        } finally {
            NotesStaticUtils.closeQuietly(cursor);
        }

        return exists;
    }

    /**
     * Files that are missing are skipped; a failed delete is silent.
     */
    private void deleteTempFiles() {
        for (String fileName : mTempFileList) {
            File file = new File(mContext.getFilesDir().getPath() + File.separator + fileName);
            if (file.exists() && file.delete()) {
                LogUtils.debug(TAG, "<deleteTempFiles> true");
            }
        }
    }

    /**
     * Reads one table object shaped like {"table_name":"notes_folder","<uri>":[{row},{row}]}. Any
     * key other than "table_name" is taken as the uri, and any string value is taken as the table
     * name. Because both must already be set when the array is reached, "table_name" has to come
     * before the uri key, or that array is skipped.
     */
    private void parseDataBaseTable(JsonReader jsonReader) throws IOException {
        if (!EasyShareTransferJsonUtils.skipToTargetToken(jsonReader, JsonToken.BEGIN_OBJECT)) {
            return;
        }

        jsonReader.beginObject();
        JsonToken token = jsonReader.peek();
        String uri = null;
        String tableName = null;
        while (token != JsonToken.END_OBJECT && token != JsonToken.END_DOCUMENT) {
            if (token == JsonToken.NAME) {
                String name = jsonReader.nextName();
                if (!"table_name".equals(name)) {
                    uri = name;
                    LogUtils.debug(TAG, "<parseDataBaseTable> uri:" + uri);
                }
            } else if (token == JsonToken.STRING) {
                tableName = jsonReader.nextString();
            } else if (token == JsonToken.BEGIN_ARRAY) {
                jsonReader.beginArray();
                JsonToken token2 = jsonReader.peek();
                while (token2 != JsonToken.END_ARRAY && token2 != JsonToken.END_DOCUMENT) {
                    // Without a table name or uri, the code asks skipToTargetToken to move to
                    // END_ARRAY and abandons this table object if it reports failure.
                    if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(uri)) {
                        if (!EasyShareTransferJsonUtils.skipToTargetToken(jsonReader, JsonToken.END_ARRAY)) {
                            return;
                        }
                    } else {
                        parseDataBaseTableItem(jsonReader, tableName, uri);
                    }
                    token2 = jsonReader.peek();
                }
                jsonReader.endArray();

                // Both are reset after each array, so one object may hold several table and uri
                // pairs, each needing its own pair of values.
                uri = null;
                tableName = null;
            } else {
                // Any other token is consumed through nextJsonToken so that the loop moves on.
                EasyShareTransferJsonUtils.nextJsonToken(jsonReader);
            }
            token = jsonReader.peek();
        }
        jsonReader.endObject();
    }

    /**
     * Builds a ContentValues object from one flat row object of alternating names and values. The
     * loop stops at the first token that is neither a name nor a value as judged by
     * isValueJsonToken. The row is then written through updateDbTable before endObject consumes
     * the closing brace.
     */
    private void parseDataBaseTableItem(JsonReader jsonReader, String tableName, String uri) throws IOException {
        if (!EasyShareTransferJsonUtils.skipToTargetToken(jsonReader, JsonToken.BEGIN_OBJECT)) {
            return;
        }
        jsonReader.beginObject();
        ContentValues values = new ContentValues();
        JsonToken token = jsonReader.peek();
        String name = null;
        while (token == JsonToken.NAME || EasyShareTransferJsonUtils.isValueJsonToken(token)) {
            if (token == JsonToken.NAME) {
                name = jsonReader.nextName();
            } else {
                Object value = EasyShareTransferJsonUtils.nextJsonToken(jsonReader);
                // A value that has no preceding name is read and discarded.
                if (TextUtils.isEmpty(name)) {
                    token = jsonReader.peek();
                    continue;
                }

                // Only non-null values whose name is a known column for the table are kept, and
                // only if they are String, Integer, Boolean or Long; a value of any other type is
                // dropped without notice.
                if (null != value && checkColumnExistInDB(tableName, name)) {
                    if (value instanceof String) {
                        values.put(name, (String) value);
                    } else if (value instanceof Integer) {
                        values.put(name, (Integer) value);
                    } else if (value instanceof Boolean) {
                        values.put(name, (Boolean) value);
                    } else if (value instanceof Long) {
                        values.put(name, (Long) value);
                    }
                }

                // Cleared so that a following stray value cannot reuse the previous column name.
                name = null;
            }
            token = jsonReader.peek();
        }

        updateDbTable(tableName, Uri.parse(uri), values);
        jsonReader.endObject();
    }

    /**
     * Reads one preference entry with keys sp_name, fbe, key, value and type, and writes it only
     * after the closing token is reached, so the keys may come in any order. When fbe is absent it
     * defaults to true.
     */
    private void parseSPData(JsonReader jsonReader) throws IOException {
        if (!EasyShareTransferJsonUtils.skipToTargetToken(jsonReader, JsonToken.BEGIN_OBJECT)) {
            return;
        }
        jsonReader.beginObject();
        JsonToken token = jsonReader.peek();

        String spName = null;
        boolean fbe = true;
        String key = null;
        String value = null;
        int type = -1;
        while (token != JsonToken.END_OBJECT && token != JsonToken.END_DOCUMENT) {
            if (token == JsonToken.NAME) {
                String name = jsonReader.nextName();
                if ("sp_name".equals(name)) {
                    spName = jsonReader.nextString();
                } else if ("fbe".equals(name)) {
                    fbe = jsonReader.nextBoolean();
                } else if ("key".equals(name)) {
                    key = jsonReader.nextString();
                } else if ("value".equals(name)) {
                    value = jsonReader.nextString();
                } else if ("type".equals(name)) {
                    type = jsonReader.nextInt();
                }
            }
            token = jsonReader.peek();
        }
        // Nothing is written when the entry has no value.
        if (null == value) {
            return;
        }
        SharedPreferences.Editor editor;
        // A true fbe opens the preferences through NotesUtils.getPrefs; a false one opens the
        // context's own private preferences file of that name.
        if (fbe) {
            editor = NotesUtils.getPrefs(mContext, spName).edit();
        } else {
            editor = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        }
        // The type picks the setter: 3 writes a string, 2 a boolean through parseBoolean, 1 an int
        // and 4 a long; for example type 1 with value "5" stores putInt(key, 5). Any other type,
        // including the default -1, writes nothing. A value that cannot be parsed throws, and
        // restoreSPData catches it and sets mRestoreError.
        switch (type) {
            case 3:
                editor.putString(key, value);
                break;
            case 2:
                editor.putBoolean(key, Boolean.parseBoolean(value));
                break;
            case 1:
                editor.putInt(key, Integer.parseInt(value));
                break;
            case 4:
                editor.putLong(key, Long.parseLong(value));
                break;
            default:
                break;
        }
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Reads one dump file, a top-level array of table objects, and passes each to
     * parseDataBaseTable. A missing file or a cancel returns without marking an error. An
     * exception ends only this file and sets mRestoreError; restoreDbData still runs the later
     * stages.
     */
    private void restoreDbDataFromFile(String fullName, int type) {
        LogUtils.debug(TAG, "<restoreDbDataFromFile> " + type);

        File file = new File(fullName);
        if (mCancel || !file.exists()) {
            return;
        }

        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new FileReader(file));
            if (!EasyShareTransferJsonUtils.skipToTargetToken(jsonReader, JsonToken.BEGIN_ARRAY)) {
                return;
            }
            jsonReader.beginArray();
            JsonToken token = jsonReader.peek();
            while (token != JsonToken.END_ARRAY && token != JsonToken.END_DOCUMENT) {
                parseDataBaseTable(jsonReader);
                token = jsonReader.peek();
            }
            if (token == JsonToken.END_ARRAY) {
                jsonReader.endArray();
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "<restoreDbData> e:" + e.getClass().getName() + " msg:", e);
            mRestoreError = true;
        } finally {
            NotesStaticUtils.closeQuietly(jsonReader);
        }
    }

    /**
     * Extracts the temporary zip and routes each entry by its path. It returns true when the entry
     * loop ends without an IOException, which includes stopping early on cancel. It returns false
     * without deleting anything when the zip does not exist.
     */
    private boolean unzipFileWithState() {
        LogUtils.debug(TAG, "<unzipFile> START=====");
        boolean valid = false;
        List<String> files = new ArrayList<String>();
        ZipInputStreamWithoutCRC inputStream = null;
        String tempFilePath = mContext.getFilesDir().getPath() + File.separator + ZIP_NAME;
        File file = new File(tempFilePath);
        if (!file.exists()) {
            LogUtils.debug(TAG, "<unzipFile> " + tempFilePath + "   NOT exists");
            return valid;
        }
        try {
            inputStream = new ZipInputStreamWithoutCRC(new FileInputStream(file));
            ZipEntry ze = inputStream.getNextEntry();
            while (null != ze && !mCancel) {
                String zipEntryPathName = ze.getName();
                LogUtils.debug(TAG, "<unzipFile> DeCompress file: " + ze.getName());
                // Entries whose name contains "../" are skipped instead of extracted.
                if (zipEntryPathName.contains("../")) {
                    LogUtils.debug(TAG, "<unzipFileWithState> entry path error: path has ring");
                    ze = inputStream.getNextEntry();
                    continue;
                }
                File depressionFile = new File(zipEntryPathName);
                if (ze.isDirectory()) {
                    // only a directory inside the app's own directory is made
                    if (!depressionFile.exists() && NoteProvider.isInsideFolder(mContext.getFilesDir().getParent(), zipEntryPathName)) {
                        LogUtils.debug(TAG, "<unzipFile> file.mkdirs " + depressionFile.mkdirs());
                    }
                } else {
                    // Only the last name component is kept, so subdirectories in the entry path
                    // are flattened. The record check comes first because record paths also
                    // contain ".vivoNotes"; for example "x/.vivoNotes/record/a.amr" becomes the
                    // record directory plus "/a.amr". Entries that match no rule are skipped.
                    String fileName = depressionFile.getName();
                    FileUtils fileUtils = FileUtils.getInstance(NotesApplication.getInstance());
                    if (zipEntryPathName.contains("/.vivoNotes/record")) {
                        String recordFilePath = fileUtils.getRecordFilePath("/.vivoNotes/record") + File.separator + fileName;
                        depressionFile = new File(recordFilePath);
                    } else if (zipEntryPathName.contains(".vivoNotes")) {
                        String photoFilePath = fileUtils.getPhotoFilePath(".vivoNotes") + File.separator + fileName;
                        depressionFile = new File(photoFilePath);
                    } else if (fileName.startsWith("easy_transfer")) {
                        String internalFilePath = NotesApplication.getInstance().getFilesDir().getPath() + File.separator + fileName;
                        depressionFile = new File(internalFilePath);
                    } else {
                        LogUtils.debug(TAG, "<unzipFileWithState> entry path error: unknown target " + zipEntryPathName);
                        ze = inputStream.getNextEntry();
                        continue;
                    }
                    BufferedOutputStream outputStream = null;
                    try {
                        LogUtils.debug(TAG, "<unzipFile> mLastDepressFilePath = " + depressionFile.getAbsolutePath());
                        // Creates missing parent directories and the file; FileOutputStream then
                        // truncates any existing file with the same name.
                        if (!depressionFile.exists()) {
                            File fileParentDir = depressionFile.getParentFile();
                            if (null != fileParentDir && !fileParentDir.exists()) {
                                LogUtils.debug(TAG, "<unzipFile> fileParentDir.mkdirs " + fileParentDir.mkdirs());
                            }
                            LogUtils.debug(TAG, "<unzipFile> file.createNewFile() " + depressionFile.createNewFile());
                        }
                        outputStream = new BufferedOutputStream(new FileOutputStream(depressionFile));
                        byte[] buf = new byte[40960];
                        int len;
                        LogUtils.debug(TAG, "input buffer available:" + inputStream.available());
                        // The read loop copies only the current entry, since the zip stream
                        // returns -1 at the entry's end; a cancel stops the copy part way, and the
                        // shortened file is still listed.
                        while (!mCancel && (len = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                        }
                        outputStream.flush();
                    } catch (Exception e) {
                        LogUtils.errorWithThrowable(TAG, "UnzipStreamThread exception", e);
                        // The exception is wrapped so that the outer catch handles it and valid
                        // stays false.
                        throw new IOException(e);
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (depressionFile.exists()) {
                            // The collected paths are used only by the final log line.
                            files.add(depressionFile.getAbsolutePath());
                        }
                    }
                }

                ze = inputStream.getNextEntry();
            }
            valid = true;
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "run: unzip mutifiles fail", e);
            String error = e.getMessage();
        } finally {
            NotesStaticUtils.closeQuietly(inputStream);

            // The received zip is deleted whether or not extraction succeeded.
            boolean r = file.delete();
            LogUtils.debug(TAG, "<unzipFile> delete temp zip file: " + r);
        }
        LogUtils.debug(TAG, "<unzipFile> END==== " + valid + ", files: " + files);
        return valid;
    }

    /**
     * Looks for an existing row matching the incoming one: folders by equal folder_name, other
     * tables by equal create_time or, failing that, createtime. On a match it maps the incoming
     * _id to the existing id, updates that row without its _id and returns true. For example,
     * folder {_id:5, folder_name:"Work"} against an existing "Work" with id 12 maps 5 to 12 and
     * updates row 12. With no key or no match it returns false and the caller inserts.
     */
    private boolean updateDbRecordIntoDbTable(String tableName, Uri uri, ContentValues values) {
        String columnName = "create_time";
        if (!values.containsKey(columnName)) {
            columnName = "createtime";
            columnName = values.containsKey(columnName) ? columnName : null;
        }
        String selection = columnName;
        String[] selectionArgs = null;
        if ("notes_folder".equals(tableName) && values.containsKey("folder_name")) {
            selection = "folder_name=?";
            selectionArgs = new String[]{String.valueOf(values.get("folder_name"))};
            LogUtils.debug(TAG, "updateDbRecordIntoDbTable selection:" + selection);
        } else {
            // The time value is written into the selection text, for example "create_time=123",
            // rather than passed as an argument; with neither time column present the selection is
            // null and no lookup runs.
            selection = !TextUtils.isEmpty(selection) ? (selection + "=" + values.getAsLong(columnName).longValue()) : null;
        }

        Cursor c = null;
        boolean isHas = false;
        if (!TextUtils.isEmpty(selection)) {
            try {
                c = mContext.getContentResolver().query(uri, new String[]{
                        BaseColumns._ID
                }, selection, selectionArgs, null);
                if (null != c && c.moveToFirst()) {
                    int idIndex = c.getColumnIndex(BaseColumns._ID);
                    if (idIndex >= 0) {
                        int id = c.getInt(idIndex);
                        // The mapping is stored for whatever table matched, not only for folders.
                        mNoteFolderIDMap.put(values.getAsInteger(BaseColumns._ID), id);

                        values.remove(BaseColumns._ID);
                        int updateId = mContext.getContentResolver().update(uri, values, BaseColumns._ID + "=?", new String[]{
                                String.valueOf(id)
                        });
                        isHas = true;
                        return isHas;
                    }
                }
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "updateNormalDBTable", e);
            } finally {
                NotesStaticUtils.closeQuietly(c);
            }
        }

        return isHas;
    }

    /**
     * Entry point for every parsed row. It does nothing after a cancel and ignores uris containing
     * "com.provider.notesbill". It tags the row with data_from="easy_share" and then takes the
     * note path for notestable and the generic path for all other tables.
     */
    private void updateDbTable(String tableName, Uri uri, ContentValues values) {
        if (uri == null || values == null || mCancel) {
            return;
        }
        String uriString = uri.toString();
        if (uriString.contains("com.provider.notesbill")) {
            return;
        }
        LogUtils.debug(TAG, "<updateDbTable> tableName:" + tableName + " id:" + values.getAsInteger("_id"));
        values.put("data_from", "easy_share");
        if ("notestable".equals(tableName)) {
            updateNotesDBTable(uri, values);
        } else {
            updateNormalDBTable(tableName, uri, values);
        }
    }

    /**
     * The source _id is captured before the row is changed, so an inserted folder can be mapped
     * from its old id. A row whose noteid cannot be remapped is dropped before any lookup.
     */
    private void updateNormalDBTable(String tableName, Uri uri, ContentValues values) {
        Integer backupId = values.getAsInteger(BaseColumns._ID);
        if (!adjustNotesId(values)) {
            return;
        }
        boolean isExists = updateDbRecordIntoDbTable(tableName, uri, values);
        if (!isExists) {
            values.remove(BaseColumns._ID);
            Uri recordUri = mContext.getContentResolver().insert(uri, values);
            // 映射记录的ID，用于后面便签恢复时，便签使用该ID
            if ("notes_folder".equals(tableName)) {
                int id = (int) ContentUris.parseId(recordUri);
                // A negative id from parseId is not mapped.
                if (0 <= id) {
                    mNoteFolderIDMap.put(backupId, id);
                }
            }
        }
    }

    /**
     * Writes one note row. isEncrypted is stored as 0, but its original value is what the listener
     * receives. folderID is rewritten only when the source folder was mapped, and an unmapped id
     * is kept as is. A default note is not written when the device already has one. Otherwise the
     * row is matched on createtime and updated, or else inserted.
     */
    private void updateNotesDBTable(Uri uri, ContentValues values) {
        boolean isDefaultNote = values.containsKey("is_default") && (values.getAsInteger("is_default") == 1);
        LogUtils.debug(TAG, "updateNotesDBTable isDefaultNote:" + isDefaultNote + " mDefaultNotesExist:" + mDefaultNotesExist);
        boolean isEncryptNote = false;
        if (values.containsKey("isEncrypted")) {
            isEncryptNote = values.getAsInteger("isEncrypted") == 1;
            values.put("isEncrypted", 0);
        }
        Integer backupId = values.getAsInteger(BaseColumns._ID);
        // _id is removed so that the provider assigns its own id on insert and the update does not
        // overwrite the existing id.
        values.remove(BaseColumns._ID);

        // 层级ID在新手机中改变了，需要重新映射新的层级ID
        if (values.containsKey("folderID")) {
            Integer folderID = values.getAsInteger("folderID");
            int newId;
            if (mNoteFolderIDMap.containsKey(folderID)) {
                newId = mNoteFolderIDMap.get(folderID);
                values.put("folderID", newId);
            }
        }
        Cursor c = null;
        int newId = -1;
        if (!isDefaultNote || !mDefaultNotesExist) {
            // 判断便签是否已经存在，存在则进行更新，否则就进行插入
            long createTime = values.getAsLong("createtime");
            try {
                c = mContext.getContentResolver().query(uri, new String[]{BaseColumns._ID}, "createtime=?",
                        new String[]{String.valueOf(createTime)}, null);
                if (null != c && c.moveToFirst()) {
                    int idIndex = c.getColumnIndex(BaseColumns._ID);
                    if (idIndex >= 0) {
                        long id = c.getLong(idIndex);
                        mContext.getContentResolver().update(uri, values, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
                        newId = (int) id;
                        // 刷新缩略图
                        String texture = values.getAsString("new_content");
                        if (!TextUtils.isEmpty(texture)) {
                            NotesStaticUtils.refreshTuyaThumbPicture(newId, texture);
                        }
                    }
                } else {
                    Uri noteUri = mContext.getContentResolver().insert(uri, values);
                    newId = (int) ContentUris.parseId(noteUri);
                }
            } finally {
                NotesStaticUtils.closeQuietly(c);
            }
        }
        // Stored even when newId is -1, so that rows depending on a skipped note are later dropped
        // by adjustNotesId.
        mNoteIDMap.put(backupId, newId);

        if (null != mListener) {
            // Called for every note row that reaches this point, including skipped default notes.
            mListener.onRestore(isEncryptNote); //加密便签回调
        }
    }

    public void cancel() {
        // Only sets the flag; running stages stop at their next check, and the flag stays set
        // until prepareRestore.
        mCancel = true;
    }

    public int[] getBackUpNotesCount() {
        return mBackUpNotesCount;
    }

    public void prepareRestore() {
        // Must be called before restoreDbData after any cancel, because restoreDbData does not
        // reset mCancel.
        mCancel = false;
        mRestoreError = false;
    }

    /**
     * 准备接收备忘录文件
     */
    public void prepareWriteFiles() {
        // Closes any stream left from an earlier transfer, recreates the temporary zip empty and
        // opens a new stream to it. An IOException is rethrown unchecked through sneakyThrow.
        try {
            if (mZipFileOutputStream != null) {
                NotesStaticUtils.closeQuietly(mZipFileOutputStream);
            }
            String tempFilePath = mContext.getFilesDir().getPath() + File.separator + ZIP_NAME;
            LogUtils.debug(TAG, "<prepareWriteFiles> tempFilePath ZIP: " + tempFilePath);
            File file = new File(tempFilePath);
            if (file.exists()) {
                boolean r = file.delete();
                LogUtils.debug(TAG, "<prepareWriteFiles> file exists , delete: " + r);
            }

            boolean r = file.createNewFile();

            LogUtils.debug(TAG, "<prepareWriteFiles> create file : " + r);
            mZipFileOutputStream = new FileOutputStream(file);

        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "<prepareWriteFiles> run exception", e);
            throw sneakyThrow(e);
        }
    }

    /**
     * 恢复备忘录数据
     */
    public int restoreDbData(OnRestoreDatabaseListener listener, int restoreMode) {
        // Runs, in order, unzip, folders, encrypted notes, unencrypted notes, records, pictures
        // and preferences. restoreMode 2 skips the encrypted dump, mode 1 skips the unencrypted
        // one, and any other value restores both. A failed unzip sets mRestoreError, but the later
        // stages still read whatever dump files exist in getFilesDir().
        mNoteFolderIDMap.clear();
        mNoteIDMap.clear();
        mListener = listener;
        mDefaultNotesExist = checkDefaultNotesExist();
        mRestoreError = !unzipFileWithState();
        try {
            if (!mCancel) {
                // 先恢复层级
                restoreDbDataFromFile(mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_FOLDER_DB_FILE_NAME, DB_TYPE_FOLDER);
            }
            if (restoreMode != 2 && !mCancel) {
                restoreDbDataFromFile(mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_ENCRYPT_DB_FILE_NAME, DB_TYPE_ENCRYPT);
            }
            if (restoreMode != 1 && !mCancel) {
                restoreDbDataFromFile(mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME, DB_TYPE_NOT_ENCRYPT);
            }
            if (!mCancel) {
                restoreDbDataFromFile(mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_RECORD_DB_FILE_NAME, DB_TYPE_RECORD);
            }
            if (!mCancel) {
                restoreDbDataFromFile(mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_PICTURE_DB_FILE_NAME, DB_TYPE_PICTURE);
            }
            if (!mCancel) {
                restoreSPData();
            }
        } catch (Throwable e) {
            LogUtils.errorWithThrowable(TAG, "restoreDbData", e);
            mRestoreError = true;
        }
        mListener = null;
        mDBColumnMap.clear();
        mNoteFolderIDMap.clear();
        mNoteIDMap.clear();
        // Widgets and note observers are notified even after an error or a cancel.
        NotesStaticUtils.notifyAllWidgetsUpdate(NotesApplication.getInstance());
        if (null != mContext) {
            mContext.getContentResolver().notifyChange(VivoNotesContract.NOTIFY_NOTE_UPDATE_URI, null);
        }
        // Extracted dump files are kept only when the run was cancelled without an error.
        if (mRestoreError || !mCancel) {
            deleteTempFiles();
        }

        // An error outranks a cancel: -1 for an error, -2 for a cancel, 0 for a full success.
        if (mRestoreError) {
            return -1;
        } else if (mCancel) {
            return -2;
        }
        return 0;
    }

    public void restoreSPData() {
        // Uses the same array-of-objects reading as restoreDbDataFromFile, applied to the
        // preferences dump; a missing file or a cancel is not an error, and an exception sets
        // mRestoreError.
        String spFullName = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_SP_FILE_NAME;

        File file = new File(spFullName);
        if (mCancel || !file.exists()) {
            return;
        }

        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new FileReader(file));
            if (!EasyShareTransferJsonUtils.skipToTargetToken(jsonReader, JsonToken.BEGIN_ARRAY)) {
                return;
            }
            jsonReader.beginArray();
            JsonToken token = jsonReader.peek();
            while (token != JsonToken.END_ARRAY && token != JsonToken.END_DOCUMENT) {
                parseSPData(jsonReader);
                token = jsonReader.peek();
            }
            if (token == JsonToken.END_ARRAY) {
                jsonReader.endArray();
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "<restoreDbData> e:" + e.getClass().getName() + " msg:", e);
            mRestoreError = true;
        } finally {
            NotesStaticUtils.closeQuietly(jsonReader);
        }
    }

    /**
     * 设置备份便签数量
     *
     * @param notesCount 备份便签数量
     * @param size       已备份的数量
     */
    public void setBackUpNotesCount(int notesCount, int size) {
        mBackUpNotesCount[0] = notesCount;
        mBackUpNotesCount[1] = size;
    }

    public void setBillEncrypted(boolean isEncrypted) {
        LogUtils.debug(TAG, "<setBillEncrypted> " + isEncrypted);
    }

    /**
     * 写入备忘录文件
     *
     * @param array  要写入的数组
     * @param offset offset
     * @param count  写入长度
     */
    public void writeFiles(byte[] array, int offset, int count) {
        if (mZipFileOutputStream == null) {
            LogUtils.debug(TAG, "<writeFiles> ERROR: fileOutputStream == NULL");
            throw new IllegalStateException("Use mZipFileOutputStream [NULL] before init, pls init!");
        }

        LogUtils.debug(TAG, "<writeFiles> off: " + offset + ", len = " + count);
        try {
            // Each chunk is flushed right away, so the file on disk always holds every byte
            // received so far; an IOException escapes unchecked through sneakyThrow.
            mZipFileOutputStream.write(array, offset, count);
            mZipFileOutputStream.flush();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 写入备忘录文件完成
     */
    public void writeFinish() {
        // The field is set to null even if flush throws, so further writeFiles calls fail until
        // prepareWriteFiles is called again.
        if (mZipFileOutputStream != null) {
            try {
                mZipFileOutputStream.flush();
                NotesStaticUtils.closeQuietly(mZipFileOutputStream);
                LogUtils.debug(TAG, "<writeFinish> ");
            } catch (IOException e) {
                LogUtils.errorWithThrowable(TAG, "<writeFinish> run exception", e);
            }
            mZipFileOutputStream = null;
        } else {
            LogUtils.debug(TAG, "<writeFinish> ERROR fileOutputStream == NULL");
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception propagates as
        // it is. The RuntimeException return type only lets callers write "throw sneakyThrow(e)"
        // so that the compiler sees the branch end; the method never returns.
        throw (T) thrown;
    }

    /**
     * Called once for each note row handled by updateNotesDBTable, with whether that note was
     * encrypted in the source data.
     */
    public interface OnRestoreDatabaseListener {
        void onRestore(boolean isEncryptNote);
    }
}
