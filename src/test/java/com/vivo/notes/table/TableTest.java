package com.vivo.notes.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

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

import app.util.NotesStaticUtils;
import table.TableUtils;
import table.clipboard.ColumnTableClipboard;
import table.clipboard.RowTableClipboard;

/** J2b: TableActivity with the table component manager, and the table rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
    private static final String[][] CELLS = {{"a", "b"}, {"c", "d"}};

    @Before
    public void setUp() {
        ComponentManager.destroyAll();
        // The editor sets the note's remaining character budget before it opens the table.
        NotesStaticUtils.sUnusedWidthLimit = 1000;
    }

    /** J2b: cells typed in TableActivity come back on Done, are stored in a note and reopen the same. */
    @Test
    public void tableBuiltInActivityIsSavedInNoteAndReopens() {
        ActivityController<TableActivity> first = open();
        TableLayout table = table(first.get());
        table.getItem(0, 0).setContent("milk");
        table.getItem(2, 1).setContent("two\nlines \\ here");
        ((VToolBar) first.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.table_title_right, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(first.get()).getResultCode());

        String[][] saved = (String[][]) ComponentManager.getManager(1, null).saveState();
        ContentValues v = new ContentValues();
        v.put("content", " \u2a3c" + TableUtils.encodeTable(saved) + "\u2a3d ");
        v.put("curtimemillis", 1L);
        Uri note = RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, v);
        String stored;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"content_no_tag"}, "_id=" + ContentUris.parseId(note), null, null)) {
            c.moveToFirst();
            stored = c.getString(0);
        }

        ComponentManager.getManager(1, null).restoreState(TableUtils.splitTableData(stored));
        String[][] reopened = table(open().get()).getTableData();
        assertArrayEquals(new String[][]{{"milk", ""}, {"", ""}, {"", "two\nlines \\ here"}}, reopened);
    }

    /** Rows and columns are added after the given index and deleted by range; deleting all rows leaves one empty row. */
    @Test
    public void rowAndColumnAddAndDelete() {
        TableLayout table = tableWith(CELLS);
        ColumnTableClipboard rows = new ColumnTableClipboard(table);
        rows.insertColumn(0);
        assertArrayEquals(new String[][]{{"a", "b"}, {"", ""}, {"c", "d"}}, table.getTableData());
        rows.splitCells(1, 1);
        assertArrayEquals(CELLS, table.getTableData());
        rows.insertRow(0);
        assertArrayEquals(new String[][]{{"a", "", "b"}, {"c", "", "d"}}, table.getTableData());
        rows.mergeCells(1, 1);
        assertArrayEquals(CELLS, table.getTableData());
        rows.splitCells(0, 1);
        assertArrayEquals(new String[][]{{"", ""}}, table.getTableData());
    }

    /** A copied row or column pastes over another in the same order; cut empties the source. */
    @Test
    public void copyCutAndPasteRowsAndColumns() {
        TableLayout table = tableWith(CELLS);
        ColumnTableClipboard rows = new ColumnTableClipboard(table);
        rows.copyToClipboard(0, 0, false);
        rows.pasteFromClipboard(1, 1);
        assertArrayEquals(new String[][]{{"a", "b"}, {"a", "b"}}, table.getTableData());

        table.setTableData(CELLS);
        RowTableClipboard columns = new RowTableClipboard(table);
        columns.copyToClipboard(1, 1, true);
        assertArrayEquals(new String[][]{{"a", ""}, {"c", ""}}, table.getTableData());
        columns.pasteFromClipboard(0, 0);
        assertArrayEquals(new String[][]{{"b", ""}, {"d", ""}}, table.getTableData());
    }

    /** Cell text with separators, escapes and newlines survives encode and split. */
    @Test
    public void encodedTableSplitsBackToTheSameCells() {
        String[][] cells = {{"x\\y", "" + TableUtils.CELL_SEPARATOR}, {"l1\nl2", TableUtils.ROW_SEPARATOR + "" + TableUtils.NEWLINE_CHAR}};
        assertArrayEquals(cells, TableUtils.splitTableData(" \u2a3c" + TableUtils.encodeTable(cells) + "\u2a3d "));
    }

    private static ActivityController<TableActivity> open() {
        return Robolectric.buildActivity(TableActivity.class,
                new Intent().setClass(RuntimeEnvironment.getApplication(), TableActivity.class).putExtra("isEncrypted", false)).setup();
    }

    private static TableLayout tableWith(String[][] cells) {
        ComponentManager.getManager(1, null).restoreState(cells);
        return table(open().get());
    }

    private static TableLayout table(Activity activity) {
        return find(activity.findViewById(R.id.table_layout));
    }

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
