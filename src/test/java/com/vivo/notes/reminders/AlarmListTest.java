/*
 * Tests AlarmListActivity against notes inserted through the provider. One test adds a note with a
 * reminder and one without, then polls the activity's list text until the reminder note shows. The
 * other sends the finish broadcast and expects the activity to finish. ReminderTestSupport.reset
 * gives each test a fresh database and process state.
 */
package com.vivo.notes.reminders;

import static com.vivo.notes.reminders.ReminderTestSupport.app;
import static com.vivo.notes.reminders.ReminderTestSupport.insertNoteWithAlarm;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.notes.AlarmListActivity;
import com.vivo.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reminder list shows the notes that carry a reminder, and only those. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    @Before
    public void setUp() throws Exception {
        ReminderTestSupport.reset();
    }

    @Test
    public void theListShowsOnlyNotesWithAReminder() throws Exception {
        insertNoteWithAlarm("pay rent", System.currentTimeMillis() + 3600_000L);
        // A plain note sets no alarmtime, state or has_alarm, unlike insertNoteWithAlarm, so it
        // carries no reminder.
        ContentValues plain = new ContentValues();
        plain.put("content", "no reminder here");
        plain.put("curtimemillis", 1000L);
        app().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, plain);

        AlarmListActivity activity = Robolectric.buildActivity(AlarmListActivity.class,
                new Intent(app(), AlarmListActivity.class)).setup().get();
        String shown = "";
        // The list loads off the main thread. The loop idles the main looper and sleeps 30 ms up
        // to 100 times, about 3 s, stopping as soon as the reminder note appears.
        for (int i = 0; i < 100 && !shown.contains("pay rent"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
            shown = texts(activity.mNotesListView);
        }
        assertTrue(shown, shown.contains("pay rent"));
        // The absence check means something only after the list has loaded, which the loop ensures
        // by first waiting for the reminder note.
        assertFalse(shown, shown.contains("no reminder here"));
    }

    @Test
    public void theFinishSelfBroadcastClosesTheList() {
        AlarmListActivity activity = Robolectric.buildActivity(AlarmListActivity.class,
                new Intent(app(), AlarmListActivity.class)).setup().get();
        // Sent after setup, by which time the activity's receiver for this action is registered.
        // The idle below delivers it.
        app().sendBroadcast(new Intent("com.vivo.notes.action.FINISH_SELF"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Collects text depth-first, one line per TextView. A TextView counts as a leaf, and a view
     * that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
