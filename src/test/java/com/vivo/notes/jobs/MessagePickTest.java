/*
 * Follows the message picker from a messaging referrer through to its result. A note is inserted,
 * the picker lists it, a click opens ViewNoteForMessage, and that screen's share action sets
 * RESULT_OK. Robolectric does not pass results between activities built separately, so the test
 * hands the viewer's result to the picker with receiveResult and then reads what the picker
 * returns. A picker started by another referrer must already be finishing after create.
 */
package com.vivo.notes.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.vivo.notes.NotesForMessage;
import com.vivo.notes.R;
import com.vivo.notes.ViewNoteForMessage;
import com.vivo.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Messaging picks a note and gets its text back as the activity result. */
@RunWith(RobolectricTestRunner.class)
public class MessagePickTest {
    @Test
    public void pickingANoteForAMessageReturnsItsContent() throws Exception {
        JobTestSupport.resetDb();
        // AsyncTask work runs inline on the calling thread, so the note list is loaded by the time
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContentValues v = new ContentValues();
        v.put("content", "call mum");
        v.put("new_content", "call mum");
        v.put("curtimemillis", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, v);

        NotesForMessage pickerActivity = JobTestSupport.picker("com.android.mms").setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = pickerActivity.findViewById(R.id.note_list);
        // The test clicks position 1 to open the one inserted note.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(pickerActivity).getNextStartedActivity();
        assertEquals(ViewNoteForMessage.class.getName(), open.getComponent().getClassName());

        ViewNoteForMessage viewer = Robolectric.buildActivity(ViewNoteForMessage.class, open).setup().get();
        androidx.appcompat.widget.Toolbar toolbar = viewer.findViewById(R.id.view_tool_bar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        shadowOf(pickerActivity).receiveResult(open, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());

        assertTrue(pickerActivity.isFinishing());
        Intent result = shadowOf(pickerActivity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pickerActivity).getResultCode());
        // The content is trimmed before comparing, so only surrounding whitespace may differ. The
        // note has no picture, so the picture extra must be an empty string.
        assertEquals("call mum", result.getStringExtra("content").trim());
        assertEquals("", result.getStringExtra("picture"));
        assertTrue(result.getBooleanExtra("append_note", false));
    }

    @Test
    public void otherCallersAreTurnedAway() throws Exception {
        assertTrue(JobTestSupport.picker("com.example.other").create().get().isFinishing());
    }
}
