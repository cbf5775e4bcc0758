/*
 * Tests TableActivity together with ComponentManager, the row and column clipboards, and
 * TableUtils. The first test runs a full round trip. Cells are typed and confirmed with Done, and
 * the table becomes a TableSpan in an editor's text. Its style string is stored with the note
 * through the provider, then read back and applied to fresh text. The recovered cells go back into
 * the manager and the activity is opened again. The other tests load cells through restoreState,
 * open the activity, and work on its TableLayout. ComponentManager.getManager(1, null) is the
 * state shared across each test, so setUp clears all managers before every test.
 */
package com.vivo.notes.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vivo.notes.ComponentManager;
import com.vivo.notes.R;
import com.vivo.notes.db.VivoNotesContract;
import com.vos.widget.VToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.input.TableSpan;
import app.util.NotesStaticUtils;
import table.TableUtils;
import table.clipboard.ColumnTableClipboard;
import table.clipboard.RowTableClipboard;

/** TableActivity with the table component manager, and the table rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
    /**
     * A 2x2 grid, rows first: row 0 is a, b and row 1 is c, d.
     */
    private static final String[][] CELLS = {{"a", "b"}, {"c", "d"}};

    @Before
    public void setUp() {
        // Without this, a manager left by an earlier test would open the table with its cells.
        ComponentManager.destroyAll();
        // The editor sets the note's remaining character budget before it opens the table.
        NotesStaticUtils.sUnusedWidthLimit = 1000;
    }

    /** Cells typed in TableActivity come back on Done, go into the note text with their TABLE style, and reopen the same. */
    @Test
    public void tableBuiltInActivityIsSavedInNoteAndReopens() {
        // The table opens at three rows by two columns, the size the check at the end expects.
        ActivityController<TableActivity> first = open();
        TableLayout table = table(first.get());
        table.getItem(0, 0).setContent("milk");
        // A newline, spaces and a backslash test the escaping through the whole save and reload.
        table.getItem(2, 1).setContent("two\nlines \\ here");
        ((VToolBar) first.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.table_title_right, 0);
        // Done must close the screen with RESULT_OK, the result the editor acts on.
        assertEquals(Activity.RESULT_OK, shadowOf(first.get()).getResultCode());

        ComponentManager manager = ComponentManager.getManager(1, null);
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        editor.setText("shopping");
        // The caret sits at the end of "shopping" when the manager works on the editor; afterwards
        // the text must carry the table as one TableSpan.
        editor.setSelection(editor.length());
        manager.getSelectionRange(editor);
        Editable text = editor.getText();
        ContentValues v = new ContentValues();
        v.put("content", text.toString());
        v.put("new_content", text.toString());
        // The style string is built from the TableSpans across the whole text; only this column
        // keeps the cells, because content holds plain text.
        v.put("font_style_position", manager.appendFontStyles(new StringBuffer(),
                text.getSpans(0, text.length(), TableSpan.class), text.toString(), 0, text.length(), text).toString());
        v.put("curtimemillis", 1L);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri note = cr.insert(VivoNotesContract.Note.CONTENT_URI, v);
        SpannableStringBuilder reread;
        // The row is read back through the provider, so the check covers the stored columns and
        // not the values built above.
        try (Cursor c = cr.query(note, new String[]{"new_content", "font_style_position"}, null, null, null)) {
            c.moveToFirst();
            reread = new SpannableStringBuilder(c.getString(0));
            // applyFontStyle rebuilds the spans from the stored style string onto the plain reread
            // text.
            manager.applyFontStyle(0, c.getString(1), reread, 0);
        }
        TableSpan[] spans = reread.getSpans(0, reread.length(), TableSpan.class);
        // Exactly one span proves the table was neither lost nor doubled through storage.
        assertEquals(1, spans.length);
        // Loading the recovered cells into manager 1 makes the next open show them.
        manager.restoreState(spans[0].getCells());
        String[][] reopened = table(open().get()).getTableData();
        // Only the two typed cells hold text; the rest of the three-by-two grid is empty.
        assertArrayEquals(new String[][]{{"milk", ""}, {"", ""}, {"", "two\nlines \\ here"}}, reopened);
    }

    /** Rows and columns are added after the given index and deleted by range; deleting all rows leaves one empty row. */
    @Test
    public void rowAndColumnAddAndDelete() {
        // The variable named rows holds a ColumnTableClipboard, which edits both rows and columns
        // here.
        TableLayout table = tableWith(CELLS);
        ColumnTableClipboard rows = new ColumnTableClipboard(table);
        // insertRow(0) adds an empty row after index 0, so c, d moves down to row 2.
        rows.insertRow(0);
        assertArrayEquals(new String[][]{{"a", "b"}, {"", ""}, {"c", "d"}}, table.getTableData());
        // The range is inclusive: (1, 1) removes just the inserted row.
        rows.deleteRows(1, 1);
        assertArrayEquals(CELLS, table.getTableData());
        // insertColumn(0) adds an empty column after column 0, in every row.
        rows.insertColumn(0);
        assertArrayEquals(new String[][]{{"a", "", "b"}, {"c", "", "d"}}, table.getTableData());
        rows.deleteColumns(1, 1);
        assertArrayEquals(CELLS, table.getTableData());
        // Deleting rows 0 to 1 removes every row, and the table keeps one empty row with the same
        // two columns.
        rows.deleteRows(0, 1);
        assertArrayEquals(new String[][]{{"", ""}}, table.getTableData());
    }

    /** A copied row or column pastes over another in the same order; cut empties the source. */
    @Test
    public void copyCutAndPasteRowsAndColumns() {
        TableLayout table = tableWith(CELLS);
        ColumnTableClipboard rows = new ColumnTableClipboard(table);
        // Copies row 0 to row 0; false keeps the source, so row 0 still reads a, b.
        rows.copyToClipboard(0, 0, false);
        // Pasting over row 1 writes the copied cells in their order and replaces c, d.
        rows.pasteFromClipboard(1, 1);
        assertArrayEquals(new String[][]{{"a", "b"}, {"a", "b"}}, table.getTableData());

        // The grid goes back to CELLS so the column case starts from a, b / c, d.
        table.setTableData(CELLS);
        RowTableClipboard columns = new RowTableClipboard(table);
        // Here RowTableClipboard handles columns; true makes it a cut, which empties column 1 at
        // once.
        columns.copyToClipboard(1, 1, true);
        assertArrayEquals(new String[][]{{"a", ""}, {"c", ""}}, table.getTableData());
        // Pasting at column 0 overwrites a and c with the cut b and d; column 1 stays empty.
        columns.pasteFromClipboard(0, 0);
        assertArrayEquals(new String[][]{{"b", ""}, {"d", ""}}, table.getTableData());
    }

    /** Cell text with separators, escapes and newlines survives encode and split. */
    @Test
    public void encodedTableSplitsBackToTheSameCells() {
        // The cells hold a backslash, the cell separator, an embedded newline, the row separator
        // and the newline character constant.
        String[][] cells = {{"x\\y", "" + TableUtils.CELL_SEPARATOR}, {"l1\nl2", TableUtils.ROW_SEPARATOR + "" + TableUtils.NEWLINE_CHAR}};
        // Surrounded by spaces and the two marker characters the test adds, the encoded text must
        // still split back into the same cells.
        assertArrayEquals(cells, TableUtils.splitTableData(" \u2a3c" + TableUtils.encodeTable(cells) + "\u2a3d "));
    }

    /**
     * setup takes the activity through create, start and resume; isEncrypted false opens a plain
     * table.
     */
    private static ActivityController<TableActivity> open() {
        return Robolectric.buildActivity(TableActivity.class,
                new Intent().setClass(RuntimeEnvironment.getApplication(), TableActivity.class).putExtra("isEncrypted", false)).setup();
    }

    /**
     * The cells must be in manager 1 before the activity opens, because the activity reads them
     * from there.
     */
    private static TableLayout tableWith(String[][] cells) {
        ComponentManager.getManager(1, null).restoreState(cells);
        return table(open().get());
    }

    private static TableLayout table(Activity activity) {
        // The view under R.id.table_layout may be a container, so find searches inside it.
        return find(activity.findViewById(R.id.table_layout));
    }

    /**
     * Depth first: returns the first TableLayout found in child order, or null when the subtree
     * has none.
     */
    private static TableLayout find(View v) {
        if (v instanceof TableLayout) {
            return (TableLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TableLayout t = find(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
