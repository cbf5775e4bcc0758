/*
 * Checks that attachment files are cleaned up. The test creates real picture and recording files,
 * inserts rows for notes 1 to 3, deletes the rows of notes 1 and 2, and then runs
 * ClearUtils.clearFileByDB. Files whose rows are gone must disappear along with their _thumb and
 * _widget copies. A picture still named by note 3 must stay, and the clear table must end up
 * empty.
 */
package app;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.vivo.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.util.ClearUtils;
import app.util.FileUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Delete: picture and record rows removed from notes go to notes_clear; on the next open
 * their files (with thumbnail and widget copies) are deleted unless another note still uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearFilesTest {

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.freshDb();
    }

    /**
     * Creates an empty file and its folders, so that whether the clean-up removed it can be
     * checked later.
     */
    private static File file(String dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /**
     * Inserts one attachment row that links the file name, in the given column, to a note id.
     */
    private static void row(ContentResolver cr, android.net.Uri uri, String column, long noteId, String name) {
        ContentValues v = new ContentValues();
        v.put("noteid", noteId);
        v.put(column, name);
        cr.insert(uri, v);
    }

    @Test
    public void filesOfDeletedAttachmentsGoUnlessStillUsed() throws Exception {
        FileUtils fu = FileUtils.getInstance(CoreTestSupport.context());
        String photos = fu.getPhotoFilePath(".vivoNotes");
        String records = fu.getRecordFilePath("/.vivoNotes/record");
        File gone = file(photos, "IMG_1_2_gallery.jpg");
        File goneThumb = file(photos, "IMG_1_2_gallery_thumb.jpg");
        File goneWidget = file(photos, "IMG_1_2_gallery_widget.jpg");
        File shared = file(photos, "IMG_5_6_camara.jpg");
        File record = file(records, "RECD_9.m4a");

        ContentResolver cr = CoreTestSupport.context().getContentResolver();
        row(cr, VivoNotesContract.Picture.CONTENT_URI, "picture", 1, "IMG_1_2_gallery.jpg");
        // Notes 2 and 3 share one picture, so deleting note 2's row must leave the file in place
        // while note 3 still names it.
        row(cr, VivoNotesContract.Picture.CONTENT_URI, "picture", 2, "IMG_5_6_camara.jpg");
        row(cr, VivoNotesContract.Picture.CONTENT_URI, "picture", 3, "IMG_5_6_camara.jpg");
        row(cr, VivoNotesContract.Record.CONTENT_URI, "recordname", 1, "RECD_9.m4a");
        cr.delete(VivoNotesContract.Picture.CONTENT_URI, "noteid=1 OR noteid=2", null);
        cr.delete(VivoNotesContract.Record.CONTENT_URI, "noteid=1", null);

        assertTrue(ClearUtils.clearFileByDB());
        assertFalse(gone.exists());
        assertFalse(goneThumb.exists());
        assertFalse(goneWidget.exists());
        assertFalse(record.exists());
        assertTrue(shared.exists());
        // Besides reporting success, the clean-up must leave no file name in the clear table.
        assertNull(CoreTestSupport.first(VivoNotesContract.ClearNotes.CLEAR_URI, "filename", null));
    }
}
