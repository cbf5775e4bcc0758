/*
 * Checks NotesStaticUtils.getNotePreviewText, which takes the first line with real text. It drops
 * bullets, paragraph tags and record marks, stops at a cell separator and cuts at twenty
 * characters. A note with no text gets a label for what it holds.
 */
package app;

import android.content.Context;

import com.vivo.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.NoteInfo;
import app.util.NotesStaticUtils;
import table.TableUtils;

import static org.junit.Assert.assertEquals;

/** The title that the note lists, search and the reminder notification show for a note. */
@RunWith(RobolectricTestRunner.class)
public class NotePreviewTextTest {

    private static String preview(String content, boolean hasAlarm) {
        // The method returns a CharSequence, so it is turned into a String before the comparison.
        return NotesStaticUtils.getNotePreviewText(CoreTestSupport.context(), content, hasAlarm).toString();
    }

    @Test
    public void firstTextLineWithoutTagsCutAtTwentyCharacters() {
        assertEquals("A", preview("\n" + NoteInfo.BULLET_EMPTY + "A" + TableUtils.CELL_SEPARATOR + "B\nsecond", false));
        assertEquals("milk", preview("_TAG_OF_NORMAL_" + NoteInfo.BULLET_FILLED + " \n__RECORD__milk", false));
        // "This line is longer " is exactly twenty characters, trailing space included, so it is
        // kept whole and an ellipsis is added.
        assertEquals("This line is longer \u2026", preview("This line is longer than twenty", false));
        // digits are text too (the table newline character must not be matched by its number)
        assertEquals("899", preview("899", false));
    }

    @Test
    public void noteWithoutTextShowsWhatItHolds() {
        Context c = CoreTestSupport.context();
        String image = "__END_OF_PART__IMG_1.jpg__END_OF_PART__";
        assertEquals(c.getString(R.string.picture_note), preview(image, false));
        // A record mark turns the picture label into the record label, and the alarm flag gives
        // the reminder label.
        assertEquals(c.getString(R.string.record_note), preview(image + "__RECORD__", false));
        assertEquals(c.getString(R.string.reminder_note), preview(image, true));
        assertEquals(c.getString(R.string.table_note), preview("\u2a3d " + TableUtils.CELL_SEPARATOR + " \u2a3c", false));
        // A lone bullet leaves nothing to describe, so the preview is empty.
        assertEquals("", preview(NoteInfo.BULLET_FILLED, false));
    }
}
