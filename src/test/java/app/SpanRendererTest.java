/*
 * Checks SpanRenderer, which reads a style string of slash-separated entries (type, start, end and
 * two more numbers) into spans and writes them back with serializeSpans. List paragraphs found
 * while applying go into the given list. The test also checks that CheckMoveHelper carries styles
 * along when it moves a checklist item.
 */
package app;

import android.text.SpannableStringBuilder;

import com.vivo.notes.span.NotesBoldSpan;
import com.vivo.notes.span.NotesFontSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.editor.NoteInfo;
import app.notes.SpanRenderer;
import model2.ParagraphSpanInfo;
import notes.checklist.CheckMoveHelper;

import static org.junit.Assert.assertEquals;

/** How the note's style string (font_style_position) is read into spans and written back. */
@RunWith(RobolectricTestRunner.class)
public class SpanRendererTest {

    private final SpanRenderer renderer = new SpanRenderer(CoreTestSupport.context());

    /**
     * serializeSpans(-1, -1, …) writes the whole text, so the output differs from the input only
     * where the renderer reshapes an entry.
     */
    private String roundTrip(SpannableStringBuilder text, String style, List<ParagraphSpanInfo> paragraphs) {
        renderer.setSourceData(text, style, paragraphs);
        renderer.applySpans(0);
        return renderer.serializeSpans(-1, -1, text);
    }

    @Test
    public void everyStyleSurvivesTheRoundTripAndListsSplitAtLineBreaks() {
        SpannableStringBuilder text = new SpannableStringBuilder("ab\ncd");
        List<ParagraphSpanInfo> paragraphs = new ArrayList<>();
        String out = roundTrip(text, "BOLD,0,5,-1,-1/ITALIC,1,2,-1,-1/UNDERLINE,3,5,-1,-1/STRIKETHROUGH,3,4,-1,-1"
                + "/HIGHLIGHT,0,1,-1,-1/FONTSIZE,3,5,3,-1/BULLET,0,5,-1,-1/CHECK,0,2,-1,-1", paragraphs);
        // with a list in the note, bold 0..5 is split at the line break
        assertEquals("BOLD,0,2,-1,-1,3,5,-1,-1/ITALIC,1,2,-1,-1/UNDERLINE,3,5,-1,-1/STRIKETHROUGH,3,4,-1,-1"
                + "/HIGHLIGHT,0,1,-1,-1/FONTSIZE,3,5,3,-1/BULLET,0,5,-1,-1/CHECK,0,2,-1,-1", out);
        // The value 3 in the FONTSIZE entry becomes a span over characters 3 to 5 with a size
        // change of 1.54.
        assertEquals(1.54f, text.getSpans(3, 5, NotesFontSizeSpan.class)[0].getSizeChange(), 0.001f);
        assertEquals(1, paragraphs.size());
        assertEquals(1, paragraphs.get(0).type);
        assertEquals(5, paragraphs.get(0).end);
    }

    @Test
    public void styleTakesInTheCursorMarkAndACopiedRangeIsRelative() {
        SpannableStringBuilder text = new SpannableStringBuilder("\u200babc");
        renderer.parseSpans(0, text, "BOLD,1,4,-1,-1", null);
        // Bold starts right after the zero-width mark at index 0, yet it is written back as
        // starting at 0.
        assertEquals("BOLD,0,4,-1,-1", renderer.serializeSpans(0, text.length(), text));
        // a copied range is written relative to its start, clipped to it
        assertEquals("BOLD,0,2,-1,-1", renderer.serializeSpans(2, 4, text));
    }

    @Test
    public void tickedChecklistItemMovesDownWithItsStyle() {
        String e = NoteInfo.BULLET_EMPTY;
        SpannableStringBuilder text = new SpannableStringBuilder(e + "x\n" + e + "y\n");
        // Each item is a bullet, a letter and a line break, so the checklist covers 0..6 and bold
        // covers "x" at 1..2.
        String style = "BOLD,1,2,-1,-1/CHECK,0,6,-1,-1";
        renderer.setSourceData(text, style, new ArrayList<>());
        renderer.applySpans(0);
        SpannableStringBuilder moved = CheckMoveHelper.moveCheckItem(text, style, false, 0);
        // The ticked first item moves below "y" with a filled bullet, putting "x" at 4..5. The
        // bold span follows it, while the checklist range stays 0..6.
        assertEquals(e + "y\n" + NoteInfo.BULLET_FILLED + "x\n", moved.toString());
        assertEquals("BOLD,4,5,-1,-1/CHECK,0,6,-1,-1", renderer.serializeSpans(-1, -1, moved));
        assertEquals(4, moved.getSpanStart(moved.getSpans(0, moved.length(), NotesBoldSpan.class)[0]));
    }
}
