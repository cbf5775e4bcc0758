/*
 * Helpers shared by the reminder tests. Each test first clears state through FreshProcess.
 * insertNoteWithAlarm then writes notes through the provider, so the provider's own alarm handling
 * runs. longColumn reads values back, and reminderAlarms reads the shadow AlarmManager. Other
 * alarms are ignored, because only alarms whose saved intent has the reminder action are listed.
 */
package com.vivo.notes.reminders;

import com.vivo.notes.FreshProcess;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.vivo.notes.backup.NoteDBBackUpHelper;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared set-up for the reminder tests: a fresh notes.db per test, inline AsyncTasks, a launcher. */
final class ReminderTestSupport {
    /**
     * The broadcast action that reminderAlarms filters on and that tests send to make a reminder
     * fire.
     */
    static final String ALARM_NOTE = "com.vivo.notes.ALARM_NOTE";

    private ReminderTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() throws Exception {
        FreshProcess.reset();
    }

    /** Inserts, through the provider, a note whose reminder is armed for alarmTime. */
    static long insertNoteWithAlarm(String content, long alarmTime) {
        ContentValues v = new ContentValues();
        v.put("content", content);
        // The note's time is one hour before the reminder. For example, an alarm at 7 200 000 ms
        // gives 3 600 000 ms.
        v.put("curtimemillis", alarmTime - 3600_000L);
        v.put("alarmtime", alarmTime);
        // state 1 together with has_alarm 1 is what the tests treat as an armed reminder. The
        // provider may store 0 when the time has already passed.
        v.put("state", 1);
        v.put("has_alarm", 1);
        Uri uri = app().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, v);
        // The returned id is the last path segment of the provider's inserted-row URI.
        return ContentUris.parseId(uri);
    }

    static Uri noteUri(long id) {
        return ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id);
    }

    static long longColumn(long id, String column) {
        // try-with-resources closes the cursor. The result of moveToFirst is not checked, so a
        // missing row makes getLong throw.
        try (Cursor c = app().getContentResolver().query(noteUri(id), new String[]{column}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** The armed alarms whose broadcast is the reminder action. */
    static List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        AlarmManager am = app().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Alarms with no PendingIntent, or with no saved intent, are skipped rather than
            // failing on null.
            Intent saved = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (saved != null && ALARM_NOTE.equals(saved.getAction())) {
                found.add(a);
            }
        }
        return found;
    }
}
