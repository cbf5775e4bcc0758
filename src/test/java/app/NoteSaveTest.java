package app;

import com.vivo.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.EditAction;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import table.TableUtils;

import static app.CoreTestSupport.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J2 save: how the editor's NotesSaveLoadHelper turns a note into its stored text columns. */
@RunWith(RobolectricTestRunner.class)
public class NoteSaveTest {

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.freshDb();
    }

    private static NotesSaveLoadHelper newNote(String title, String content) {
        NotesSaveLoadHelper helper = NotesSaveLoadHelper.create(0);
        helper.setState(EditAction.ACTION_ADD);
        helper.initNewNote();
        NoteInfo info = helper.getNoteInfo();
        info.setSummary(title);
        info.setContent(content);
        info.setSaving(true);
        return helper;
    }

    @Test
    public void savedNoteGetsPlainTextPreviewAndPictureRow() {
        String content = "Pack\n" + NoteInfo.BULLET_FILLED + "tent\n" + NoteInfo.BULLET_EMPTY + "map\nA"
                + TableUtils.CELL_SEPARATOR + "B\n__END_OF_PART__IMG_1734.jpg__END_OF_PART__\nend";
        NotesSaveLoadHelper helper = newNote("Trip", content);
        helper.doSave2(false);

        String id = String.valueOf(helper.getNoteInfo().getRemindTime());
        String where = "_id=?";
        assertEquals("Trip\nPack\ntent\nmap\nA\tB\n\nend",
                first(VivoNotesContract.Note.CONTENT_URI, "content_no_tag", where, id));
        assertEquals("Trip\nPack", first(VivoNotesContract.Note.CONTENT_URI, "reachable_encrypted_content", where, id));
        assertEquals("1", first(VivoNotesContract.Note.CONTENT_URI, "has_photo", where, id));
        assertEquals(content, first(VivoNotesContract.Note.CONTENT_URI, "new_content", where, id));
        assertEquals("IMG_1734.jpg", first(VivoNotesContract.Picture.CONTENT_URI, "picture", "noteid=?", id));
    }

    @Test
    public void noteOfOnlyBulletsAndBlanksIsNotSaved() {
        newNote("  ", NoteInfo.BULLET_FILLED + "\n" + NoteInfo.BULLET_EMPTY + " \u200b").doSave2(false);
        assertNull(first(VivoNotesContract.Note.CONTENT_URI, "_id", null));
    }
}
