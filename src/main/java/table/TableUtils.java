/*
 * Helpers for tables held in an EditText as TableSpan objects: they switch search highlighting and
 * night mode on every span, cap the table count, and compute cached widths from screen size and
 * dimension resources. encodeTable and encodeArray serialize cell strings with escaped separator
 * characters, and splitTableData parses that text back into a row-by-column array, so they must
 * agree on separators and escape rules.
 */
package table;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vivo.notes.widget.LinedEditText;

import app.input.TableSpan;
import app.util.DisplayHelper;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;

public class TableUtils {

    // Control characters of the serialized table text; a backslash escapes them
    public static char ROW_SEPARATOR = (char)897;
    public static char CELL_SEPARATOR = (char)898;
    public static char NEWLINE_CHAR = (char)899;
    private static final String TAG = "TableUtils";
    /**
     * Cached pixel widths; zero means not yet computed, which makes the getter call initSizes.
     */
    private static int tableWidth;
    private static int editableWidth;

    public static void highlightSearchText(Activity activity, EditText editText) {
        LogUtils.debug(TAG, "<addTableHighlight>");
        // The term comes from the launching intent; with no term, spans keep their current
        // highlight state.
        String searchText = activity.getIntent().getStringExtra("searchText");
        if (!TextUtils.isEmpty(searchText)) {
            for (TableSpan tableSpan : editText.getEditableText().getSpans(0, editText.getText().length(), TableSpan.class)) {
                tableSpan.openHighlightMode(searchText);
            }
        }
    }

    public static boolean isCursorAfterTableEnd(EditText editText) {
        int selectionStart = editText.getSelectionStart();
        // Checks the two characters before the cursor for the sequence splitTableData strips as
        // the end marker; offset must be positive, so a cursor at position 2 or less returns
        // false.
        int offset = selectionStart - 2;
        if (offset > 0) {
            String substr = editText.getText().toString().substring(offset, selectionStart);
            if (substr.contains("\u2a3d ")) {
                return true;
            }
        }
        return false;
    }

    public static int getEditableWidth() {
        if (editableWidth == 0) {
            initSizes();
        }
        return editableWidth;
    }

    public static int getTableWidth() {
        if (tableWidth == 0) {
            initSizes();
        }
        return tableWidth;
    }

    /**
     * Returns true and shows a toast once the text holds 50 or more table spans; a null argument
     * returns false without a toast.
     */
    public static boolean isTableLimitReached(Context context, LinedEditText editText) {
        if (context != null && editText != null) {
            Editable editableText = editText.getEditableText();
            TableSpan[] tableSpans = editableText.getSpans(0, editText.getText().length(), TableSpan.class);
            if (tableSpans != null && tableSpans.length >= 50) {
                Toast.makeText(context, context.getResources().getString(R.string.table_limit_tip), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Serializes a flat row-major cell array: each cell is escaped and closed by CELL_SEPARATOR,
     * and ROW_SEPARATOR follows every columnNum-th cell, e.g. 4 cells with columnNum 2 get one
     * after the second and fourth. rowNum is not read.
     */
    public static String encodeArray(int rowNum, int columnNum, String[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String item = data[i];
            for (int j = 0; j < item.length(); j++) {
                char charAt = item.charAt(j);
                // A backslash goes before a backslash or any separator so the parser can tell data
                // from structure; a real newline is then stored as NEWLINE_CHAR without an escape.
                if (charAt == '\\' || charAt == ROW_SEPARATOR || charAt == CELL_SEPARATOR || charAt == NEWLINE_CHAR) {
                    sb.append("\\");
                }
                if (charAt == '\n') {
                    charAt = NEWLINE_CHAR;
                }
                sb.append(charAt);
            }
            sb.append(CELL_SEPARATOR);
            if (i % columnNum == columnNum - 1) {
                sb.append(ROW_SEPARATOR);
            }
        }
        return sb.toString();
    }

    public static String encodeTable(String[][] data) {
        // Null, no rows or an empty first row gives null; the first row sets the column count, so
        // extra cells in longer rows are not written.
        if (data == null || data.length == 0 || data[0].length == 0) {
            return null;
        }
        int rowCount = data.length;
        int columnCount = data[0].length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                String str = data[i][j];
                for (int k = 0; k < str.length(); k++) {
                    char charAt = str.charAt(k);
                    if (charAt == '\\' || charAt == ROW_SEPARATOR || charAt == CELL_SEPARATOR || charAt == NEWLINE_CHAR) {
                        sb.append("\\");
                    }
                    if (charAt == '\n') {
                        charAt = NEWLINE_CHAR;
                    }
                    sb.append(charAt);
                }
                sb.append(CELL_SEPARATOR);
            }
            // Each row ends with ROW_SEPARATOR after its last CELL_SEPARATOR; e.g. [[a,b]] yields
            // a, CELL, b, CELL, ROW.
            sb.append(ROW_SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * Both widths start from screen width minus twice a side margin and end minus 2dp;
     * editableWidth also subtracts line thickness and content margin as floats, rounding with +0.5
     * before the cast.
     */
    private static void initSizes() {
        Context context = NotesApplication.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        int screenWidth = DisplayHelper.getInstance().getScreenWidth();
        tableWidth = (screenWidth - (resources.getDimensionPixelSize(R.dimen.tab4_table_margin_left_right) * 2)) - NotesStaticUtils.dpToPxInt(context, 2);
        editableWidth = (int) ((((screenWidth - (resources.getDimensionPixelSize(R.dimen.bn_text_margin_left_right) * 2)) - resources.getDimension(R.dimen.line_thickness)) - resources.getDimension(R.dimen.table_content_margin_left_right)) + 0.5f) - NotesStaticUtils.dpToPxInt(context, 2);
    }

    public static void removeTableHighlight(EditText editText) {
        LogUtils.debug(TAG, "<removeTableHighlight>");
        for (TableSpan tableSpan : editText.getEditableText().getSpans(0, editText.getText().length(), TableSpan.class)) {
            tableSpan.closeHighlightMode();
        }
    }

    /**
     * Skin type 5 turns night mode on for every span; any other value turns it off.
     */
    public static void setTableSkin(Editable editable, int skinType) {
        LogUtils.debug(TAG, "<setTableSkin>");
        TableSpan[] tableSpans = editable.getSpans(0, editable.length(), TableSpan.class);
        if (skinType == 5) {
            for (TableSpan tableSpan : tableSpans) {
                tableSpan.enableNightMode();
            }
            return;
        }
        for (TableSpan tableSpan : tableSpans) {
            tableSpan.disableNightMode();
        }
    }

    /**
     * Parses encoded table text: optional two-character start and end markers are stripped, then
     * one pass unescapes characters, collects cells and counts rows. The column count is the
     * number of cells seen at the first ROW_SEPARATOR; e.g. a,CELL,b,CELL,ROW,c,CELL,d,CELL,ROW
     * gives 2 rows of 2. Empty input gives null, and any exception is logged and also gives null.
     */
    public static String[][] splitTableData(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            String tableStr = str.startsWith(" \u2a3c") ? str.substring(2) : str;
            if (tableStr.endsWith("\u2a3d ")) {
                tableStr = tableStr.substring(0, tableStr.length() - 2);
            }
            LogUtils.info(TAG, "splitTableData data:" + tableStr);
            if (TextUtils.isEmpty(tableStr)) {
                return null;
            }
            List<String> list = new LinkedList<>();
            int columnSize = 0;
            int rowSize = 0;
            boolean isPreEsc = false;
            StringBuilder sb = new StringBuilder();
            int length = tableStr.length();
            for (int i = 0; i < length; i++) {
                char charAt = tableStr.charAt(i);
                if (charAt == '\\') {
                    // A first backslash only sets the flag and is dropped; a second is kept as a
                    // literal.
                    if (!isPreEsc) {
                        isPreEsc = true;
                        continue;
                    } else {
                        sb.append(charAt);
                    }
                } else if (charAt == CELL_SEPARATOR) {
                    if (!isPreEsc) {
                        list.add(sb.toString());
                        sb.setLength(0);
                    } else {
                        sb.append(charAt);
                    }
                } else if (charAt == ROW_SEPARATOR) {
                    if (!isPreEsc) {
                        rowSize++;
                        if (columnSize == 0) {
                            columnSize = list.size();
                        }
                    } else {
                        sb.append(charAt);
                    }
                } else if (charAt != NEWLINE_CHAR) {
                    sb.append(charAt);
                    // A pending escape is kept over ordinary characters
                    continue;
                } else if (!isPreEsc) {
                    sb.append("\n");
                } else {
                    sb.append(charAt);
                }
                // Reached after a backslash, separator or newline character, so an escape covers
                // that one character only.
                isPreEsc = false;
            }
            // Cells after the last ROW_SEPARATOR are not copied; too few cells for rows times
            // columns make list.get throw, which the catch turns into null.
            String[][] data = (String[][]) Array.newInstance(String.class, rowSize, columnSize);
            for (int i = 0; i < rowSize; i++) {
                for (int j = 0; j < columnSize; j++) {
                    data[i][j] = list.get((i * columnSize) + j);
                }
            }
            list.clear();
            return data;
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "splitTableData", e);
        }
        return null;
    }
}
