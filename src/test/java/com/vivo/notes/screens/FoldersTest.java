/*
 * Drives folder management on the Notes folders page the way its dialogs do. The first test
 * creates a folder, then renames, recolours and deletes it, checking both the provider's folder
 * table and the page text. The second moves a note into a folder, then deletes the folder, and
 * expects the note to land in the bin. Each test calls Screens.reset itself, and Screens.settle
 * lets queued work finish after each step.
 */
package com.vivo.notes.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.vivo.notes.Notes;
import com.vivo.notes.R;
import com.vivo.notes.db.VivoNotesContract;

import folder.selector.FolderSelectorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * On the folders page: create, rename, recolour and delete a folder, as the page's dialogs do it; a folder
 * deleted right after a note was moved into it takes the note to the bin.
 */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    /**
     * Fills the latest dialog's text field and confirms it, so it must follow the action that
     * opened a naming dialog.
     */
    private static void name(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_edit)).setText(text);
        Screens.confirm();
    }

    /**
     * Reads one column of the folder with this exact name, or null when none exists. Tests pass
     * _id to check existence.
     */
    private static String folder(String column, String name) {
        try (android.database.Cursor c = Screens.app().getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                new String[]{column}, "folder_name=?", new String[]{name}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static Notes launch() {
        return Screens.start(Notes.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Screens.app(), Notes.class.getName()));
    }

    /**
     * Pager page 1 is the folders page. The settle lets the page switch and its list load.
     */
    private static void foldersTab(Notes notes) {
        ((ViewPager) notes.findViewById(R.id.notes_pager)).setCurrentItem(1);
        Screens.settle();
    }

    @Test
    public void createRenameRecolourDelete() throws Exception {
        Screens.reset();
        Notes notes = launch();
        foldersTab(notes);
        ListView folders = notes.findViewById(R.id.folder_list_view);

        // On the folders page the add button opens the naming dialog that name fills in.
        notes.findViewById(R.id.fa_bt_main_add).performClick();
        Screens.settle();
        name("Work");
        assertTrue(folder("_id", "Work") != null);
        assertTrue(Screens.shown(notes).contains("Work"));

        // The test relies on context-menu position 2 for rename, 3 for colour and 1 for delete.
        Screens.contextAction(notes, folders, "Work", 2);
        name("Projects");
        assertEquals(null, folder("_id", "Work"));
        assertTrue(Screens.shown(notes).contains("Projects"));

        Screens.contextAction(notes, folders, "Projects", 3);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.folder_color_choice_grid);
        // Clicking the grid cell at position 4 stores the colour value "5", as the assertion below
        // checks.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Screens.settle();
        assertEquals("5", folder("folder_color", "Projects"));

        Screens.contextAction(notes, folders, "Projects", 1);
        Screens.confirm();
        assertEquals(null, folder("_id", "Projects"));
        assertFalse(Screens.shown(notes).contains("Projects"));
    }

    @Test
    public void noteMovedIntoAFolderGoesToTheBinWithIt() throws Exception {
        Screens.reset();
        long work = Screens.addFolder("Work", 2);
        long note = Screens.addNote("Buy milk", 0, 0, 1000L);
        Notes notes = launch();
        Screens.contextAction(notes, notes.findViewById(R.id.notes_list_view), "Buy milk", 3);
        // The folder sheet's row for "Work", chosen.
        FolderSelectorHandler.getInstance().onItemSelected((int) work, "Work");
        Screens.settle();
        // The move is stored as the folder's id in the note's folderID column, read back as text.
        assertEquals(String.valueOf(work), Screens.column(note, "folderID"));

        foldersTab(notes);
        Screens.contextAction(notes, notes.findViewById(R.id.folder_list_view), "Work", 1);
        Screens.confirm();
        assertEquals(null, folder("_id", "Work"));
        // A has_passwd value of 2 is the bin marker these tests also use for notes added straight
        // into the bin.
        assertEquals("2", Screens.column(note, "has_passwd"));
    }
}
