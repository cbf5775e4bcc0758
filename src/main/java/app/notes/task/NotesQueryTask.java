/*
 * Runs one note query, chosen by an integer mode, on the thread-pool executor and hands the result
 * to a QueryCallback on the main thread. The URI, projection, selection and sort-order getters all
 * branch on that mode. The URI and projection getters record an errorCode for an unknown mode,
 * which doInBackground and onPostExecute later read. Callers build the task with a listener and
 * mode, optionally call setCloseCursor, then call start once. Separately, deleteNote and
 * encryptNote update a note row synchronously through the content resolver, and the static
 * toRecord maps a cursor row into a NoteRecord.
 */
package app.notes.task;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.notescard.NotesCardBean;
import com.vivo.notes.utils.CalendarManager;

import app.model.AlarmInfo;
import app.util.LogUtils;
import app.util.NotesUtils;
import app.util.NotesStaticUtils;

public class NotesQueryTask {
    /**
     * -1 matches no case in the getters' switches, so getContentUri would set errorCode -2 for it.
     */
    private int mode = -1;
    private long queryId = -1;
    /**
     * 0 means no error; getProjection sets -1 and getContentUri sets -2, and nothing resets it, so
     * the first error recorded stays.
     */
    private int errorCode = 0;
    private QueryCallback listener;  // 结果通知回调
    private QueryAsyncTask queryTask; // 异步查询任务
    /**
     * When true (the default), onPostExecute closes the cursor right after the listener returns,
     * so the listener must finish reading it synchronously; setCloseCursor(false) leaves it open
     * for the listener to close.
     */
    private boolean closeCursor = true;
    private String[] projection = null;
    /**
     * The default -1 means no folder filter in search mode 2, whose selection adds folderID only
     * for values >= 0.
     */
    private int folderId = -1;
    private String searchWords = null;
    /**
     * Fetched once at construction, so NotesApplication must already have an instance when this
     * class is created.
     */
    private Context context = NotesApplication.getInstance()
            .getApplicationContext();
    /**
     * 构造函数
     */
    public NotesQueryTask() {
    }

    /**
     * Delegates listener, mode, searchWords and task creation to the three-argument form, then
     * sets folderId; in mode 2 a folderId >= 0 narrows matches to that folder.
     */
    public NotesQueryTask(QueryCallback listener, int mode, String searchWords, int folderId) {
        this(listener, mode, searchWords);
        this.folderId = folderId;

    }

    public NotesQueryTask(QueryCallback listener, int mode, String searchWords) {
        this.listener = listener;
        this.mode = mode;
        this.searchWords = searchWords;
        queryTask = new QueryAsyncTask();
    }

    /**
     * searchWords stays null here; modes 2 and 7 call replace on it, doInBackground catches the
     * resulting exception, and the listener receives onEmpty.
     */
    public NotesQueryTask(QueryCallback listener, int mode, int folderId) {
        this.listener = listener;
        this.mode = mode;
        this.folderId = folderId;
        queryTask = new QueryAsyncTask();
    }

    public NotesQueryTask(QueryCallback listener, int mode) {
        this.listener = listener;
        this.mode = mode;
        queryTask = new QueryAsyncTask();
    }

    /**
     * Deletes the picture row addressed by the note's id appended to the picture content URI; the
     * deleted count is only logged.
     */
    private void clearPictureDb(NotesCardBean data) {
        Context context = NotesApplication.getInstance();
        Uri uri = ContentUris.withAppendedId(VivoNotesContract.Picture.CONTENT_URI, data.getId());
        int ret = context.getContentResolver().delete(uri, null, null);
        LogUtils.d("NotesQueryTask", "clearPictureDB for note : " + data.getId() + ", result =" + ret);
    }

    /**
     * Called by deleteNote after the note row update; picture rows are removed before record rows.
     */
    private void clearNoteData(NotesCardBean data) {
        clearPictureDb(data);
        clearRecordDb(data);
    }

    /**
     * Same pattern as clearPictureDb, applied to the record content URI.
     */
    private void clearRecordDb(NotesCardBean data) {
        Context context = NotesApplication.getInstance();
        Uri uri = ContentUris.withAppendedId(VivoNotesContract.Record.CONTENT_URI, data.getId());
        int ret = context.getContentResolver().delete(uri, null, null);
        LogUtils.d("NotesQueryTask", "clearRecordDB for note : " + data.getId() + ", result =" + ret);
    }

    public static NoteRecord toRecord(Cursor cursor) {
        NoteRecord mNote = new NoteRecord();
        // columns are read by their fixed position in the notes projection
        mNote.id = cursor.getInt(0);
        mNote.folderId = cursor.getInt(15);
        mNote.color = cursor.getInt(3);
        mNote.state = cursor.getInt(5);
        mNote.dirty = cursor.getInt(12);
        mNote.oldContent = NotesStaticUtils.nullToEmpty(cursor.getString(2));
        mNote.newContent = NotesStaticUtils.nullToEmpty(cursor.getString(17));
        mNote.contentNoTag = NotesStaticUtils.nullToEmpty(cursor.getString(13));
        mNote.encryptedTitle = NotesStaticUtils.nullToEmpty(cursor.getString(16));
        mNote.style = NotesStaticUtils.nullToEmpty(cursor.getString(18));
        mNote.editTitle = NotesStaticUtils.nullToEmpty(cursor.getString(23));
        mNote.hasPasswd = cursor.getInt(6);
        mNote.hasAlarm = cursor.getInt(7);
        mNote.hasContact = cursor.getInt(8);
        mNote.hasPhoto = cursor.getInt(9);
        mNote.data = cursor.getLong(1);
        mNote.alarmTime = cursor.getLong(4);
        mNote.curtime = cursor.getLong(10);
        mNote.createTime = cursor.getLong(11);
        mNote.alarmOldTime = cursor.getLong(19);
        mNote.timeForTopSort = cursor.getLong(22);
        mNote.isDefault = cursor.getInt(20);
        mNote.isStickTop = cursor.getInt(21);
        mNote.isEncrypted = cursor.getInt(14);
        // Unlike the other columns, is_stamped is located by name through getColumnIndex, so its
        // position in the cursor does not matter.
        mNote.isStamped = cursor.getInt(cursor.getColumnIndex("is_stamped"));
        return mNote;
    }

    /**
     * Keeps the row but sets has_passwd to 0 and dirty to 2, which the dirty<2 filter in the
     * selections excludes, then deletes the note's picture and record rows. Returns the update
     * count; -1 only if the update itself throws, since a later failure in clearNoteData leaves
     * ret already set.
     */
    public int deleteNote(Context mActivity, NotesCardBean data) {

        int ret = -1;

        try {

            // The id is appended as a path segment, e.g. id 42 gives CONTENT_URI + "/42", so the
            // update touches only that row.
            Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + data.getId());

            LogUtils.d("NotesQueryTask", "the uri is " + uri);

            ContentValues values = new ContentValues();
            values.put("has_passwd", 0);
            values.put("dirty", 2);
            ret = mActivity.getContentResolver().update(uri, values, null, null);

            LogUtils.d("NotesQueryTask",
                    "update delete ：" + ret);

            // Runs even when the update changed zero rows.
            clearNoteData(data);

        } catch (Exception e) {
            LogUtils.e("NotesQueryTask","deleteNotes exception: " + e.getMessage());
        }
        return ret;
    }

    /**
     * Sets has_passwd to 2, which drops the note from the has_passwd<2 queries and lets modes 3
     * and 7 match it. Also sets dirty to 1, stamps curtimemillis with the current time and clears
     * is_default, then queues a calendar sync for the note id. Returns -1 only if the update
     * throws; if only the sync submission throws, the count already assigned is returned.
     */
    public int encryptNote(NotesCardBean data) {
        int ret = -1;
        try {
            Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + data.getId());
            LogUtils.d("NotesQueryTask", "the uri is " + uri);

            ContentValues values = new ContentValues();


            values.put("has_passwd", 2);

            values.put("dirty", 1);
            values.put("curtimemillis", System.currentTimeMillis());
            values.put("is_default", 0);
            // Uses the application's content resolver rather than a caller-supplied context,
            // unlike deleteNote.
            ret = NotesApplication.getInstance().getContentResolver().update(uri, values, null, null);
            CalendarManager.getInstance(NotesApplication.getInstance()).submitSyncTask(new AlarmInfo(3,data.getId()));
            LogUtils.d("NotesQueryTask", "update delete ：" + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Mode 4 sorts by alarm time, earliest first; every other mode uses the note order from
     * NotesUtils.
     */
    public String getSortOrder() {
        if (mode != 4) {
            return NotesUtils.getNoteSortOrder();
        } else {
            return "alarmtime ASC";
        }

    }


    /**
     * 获取查询得列名
     *
     * @return String[] projection
     */
    public String[] getProjection() {
        // A null projection asks the resolver for all columns; an unknown mode also returns null
        // but sets errorCode -1.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                return null;
            case 5:
                return new String[]{"is_stamped"};
            default:
                errorCode = -1;
                LogUtils.e("NotesQueryTask",
                        "unknow mode:" + mode + " pls check if you have init task correct!!!");
                return null;
        }
    }

    /**
     * Returns the WHERE clause for the resolver query; each mode's clause here keeps dirty<2, and
     * has_passwd=2 (modes 3 and 7) versus has_passwd<2 splits the note sets, while unknown modes
     * get null.
     */
    public String getSelection() {
        switch (mode) {
            case 0:
                return "dirty<2 AND has_passwd<2";
            case 1:
                // folderId is concatenated as an integer, so with the default -1 this matches only
                // folderID=-1.
                return "dirty<2 AND has_passwd<2 AND folderID=" + folderId;
            case 2: {
                // Doubling each single quote keeps the words inside the SQL string literal, and
                // the % on both sides makes it a substring match; e.g. it's becomes '%it''s%'. The
                // pattern is tested against content_no_tag when isEncrypted=0 and against
                // reachable_encrypted_content when isEncrypted=1.
                String tempSearchWords =  "'%" + searchWords.replace("'", "''") + "%'";
                String where =
                        String.format(
                                "dirty<2 AND has_passwd<2 AND ((isEncrypted=0 AND content_no_tag like %s) OR (isEncrypted=1 AND reachable_encrypted_content like %s))",
                                tempSearchWords,
                                tempSearchWords);
                if (folderId >= 0) {
                    where += " AND folderID=" + folderId;
                }
                return where;
            }
            case 3:
                return "dirty<2 AND has_passwd=2";
            case 4:
                // Limits results to notes with has_alarm=1, which pairs with the alarm-time order
                // from getSortOrder.
                return "dirty<2 AND has_passwd<2 AND has_alarm=1";
            case 5:
                return  "SELECT is_stamped FROM notestable WHERE date((alarmtime/1000),'unixepoch')>=date('now') AND dirty<2 AND has_passwd<2";
            case 7: {
                // Same quoting and match as mode 2, but over has_passwd=2 notes and with no folder
                // filter.
                String tempSearchWords =  "'%" + searchWords.replace("'", "''") + "%'";
                return String.format(
                        "dirty<2 AND has_passwd=2 AND ((isEncrypted=0 AND content_no_tag like %s) OR (isEncrypted=1 AND reachable_encrypted_content like %s))",
                        tempSearchWords,
                        tempSearchWords);
            }
            default:
                return null;
        }
    }

    public Uri getContentUri() {
        // Every known mode uses the note table URI; only an unknown mode yields null and sets
        // errorCode -2, which makes doInBackground skip the query.
        switch (mode) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return VivoNotesContract.Note.CONTENT_URI;


            default:

                errorCode = -2;
                LogUtils.e("NotesQueryTask",
                        "unknow uri:" + mode + " pls check if you have init task correct!!!");
                return null;

        }
    }

    /**
     * 是否关闭游标
     */
    public void setCloseCursor(boolean isClose) {

        this.closeCursor = isClose;
    }

    /**
     *  开始异步查询
     */
    public void start() {
        LogUtils.d("NotesQueryTask", "startQuery");
        // queryTask is null only for the no-arg constructor, where start just logs; a second start
        // on the same instance throws IllegalStateException from AsyncTask.
        if (queryTask != null)
            queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 异步查询
     *
     */
    class QueryAsyncTask extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            LogUtils.d("NotesQueryTask", "doInBackground mMode="+ mode+", mSearchWords="+searchWords);
            // Called first so that an unknown mode sets errorCode -2 before any query, leaving
            // cursor null.
            Uri uri = getContentUri();
            Cursor cursor = null;

            if (errorCode == 0 && uri != null) {
                try {
                    // Modes 5 and 6 bypass the content resolver and get their cursor from
                    // NoteDBHelper's alarm queries.
                    switch (mode) {
                        case 5:
                            cursor = NoteDBHelper.getInstance(context).queryFutureValidAlarm();
                            break;
                        case 6:
                            cursor = NoteDBHelper.getInstance(context).queryTodayValidAlarm();
                            break;
                        default:
                            cursor = context.getContentResolver().query(uri, getProjection(), getSelection(), null,
                                    getSortOrder());
                            break;
                    }

                } catch (Exception e) {
                    // Any exception leaves cursor null with errorCode still 0, so onPostExecute
                    // reports onEmpty rather than onError.
                    LogUtils.e("NotesQueryTask", "queryTask doInBackground exception, " + e.toString());
                }
            }
            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            try {
                super.onPostExecute(result);
                // Example: an unknown mode gives a null cursor and -2, so onError(-2); a query
                // that threw gives null and 0, so onEmpty; a cursor with rows goes to onResult.
                if (result == null && errorCode != 0) {
                    listener.onError(errorCode);
                } else if (result == null || result.getCount() == 0) {
                    // An empty cursor is closed here because the listener never receives it.
                    if (result != null) result.close();
                    listener.onEmpty();
                } else {
                    listener.onResult(result);
                }

            } finally {
                // Closes a delivered cursor after onResult returns unless setCloseCursor(false)
                // was called; the finally block makes this happen even if a callback throws.
                if (result != null && closeCursor) result.close();
            }

        }

    }

}
