/*
 * Moves one check list item's line inside a SpannableStringBuilder after its box is toggled, and
 * keeps the line's styling. For an item that becomes unchecked, the bullet is set to empty and the
 * line moves to its paragraph start, found from the CHECK ranges. For an item that becomes
 * checked, the bullet is set to filled and the line moves below the run of check lines that follow
 * it. In both cases the line's spans are serialized with SpanRenderer, its text is copied into a
 * new builder, the spans are parsed back onto the copy, and the copy is cut out and inserted
 * again.
 */
package notes.checklist;

import static app.editor.NoteInfo.BULLET_EMPTY;
import static app.editor.NoteInfo.BULLET_FILLED;

import android.text.SpannableStringBuilder;

import com.vivo.notes.NotesApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.notes.SpanRenderer;
import app.util.LogUtils;

/**
 * Is used to quickly move a check list item within its paragraph.
 */
public class CheckMoveHelper extends CheckListMoveBase {
    /**
     * Move a check list item.
     *
     * @param input         {@link SpannableStringBuilder} to be operated by, cannot be empty.
     * @param fontStyleSpan font style string, styles separated by "/", each like: CHECK,398,399,20,20
     * @param checkClicked  true moves the item up to the start of its paragraph, false moves it down behind the following check items.
     * @param position      position of the check item.
     * @return the builder with the item moved.
     */
    public static SpannableStringBuilder moveCheckItem(SpannableStringBuilder input, String fontStyleSpan, boolean checkClicked, int position) {
        // sb is the same object as input, so edits made before an early return, such as the
        // replaced bullet, are kept in what is returned.
        SpannableStringBuilder sb = input;
        int spanEnd;
        int spanStart = position;
        SpanRenderer styleSpanRenderer = new SpanRenderer(NotesApplication.getInstance());
        if (checkClicked) {
            sb.replace(spanStart, spanStart + 1, BULLET_EMPTY);
            // start of paragraph
            int[] paragraphSection = findParagraphRange(fontStyleSpan, spanStart);
            int paragraphStart = paragraphSection[0];
            // Nothing moves when the item already opens its paragraph or when no CHECK range
            // encloses it.
            if (paragraphStart == spanStart || paragraphStart == -1) {
                return input;
            }

            // end of paragraph
            spanEnd = sb.toString().indexOf('\n', spanStart);
            // On the last line there is no newline, so one is appended so that the moved line ends
            // in '\n' and the range up to spanEnd + 1 stays in bounds.
            if (spanEnd == -1) {
                sb.insert(sb.length(), "\n");
                spanEnd = sb.length() - 1;
            }
            String currentItemFontStyle = styleSpanRenderer.serializeSpans(spanStart, spanEnd + 1, sb);
            LogUtils.debug("CheckMoveHelper", "<moveCheckItem> -1- currentItem style: " + currentItemFontStyle);
            SpannableStringBuilder currentItem = new SpannableStringBuilder(sb.toString().substring(spanStart, spanEnd + 1));

            // The copy is built from a plain String and so has no spans, which is why the
            // serialized styles are parsed back onto it.
            styleSpanRenderer.parseSpans(0, currentItem, currentItemFontStyle, null);
            sb.delete(spanStart, spanEnd + 1);
            // paragraphStart lies before spanStart, so the earlier delete does not shift it.
            sb.insert(paragraphStart, currentItem);

        } else {
            sb.replace(spanStart, spanStart + 1, BULLET_FILLED);
            spanEnd = sb.toString().indexOf('\n', spanStart);
            LogUtils.verboseIfEnabled("CheckMoveHelper", "<moveCheckItem> -2- spanEnd 1: " + spanEnd);
            // A line with no newline after it, or one whose newline is the last character, has
            // nothing below it to pass.
            if (spanEnd == -1 || spanEnd == sb.length() - 1) {
                return input;
            }
            // The item moves down only when the next line is itself a check item.
            if (!isCheckItemAt((sb.toString()), spanEnd + 1)) {
                return input;
            }
            if (!sb.toString().substring(sb.length() - 1, sb.length()).equals("\n")) {
                sb.insert(sb.length(), "\n");
            }
            String currentItemFontStyle = styleSpanRenderer.serializeSpans(spanStart, spanEnd + 1, sb);
            LogUtils.debug("CheckMoveHelper", "<moveCheckItem> -2- currentItem style: " + currentItemFontStyle);
            SpannableStringBuilder currentItem = new SpannableStringBuilder(sb.toString().substring(spanStart, spanEnd + 1));

            styleSpanRenderer.parseSpans(0, currentItem, currentItemFontStyle, null);

            sb.delete(spanStart, spanEnd + 1);
            int insertStart = 0;
            // Each match is one check line starting at a bullet, ending either with a newline or
            // at the end of the text, and the search runs only over the text after the removed
            // item.
            Pattern pattern = Pattern.compile(BULLET_FILLED + ".*?\n|"
                    + BULLET_EMPTY + ".*?\n|"
                    + BULLET_FILLED + "[^\n]*?$|"
                    + BULLET_EMPTY + "[^\n]*?$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(sb.toString().substring(spanStart));
            // Matches are walked while the next offset still starts a check line, so insertStart
            // ends just after the last line in the run. Example: two 5-character check lines
            // followed by plain text give insertStart 10.
            while (matcher.find()) {
                insertStart = matcher.end();
                int end = matcher.end();
                if (end + spanStart + 1 < sb.length()) {
                    if (!isCheckItemAt(sb.toString(), end + spanStart)) {
                        break;
                    }
                } else {
                    break;
                }
            }
            LogUtils.verboseIfEnabled("CheckMoveHelper", "<moveCheckItem> -2- spanEnd 2: " + (spanStart + insertStart));
            // insertStart is counted from spanStart, so spanStart is added back.
            sb.insert(spanStart + insertStart, currentItem);

            return sb;
        }
        return sb;
    }
}
