/*
 * Checks the daily task's bin purge by its age limit. Screens.reset must run first: it gives the
 * test a fresh database and the accepted agreement. Three notes are then inserted through the
 * provider with back-dated times, the task is started, and background work is run out. The test
 * then reads the rows back and the text the bin screen shows.
 */
package com.vivo.notes.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.vivo.notes.NotesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.NotesUtils;

/** The daily task Notes starts deletes for ever the bin notes older than 60 days, and the bin no longer lists them. */
@RunWith(RobolectricTestRunner.class)
public class PurgeTest {
    @Test
    public void dailyTaskPurgesBinNotesOlderThanSixtyDays() throws Exception {
        Screens.reset();
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        // has_passwd 2 is the bin value this suite uses (mode 7 searches only such notes); 61 days
        // sits one day past the limit.
        long stale = Screens.addNote("Stale note", 0, 2, System.currentTimeMillis() - 61 * day);
        // 59 days is one day inside the limit, so this bin note must stay.
        long recent = Screens.addNote("Recent note", 0, 2, System.currentTimeMillis() - 59 * day);
        // has_passwd 0 keeps this note out of the bin, so even at 90 days the purge must leave it
        // alone.
        long kept = Screens.addNote("Kept note", 0, 0, System.currentTimeMillis() - 90 * day);
        NotesUtils.startDailyDataCollection();
        // The task's work runs on loopers and pool threads; the checks below would race it without
        // this drain.
        Screens.settle();
        assertEquals("2", Screens.column(stale, "dirty"));
        assertEquals("2", Screens.column(recent, "has_passwd"));
        assertEquals("0", Screens.column(kept, "has_passwd"));
        // The is_recycle extra opens the list in bin mode; shown joins every visible text of the
        // screen.
        String bin = Screens.shown(Screens.start(NotesListActivity.class,
                new Intent(Screens.app(), NotesListActivity.class).putExtra("is_recycle", true)));
        assertTrue(bin, bin.contains("Recent note"));
        assertFalse(bin, bin.contains("Stale note"));
    }
}
