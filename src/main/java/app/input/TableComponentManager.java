/*
 * Bridges note text and a separate table editor: it launches TableActivity to create or edit a
 * table, then writes the resulting cell grid into the EditText as a marker-wrapped text run
 * covered by a TableSpan. tableData and editingPosition are the shared state. onSpanChanged fills
 * both from a tapped span, reset and attach clear them, and getSelectionRange uses them either to
 * insert a new table or to replace the edited one. appendFontStyles writes a comma-separated TABLE
 * record holding the delimiters and a span time. applyFontStyle later finds delimited runs in
 * plain text and rebuilds TableSpans over them, while extractText sums up each table as
 * rows_columns.
 */
package app.input;

import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.vivo.notes.NotesBaseFragment;
import com.vivo.notes.ComponentManager;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.table.TableActivity;

import app.span.TypedSpan;

import table.TableUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class TableComponentManager extends ComponentManager {

    /**
     * Cell grid that getSelectionRange writes into the text; null means there is nothing to
     * insert. saveState and restoreState hand it out and take it back unchanged.
     */
    private String[][] tableData;
    /**
     * Start offset of the TableSpan being edited, or -1 when the next getSelectionRange should
     * insert a new table instead of replacing one.
     */
    private int editingPosition;

    private TableSpan createTableSpan(String[][] tableStr, Editable editable, long time, int loadPath) {
        return new TableSpan(tableStr, editable, time, loadPath);
    }

    @Override
    public void reset() {
        // Clears any pending edit so the editor's result goes in as a new table, then opens
        // TableActivity with request code 22, the same code onSpanChanged uses.
        if (fragment != null) {
            tableData = null;
            editingPosition = -1;
            Intent tableIntent = new Intent();
            tableIntent.putExtra("isEncrypted", fragment.isEditable());
            tableIntent.setClass(NotesApplication.getInstance(), TableActivity.class);
            NotesStaticUtils.sUnusedWidthLimit = fragment.getPlaybackState();
            LogUtils.debugPrivileged("TableComponentManager_TEMP", "createComponent available:" + NotesStaticUtils.sUnusedWidthLimit);
            fragment.startActivityForResult(tableIntent, 22);
        }
    }

    @Override
    public Object saveState() {
        return tableData;
    }

    @Override
    public String extractText(Editable editable) {
        if ((editable == null) || (editable.length() == 0)) {
            return null;
        }
        TableSpan[] spans = editable.getSpans(0, editable.length(), TableSpan.class);
        StringBuilder builder = new StringBuilder();
        // Null, not an empty string, comes back when the text holds no table span.
        if (spans == null || spans.length == 0) {
            return null;
        }
        // Appends one rows_columns pair per table, comma-joined in span order: tables of 3x2 and
        // 4x5 cells give "3_2,4_5". The column count is read from the first row, so each span
        // needs at least one row.
        for (TableSpan span : spans) {
            String[][] cells = span.getCells();
            builder.append(cells.length);//table行数
            builder.append("_");
            builder.append(cells[0].length);//table列数
            builder.append(",");
        }
        if (!TextUtils.isEmpty(builder)) {
            // Drops the comma left after the last pair.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    public int[] getSelectionRange(EditText editText) {
        if (editText == null || tableData == null) {
            return new int[]{-1, -1};
        }
        Editable editable = editText.getText();
        int curStartPos = editText.getSelectionStart();
        LogUtils.debug("TableComponentManager", "insertOrUpdateSpan curStartPos:" + curStartPos);
        TableSpan curSpan = null;
        int replaceStart = -1;
        int replaceEnd = -1;
        // When editing, this finds the span whose start equals the recorded offset, takes its
        // range as the target and moves the caret to its start. The offset is reset whether or not
        // a span matched, so if none matches, a fresh table is inserted at the selection start.
        if (editingPosition >= 0) {
            TableSpan[] spans = editable.getSpans(0, editable.length(), TableSpan.class);
            if (spans != null && spans.length > 0) {
                for (TableSpan span : spans) {
                    if (editText.getText().getSpanStart(span) == editingPosition) {
                        curSpan = span;
                        replaceStart = editable.getSpanStart(span);
                        replaceEnd = editable.getSpanEnd(span);
                        curStartPos = replaceStart;
                        break;
                    }
                }
            }
            editingPosition = -1;
        }

        String tableStr = TableUtils.encodeTable(tableData);

        boolean extraAppNewLine = false;
        StringBuilder appendSb = new StringBuilder();
        // A leading newline is added when the character before the insertion point is not a line
        // break, and always at offset 0, so the table begins on its own line.
        if (curStartPos > 0) {
            String textStr = editText.getText().toString();
            String lastStr = textStr.substring(curStartPos - 1, curStartPos);
            if (!lastStr.contains("\n")) {
                extraAppNewLine = true;
                appendSb.append("\n");
            }
        } else {
            extraAppNewLine = true;
            curStartPos = 0;
            appendSb.append("\n");
        }
        // The inserted text is: an optional newline, a space, the opening marker, the encoded
        // table, the closing marker, a space and a newline.
        appendSb.append(" ");
        appendSb.append("\u2a3c").append(tableStr).append("\u2a3d");
        appendSb.append(" ");
        appendSb.append("\n");
        SpannableString spannableString = new SpannableString(appendSb.toString());
        LogUtils.debugPrivileged("TableComponentManager", "insertOrUpdateSpan tableStr:" + tableStr);
        TableSpan tableSpan = createTableSpan(tableData, editText.getText(), System.currentTimeMillis(),
                0);
        if(fragment instanceof TableSpan.OnSpanClickListener) {
            tableSpan.setTableListener((TableSpan.OnSpanClickListener) fragment);
        }
        // The span leaves out the optional leading newline and the final newline. For example, an
        // encoded table of length 10 with a leading newline gives 16 characters, and the span
        // covers 1 to 15.
        spannableString.setSpan(tableSpan, extraAppNewLine ? 1 : 0, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        LogUtils.debug("TableComponentManager", "insertOrUpdateSpan replaceStart:" + replaceStart + " replaceEnd:" + replaceEnd + " curStartPos:" + curStartPos);
        // Replacement happens only when an edited span was found with a valid range; every other
        // case inserts at curStartPos.
        if (curSpan != null && replaceStart >= 0 && replaceEnd >= 0 && replaceStart <= replaceEnd) {
            String oldStr = editable.subSequence(replaceStart, replaceEnd).toString();
            String newStr = spannableString.toString();
            // If the re-encoded table equals the old text once surrounding whitespace is trimmed,
            // nothing changes and {-1, -1} is returned.
            if (TextUtils.equals(oldStr.trim(), newStr.trim())) {
                return new int[]{-1, -1};
            } else {
                // The newline after the old span lies outside it, so it is taken in here;
                // otherwise the new trailing newline would add another line break on each edit.
                // The bound check keeps replaceEnd + 1 inside the text.
                if (replaceEnd <= editable.length() - 1) {
                    //可能存在后续追加的回车
                    String afterStr = editable.subSequence(replaceEnd, replaceEnd + 1).toString();
                    if (afterStr.contains("\n")) {
                        replaceEnd += 1;
                    }
                }
                editable.replace(replaceStart, replaceEnd, spannableString);
            }
        } else {
            editText.getEditableText().insert(curStartPos, spannableString);
        }
        // Covers the span plus the trailing newline: the 16-character example inserted at offset
        // 40 returns {41, 56}.
        return new int[]{curStartPos + (extraAppNewLine ? 1 : 0), curStartPos + spannableString.length()};
    }

    @Override
    public StringBuffer appendFontStyles(StringBuffer fontStyles, TypedSpan[] spans, String text, int position, int lastPosition, Editable editable) {
        LogUtils.debug("TableComponentManager", "saveSpan2FontStylePos");
        // Nothing is appended when there are no spans. Otherwise one record is added, led by "/"
        // if earlier records exist. Its fields are TABLE, the space-led opening marker, the
        // space-trailed closing marker, the row, cell and newline separators, -1 and the first
        // span's time, each followed by a comma.
        if (spans.length > 0) {
            if ("".equals(fontStyles.toString())) {
                fontStyles.append("TABLE");
                fontStyles.append(",");
            } else {
                fontStyles.append("/");
                fontStyles.append("TABLE");
                fontStyles.append(",");
            }
            fontStyles.append(" \u2a3c");
            fontStyles.append(",");
            fontStyles.append("\u2a3d ");
            fontStyles.append(",");
            fontStyles.append(TableUtils.ROW_SEPARATOR);
            fontStyles.append(",");
            fontStyles.append(TableUtils.CELL_SEPARATOR);
            fontStyles.append(",");
            fontStyles.append(TableUtils.NEWLINE_CHAR);
            fontStyles.append(",");
            fontStyles.append(-1);
            fontStyles.append(",");
            //tableSpan的创建时间
            fontStyles.append(((TableSpan) spans[0]).getNoteTime());
            fontStyles.append(",");
        }
        return fontStyles;
    }

    @Override
    public void restoreState(Object obj) {
        tableData = (String[][]) obj;
    }

    @Override
    public boolean attach(NotesBaseFragment fragment) {
        boolean result = super.attach(fragment);
        LogUtils.debug("TableComponentManager", "setFragment fragment:" + fragment);
        // State is cleared only when the base class accepts the fragment, so a refused attach
        // keeps any pending edit.
        if (result) {
            tableData = null;
            editingPosition = -1;
        }
        return result;
    }

    @Override
    public void applyFontStyle(int afterPosition, String spanInfo, Editable editable, int loadPath) {
        LogUtils.debug("TableComponentManager", "<setSpanFromFontStylePos>");
        try {
            String[] tableInfo = spanInfo.split(",");
            // Fields 1 and 2 sit where appendFontStyles writes the opening and closing markers
            // after TABLE. They are joined by a lazy wildcard, so each match ends at the nearest
            // closing marker. Without DOTALL, a match cannot cross a line break.
            if (tableInfo.length > 2) {
                String regex = tableInfo[1] + ".*?" + tableInfo[2];
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(editable.toString());
                // All spans share one base time plus their match index, so three tables restored
                // together get T, T+1 and T+2.
                long time = System.currentTimeMillis();
                int i = 0;
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    String content = editable.toString().subSequence(start, end).toString();
                    String[][] tableData = TableUtils.splitTableData(content);
                    if (tableData != null && tableData.length != 0 && tableData[0].length != 0) {
                        TableSpan tableSpan = createTableSpan(tableData, editable, time + i, loadPath);
                        if (fragment instanceof TableSpan.OnSpanClickListener) {
                            tableSpan.setTableListener((TableSpan.OnSpanClickListener) fragment);
                        }
                        editable.setSpan(tableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // An empty or unparsable grid stops the scan: spans already set stay, and
                        // later matches remain plain text.
                        return;
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            // The exception is only logged; spans set before it remain in place.
            LogUtils.error("TableComponentManager", "---setAllStyleSpan FAILED to set table---" + e);
        }

    }

    @Override
    public void onSpanChanged(TypedSpan span) {
        // Records the tapped span's cells and start offset so that getSelectionRange later
        // replaces this span instead of inserting. The editor is then opened exactly as in reset.
        if (fragment != null && span instanceof TableSpan) {
            tableData = ((TableSpan) span).getCells();
            editingPosition = fragment.getEditText().getText().getSpanStart(span);
            Intent tableIntent = new Intent();
            tableIntent.putExtra("isEncrypted", fragment.isEditable());
            tableIntent.setClass(NotesApplication.getInstance(), TableActivity.class);
            NotesStaticUtils.sUnusedWidthLimit = fragment.getPlaybackState();
            LogUtils.debugPrivileged("TableComponentManager_TEMP", "updateComponent available:" + NotesStaticUtils.sUnusedWidthLimit);
            fragment.startActivityForResult(tableIntent, 22);
        }
    }
}
