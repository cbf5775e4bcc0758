/*
 * Checks that repeated AlarmUtils.updateDailyAlarm calls keep one hidden note, found by its
 * new_content, whose alarm time and state follow the latest call. The test also checks that the
 * alarm manager holds an ALARM_NOTE broadcast for that time.
 */
package app;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.vivo.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import app.util.AlarmUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder lives in one hidden note and arms ALARM_NOTE at its time. */
@RunWith(RobolectricTestRunner.class)
public class DailyReminderTest {

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.freshDb();
    }

    @Test
    public void oneHiddenNoteIsKeptAndRearmed() {
        // t1 is one hour (3,600,000 ms) ahead and t2 one minute after it, so both times are in the
        // future and the second call must replace the first.
        long t1 = System.currentTimeMillis() + 3_600_000L;
        long t2 = t1 + 60_000L;
        AlarmUtils.updateDailyAlarm(true, t1);
        AlarmUtils.updateDailyAlarm(true, t2);
        try (Cursor c = CoreTestSupport.context().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"alarmtime", "state", "dirty"}, "new_content='DAILY_ALARM_NOTE_CONTENT'", null, null)) {
            // A count of 1 after two enabling calls shows the second call updated the note instead
            // of adding another.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(t2, c.getLong(0));
            assertEquals(1, c.getInt(1));
            assertEquals(2, c.getInt(2));
        }
        AlarmManager am = (AlarmManager) CoreTestSupport.context().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // The first call may also have scheduled an alarm, so only the latest entry is checked.
        ShadowAlarmManager.ScheduledAlarm last = alarms.get(alarms.size() - 1);
        assertEquals(t2, last.triggerAtTime);
        assertEquals("com.vivo.notes.ALARM_NOTE", shadowOf(last.operation).getSavedIntent().getAction());

        // Turning the reminder off keeps the note but sets its state from 1 to 0.
        AlarmUtils.updateDailyAlarm(false, t2);
        assertEquals("0", CoreTestSupport.first(VivoNotesContract.Note.CONTENT_URI, "state",
                "new_content='DAILY_ALARM_NOTE_CONTENT'"));
    }
}
