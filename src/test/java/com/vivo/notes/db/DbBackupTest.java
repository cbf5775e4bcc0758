/*
 * Checks backup.DbBackupTask against the notes database. startBackup copies notes.db to
 * bak_notes.db, and a second call on the same day leaves that copy as it was. A notes.db that can
 * no longer be read is restored from the copy on the next provider query. Each test idles the main
 * looper after starting the backup so the copy is written before it is read.
 */
package com.vivo.notes.db;

import static com.vivo.notes.db.DbTestSupport.first;
import static com.vivo.notes.db.DbTestSupport.note;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import backup.DbBackupTask;

/** The daily copy of notes.db to bak_notes.db, and the way back after corruption. */
@RunWith(RobolectricTestRunner.class)
public class DbBackupTest {
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    @Test
    public void backupCopiesNotesDbOnceADay() {
        cr.insert(VivoNotesContract.Note.CONTENT_URI, note("first"));
        DbBackupTask.startBackup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notesIn(app.getDatabasePath("bak_notes.db")));

        cr.insert(VivoNotesContract.Note.CONTENT_URI, note("second"));
        DbBackupTask.startBackup();
        shadowOf(Looper.getMainLooper()).idle();
        // The second note is missing from the backup because the copy already made that day is not
        // redone, so the count stays at 1.
        assertEquals(1, notesIn(app.getDatabasePath("bak_notes.db")));
    }

    @Test
    public void corruptDatabaseIsDeletedAndRestoredFromTheBackup() throws Exception {
        cr.insert(VivoNotesContract.Note.CONTENT_URI, note("kept"));
        DbBackupTask.startBackup();
        shadowOf(Looper.getMainLooper()).idle();

        // Closing the helper first drops the open connection, so the next query works on the file
        // written below.
        NoteDBHelper.getInstance(app).close();
        try (FileOutputStream out = new FileOutputStream(app.getDatabasePath("notes.db"))) {
            out.write(new byte[4096]);
            out.write("this is not a database".getBytes());
        }
        // Reading content_no_tag through the provider still returns "kept", the note saved before
        // the file was overwritten.
        assertEquals("kept", first(cr, VivoNotesContract.Note.CONTENT_URI, "content_no_tag", null));
    }

    private static int notesIn(File db) {
        SQLiteDatabase bak = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The backup is opened read-only and closed in finally, so counting never leaves the
        // backup file open.
        try (Cursor c = bak.rawQuery("select count(*) from notestable", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            bak.close();
        }
    }
}
