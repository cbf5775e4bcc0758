/*
 * Drives NotesSaveLoadHelper as an editor would, then reads the stored columns and the picture and
 * record rows back through the content resolver. Reopening a saved note with initCursor must
 * restore its fields, and saving again must update the same row and swap its picture rows. A note
 * inserted as plain new_content gets the tagged form, and a note of only bullets and blanks is not
 * stored.
 */
package app;

import android.content.ContentValues;
import android.net.Uri;

import com.vivo.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.EditAction;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.util.FileUtils;
import table.TableUtils;

import java.io.File;

import static app.CoreTestSupport.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Save: how the editor's NotesSaveLoadHelper turns a note into its stored text columns. */
@RunWith(RobolectricTestRunner.class)
public class NoteSaveTest {

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.freshDb();
    }

    private static NotesSaveLoadHelper newNote(String title, String content) {
        // The summary set here is the stored title, and setTextChanged marks the content as edited
        // before the caller saves.
        NotesSaveLoadHelper helper = NotesSaveLoadHelper.create(0);
        helper.setState(EditAction.ACTION_ADD);
        helper.initNewNote();
        NoteInfo info = helper.getNoteInfo();
        info.setSummary(title);
        info.setContent(content);
        info.setTextChanged(true);
        return helper;
    }

    @Test
    public void savedNoteGetsPlainTextPreviewPictureAndRecordRows() throws Exception {
        String content = "Pack\n" + NoteInfo.BULLET_FILLED + "tent\n" + NoteInfo.BULLET_EMPTY + "map\nA"
                + TableUtils.CELL_SEPARATOR + "B\n__END_OF_PART__IMG_1734.jpg__END_OF_PART__\nend";
        NotesSaveLoadHelper helper = newNote("Trip to the mountains", content);
        // The style entry names rec1, and the matching file is created under the record folder
        // before saving, so that the save writes one record row, rec1.m4a.
        helper.getNoteInfo().setFontStyle("RECORDER,0,1,0,3000,rec1,-1,-1");
        File record = new File(FileUtils.getInstance(CoreTestSupport.context()).getMusicRootPath()
                + "/.vivoNotes/record/rec1.m4a");
        record.getParentFile().mkdirs();
        record.createNewFile();
        helper.doSave(false);

        String id = String.valueOf(helper.getNoteInfo().getNoteId());
        String where = "_id=?";
        // content_no_tag is the title line followed by the text with the bullets dropped, the cell
        // separator written as a tab and the picture part left as an empty line.
        assertEquals("Trip to the mountains\nPack\ntent\nmap\nA\tB\n\nend",
                first(VivoNotesContract.Note.CONTENT_URI, "content_no_tag", where, id));
        // This column keeps the title cut to fifteen characters ("Trip to the mou") and then the
        // first content line.
        assertEquals("Trip to the mou\nPack", first(VivoNotesContract.Note.CONTENT_URI, "reachable_encrypted_content", where, id));
        assertEquals("1", first(VivoNotesContract.Note.CONTENT_URI, "has_photo", where, id));
        assertEquals(content, first(VivoNotesContract.Note.CONTENT_URI, "new_content", where, id));
        assertEquals("IMG_1734.jpg", first(VivoNotesContract.Picture.CONTENT_URI, "picture", "noteid=?", id));
        assertEquals("rec1.m4a", first(VivoNotesContract.Record.CONTENT_URI, "recordname", "noteid=?", id));
    }

    @Test
    public void reopenedNoteKeepsItsFieldsAndResaveSyncsPictureRows() {
        NotesSaveLoadHelper first = newNote("Title", "a__END_OF_PART__IMG_1.jpg__END_OF_PART__b");
        first.getNoteInfo().setFontStyle("BOLD,0,1,-1,-1");
        first.getNoteInfo().setFolderId(5);
        first.doSave(false);
        int id = (int) first.getNoteInfo().getNoteId();

        NotesSaveLoadHelper editor = NotesSaveLoadHelper.create(0);
        editor.setState(EditAction.ACTION_VIEW);
        // Loading in ACTION_VIEW with the saved id fills a fresh NoteInfo from the stored row.
        editor.initCursor(EditAction.ACTION_VIEW, null, null, id);
        NoteInfo info = editor.getNoteInfo();
        assertEquals("a__END_OF_PART__IMG_1.jpg__END_OF_PART__b", info.getContent());
        // the editors show and edit the title through getTitle/setTitle
        assertEquals("Title", info.getTitle());
        assertEquals("BOLD,0,1,-1,-1", info.getFontStyle());
        assertEquals(5, info.getFolderId());
        assertEquals(id, info.getNoteId());

        info.setContent("a__END_OF_PART__IMG_2.jpg__END_OF_PART__b");
        info.setTextChanged(true);
        editor.doSave(false);
        String noteId = String.valueOf(id);
        assertEquals("IMG_2.jpg", first(VivoNotesContract.Picture.CONTENT_URI, "picture", "noteid=?", noteId));
        // The second save replaces IMG_1's picture row with one for IMG_2.
        assertNull(first(VivoNotesContract.Picture.CONTENT_URI, "picture", "noteid=? AND picture=?", noteId, "IMG_1.jpg"));
        assertEquals("Title\nab", first(VivoNotesContract.Note.CONTENT_URI, "content_no_tag", "_id=?", noteId));
        // No row with any other id exists, so the second save updated the note instead of
        // inserting a copy.
        assertNull(first(VivoNotesContract.Note.CONTENT_URI, "_id", "_id<>?", noteId));
    }

    @Test
    public void plainTextFromCloudOrTransferGetsTheTaggedContentForm() {
        ContentValues v = new ContentValues();
        v.put("new_content", "a\n\n" + NoteInfo.BULLET_FILLED + "b\n__END_OF_PART__IMG_1.jpg__END_OF_PART__");
        v.put("curtimemillis", 1000L);
        Uri uri = CoreTestSupport.context().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, v);
        // Each text line becomes its own __END_OF_CONTENT__ segment: plain lines carry
        // _TAG_OF_NORMAL_ and the bullet line does not. The blank line yields no segment, the
        // picture part stays as it is, and an empty normal segment closes the content.
        assertEquals("__END_OF_CONTENT___TAG_OF_NORMAL_a__END_OF_CONTENT__"
                + "__END_OF_CONTENT__" + NoteInfo.BULLET_FILLED + "b__END_OF_CONTENT__"
                + "__END_OF_PART__IMG_1.jpg__END_OF_PART__"
                + "__END_OF_CONTENT___TAG_OF_NORMAL___END_OF_CONTENT__", first(uri, "content", null));
        assertEquals("1", first(uri, "has_photo", null));
    }

    @Test
    public void noteOfOnlyBulletsAndBlanksIsNotSaved() {
        // A title of spaces and content of two bullets, a space and a zero-width space hold no
        // text, so doSave writes no row.
        newNote("  ", NoteInfo.BULLET_FILLED + "\n" + NoteInfo.BULLET_EMPTY + " \u200b").doSave(false);
        assertNull(first(VivoNotesContract.Note.CONTENT_URI, "_id", null));
    }
}
