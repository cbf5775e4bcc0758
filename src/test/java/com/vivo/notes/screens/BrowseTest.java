/*
 * Checks which notes and folders the screens show for data added through the Screens helper. The
 * main entry is resolved from the launcher intent and must show live notes and folders, but not
 * the note added with state 2. That note appears only in the bin list. NotesListActivity is also
 * opened in folder, all-notes and bin modes from intent extras.
 */
package com.vivo.notes.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.vivo.notes.Notes;
import com.vivo.notes.NotesListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The notes and folders the provider holds, as the launcher start and the folder lists show them. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @Test
    public void launcherStartShowsNotesAndFolders() throws Exception {
        long work = Screens.addFolder("Work", 2);
        Screens.addNote("Buy milk", 0, 0, 1000L);
        Screens.addNote("Quarterly plan", work, 0, 2000L);
        Screens.addNote("Old receipt", 0, 2, 3000L);
        // The activity is looked up from the manifest's launcher entry instead of being named.
        // found.get(0) requires at least one match, and that class is then started as Notes.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Screens.app().getPackageName());
        List<ResolveInfo> found = Screens.app().getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(Screens.app(), found.get(0).activityInfo.name);
        Activity notes = Screens.start(Notes.class, launch);
        String shown = Screens.shown(notes);
        // The launcher entry must stay open rather than finish right away.
        assertFalse(notes.isFinishing());
        assertTrue(shown, shown.contains("Buy milk") && shown.contains("Quarterly plan"));
        assertFalse(shown, shown.contains("Old receipt"));
        assertTrue("the folders page shows the folder: " + shown, shown.contains("Work"));
    }

    @Test
    public void folderAllNotesAndBinListTheirNotes() throws Exception {
        long work = Screens.addFolder("Work", 2);
        Screens.addNote("Buy milk", 0, 0, 1000L);
        Screens.addNote("Quarterly plan", work, 0, 2000L);
        Screens.addNote("Old receipt", 0, 2, 3000L);
        // A folder view needs both the folder id and its display name as extras.
        String folder = Screens.shown(Screens.start(NotesListActivity.class, new Intent(Screens.app(), NotesListActivity.class)
                .putExtra("folderid", work).putExtra("foldername", "Work")));
        assertTrue(folder, folder.contains("Quarterly plan") && !folder.contains("Buy milk"));
        String all = Screens.shown(Screens.start(NotesListActivity.class, new Intent(Screens.app(), NotesListActivity.class)
                .putExtra("isallnote", true)));
        // All notes spans every folder but leaves out the binned note.
        assertTrue(all, all.contains("Quarterly plan") && all.contains("Buy milk") && !all.contains("Old receipt"));
        String bin = Screens.shown(Screens.start(NotesListActivity.class, new Intent(Screens.app(), NotesListActivity.class)
                .putExtra("is_recycle", true)));
        // is_recycle opens the bin, which lists only binned notes.
        assertTrue(bin, bin.contains("Old receipt") && !bin.contains("Buy milk"));
    }
}
