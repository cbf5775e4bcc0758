/*
 * Mirrors note reminders into the device calendar as events in one local calendar account. The
 * single CalendarManager, built from the application context, caches the calendar id and the
 * events URI. submitSyncTask hands each AlarmInfo to a pooled CalendarSyncTask, which looks up or
 * creates the calendar and then dispatches on the info's type to insert, update, delete,
 * batch-delete or delete-all. Each event stores a note key in sync_data9, and update and the
 * single and batch deletes find rows by that key plus calendar_id. batchInsertEvents does the same
 * account setup and inserts synchronously on the caller's thread.
 */
package com.vivo.notes.utils;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.vivo.notes.R;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.editor.NoteInfo;
import app.model.AlarmInfo;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import util.PermissionUtils;

public class CalendarManager {
    private static final String TAG = "CalendarManager";
    /**
     * Only column 0 (_id) is read, in queryAccountId; updateEvent only checks the row count of
     * eventProjection.
     */
    private static final String[] calendarProjection = new String[]{"_id", "calendar_displayName", "ownerAccount", "calendar_color"};
    private static final String[] eventProjection = new String[]{"_id", "title", "calendar_id", "description", "dtstart", "dtend", CalendarContract.Events.SYNC_DATA9, CalendarContract.Events.SYNC_DATA10};
    /**
     * Must match the account name and type written by insertAccount and initEventsUri, or
     * queryAccountId would never find the calendar that insertAccount created.
     */
    private static final String[] accountArgs = new String[]{"bbknotes", "LOCAL"};
    private static CalendarManager instance = null;
    /**
     * -1 means not yet resolved; once set it is reused by every later task, so it is shared across
     * pool threads and batchInsertEvents.
     */
    private long calendarId = -1;
    private Context context = null;
    /**
     * Used only by insertEvent; updates and deletes go through the plain Events URI instead.
     */
    private Uri eventsUri;

    private class CalendarSyncTask implements Runnable {
        private AlarmInfo note;

        @Override // java.lang.Runnable
        public void run() {
            AlarmInfo alarmInfo = this.note;
            // A null info or a type below 1 is ignored.
            if (alarmInfo != null && alarmInfo.getType() >= 1) {
                // Locks the outer instance, the same monitor batchInsertEvents holds, so two
                // callers cannot both find no calendar and create two accounts.
                synchronized (CalendarManager.this) {
                if (CalendarManager.this.calendarId < 0) {
                    CalendarManager calendarManager = CalendarManager.this;
                    calendarManager.calendarId = calendarManager.queryAccountId();
                    // Only insert (1) and update (2) create the account; a delete against a
                    // missing calendar has nothing to remove, so it stops at the check below.
                    if (CalendarManager.this.calendarId < 0 && (this.note.getType() == 1 || this.note.getType() == 2)) {
                        CalendarManager calendarManager2 = CalendarManager.this;
                        calendarManager2.calendarId = calendarManager2.insertAccount();
                    }
                }
                }
                // Still negative when permission is missing, the query threw or the account insert
                // failed.
                if (CalendarManager.this.calendarId < 0) {
                    return;
                }
                // 1 insert, 2 update, 3 delete, 4 batch delete, 5 delete all
                int type = this.note.getType();
                if (type == 1) {
                    CalendarManager calendarManager3 = CalendarManager.this;
                    calendarManager3.insertEvent(this.note.getTime(), this.note.getText(), this.note.getDuration());
                } else if (type == 2) {
                    CalendarManager calendarManager4 = CalendarManager.this;
                    calendarManager4.updateEvent(this.note.getTime(), this.note.getText(), this.note.getDuration());
                } else if (type != 3) {
                    if (type == 4) {
                        CalendarManager.this.batchDeleteEvents(this.note.getIds());
                    } else if (type == 5) {
                        CalendarManager.this.deleteAllEvents();
                    }
                } else {
                    CalendarManager.this.deleteEvent(this.note.getTime());
                }
            }
        }

        private CalendarSyncTask(AlarmInfo alarmInfo) {
            this.note = alarmInfo;
        }
    }
    private CalendarManager(Context context2) {
        this.context = context2;
        initEventsUri();
    }

    /**
     * Builds one delete per id, each selecting sync_data9 and calendar_id, and sends them in a
     * single applyBatch; the builder is reused with its selection replaced before each build(). A
     * null or empty list does nothing, and failures are only logged.
     */
    private void batchDeleteEvents(ArrayList<Long> arrayList) {
        LogUtils.d(TAG, "batchDeleteEvent noteId : ");
        if (arrayList != null && arrayList.size() >= 1) {
            ArrayList<ContentProviderOperation> arrayList2 = new ArrayList<>();
            ContentProviderOperation.Builder newDelete = ContentProviderOperation.newDelete(CalendarContract.Events.CONTENT_URI);
            for (int i = 0; i < arrayList.size(); i++) {
                newDelete.withSelection("sync_data9=? AND calendar_id=?", new String[]{arrayList.get(i) + "", this.calendarId + ""});
                arrayList2.add(newDelete.build());
            }
            try {
                this.context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, arrayList2);
            } catch (Exception e) {
                LogUtils.d(TAG, "deleteEvent Exception:" + e);
            }
        }
    }

    /**
     * Removes every event in this calendar regardless of sync_data9.
     */
    private void deleteAllEvents() {
        LogUtils.d(TAG, "deleteAllEvent");
        try {
            this.context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, "calendar_id=?", new String[]{this.calendarId + ""});
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteAllEvent Exception:" + e);
        }
    }

    /**
     * j is the sync_data9 key written by insertEvent; a missing row simply deletes nothing.
     */
    private void deleteEvent(long j) {
        LogUtils.d(TAG, "deleteEvent noteId : " + j);
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
        ContentProviderOperation.Builder newDelete = ContentProviderOperation.newDelete(CalendarContract.Events.CONTENT_URI);
        newDelete.withSelection("sync_data9=? AND calendar_id=?", new String[]{j + "", this.calendarId + ""});
        arrayList.add(newDelete.build());
        try {
            this.context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, arrayList);
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteEvent Exception:" + e);
        }
    }

    /**
     * Turns stored note markup into a plain event title. Markers are stripped, each image part
     * becomes the bracketed picture tip and each record marker the bracketed audio tip; e.g.
     * "_TAG_OF_NORMAL_Buy milk__END_OF_CONTENT__" gives "Buy milk". When only whitespace and
     * newlines remain, a placeholder built from the original text is returned, and text with
     * neither marker yields an empty string.
     */
    private String formatNoteText(String str) {
        String string = this.context.getString(R.string.main_list_pic_tips);
        String string2 = this.context.getString(R.string.main_list_audio_tips);
        String replaceAll = str.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY + "|__END_OF_CONTENT__", "");
        // Non-greedy, so two image parts produce two picture tags rather than one tag swallowing
        // the text between them.
        Matcher matcher = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(replaceAll);
        String replaceAll2 = matcher.replaceAll("[" + string + "]");
        Matcher matcher2 = Pattern.compile("__RECORD__", Pattern.CASE_INSENSITIVE).matcher(replaceAll2);
        String replaceAll3 = matcher2.replaceAll("[" + string2 + "]");
        if (replaceAll3.replaceAll("\\n", "").trim().equals("")) {
            // Checks the original string, since the marker substitutions above have already
            // removed both markers.
            boolean contains = str.contains("__END_OF_PART__");
            boolean contains2 = str.contains("__RECORD__");
            StringBuilder sb = new StringBuilder();
            if (contains && contains2) {
                sb.append("[" + string + "]");
                sb.append("[" + string2 + "]");
            } else if (contains) {
                sb.append("[" + string + "]");
            } else if (contains2) {
                sb.append("[" + string2 + "]");
            }
            str = sb.toString();
        } else {
            str = replaceAll3.trim();
        }
        return str;
    }

    /**
     * Lazily created from the first caller; keeping the application context stops the singleton
     * from holding an Activity.
     */
    public static CalendarManager getInstance(Context context2) {
        if (instance == null) {
            instance = new CalendarManager(context2.getApplicationContext());
        }
        return instance;
    }

    private void initEventsUri() {
        // Marks calls as the sync adapter of the same account, so inserted events are attributed
        // to that account.
        this.eventsUri = CalendarContract.Events.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_name", "bbknotes").appendQueryParameter("account_type", "LOCAL").build();
    }

    /**
     * Returns the new calendar's row id parsed from the returned URI, or -1 when the insert throws
     * or returns null. The insert goes through a sync-adapter URI with the same account
     * parameters.
     */
    private long insertAccount() {
        Uri uri;
        ContentValues contentValues = new ContentValues();
        contentValues.put("account_name", "bbknotes");
        contentValues.put("account_type", "LOCAL");
        contentValues.put("calendar_displayName", "Notes");
        contentValues.put("ownerAccount", "bbknotes");
        contentValues.put("calendar_color", "-6666668");
        contentValues.put("calendar_access_level", "200");
        contentValues.put("sync_events", "1");
        try {
            uri = this.context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_name", "bbknotes").appendQueryParameter("account_type", "LOCAL").build(), contentValues);
        } catch (Exception e) {
            LogUtils.d(TAG, "insertAccount Exception:" + e);
            uri = null;
        }
        if (uri == null) {
            return -1;
        }
        return ContentUris.parseId(uri);
    }

    /**
     * j2 is used as both start and end, so each event is a zero-length point in time; a
     * non-positive j2 means no time and nothing is inserted. j is stored as a string in sync_data9
     * so later updates and deletes can find the row.
     */
    private void insertEvent(long j, String str, long j2) {
        LogUtils.d(TAG, "insertEvent noteId : " + j + ",timeMills:" + j2);
        if (j2 <= 0) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("dtstart", Long.valueOf(j2));
        contentValues.put("dtend", Long.valueOf(j2));
        contentValues.put("title", formatNoteText(str));
        contentValues.put("calendar_id", Long.valueOf(this.calendarId));
        // The device's current zone is recorded with the event.
        contentValues.put("eventTimezone", TimeZone.getDefault().getID());
        contentValues.put(CalendarContract.Events.SYNC_DATA9, j + "");
        contentValues.put("description", this.context.getString(R.string.bbknotes_reminders));
        try {
            this.context.getContentResolver().insert(this.eventsUri, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the _id of the first calendar for the account, or -1 without permission, with no
     * matching row or on any exception; the cursor is closed in finally on every path.
     */
    private long queryAccountId() {
        long j = -1;
        if (!PermissionUtils.hasCalendarPermission()) {
            return -1L;
        }
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, calendarProjection, "account_name=? AND account_type=?", accountArgs, null);
            if (cursor == null || cursor.getCount() < 1) {
                LogUtils.d(TAG, "BBKNotes account not exit!");
            } else {
                cursor.moveToFirst();
                j = (long) cursor.getInt(0);
            }
            return j;
        } catch (Exception e) {
            LogUtils.e(TAG, "---queryAccountId Exception !---", e);
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works as an upsert: when no row matches the key and calendar, it inserts instead. Without
     * calendar permission it does nothing.
     */
    private void updateEvent(long j, String str, long j2) {
        LogUtils.d(TAG, "updateEvent noteId : " + j);
        if (!PermissionUtils.hasCalendarPermission()) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, eventProjection, "sync_data9=? AND calendar_id=?", new String[]{j + "", this.calendarId + ""}, null);
            if (cursor == null || cursor.getCount() < 1) {
                insertEvent(j, str, j2);
                if (cursor != null) {
                    cursor.close();
                    return;
                }
                return;
            }
        } catch (Exception e) {
            // A failed query is only printed, and execution continues on to attempt the update.
            e.printStackTrace();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        // Rewrites title, start, end and description on the rows matching the key; rows that no
        // longer match are untouched.
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
        ContentProviderOperation.Builder newUpdate = ContentProviderOperation.newUpdate(CalendarContract.Events.CONTENT_URI);
        String[] strArr = {j + "", this.calendarId + ""};
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", formatNoteText(str));
        contentValues.put("dtstart", Long.valueOf(j2));
        contentValues.put("dtend", Long.valueOf(j2));
        contentValues.put("description", this.context.getString(R.string.bbknotes_reminders));
        newUpdate.withSelection("sync_data9=? AND calendar_id=?", strArr);
        newUpdate.withValues(contentValues);
        arrayList.add(newUpdate.build());
        try {
            this.context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, arrayList);
        } catch (Exception e2) {
            LogUtils.e(TAG, "---updateEvent Exception !---", e2);
        }
    }

    /**
     * Runs on the caller's thread, holding the same monitor as the tasks' lazy account setup. It
     * re-queries the account every call instead of trusting the cached id, then inserts each
     * alarm; entries with a non-positive duration are skipped by insertEvent.
     */
    public synchronized void batchInsertEvents(ArrayList<AlarmInfo> arrayList) {
        LogUtils.d(TAG, "batchInsertEvent");
        if (arrayList == null || arrayList.size() < 1) {
            return;
        }
        // Skips the whole sync when the version code reported for that calendar package is below
        // the threshold.
        if (NotesStaticUtils.getAppVersionCode(this.context, "com.evmerel.calendar") < NotesStaticUtils.sMaxDecodeHeight) {
            return;
        }
        long queryAccountId = queryAccountId();
        this.calendarId = queryAccountId;
        if (queryAccountId < 0) {
            this.calendarId = insertAccount();
        }
        for (int i = 0; i < arrayList.size(); i++) {
            AlarmInfo alarmInfo = arrayList.get(i);
            insertEvent(alarmInfo.getTime(), alarmInfo.getText(), alarmInfo.getDuration());
        }
    }

    /**
     * Applies the same version gate, then returns at once; the change is made later on a pool
     * thread.
     */
    public void submitSyncTask(AlarmInfo alarmInfo) {
        if (NotesStaticUtils.getAppVersionCode(this.context, "com.evmerel.calendar") < NotesStaticUtils.sMaxDecodeHeight) {
            return;
        }
        ThreadPoolExecutors.getInstance().execute(new CalendarSyncTask(alarmInfo), ThreadPoolExecutors.ThreadType.CACHE_THREAD);
    }
}
