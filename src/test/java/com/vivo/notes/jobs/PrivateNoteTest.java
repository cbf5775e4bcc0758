/*
 * Inserts an encrypted note, shows it in the message picker's list and checks that its lock icon
 * is visible, then sends the settings decrypt broadcast to the app's package. The test then waits
 * for the app to insert a row at a URI whose authority is the decrypt action, reads the note back,
 * and reloads the list to see the lock gone. lockIcon forces a layout so the list's row views
 * exist before they are read.
 */
package com.vivo.notes.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import android.view.View;
import android.widget.ListView;

import app.util.NotesStaticUtils;

import com.vivo.notes.NotesForMessage;
import com.vivo.notes.R;
import com.vivo.notes.db.VivoNotesContract;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A private note shows the lock in the note list; the settings app's decrypt broadcast makes every private note
 * plain again and tells settings. The list is the one the message picker shows (same adapter as the main screen, whose
 * own screen cannot inflate here: its Lottie icons need okio).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateNoteTest {
    @Test
    public void decryptBroadcastMakesPrivateNotesPlainAndTellsSettings() throws Exception {
        JobTestSupport.resetDb();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("content", "pin 1234");
        v.put("curtimemillis", 1000L);
        v.put("isEncrypted", 1);
        Uri note = cr.insert(VivoNotesContract.Note.CONTENT_URI, v);
        NotesStaticUtils.initSecretPasswordOpen();
        // AsyncTask work runs inline, so the list is filled once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<NotesForMessage> list = JobTestSupport.picker("com.android.mms").setup();
        assertEquals(View.VISIBLE, lockIcon(list.get()));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.settings.privacy.decrypt")
                .setPackage("com.vivo.notes"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        String told = null;
        // The insert meant for settings may arrive from another thread, so the recorded inserts
        // are re-read every 20 ms for up to 5 seconds. On timeout told stays null and the
        // assertion reports that settings were not told.
        for (long end = System.currentTimeMillis() + 5000; told == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            for (org.robolectric.shadows.ShadowContentResolver.InsertStatement s
                    : shadowOf(cr).getInsertStatements()) {
                if ("com.android.settings.privacy.decrypt".equals(s.getUri().getAuthority())) {
                    told = s.getContentValues().getAsString("position");
                }
            }
        }
        assertEquals("settings were not told", "1", told);
        try (Cursor c = cr.query(note, new String[]{"isEncrypted", "dirty"}, null, null, null)) {
            c.moveToFirst();
            // Decrypting must clear isEncrypted and set dirty to 1 on the stored note.
            assertEquals(0, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
        // The pause and resume cycle runs before the icon is read again, so the list can show the
        // decrypted state.
        list.pause().resume();
        assertEquals(View.GONE, lockIcon(list.get()));
    }

    private static int lockIcon(NotesForMessage list) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView view = list.findViewById(R.id.note_list);
        // A ListView creates its row views only during layout, so it is measured and laid out at
        // 1080 by 2000 before child 1's icon is read.
        view.measure(0, 0);
        view.layout(0, 0, 1080, 2000);
        return view.getChildAt(1).findViewById(R.id.encrypted_note_icon).getVisibility();
    }
}
