/*
 * Follows a reminder through its life. It is armed when a note is inserted through the provider,
 * fires as a notification on the ALARM_NOTE broadcast, is snoozed or closed through
 * DismissAlarmsService, and is re-armed after normal and locked boot. It is also chosen in
 * DateTimePickerActivity. Alarms are read from the shadow AlarmManager through reminderAlarms,
 * which keeps only those whose intent has the reminder action. Notifications come from the shadow
 * NotificationManager.
 */
package com.vivo.notes.reminders;

import static com.vivo.notes.reminders.ReminderTestSupport.ALARM_NOTE;
import static com.vivo.notes.reminders.ReminderTestSupport.app;
import static com.vivo.notes.reminders.ReminderTestSupport.insertNoteWithAlarm;
import static com.vivo.notes.reminders.ReminderTestSupport.longColumn;
import static com.vivo.notes.reminders.ReminderTestSupport.noteUri;
import static com.vivo.notes.reminders.ReminderTestSupport.reminderAlarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserManager;
import android.widget.TimePicker;

import com.vivo.notes.DateTimePickerActivity;
import com.vivo.notes.DismissAlarmsService;
import com.vivo.notes.EditWidget;
import com.vivo.notes.R;
import com.vivo.notes.widget.TimePickerDialog;
import com.vos.widget.VToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** A reminder is armed, fires a notification, is snoozed or closed, and is re-armed after a boot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Before
    public void setUp() throws Exception {
        ReminderTestSupport.reset();
    }

    @Test
    public void insertingANoteWithAReminderArmsTheAlarmButNotAnExpiredOne() {
        // A reminder already a minute in the past is stored with state 0 and arms nothing.
        long expired = insertNoteWithAlarm("yesterday", System.currentTimeMillis() - 60_000L);
        assertEquals(0, longColumn(expired, "state"));
        assertEquals(0, reminderAlarms().size());

        long when = System.currentTimeMillis() + 3600_000L;
        insertNoteWithAlarm("call the dentist", when);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms();
        assertEquals(1, alarms.size());
        // A one-second tolerance, since the trigger time need not equal the requested time to the
        // millisecond.
        assertTrue(Math.abs(alarms.get(0).getTriggerAtMs() - when) < 1000);
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        // The alarm's PendingIntent carries the exact requested time as alarmTime.
        assertEquals(when, fired.getLongExtra("alarmTime", -1));
    }

    @Test
    public void theAlarmBroadcastNotifiesOnlyTheDueNoteAndItsTapOpensTheNote() {
        long now = System.currentTimeMillis();
        long due = insertNoteWithAlarm("buy milk", now + 60_000L);
        insertNoteWithAlarm("later", now + 3600_000L);
        // Moving this note's alarm into the past after insertion makes it due now. The other note
        // stays an hour ahead.
        ContentValues past = new ContentValues();
        past.put("alarmtime", now - 1000L);
        app().getContentResolver().update(noteUri(due), past, null, null);

        // setPackage keeps delivery within the app. The extra gives now as the firing time.
        app().sendBroadcast(new Intent(ALARM_NOTE).setPackage(app().getPackageName()).putExtra("alarmTime", now));
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        // Only one notification appears, because the note an hour ahead is not due.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("com.vivo.notes.headeralarm", n.getChannelId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EditWidget.class.getName(), open.getComponent().getClassName());
        assertEquals(due, open.getLongExtra("id", -1));
        // This extra marks the editor as opened from a reminder notification.
        assertEquals(1, open.getIntExtra("alarmNotification", 0));
    }

    @Test
    public void whileTheUserIsStillLockedTheAlarmPostsTheGenericNotification() {
        // With the user still locked, the broadcast, sent here without an alarmTime extra, should
        // post only a generic notification.
        shadowOf(app().getSystemService(UserManager.class)).setUserUnlocked(false);
        app().sendBroadcast(new Intent(ALARM_NOTE).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // The test expects this fixed notification id, and no other notification.
        assertNotNull(shadowOf(nm).getNotification(1000001));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void snoozeMovesTheReminderFiveMinutesAndReArmsItCloseTurnsItOff() {
        long first = System.currentTimeMillis() + 60_000L;
        long id = insertNoteWithAlarm("stand-up", first);
        Intent delay = dismiss("com.vivo.notes.DismissAlarmsService.DELAY", id, first);
        // onHandleIntent is called directly, so the work runs on the test thread before the
        // assertions.
        Robolectric.buildIntentService(DismissAlarmsService.class, delay).create().get().onHandleIntent(delay);

        long moved = longColumn(id, "alarmtime");
        // A snooze sets the alarm to about now plus 300 000 ms, five minutes, within a 2 s
        // tolerance.
        assertTrue(Math.abs(moved - (System.currentTimeMillis() + 300_000L)) < 2000);
        // The original time is kept in alarm_old_time, even though the intent passed -1 for it.
        assertEquals(first, longColumn(id, "alarm_old_time"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms();
        // The alarm armed at insertion is still listed, and the snooze adds a second one at index
        // 1.
        assertEquals(2, alarms.size());
        assertTrue(Math.abs(alarms.get(1).getTriggerAtMs() - moved) < 2000);

        Intent close = dismiss("com.vivo.notes.DismissAlarmsService.CLOSE", id, moved);
        Robolectric.buildIntentService(DismissAlarmsService.class, close).create().get().onHandleIntent(close);
        // Closing from the snoozed time leaves the reminder's state at 0.
        assertEquals(0, longColumn(id, "state"));
    }

    @Test
    public void bootCompletedReArmsTheRemindersStillAhead() throws Exception {
        long when = System.currentTimeMillis() + 3600_000L;
        insertNoteWithAlarm("renew passport", when);
        assertEquals(1, reminderAlarms().size());

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Re-arming after boot finishes asynchronously, so this polls up to 100 times at 50 ms for
        // the second alarm.
        for (int i = 0; i < 100 && reminderAlarms().size() < 2; i++) {
            Thread.sleep(50);
        }
        List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms();
        assertEquals(2, alarms.size());
        // The two alarms may be listed in either order.
        assertTrue(alarms.get(0).getTriggerAtMs() == when || alarms.get(1).getTriggerAtMs() == when);
    }

    @Test
    public void lockedBootArmsTheNearestReminderOnly() {
        long now = System.currentTimeMillis();
        long soon = now + 600_000L;
        insertNoteWithAlarm("soon", soon);
        insertNoteWithAlarm("later", now + 3600_000L);
        // Lets work queued by the inserts finish, so the snapshot holds every alarm armed before
        // the boot.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> before = reminderAlarms();

        app().sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> added = reminderAlarms();
        // Removing the earlier snapshot leaves what the locked boot added. Only the sooner
        // reminder is expected there.
        added.removeAll(before);
        assertEquals(1, added.size());
        assertEquals(soon, added.get(0).getTriggerAtMs());
    }

    @Test
    public void thePickerReturnsTheChosenTime() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        Bundle extras = new Bundle();
        extras.putLong("alarmTimeMillis", start.getTimeInMillis());
        // The start time sits inside a Bundle under the alarmTime extra, not directly on the
        // intent.
        Intent intent = new Intent(app(), DateTimePickerActivity.class).putExtra("alarmTime", extras);
        DateTimePickerActivity activity = Robolectric.buildActivity(DateTimePickerActivity.class, intent).setup().get();

        // Tapping the time row opens TimePickerDialog. Its positive button applies 08:30, and the
        // toolbar's done action returns the result.
        activity.findViewById(R.id.time_layout).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(8);
        picker.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VToolBar toolbar = activity.findViewById(R.id.alarm_datatime_picker_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_done, 0);

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        // The expected result is the starting day at 08:30:00.000. For example, a start of
        // tomorrow at 14:17:05.123 becomes tomorrow at 08:30:00.000.
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals(start.getTimeInMillis(), result.getLongExtra("alarmTimeMillis", -1));
    }

    /**
     * Builds a DismissAlarmsService intent for the given action, note id and alarm time.
     * alarm_old_time is always -1.
     */
    private static Intent dismiss(String action, long id, long alarmTime) {
        Intent intent = new Intent(app(), DismissAlarmsService.class).setAction(action);
        intent.putExtra("alarm_note_id", id);
        intent.putExtra("alarm_time", alarmTime);
        intent.putExtra("alarm_old_time", -1L);
        return intent;
    }
}
