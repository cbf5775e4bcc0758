/*
 * Uses the long-press menu of NotesListActivity to pin, bin, restore and delete notes, then checks
 * both the provider columns and the list text. The menu positions the tests rely on are 4 for pin
 * and 3 for move on a normal list, 1 for bin, and 3 for restore and 1 for delete in the bin.
 * Screens.reset before each test gives a fresh database.
 */
package com.vivo.notes.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.vivo.notes.NotesListActivity;
import com.vivo.notes.R;

import folder.selector.FolderSelectorHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a note list: pin, move to the bin, restore, delete for ever, through the list's long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class OrganiseNotesTest {
    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /**
     * Opens either the all-notes list or the bin, chosen by which boolean extra is set.
     */
    private static NotesListActivity open(boolean recycle) {
        Intent intent = new Intent(Screens.app(), NotesListActivity.class);
        intent.putExtra(recycle ? "is_recycle" : "isallnote", true);
        return Screens.start(NotesListActivity.class, intent);
    }

    @Test
    public void pinPutsTheNoteFirst() {
        long older = Screens.addNote("Older note", 0, 0, 1000L);
        Screens.addNote("Newer note", 0, 0, 2000L);
        NotesListActivity list = open(false);
        ListView view = list.findViewById(R.id.notes_list);
        String before = Screens.shown(list);
        // Without a pin the list runs newest first, so the note stamped 2000 comes before the one
        // stamped 1000.
        assertTrue(before, before.indexOf("Newer note") < before.indexOf("Older note"));
        Screens.contextAction(list, view, "Older note", 4);
        assertEquals("1", Screens.column(older, "is_stick_top"));
        String after = Screens.shown(list);
        assertTrue(after, after.indexOf("Older note") < after.indexOf("Newer note"));
    }

    @Test
    public void binRestoreAndDeleteForEver() {
        long gone = Screens.addNote("Gone note", 0, 0, 1000L);
        NotesListActivity list = open(false);
        Screens.contextAction(list, list.findViewById(R.id.notes_list), "Gone note", 1);
        Screens.confirm();
        // Sending to the bin needs confirming and sets has_passwd to 2.
        assertEquals("2", Screens.column(gone, "has_passwd"));
        assertFalse(Screens.shown(list).contains("Gone note"));

        // Added straight into the bin with state 2.
        long old = Screens.addNote("Old note", 0, 2, 500L);
        NotesListActivity bin = open(true);
        assertTrue(Screens.shown(bin).contains("Gone note"));
        Screens.contextAction(bin, bin.findViewById(R.id.notes_list), "Gone note", 3);
        // Restoring sets has_passwd back to 0, which removes the note from the bin list.
        assertEquals("0", Screens.column(gone, "has_passwd"));
        assertFalse(Screens.shown(bin).contains("Gone note"));

        Screens.contextAction(bin, bin.findViewById(R.id.notes_list), "Old note", 1);
        // Deleting for ever keeps the row readable but with dirty set to 2, and hides it from the
        // bin.
        assertEquals("2", Screens.column(old, "dirty"));
        assertFalse(Screens.shown(bin).contains("Old note"));
    }

    @Test
    public void moveToAnotherFolder() {
        long work = Screens.addFolder("Work", 2);
        long note = Screens.addNote("Buy milk", 0, 0, 1000L);
        NotesListActivity list = Screens.start(NotesListActivity.class,
                new Intent(Screens.app(), NotesListActivity.class).putExtra("folderid", 0L));
        Screens.contextAction(list, list.findViewById(R.id.notes_list), "Buy milk", 3);
        // The folder picker's row for "Work", chosen.
        FolderSelectorHandler.getInstance().onItemSelected((int) work, "Work");
        Screens.settle();
        assertEquals(String.valueOf(work), Screens.column(note, "folderID"));
        assertFalse(Screens.shown(list).contains("Buy milk"));
    }
}
