/*
 * Moves a check list item's line inside a live Editable. floatUncheckedItem lifts an unchecked
 * item to the start of its check paragraph, and sinkCheckedItem drops a checked item below the run
 * of check lines that follow it. Both find the paragraph from the renderer's default style string,
 * cut out the line's plain text and insert it again, and carry the caret along when it was on that
 * line. Both then replace the paragraph's NotesCheckLeadingSpan and apply the saved inline styles
 * again after dropping zero-length ranges. Each returns the item's new start, or -1 when no CHECK
 * range encloses it.
 */
package notes.checklist;

import static app.editor.NoteInfo.BULLET_EMPTY;
import static app.editor.NoteInfo.BULLET_FILLED;

import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;

import com.vivo.notes.span.NotesCheckLeadingSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.notes.StyleSpanRenderer;
import app.util.LogUtils;

/**
 * the helper two up and down move of check list item, as well as check leading span.
 */
public class EditCheckListMoveHelper extends CheckListMoveBase {

    /**
     * Supplies the default style string and the helpers that read, create and apply spans for both
     * move methods.
     */
    StyleSpanRenderer styleRenderer;

    public EditCheckListMoveHelper(StyleSpanRenderer styleRenderer) {
        this.styleRenderer = styleRenderer;
    }

    /**
     * Keeps each style's name and only those four-field groups whose start differs from their end.
     * Styles left with no groups are dropped, and the rest are joined with "/". Example:
     * "BOLD,3,3,0,0/CHECK,0,9,20,20" becomes "CHECK,0,9,20,20". A group with too few fields ends
     * the scan of that style but keeps the groups already copied.
     */
    private String removeInvalidFontStyles(String fontStyle) {
        StringBuilder sb = new StringBuilder();
        String[] styles = fontStyle.split("/");
        StringBuilder styleTemp = new StringBuilder();
        for (int i = 0; i < styles.length; i++) {
            styleTemp.setLength(0);
            try {
                String[] item = styles[i].split(",");
                styleTemp.append(item[0]);
                for (int j = 1; j < item.length; j=j+4) {
                    if (!item[j].equals(item[j+1])) {
                        styleTemp.append(",");
                        styleTemp.append(item[j]);
                        styleTemp.append(",");
                        styleTemp.append(item[j+1]);
                        styleTemp.append(",");
                        styleTemp.append(item[j+2]);
                        styleTemp.append(",");
                        styleTemp.append(item[j+3]);
                    }
                }

            } catch (Exception e) {
                LogUtils.debug("EditCheckListMoveHelper", "---removeInvalidFontStyle FAILED---"
                        + e + "\n fontStyle:" + fontStyle);
            }

            // A style that kept only its name has no comma and is skipped, and the empty check on
            // sb avoids a leading "/".
            if (styleTemp.toString().contains(",")) {
                if (!"".equals(sb.toString())) {
                    sb.append("/");
                    sb.append(styleTemp);
                } else {
                    sb.append(styleTemp);
                }
            }
        }
        return sb.toString();
    }

    private void resetCheckLeadingSpan(Editable editable, int paragraphStart, int paragraphEnd) {
        LogUtils.debug("EditCheckListMoveHelper", "<resetCheckLeadingSpan>"
                + " paragraphStart: " + paragraphStart + ", paragraphEnd: " + paragraphEnd
                + ", length: " + editable.length());
        // Empty or out-of-range paragraphs are rejected, and paragraphEnd must be below the
        // length, so a range that reaches the last character is left alone.
        if (paragraphStart < 0 || paragraphEnd <= paragraphStart || paragraphEnd >= editable.length()) {
            LogUtils.debug("EditCheckListMoveHelper", "<resetCheckLeadingSpan> failed");
            return;
        }

        // Every leading span overlapping the paragraph is removed first, so only the newly set
        // span covers the range, and SPAN_INCLUSIVE_INCLUSIVE lets text typed at either edge join
        // it.
        NotesCheckLeadingSpan[] spansLeading = editable.getSpans(paragraphStart, paragraphEnd, NotesCheckLeadingSpan.class);
        for (NotesCheckLeadingSpan spanLeading: spansLeading) {
            editable.removeSpan(spanLeading);
        }
        editable.setSpan(styleRenderer.createStyleSpan(9, -1), paragraphStart, paragraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * delete the item and move to the paragraph start.
     * @param editable the editing note with span and content.
     * @param spanStart the start position of the item.
     */
    public int floatUncheckedItem(Editable editable, int spanStart) {
        LogUtils.debug("EditCheckListMoveHelper", "<floatUncheckedItem> spanStart: " + spanStart);
        // check start of paragraph
        int[] paragraphSection = findParagraphRange(styleRenderer.getDefaultStylePosition(), spanStart);
        int paragraphStart = paragraphSection[0];
        int paragraphEnd = paragraphSection[1];
        if (paragraphStart == -1) {
            return -1;
        }

        // An item that already starts the paragraph stays where it is, and its start is returned.
        if (paragraphStart == spanStart) {
            return spanStart;
        }

        // check end of paragraph
        int spanEnd = editable.toString().indexOf('\n', spanStart);
        // A newline is appended to the last line so the cut range up to spanEnd + 1 ends in '\n'
        // and stays in bounds.
        if (spanEnd == -1) {
            editable.insert(editable.length(), "\n");
            spanEnd = editable.length() - 1;
        }

        int selectionStart = Selection.getSelectionStart(editable);

        int selectionStartOffset = -1;
        // The caret's column is recorded only when the caret lies on the moved line, so it can be
        // put back at the same column after the move.
        if (selectionStart >= spanStart && selectionStart <= spanEnd) {
            selectionStartOffset = selectionStart - spanStart;
        }
        // Styles are captured before the delete, because spans lying inside deleted text are
        // removed with it.
        String currentItemFontStyle = styleRenderer.getStyleSpanPosition(spanStart, spanEnd, editable);
        // currentItem is a plain String, so the insert adds text without spans, and those spans
        // are restored later from the captured style string.
        String currentItem = editable.toString().substring(spanStart, spanEnd + 1);
        editable.delete(spanStart, spanEnd + 1);
        // paragraphStart is before spanStart, so the delete does not shift it.
        editable.insert(paragraphStart, currentItem);

        if (selectionStartOffset != -1) {
            Selection.setSelection(editable, paragraphStart + selectionStartOffset);
        }
        // Deleting and inserting the same text leaves the offsets after the item unchanged, so the
        // paragraph range found before the move still applies.
        resetCheckLeadingSpan(editable, paragraphStart, paragraphEnd);

        LogUtils.debug("EditCheckListMoveHelper", "[before]currentItemFontStyle: " + currentItemFontStyle + ";");
        String currentItemFontStyle2 = removeInvalidFontStyles(currentItemFontStyle);
        LogUtils.debug("EditCheckListMoveHelper", "[after]currentItemFontStyle: " + currentItemFontStyle2 + ";");
        styleRenderer.setAllStyleSpanInside(editable, paragraphStart, currentItemFontStyle2);
        return paragraphStart;
    }

    /**
     * add the checked item into the first of the checked wholes region.
     * @param editable the editing note with span and content.
     * @param spanStart the start position of the item.
     */
    public int sinkCheckedItem(Editable editable, int spanStart) {
        LogUtils.debug("EditCheckListMoveHelper", "<sinkCheckedItem> spanStart: " + spanStart);
        // check end of paragraph
        int spanEnd = editable.toString().indexOf('\n', spanStart);
        // When there is no line after the item, it stays where it is and its start is returned.
        if (spanEnd == -1 || spanEnd == editable.length() - 1) {
            return spanStart;
        }
        if (!isCheckItemAt((editable.toString()), spanEnd + 1)) {
            return spanStart;
        }
        // The pattern below matches only lines that end in '\n', so the text must end with one for
        // the final check line to match.
        if (!editable.toString().substring(editable.length() - 1, editable.length()).equals("\n")){
            editable.insert(editable.length(), "\n");
        }

        // check start of the region of the item which to move
        int[] paragraphSection1 = findParagraphRange(styleRenderer.getDefaultStylePosition(), spanStart);
        int paragraphStart = paragraphSection1[0];
        if (paragraphStart == -1) {
            return -1;
        }

        int selectionStart = Selection.getSelectionStart(editable);
        int selectionStartOffset = -1;
        // When the caret is on the moved line, its column is saved and the selection removed, so
        // the edits below cannot drag it, and it is set again after the insert.
        if (selectionStart >= spanStart && selectionStart <= spanEnd) {
            selectionStartOffset = selectionStart - spanStart;
            Selection.removeSelection(editable);
        }

        // Styles are captured before the delete, because spans inside deleted text are removed
        // with it.
        String currentItemFontStyle = styleRenderer.getStyleSpanPosition(spanStart, spanEnd, editable);
        String currentItem = editable.toString().substring(spanStart, spanEnd + 1);
        editable.delete(spanStart, spanEnd + 1);

        int insertStart = 0;
        Pattern pattern = Pattern.compile(BULLET_FILLED + ".*?\n|"
                + BULLET_EMPTY + ".*?\n", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(editable.toString().substring(spanStart));
        // insertStart ends just after the last check line in the run, counted from spanStart.
        // Example: two 6-character check lines followed by plain text give insertStart 12.
        while (matcher.find()) {
            insertStart = matcher.end();
            int end = matcher.end();
            if (end + spanStart + 1 < editable.length()) {
                if (!isCheckItemAt(editable.toString(), end + spanStart)) {
                    break;
                }
            } else {
                break;
            }
        }
        int insertStart2 = spanStart + insertStart;
        if (selectionStartOffset == -1) {
            // The caret was not on the moved line, so it is read again after the delete, which
            // shifted it.
            selectionStart = Selection.getSelectionStart(editable);
        }
        // The rest of the block's styles are captured, then its text is rebuilt as plain text: a
        // placeholder newline goes in at paragraphStart, the old block is cut out after it, and
        // the block's text goes back in front of it. The text is unchanged, its spans are gone,
        // and the placeholder now sits at insertStart2.
        String restItemFontStyle = styleRenderer.getStyleSpanPosition(paragraphStart, insertStart2 - 1, editable);
        String restItem = editable.toString().substring(paragraphStart, insertStart2);
        editable.insert(paragraphStart, "\n");
        editable.delete(paragraphStart + 1, insertStart2 + 1);
        editable.insert(paragraphStart, restItem);

        // Cutting out the block would collapse a caret that lay inside it, so the caret is put
        // back at its earlier offset.
        if (selectionStart >= paragraphStart && selectionStart <= insertStart2) {
            Selection.setSelection(editable, selectionStart);
        }

        LogUtils.debug("EditCheckListMoveHelper", "<sinkCheckedItem>"
                + " old spanStart: " + spanStart
                + ", new spanStart: " + insertStart2);

        editable.insert(insertStart2, currentItem);
        // The item's own trailing newline is removed, so the placeholder newline now ends the
        // moved line and the total length matches the original.
        editable.delete(insertStart2 + currentItem.length() - 1, insertStart2 + currentItem.length());
        if (selectionStartOffset != -1) {
            Selection.setSelection(editable, selectionStartOffset + insertStart2);
        }
        // The leading span covers the paragraph through the moved line's newline.
        resetCheckLeadingSpan(editable, paragraphStart, insertStart2 + currentItem.length() - 1);
        LogUtils.debug("EditCheckListMoveHelper", "[before]currentItemFontStyle: " + currentItemFontStyle + ";\nrestFontStyle: " + restItemFontStyle);
        String currentItemFontStyle2 = removeInvalidFontStyles(currentItemFontStyle);
        String restItemFontStyle2 = removeInvalidFontStyles(restItemFontStyle);
        LogUtils.debug("EditCheckListMoveHelper", "[after]currentItemFontStyle: " + currentItemFontStyle2 + ";\nrestFontStyle: " + restItemFontStyle2);
        // The item's styles are applied again from its new start, and the rest block's styles from
        // the paragraph start.
        styleRenderer.setAllStyleSpanInside(editable, insertStart2, currentItemFontStyle2);
        styleRenderer.setAllStyleSpanInside(editable, paragraphStart, restItemFontStyle2);
        return insertStart2;
    }

}
