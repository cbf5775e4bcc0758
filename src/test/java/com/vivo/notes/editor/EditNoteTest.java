/*
 * Drives the note editor under Robolectric as a user would. Each test opens a new or saved note
 * through EditorTestSupport, types into the page's EditText, taps toolbar and panel views by id,
 * and then reads the provider's newest row to check what the save wrote. The editor page is read
 * out of the activity by reflection once the main looper is idle, so page and window must be
 * fetched again whenever the controller is replaced. Work the editor hands to its thread pool is
 * awaited by loops that sleep and idle the main looper in turn. Taps go through helpers that reset
 * the fast-click guard first, and back presses reset it by hand.
 */
package com.vivo.notes.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vivo.notes.DateTimePickerActivity;
import com.vivo.notes.EditNote;
import com.vivo.notes.EditNoteFragment;
import com.vivo.notes.R;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.table.TableActivity;

import org.junit.Before;
import org.junit.Test;

import app.bitmapcache.EmptyImageSpan;
import app.util.FileUtils;
import app.util.NotesStaticUtils;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Write, style, list, picture, undo/redo and save a note in EditNote, and find it again. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {
    /**
     * Replaced when a test reopens a note; page and window still belong to the destroyed activity
     * until they are reassigned, which is why the reopening tests fetch page again or read the
     * decor view from controller.get().
     */
    private ActivityController<EditNote> controller;
    private EditNoteFragment page;
    private View window;

    @Before
    public void setUp() throws Exception {
        // Every test starts from reset process state, so rows from an earlier test cannot come
        // back from newest() as this test's note.
        EditorTestSupport.reset();
    }

    private void openNew() throws Exception {
        controller = EditorTestSupport.startNew();
        page = EditorTestSupport.page(controller.get());
        // page() returns whatever currentFragment holds; a null means the activity set up no
        // editor page, and every later step would fail with a less clear error.
        assertNotNull("no editor page", page);
        window = controller.get().getWindow().getDecorView();
    }

    @Test
    public void newNoteTypedAndBackPressedIsSaved() throws Exception {
        openNew();
        page.getEditText().append("Shopping\nmilk and bread");
        NotesStaticUtils.resetLastClickTime(); // a person presses back well after the last tap
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        // Each line is wrapped on its own in the normal-text tag pair, so the two typed lines give
        // two tagged segments back to back, while content_no_tag keeps the plain text with its
        // line break.
        assertEquals("__END_OF_CONTENT___TAG_OF_NORMAL_Shopping__END_OF_CONTENT____END_OF_CONTENT___TAG_OF_NORMAL_"
                + "milk and bread__END_OF_CONTENT__", EditorTestSupport.newest("content"));
        assertEquals("Shopping\nmilk and bread", EditorTestSupport.newest("content_no_tag").trim());
    }

    @Test
    public void newNoteLeftEmptyIsNotSaved() throws Exception {
        openNew();
        NotesStaticUtils.resetLastClickTime(); // a person presses back well after the last tap
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        // Preset notes (is_default) that the program may add on its own are not the editor's.
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "is_default=0", null, null)) {
            // The new note is left untouched, so the back press must add no row apart from such
            // presets.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void titleAndTextSavedWithTheSaveButton() throws Exception {
        openNew();
        ((EditText) window.findViewById(R.id.edittext_title)).setText("Week plan");
        page.getEditText().append("call the bank");
        // Tapping edit_title_more saves at once without leaving the editor; the stored plain text
        // puts the title on the first line and the body after it.
        EditorTestSupport.tap(window, R.id.edit_title_more);
        assertEquals("Week plan", EditorTestSupport.newest("note_title"));
        assertEquals("Week plan\ncall the bank", EditorTestSupport.newest("content_no_tag").trim());
    }

    @Test
    public void boldFromTheStylePanelIsStored() throws Exception {
        openNew();
        page.getEditText().append("important");
        // Selects all 9 characters of "important", which the stored record "BOLD,0,9,-1,-1"
        // repeats as start 0 and end 9.
        page.getEditText().setSelection(0, 9);
        EditorTestSupport.tap(window, R.id.bt_undo);
        EditorTestSupport.tap(window, R.id.style_bold);
        EditorTestSupport.tap(window, R.id.edit_title_more);
        assertEquals("BOLD,0,9,-1,-1", EditorTestSupport.newest("font_style_position"));
    }

    @Test
    public void bulletListFromTheStylePanelIsStored() throws Exception {
        openNew();
        page.getEditText().append("eggs");
        EditorTestSupport.tap(window, R.id.bt_undo);
        // No selection is set, yet the bullet covers the whole 4-character line "eggs", giving
        // BULLET,0,4.
        EditorTestSupport.tap(window, R.id.unordered);
        EditorTestSupport.tap(window, R.id.edit_title_more);
        assertEquals("BULLET,0,4,-1,-1", EditorTestSupport.newest("font_style_position"));
    }

    @Test
    public void undoAndRedoFromTheTitleBar() throws Exception {
        openNew();
        page.getEditText().append("first");
        page.getEditText().append(" second");
        // On a new note in edit mode, edit_title_share_icon takes back the last append and
        // edit_title_list_icon puts it back, so the two appends count as separate undo steps.
        EditorTestSupport.tap(window, R.id.edit_title_share_icon);
        assertEquals("first", page.getEditText().getText().toString());
        EditorTestSupport.tap(window, R.id.edit_title_list_icon);
        assertEquals("first second", page.getEditText().getText().toString());
    }

    @Test
    public void checklistFromTheToolbarIsStored() throws Exception {
        openNew();
        page.getEditText().append("buy milk");
        // "buy milk" has 8 characters; the checklist marker put in front makes 9, so the CHECK
        // record ends at 9 and content begins with the marker.
        EditorTestSupport.tap(window, R.id.complete);
        EditorTestSupport.tap(window, R.id.edit_title_more);
        assertEquals("__END_OF_CONTENT__\u25cbbuy milk__END_OF_CONTENT__", EditorTestSupport.newest("content"));
        assertEquals("CHECK,0,9,-1,-1", EditorTestSupport.newest("font_style_position"));
    }

    /** Types the text into a new note, saves it with the title bar's button and opens it again from the list. */
    private long saveNewAndReopen(String text) throws Exception {
        openNew();
        page.getEditText().append(text);
        EditorTestSupport.tap(window, R.id.edit_title_more);
        // The first activity is torn down before reopening; its _id is read only after the save,
        // since newest() sorts by _id descending.
        controller.pause().stop().destroy();
        long id = Long.parseLong(EditorTestSupport.newest("_id"));
        // Position 0 is passed as the list row; callers must call page() on the new controller
        // themselves.
        controller = EditorTestSupport.startExisting(id, 0);
        return id;
    }

    @Test
    public void savedNoteOpenedAgainFromTheListIsUpdated() throws Exception {
        long id = saveNewAndReopen("old text");
        page = EditorTestSupport.page(controller.get());
        assertEquals("old text", page.getEditText().getText().toString());
        // A tap at the end of the text, as the touch handler does, turns the page to edit mode.
        page.viewToEdit(page.getEditText().length(), true);
        page.getEditText().append(" and new");
        NotesStaticUtils.resetLastClickTime(); // a person presses back well after the last tap
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        // The same id on the newest row shows the back press updated the saved note instead of
        // inserting a second row.
        assertEquals(String.valueOf(id), EditorTestSupport.newest("_id"));
        assertEquals("old text and new", EditorTestSupport.newest("content_no_tag").trim());
    }

    @Test
    public void markButtonStampsTheNoteAndSaysSo() throws Exception {
        saveNewAndReopen("keep");
        // In the reopened view mode this id stamps the note; the fresh decor view is used because
        // window still belongs to the destroyed activity.
        EditorTestSupport.tap(controller.get().getWindow().getDecorView(), R.id.edit_title_share_icon);
        TextView said = null;
        // Polls up to 100 times at 20 ms, about two seconds, until the snackbar text view appears;
        // if it never does, said stays null and the last assertion throws a NullPointerException.
        for (int i = 0; i < 100 && said == null; i++) {
            Thread.sleep(20); // the stamp is written on a pool thread, which then posts the message
            ShadowLooper.idleMainLooper();
            said = controller.get().findViewById(com.google.android.material.R.id.snackbar_text);
        }
        assertEquals("1", EditorTestSupport.newest("is_stamped"));
        assertEquals(controller.get().getString(R.string.mark_notes), said.getText().toString());
    }

    @Test
    public void colourFromTheSkinPanelIsStoredAndKeptWhenReopened() throws Exception {
        openNew();
        page.getEditText().append("sea");
        EditorTestSupport.tap(window, R.id.bt_style_checklist);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the panel shows 100 ms after the keyboard hides
        // Picking this skin stores colour value 9 in the color column.
        EditorTestSupport.tap(window, R.id.note_skin_new_boat);
        EditorTestSupport.tap(window, R.id.edit_title_more);
        assertEquals("9", EditorTestSupport.newest("color"));
        controller.pause().stop().destroy();
        controller = EditorTestSupport.startExisting(Long.parseLong(EditorTestSupport.newest("_id")), 0);
        page = EditorTestSupport.page(controller.get());
        // The colour panel opened and closed again while the note is only viewed keeps the colour.
        View viewed = controller.get().getWindow().getDecorView();
        EditorTestSupport.tap(viewed, R.id.bt_style_checklist);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The second tap on the same button closes the panel; the 300 ms idle runs what the close
        // posted before the note turns to edit mode.
        EditorTestSupport.tap(viewed, R.id.bt_style_checklist);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        page.viewToEdit(page.getEditText().length(), true);
        page.getEditText().append(" view");
        NotesStaticUtils.resetLastClickTime();
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("sea view", EditorTestSupport.newest("content_no_tag").trim());
        // The colour must still read 9 after the view-mode open and close and the later edit.
        assertEquals("9", EditorTestSupport.newest("color"));
    }

    @Test
    public void pictureFromTheGalleryIsStored() throws Exception {
        addPicture();
        EditorTestSupport.tap(window, R.id.edit_title_more);
        String content = EditorTestSupport.newest("content");
        // The pattern expects the typed "photo" segment, then a part holding the copied file's
        // name in the form IMG_digits_digits_0_gallery.png, then anything after.
        assertTrue(content, content.matches("__END_OF_CONTENT___TAG_OF_NORMAL_photo__END_OF_CONTENT____END_OF_PART__"
                + "(IMG_\\d+_\\d+_0_gallery\\.png)__END_OF_PART__.*"));
        assertEquals("1", EditorTestSupport.newest("has_photo"));
    }

    /** Quick-launch code 11 opens the alarm picker once, not again when the note comes back. */
    @Test
    public void quickLaunchAlarmPickerOpensOnlyOnce() throws Exception {
        // Built by hand instead of with startNew because it needs the extra launch=11 and carries
        // no come_from.
        controller = Robolectric.buildActivity(EditNote.class, new Intent("add").setClass(RuntimeEnvironment.getApplication(),
                EditNote.class).putExtra("isFromNewNote", true).putExtra("folderid", 0L).putExtra("launch", 11)).setup();
        EditorTestSupport.page(controller.get());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The pause and resume play the note coming back into view; a second picker started here
        // would raise the count to 2.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int pickers = 0;
        // Drains every activity started from this activity's shadow and counts only the
        // DateTimePickerActivity starts.
        for (Intent i; (i = Shadows.shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            pickers += DateTimePickerActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, pickers);
    }

    /** A picture tapped, looked at in the gallery and left opens again on the next tap. */
    @Test
    public void pictureOpensAgainAfterReturningToTheNote() throws Exception {
        addPicture();
        EmptyImageSpan picture = page.getEditText().getText().getSpans(0, page.getEditText().length(),
                EmptyImageSpan.class)[0];
        // Two rounds: the second tap must start the gallery view again after the pause and resume
        // that play the return from the gallery.
        for (int i = 0; i < 2; i++) {
            EditorTestSupport.tapSpan(page.getEditText(), picture);
            // The start is read from the application's shadow, not the activity's.
            Intent shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("tap " + i, "com.vivo.gallery.ACTION_VIEW", shown == null ? null : shown.getAction());
            controller.pause().resume();
        }
    }

    /** A second table is inserted from the More menu after the first table screen was left. */
    @Test
    public void tableOpensAgainAfterTheFirstInsert() throws Exception {
        openWithPictures();
        for (int i = 0; i < 2; i++) {
            // bt_record opens a popup menu, and tapMenuItem then clicks the insert-table entry in
            // the newest popup.
            EditorTestSupport.tap(window, R.id.bt_record);
            EditorTestSupport.tapMenuItem(R.id.menu_edit_insert_table);
            Intent shown = Shadows.shadowOf(controller.get()).getNextStartedActivity();
            assertEquals("insert " + i, TableActivity.class.getName(), shown == null ? null : shown.getComponent().getClassName());
            controller.pause().resume();
        }
    }

    /** The share menu opens again after the first one was closed without a choice. */
    @Test
    public void shareMenuOpensAgainAfterItWasClosed() throws Exception {
        openWithPictures();
        page.getEditText().append("share me");
        PopupWindow first = null;
        for (int i = 0; i < 2; i++) {
            EditorTestSupport.tap(window, R.id.img_background);
            PopupWindow menu = EditorTestSupport.latestPopup();
            // menu != first makes the second round need a new popup; a reused or hidden one fails
            // with the round number in the message.
            assertTrue("tap " + i, menu != null && menu != first && menu.isShowing());
            (first = menu).dismiss();
        }
    }

    /** A new note opened with the picture permissions granted and storage mounted with room. */
    private void openWithPictures() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 total, free and available blocks for the music root path, so free-space
        // queries on that path report room.
        ShadowStatFs.registerStats(FileUtils.getInstance(RuntimeEnvironment.getApplication()).getMusicRootPath(), 1000, 1000, 1000);
        openNew();
    }

    /** The edited note gets a picture from the gallery, as the gallery's result hands it back. */
    private void addPicture() throws Exception {
        openWithPictures();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 40 by 30 PNG so the editor has an actual image file to read and copy.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(png));
        page.getEditText().append("photo");
        // Calls the page's result handler directly with request code 1 and the file's uri in
        // EXTRA_STREAM, in the shape a gallery pick returns.
        page.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        // The picture is read and copied on the program's thread pool, then placed on the main thread.
        for (int i = 0; i < 100 && page.getEditText().getText().getSpans(0, page.getEditText().length(),
                ReplacementSpan.class).length == 0; i++) {
            // Up to 100 waits of 100 ms, about ten seconds, until any ReplacementSpan appears in
            // the text as the sign that the picture was placed.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
