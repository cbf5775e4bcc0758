/*
 * Keeps one "daily alarm" note in the notes content provider and schedules an exact system alarm
 * for it. updateDailyAlarm is the entry point: it looks up the note by its marker content, then
 * calls insertAlarmNote when no row is found and updateAlarmNote when one is. Only the update path
 * goes on to createAlarmClock, and it does so only when the alarm is on. Each scheduled alarm
 * takes a fresh request code from a counter stored in preferences.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.VivoNotesContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmUtils {
    public static void createAlarmClock(long j) {
        // A non-positive time is treated as "no alarm" and schedules nothing.
        if (j <= 0) {
            return;
        }
        LogUtils.debug("AlarmUtils", "createAlarmClock = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(j)));
        // "alarm" is the string value of Context.ALARM_SERVICE.
        AlarmManager alarmManager = (AlarmManager) NotesApplication.getInstance().getSystemService("alarm");
        Intent intent = new Intent("com.vivo.notes.ALARM_NOTE");
        intent.setPackage("com.vivo.notes");
        intent.putExtra("alarmTime", j);
        // The stored counter is incremented and saved before use, so each call gets its own
        // PendingIntent request code; a stored 7 becomes 8. Earlier alarms are therefore not
        // overwritten by FLAG_UPDATE_CURRENT.
        int intPref = NotesUtils.getIntPref(NotesApplication.getInstance(), "notes_alarm_id") + 1;
        NotesUtils.putIntPref(NotesApplication.getInstance(), "notes_alarm_id", intPref);
        // RTC_WAKEUP reads j as wall-clock epoch milliseconds. The exact-and-allow-while-idle
        // variant lets the alarm fire even while the device is idle.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, j, NotesStaticUtils.getPendingIntent(2, NotesApplication.getInstance(), intPref, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Builds a complete note row for the daily alarm and inserts it. It does not schedule the
     * alarm itself; a non-positive alarmTime inserts nothing.
     */
    private static void insertAlarmNote(boolean isAlarmOn, long alarmTime) {
        LogUtils.debug("AlarmUtils", "insertAlarmNote isAlarmOn=" + isAlarmOn + ", alarmTime=" + alarmTime);
        if (alarmTime <= 0) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        Date time = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        String format = simpleDateFormat.format(time);
        // Cuts the fixed-width "yyyy.MM.dd HH:mm:ss" text into pieces that skip the '.', ' ' and
        // ':' separators, leaving a 14-digit yyyyMMddHHmmss string.
        StringBuilder sb = new StringBuilder();
        sb.append(format.substring(0, 4));
        sb.append(format.substring(5, 7));
        sb.append(format.substring(8, 10));
        sb.append(format.substring(11, 13));
        sb.append(format.substring(14, 16));
        sb.append(format.substring(17, 19));
        contentValues.put("date", sb.toString());
        // This marker value is what updateDailyAlarm searches for, so it must match the selection
        // string there exactly.
        contentValues.put("new_content", "DAILY_ALARM_NOTE_CONTENT");
        contentValues.put("reachable_encrypted_content", "");
        contentValues.put("content_no_tag", "");
        contentValues.put("color", (Integer) 5);
        contentValues.put("font_style_position", "");
        contentValues.put("curtimemillis", Long.valueOf(currentTimeMillis));
        contentValues.put("is_default", (Integer) 0);
        // The same insert timestamp serves as both the modification time and the pin-sort key.
        contentValues.put("time_for_top_sort", Long.valueOf(currentTimeMillis));
        contentValues.put("alarmtime", Long.valueOf(alarmTime));
        // The original alarm time is recorded as equal to the new one at creation.
        contentValues.put("alarm_old_time", Long.valueOf(alarmTime));
        if (isAlarmOn) {
            contentValues.put("state", (Integer) 1);
        } else {
            contentValues.put("state", (Integer) 0);
        }
        contentValues.put("has_passwd", (Integer) 0);
        contentValues.put("has_alarm", (Integer) 1);
        contentValues.put("has_photo", (Integer) 0);
        contentValues.put("has_contact", (Integer) 0);
        contentValues.put("folderID", (Integer) 0);
        contentValues.put("dirty", (Integer) 2);
        NotesApplication.getInstance().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, contentValues);
    }

    /**
     * Updates the row with id j in place, changing only the alarm time, the state and the marker.
     * A non-positive id or time leaves the row unchanged.
     */
    private static void updateAlarmNote(long j, boolean isAlarmOn, long alarmTime) {
        LogUtils.debug("AlarmUtils", "updateAlarmNote id=" + j + ", isAlarmOn=" + isAlarmOn + ", alarmTime=" + alarmTime);
        if (j <= 0 || alarmTime <= 0) {
            return;
        }
        // Builds the single-row URI by appending the id to the table URI.
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + j);
        ContentValues contentValues = new ContentValues();
        contentValues.put("alarmtime", Long.valueOf(alarmTime));
        if (isAlarmOn) {
            contentValues.put("state", (Integer) 1);
        } else {
            contentValues.put("state", (Integer) 0);
        }
        contentValues.put("new_content", "DAILY_ALARM_NOTE_CONTENT");
        LogUtils.debug("AlarmUtils", "updateAlarmNote num = " + NotesApplication.getInstance().getContentResolver().update(uri, contentValues, null, null));
        // Reschedules only when the alarm is on; the alarm time and state are written to the row
        // either way.
        if (isAlarmOn) {
            createAlarmClock(alarmTime);
        }
    }

    /**
     * Any exception from the query, insert or update is logged and swallowed, and the cursor is
     * closed in every case.
     */
    public static void updateDailyAlarm(boolean isAlarmOn, long alarmTime) {
        LogUtils.debug("AlarmUtils", "---updateDailyAlarm---");
        Cursor cursor = null;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "new_content='DAILY_ALARM_NOTE_CONTENT'", null, null);
            // A null cursor and an empty result both lead to an insert. If several rows carry the
            // marker, only the first one returned is updated.
            if (cursor == null || !cursor.moveToFirst()) {
                insertAlarmNote(isAlarmOn, alarmTime);
            } else {
                updateAlarmNote(cursor.getLong(cursor.getColumnIndex("_id")), isAlarmOn, alarmTime);
            }
        } catch (Exception e) {
            LogUtils.error("AlarmUtils", "updateDailyAlarm FAILED!" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
