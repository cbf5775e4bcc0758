/*
 * Drives the search screen end to end. Two notes are inserted, the screen opens in search mode 2,
 * and "pears" is typed into its field. The main looper then runs so the query and its callback
 * complete. Only the matching note may be listed. A click on its row must start EditNote with the
 * note's provider URI as data.
 */
package com.vivo.notes.search;

import static com.vivo.notes.search.JobSupport.note;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.vivo.notes.EditNote;
import com.vivo.notes.R;
import com.vivo.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typing in the search screen lists the notes that hold the words, and a result opens in EditNote. */
@RunWith(RobolectricTestRunner.class)
public class NotesSearchActivityTest {
    @Before
    public void setUp() throws Exception {
        JobSupport.reset();
    }

    @Test
    public void searchListsTheMatchingNotesAndOpensOne() {
        // The returned id is both the list row's item id and the number at the end of the URI
        // EditNote must get.
        long pears = note("buy pears today");
        note("call the bank");
        // Mode 2 is the same NotesQueryTask mode that searches notes outside the bin.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesSearchActivity.class)
                .putExtra("search_mode", 2);
        NotesSearchActivity activity = Robolectric.buildActivity(NotesSearchActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("pears");
        // Setting the text alone only queues the search; idling runs it and posts the result to
        // the list.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.search_list);
        // Position 0 holds a header, so a single match makes a count of 2 and sits at position 1.
        assertEquals("one header and one result", 2, list.getCount());
        assertEquals(pears, list.getItemIdAtPosition(1));

        // The click passes the note's id as the row id; no view is needed.
        list.performItemClick(null, 1, pears);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNote.class.getName(), open.getComponent().getClassName());
        // The action string "view" is checked as the screen sets it.
        assertEquals("view", open.getAction());
        assertEquals(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, pears), open.getData());
    }
}
