/*
 * Drives the notes content provider through the application's ContentResolver, with each test
 * starting from a reset process so it works on its own empty notes.db. Tests write through insert,
 * update, delete and applyBatch on the note, folder, picture, record and clear-list URIs, then
 * read back with DbTestSupport's first and count, each of which runs one query and closes its
 * cursor. Besides stored rows, the assertions check what the provider does on the side: derived
 * text columns, folders made from names, clean-up rows added on delete, alarms handed to
 * AlarmManager and change notifications recorded by Robolectric's ShadowContentResolver.
 */
package com.vivo.notes.db;

import static com.vivo.notes.db.DbTestSupport.count;
import static com.vivo.notes.db.DbTestSupport.first;
import static com.vivo.notes.db.DbTestSupport.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** NoteProvider (content://com.provider.notes) through the app's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class NoteProviderTest {
    private static final Uri NOTE = VivoNotesContract.Note.CONTENT_URI;
    private static final Uri PICTURE = VivoNotesContract.Picture.CONTENT_URI;
    private static final Uri RECORD = VivoNotesContract.Record.CONTENT_URI;
    private static final Uri FOLDER = VivoNotesContract.Folder.CONTENT_URI;
    /**
     * The clear list has no contract constant here, so its URI is built from the provider
     * authority with a "clear" path; it holds file names listed for clean-up under a note id.
     */
    private static final Uri CLEAR = Uri.parse("content://com.provider.notes/clear/");

    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        // Must run before the resolver is taken, so that the provider opens a new database in this
        // test's data directory instead of a singleton left from an earlier test.
        DbTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    /** Provider job: notes, folders, pictures, records and the clear list, each written and read back. */
    @Test
    public void insertsQueriesUpdatesAndDeletesEachTable() {
        Uri noteUri = cr.insert(NOTE, note("hello"));
        // parseId reads the last path segment, so this relies on insert returning the new row's
        // URI with its id appended.
        long noteId = ContentUris.parseId(noteUri);
        // With no tag markers and no title, the derived content_no_tag equals the stored text, so
        // it serves to read the note back.
        assertEquals("hello", first(cr, noteUri, "content_no_tag", null));
        ContentValues edit = new ContentValues();
        edit.put("content", "bye");
        // An item URI narrows the update to that one row, so no selection is needed and the count
        // must be 1.
        assertEquals(1, cr.update(noteUri, edit, null, null));
        assertEquals("bye", first(cr, NOTE, "content_no_tag", "_id=?", String.valueOf(noteId)));

        ContentValues folder = new ContentValues();
        folder.put("folder_name", "Work");
        Uri folderUri = cr.insert(FOLDER, folder);
        // The same ContentValues is reused; only folder_name changes between the insert and the
        // update.
        folder.put("folder_name", "Home");
        assertEquals(1, cr.update(folderUri, folder, null, null));
        assertEquals("Home", first(cr, FOLDER, "folder_name", "_id=?", String.valueOf(ContentUris.parseId(folderUri))));
        assertEquals(1, cr.delete(folderUri, null, null));

        for (Uri table : new Uri[]{PICTURE, RECORD}) {
            // Both entries are the static constants above, so comparing references is enough to
            // pick the table's name column.
            String column = table == PICTURE ? "picture" : "recordname";
            ContentValues row = new ContentValues();
            row.put("noteid", noteId);
            row.put(column, "a");
            assertNotNull(cr.insert(table, row));
            row.put(column, "b");
            // These tables are updated by noteid in the selection, not by a row id in the URI.
            assertEquals(1, cr.update(table, row, "noteid=?", new String[]{String.valueOf(noteId)}));
            assertEquals("b", first(cr, table, column, null));
            // A null selection deletes every row; one row was inserted, so 1 comes back and a
            // clean-up row is added per table.
            assertEquals(1, cr.delete(table, null, null));
        }

        ContentValues clear = new ContentValues();
        clear.put("noteid", noteId);
        clear.put("filename", "c");
        assertNotNull(cr.insert(CLEAR, clear));
        // the two deletes above went into the clear list through the triggers
        assertEquals(3, count(cr, CLEAR, null));
        // The delete count equals the rows removed, which empties the clear list: 1 manual row
        // plus 2 from the file deletes.
        assertEquals(3, cr.delete(CLEAR, null, null));

        assertEquals(1, cr.delete(noteUri, null, null));
        // The note table is empty again after its single row is deleted through the item URI.
        assertEquals(0, count(cr, NOTE, null));
    }

    @Test
    public void noteWritesDeriveTextColumns() {
        ContentValues v = note("__END_OF_CONTENT___TAG_OF_NORMAL_milk and eggs__RECORD____END_OF_CONTENT__");
        v.put("note_title", "Shopping");
        v.put("is_stick_top", 1);
        Uri uri = cr.insert(NOTE, v);

        // content_no_tag is the title, a newline, then the body with every marker stripped, the
        // record marker included.
        assertEquals("Shopping\nmilk and eggs", first(cr, uri, "content_no_tag", null));
        // reachable_encrypted_content is the same text cut to 15 characters: "Shopping\n" is 9 and
        // "milk a" the remaining 6.
        assertEquals("Shopping\nmilk a", first(cr, uri, "reachable_encrypted_content", null));
        // new_content drops only the outer content and tag markers and keeps the inner record
        // marker.
        assertEquals("milk and eggs__RECORD__", first(cr, uri, "new_content", null));
        // For a stuck-to-top note the sort time is curtimemillis plus a fixed offset: 1000 +
        // 3153600000000 = 3153600001000.
        assertEquals(String.valueOf(1000L + 3153600000000L), first(cr, uri, "time_for_top_sort", null));
        // No folder was given, so folderID is stored as 0.
        assertEquals("0", first(cr, uri, "folderID", null));

        // a caller's own content_no_tag is kept
        ContentValues edit = new ContentValues();
        edit.put("content", "plain");
        edit.put("content_no_tag", "given");
        cr.update(uri, edit, null, null);
        assertEquals("given", first(cr, uri, "content_no_tag", null));
        // The derived column comes from this update's values alone: the stored title Shopping does
        // not appear in it.
        assertEquals("plain", first(cr, uri, "reachable_encrypted_content", null));
    }

    @Test
    public void folderNameMapsToFolderId() {
        ContentValues folder = new ContentValues();
        folder.put("folder_name", "Trips");
        long tripsId = ContentUris.parseId(cr.insert(FOLDER, folder));
        // a folder inserted without a colour gets (id % 8) + 1
        assertEquals(String.valueOf(tripsId % 8 + 1), first(cr, FOLDER, "folder_color", "_id=" + tripsId));

        ContentValues v = note("a");
        // The note carries only a folder name; the provider looks it up and stores that folder's
        // id in folderID.
        v.put("folder_name", "Trips");
        Uri uri = cr.insert(NOTE, v);
        assertEquals(String.valueOf(tripsId), first(cr, uri, "folderID", null));

        // an unknown name creates the folder, also on a bulk update of notes
        ContentValues move = new ContentValues();
        move.put("folder_name", "New");
        // The update goes to the table URI with a selection, the bulk path, rather than to the
        // note's item URI.
        cr.update(NOTE, move, "_id=?", new String[]{String.valueOf(ContentUris.parseId(uri))});
        String newId = first(cr, FOLDER, "_id", "folder_name=?", "New");
        assertNotNull(newId);
        assertEquals(newId, first(cr, uri, "folderID", null));
        // Exactly one folder row is named New, so the name was not turned into a folder more than
        // once.
        assertEquals(1, count(cr, FOLDER, "folder_name=?", "New"));
    }

    @Test
    public void notesWithANullFolderNameShareOneFolder() {
        for (String text : new String[]{"a", "b"}) {
            ContentValues v = note(text);
            v.putNull("folder_name");
            cr.insert(NOTE, v);
        }
        // The second note reuses the folder created for the null name instead of adding another.
        assertEquals(1, count(cr, FOLDER, "folder_name IS NULL"));
    }

    @Test
    public void pictureAndRecordIdIsTheNoteId() {
        // No note rows exist with ids 5 and 6; the test relies only on the file tables keying
        // their rows by noteid.
        for (long noteId : new long[]{5, 6}) {
            ContentValues pic = new ContentValues();
            pic.put("noteid", noteId);
            pic.put("picture", "p" + noteId);
            cr.insert(PICTURE, pic);
            ContentValues rec = new ContentValues();
            rec.put("noteid", noteId);
            rec.put("recordname", "r" + noteId);
            cr.insert(RECORD, rec);
        }
        // The id appended to these URIs is matched against noteid, so the picture of note 5 and
        // the record of note 6 come back.
        assertEquals("p5", first(cr, ContentUris.withAppendedId(PICTURE, 5), "picture", null));
        assertEquals("r6", first(cr, ContentUris.withAppendedId(RECORD, 6), "recordname", null));

        ContentValues rename = new ContentValues();
        rename.put("picture", "q5");
        assertEquals(1, cr.update(ContentUris.withAppendedId(PICTURE, 5), rename, null, null));
        assertEquals("q5", first(cr, PICTURE, "picture", "noteid=5"));

        // Deletes only note 5's picture and record; note 6 keeps one row in each table.
        assertEquals(1, cr.delete(ContentUris.withAppendedId(PICTURE, 5), null, null));
        assertEquals(1, cr.delete(ContentUris.withAppendedId(RECORD, 5), null, null));
        assertEquals(1, count(cr, PICTURE, null));
        assertEquals(1, count(cr, RECORD, null));
        // the deleted files are listed for clean-up under their note
        assertEquals(2, count(cr, CLEAR, "noteid=5 AND filename IN ('q5','r5')"));
    }

    /** has_passwd=2 is the recently-deleted bin, dirty=2 a deleted tombstone. */
    @Test
    public void binAndTombstoneNotes() {
        ContentValues binned = note("in bin");
        binned.put("has_passwd", 2);
        binned.put("folderID", 5);
        // Three notes: one in the bin in folder 5, one tombstone in folder 4, one live note in
        // folder 3.
        Uri bin = cr.insert(NOTE, binned);
        ContentValues tomb = note("gone");
        tomb.put("dirty", 2);
        tomb.put("folderID", 4);
        cr.insert(NOTE, tomb);
        ContentValues live = note("live");
        live.put("folderID", 3);
        cr.insert(NOTE, live);

        // both stay in the table but count for no folder
        NoteDBHelper helper = NoteDBHelper.getInstance(app);
        // queryNotesCount counts every row, the binned and tombstoned notes included.
        assertEquals(3, helper.queryNotesCount());
        // Only folder 3 of the live note counts as used.
        assertEquals(1, helper.getFolderUsedCount());

        // the cloud's recycle bin takes a note out of the bin; the flag itself is not stored
        ContentValues restore = new ContentValues();
        restore.put("is_from_bbkcloud_recyclebin", "TRUE");
        cr.update(bin, restore, null, null);
        // The restore resets has_passwd to 0 on the binned note.
        assertEquals("0", first(cr, bin, "has_passwd", null));
        // Folder 5 of the restored note now counts too, raising the used count from 1 to 2.
        assertEquals(2, helper.getFolderUsedCount());
    }

    @Test
    public void insertWithAlarmTimeArmsTheAlarm() {
        // One hour ahead, so the provider must arm the alarm.
        long at = System.currentTimeMillis() + 3_600_000L;
        ContentValues v = note("call mum");
        v.put("alarmtime", at);
        v.put("state", 1);
        v.put("has_alarm", 1);
        cr.insert(NOTE, v);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // A one-second tolerance on the trigger time.
        assertTrue(Math.abs(alarm.triggerAtTime - at) < 1000);
        // The alarm's PendingIntent keeps the intent it wraps, so its action and extras can be
        // checked.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.vivo.notes.ALARM_NOTE", fired.getAction());
        assertEquals(at, fired.getLongExtra("alarmTime", 0));

        // an alarm already past is stored disarmed and not scheduled
        ContentValues past = note("too late");
        // One second in the past at insert time.
        past.put("alarmtime", System.currentTimeMillis() - 1000);
        past.put("state", 1);
        past.put("has_alarm", 1);
        Uri late = cr.insert(NOTE, past);
        assertEquals("0", first(cr, late, "state", null));
        // getNextScheduledAlarm consumed the first alarm above, so null here shows the past alarm
        // was never scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void writesNotifyObservers() {
        // The shadow records every notifyChange in order, which notified scans.
        ShadowContentResolver shadow = shadowOf(cr);
        Uri uri = cr.insert(NOTE, note("x"));
        assertTrue(notified(shadow, 0, NOTE));
        assertTrue(notified(shadow, 0, VivoNotesContract.NOTIFY_NOTE_UPDATE_BY_EXTERNAL_URI));

        // the daily alarm note does not notify the note list
        int from = shadow.getNotifiedUris().size();
        ContentValues daily = note("x");
        // This marker in new_content makes the provider skip the note-list notification.
        daily.put("new_content", "DAILY_ALARM_NOTE_CONTENT");
        cr.update(uri, daily, null, null);
        assertFalse(notified(shadow, from, NOTE));

        ContentValues folder = new ContentValues();
        folder.put("folder_name", "F");
        cr.insert(FOLDER, folder);
        assertTrue(notified(shadow, from, VivoNotesContract.NOTIFY_FOLDER_UPDATE_URI));
    }

    @Test
    public void applyBatchRunsInOneTransaction() throws Exception {
        ArrayList<ContentProviderOperation> ok = new ArrayList<>();
        ok.add(ContentProviderOperation.newInsert(NOTE).withValues(note("batch")).build());
        ok.add(ContentProviderOperation.newInsert(PICTURE).withValue("picture", "p")
                .withValueBackReference("noteid", 0).build());
        cr.applyBatch("com.provider.notes", ok);
        // Only one note exists, so the first _id found is the batch note's.
        String noteId = first(cr, NOTE, "_id", null);
        assertEquals("p", first(cr, Uri.withAppendedPath(PICTURE, noteId), "picture", null));

        ArrayList<ContentProviderOperation> failing = new ArrayList<>();
        failing.add(ContentProviderOperation.newInsert(NOTE).withValues(note("rolled back")).build());
        // Two notes exist at this point, so expecting 5 makes the assert fail and the batch throw.
        failing.add(ContentProviderOperation.newAssertQuery(NOTE).withExpectedCount(5).build());
        try {
            cr.applyBatch("com.provider.notes", failing);
            fail();
        } catch (OperationApplicationException expected) {
            // the first insert is undone with the rest
        }
        // Only the first batch's note remains, so the insert before the failing assert was rolled
        // back.
        assertEquals(1, count(cr, NOTE, null));
    }

    /**
     * True when a notification at or after index from equals the given URI exactly; a child URI of
     * it does not match.
     */
    private static boolean notified(ShadowContentResolver shadow, int from, Uri uri) {
        List<ShadowContentResolver.NotifiedUri> uris = shadow.getNotifiedUris();
        for (ShadowContentResolver.NotifiedUri n : uris.subList(from, uris.size())) {
            if (n.uri.equals(uri)) {
                return true;
            }
        }
        return false;
    }
}
