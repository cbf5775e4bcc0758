/*
 * Lays out an editable grid of table cells as the child views of a RelativeLayout, kept in
 * row-major order so the cell at (row, column) is child row * columnCount + column. Row and column
 * inserts and deletes first renumber the cells that shift, then add or remove child views and move
 * focus to a nearby cell. Focus changes update curRow, curColumn and focusItem and are passed on
 * to a TableListener. onMeasure sizes columns as if at most three fit in contentWidth and gives
 * every cell in a row the same height, onLayout places children with cellSpacing gaps, and
 * dispatchDraw paints a rounded background behind them. Typing in editable cells goes through
 * MaxLengthFilter, which charges a visible-character budget shared by the whole table and also
 * caps each cell at 200 characters.
 */
package com.vivo.notes.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vivo.notes.table.item.EditableTableItem;

import app.util.DisplayHelper;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

import table.TableController;
import table.TableItemFactory;
import table.TableUtils;
import table.model.TableCell;

public class TableLayout extends RelativeLayout implements TableController, View.OnFocusChangeListener {
    /**
     * These values are read from the application instance when the class loads, so
     * NotesApplication.getInstance() must already return an instance by then.
     */
    private static final int backgroundColor =
            NotesApplication.getInstance().getColor(R.color.table_background_color);
    private static final float cornerRadius =
            NotesApplication.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.table_corner_radius);
    private static final int cellSpacing = (int) NotesApplication.getInstance().getResources()
            .getDimension(R.dimen.table_cell_spacing);

    /**
     * Holds input to two limits: the shared availableWords budget of visible characters, and the
     * 200-character cap per cell applied in clipInput. The visible characters of the range being
     * replaced are refunded before the new text is charged, so a replacement only costs the
     * difference.
     */
    class MaxLengthFilter implements InputFilter {
        public MaxLengthFilter() {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // A deletion costs nothing: the deleted range is refunded, and null keeps the edit as
            // typed.
            if (TextUtils.isEmpty(source) || start == end) {
                updateAvailable(countWords(dest.subSequence(dstart, dend).toString()));
                return null;
            }
            LogUtils.debugPrivileged("TableLayout_temp", "max length filter source:" + source
                    + " start:" + start + " end:" + end + " dest:" + dest + " dstart:" + dstart
                    + " dend:" + dend);
            // Words in the replaced range become available again
            updateAvailable(countWords(dest.subSequence(dstart, dend).toString()));
            int pos = start;
            int words = 0;
            // The budget is spent even after the refund, so the input is replaced by an empty
            // string and only the replaced range disappears.
            if (availableWords == 0) {
                Toast.makeText(NotesApplication.getInstance(),
                        NotesApplication.getInstance().getString(R.string.text_reach_max_length),
                        Toast.LENGTH_SHORT).show();
                return "";
            }
            // Counts visible characters until the budget is reached; characters that isVisibleChar
            // rejects are passed over without being counted. Example: with a budget of 2 and
            // source "abc", pos stops at 2 with words 2.
            while (words < availableWords && pos < end) {
                if (NotesStaticUtils.isVisibleChar(source.charAt(pos))) {
                    words++;
                }
                pos++;
            }
            // The budget ran out inside the input. Trailing characters that isVisibleChar rejects
            // are still let through, and the toast shows only if a visible character had to be
            // dropped. In the "abc" example 'c' is dropped, the toast shows, and "ab" goes to
            // clipInput with its own toast turned off.
            if (words == availableWords) {
                if (pos < end) {
                    while (pos < end && !NotesStaticUtils.isVisibleChar(source.charAt(pos))) {
                        pos++;
                    }
                    if (pos < end) {
                        Toast.makeText(
                                NotesApplication.getInstance(),
                                NotesApplication.getInstance().getString(
                                        R.string.text_reach_max_length), Toast.LENGTH_SHORT).show();
                    }
                }
                return clipInput(source, start, pos, dest, dstart, dend, false);
            } else {
                // The whole input fits the budget, so only the 200-character cap can still cut it,
                // and clipInput shows the toast in that case.
                return clipInput(source, start, end, dest, dstart, dend, true);
            }
        }
    }

    /**
     * Callbacks to the owner: onItemFocused runs after a cell gains focus, and onSizeChanged runs
     * when onMeasure finds a new total height.
     */
    public interface TableListener {
        void onItemFocused(TableCell tableItem);

        void onSizeChanged();
    }

    private Context context;
    private int columnCount = 0;
    private int rowCount = 0;
    /**
     * These stay -1 until onFocusChange records a focused cell.
     */
    private int curColumn = -1;
    private int curRow = -1;
    private TableCell focusItem = null;

    private TableListener listener;
    /**
     * Visible characters still allowed across the whole table. resetTable sets it to
     * NotesStaticUtils.sUnusedWidthLimit; accepted input lowers it, and replaced text or a removed
     * editable cell raises it.
     */
    private int availableWords = 0;

    private int contentWidth;
    /**
     * The height last reported through onSizeChanged.
     */
    private int measuredHeight;

    private Paint paint;

    public TableLayout(Context context) {
        super(context);
        this.context = context;
        // Starts as an empty table with 3 rows and 2 columns.
        init(3, 2, null);
    }

    /**
     * Returns null without adding anything when (row, column) lies outside the current rowCount by
     * columnCount, so callers must raise the counts first. Only type 1 cells that are
     * EditableTableItem get the MaxLengthFilter.
     */
    private TableCell addItem(int itemType, int row, int column, String text) {
        if (!isValidPosition(row, column)) {
            return null;
        }
        TableCell item = TableItemFactory.createItem(itemType, context);
        item.setColumnNo(column);
        item.setRowNo(row);
        item.setContent(text);
        if (itemType == 1
                && item instanceof EditableTableItem) {
            ((TextView) item.getItemView()).setFilters(new InputFilter[] {
                new MaxLengthFilter()
            });
        }
        // The index uses the current columnCount, so cells must be added in ascending row-major
        // order for later indexes to come out right; addRow, addColumn and resetTable all keep
        // that order.
        int index = row * columnCount + column;
        LogUtils.debug("TableLayout", "addItem index:" + index);
        item.getItemView().setOnFocusChangeListener(this);
        addView(item.getItemView(), index);
        return item;
    }

    private CharSequence clipInput(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend, boolean showToast) {
        // keep is the room left in this cell once the replaced range is removed. Example: a
        // 190-character cell with nothing selected leaves 10, so a 15-character input is cut to
        // its first 10 characters and only those are charged.
        int keep = 200
                - (dest.length() - (dend - dstart));
        int insertCount = end - start;
        if (keep < insertCount && showToast) {
            Toast.makeText(NotesApplication.getInstance(),
                    NotesApplication.getInstance().getString(2131755720),
                    Toast.LENGTH_SHORT).show();
        }
        // With no room left, the input is rejected and nothing is charged.
        if (keep <= 0) {
            return "";
        } else if (keep >= insertCount) {
            updateAvailable(-countWords(source.subSequence(start, end).toString()));
            return null;
        } else {
            int clipEnd = start + keep;
            updateAvailable(-countWords(source.subSequence(start, clipEnd).toString()));
            return source.subSequence(start, clipEnd);
        }
    }

    private boolean isValidPosition(int row, int column) {
        return row >= 0 && column >= 0 && row < this.rowCount && column < this.columnCount;
    }

    /**
     * Counts the characters left after removing newlines, spaces and tabs; for example, "a b\nc"
     * counts 3. This is the unit charged against availableWords.
     */
    private int countWords(String string) {
        return string.replaceAll("[\n \t]", "").length();
    }

    private void init(int totalRow, int totalColumn, String[][] stringArray) {
        int screenWidth = DisplayHelper.getInstance().getScreenWidth();
        WindowManager wm = (WindowManager) NotesApplication.getInstance().getSystemService(
                Context.WINDOW_SERVICE);
        // When the window service is present, its display metrics replace the width from
        // DisplayHelper.
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        // The screen width minus the editor's left and right padding and twice the table margin;
        // onMeasure uses it as the width to fill.
        this.contentWidth = (int) (screenWidth
                - NotesApplication.getInstance().getResources()
                .getDimension(R.dimen.editor_item_left_padding)
                - NotesApplication.getInstance().getResources()
                .getDimension(R.dimen.editor_item_right_padding) - 2
                * NotesApplication.getInstance().getResources()
                        .getDimension(R.dimen.table_margin_horizontal));

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(backgroundColor);
        resetTable(totalRow, totalColumn, stringArray);
    }

    /**
     * Refunds an editable cell's text to availableWords before removing it, and ignores positions
     * out of range. The index uses the current columnCount, so callers remove cells before they
     * shrink the counts.
     */
    private void removeItem(int row, int column) {
        if (!isValidPosition(row, column)) {
            return;
        }
        int index = row * columnCount + column;
        LogUtils.debug("TableLayout", "removeItem index:" + index);
        View cell = getChildAt(index);
        if (cell instanceof EditableTableItem) {
            updateAvailable(countWords(((TextView) cell).getText().toString()));
        }
        removeViewAt(index);
    }

    private void
            setFocusItem(int row, int column) {
        // An out-of-range position leaves focusItem null. Requesting focus triggers onFocusChange,
        // which is where curRow and curColumn are updated.
        focusItem = getItem(row, column);
        LogUtils.debug("TableLayout", "setFocusItem row:" + row + " column:" + column
                + " mFocusItem:" + focusItem);
        if (focusItem != null && focusItem.getItemView() != null) {
            focusItem.getItemView().requestFocus();
        }
    }

    /**
     * A positive offset refunds characters and a negative one charges them; the result is not
     * clamped.
     */
    private void updateAvailable(int offset) {
        this.availableWords += offset;
        LogUtils.debugPrivileged("TableLayout_temp", "updateAvailable mAvailableWords:"
                + availableWords);
    }

    @Override
    public void insertRow(int startRow) {
        addRow(1, startRow);
    }

    // Inserts a new column after the given column.
    @Override
    public void insertColumn(int startColumn) {
        addColumn(1, startColumn);
    }

    @Override
    public TableCell getItem(int row, int column) {
        if (isValidPosition(row, column)) {
            int index = row * columnCount + column;
            LogUtils.debug("TableLayout", "findItem index:" + index);
            return (TableCell) this.getChildAt(index);
        } else {
            return null;
        }
    }

    // Removes the rows from startRow to endRow.
    @Override
    public void deleteRows(int startRow, int endRow) {
        // Only the bounds are checked; startRow is expected to be no greater than endRow.
        if (startRow < 0 || endRow >= this.rowCount) {
            return;
        }
        int count = endRow - startRow + 1;
        TableCell cell;
        // Rows below the deleted range are renumbered before anything is removed, so the index
        // columnCount * i + j still points at the intended cell.
        for (int i = endRow + 1; i < this.rowCount; i++) {
            for (int j = 0; j < this.columnCount; j++) {
                cell = (TableCell) this.getChildAt(this.columnCount * i + j);
                if (cell != null) {
                    cell.setRowNo(cell.getRowNo() - count);
                }
            }
        }
        // Removing from the last cell back to the first leaves the indexes of the cells still to
        // go unchanged. Example: deleting rows 1 to 2 of a 4 by 2 table renumbers row 3 to row 1,
        // then removes children 5, 4, 3 and 2.
        for (int i = endRow; i >= startRow; i--) {
            for (int j = this.columnCount - 1; j >= 0; j--) {
                removeItem(i, j);
            }
        }
        this.rowCount -= count;

        // The table is never left empty: deleting every row rebuilds one empty row, which also
        // resets availableWords. Otherwise focus goes to the row now at startRow, or to the last
        // row when the tail was deleted.
        if (this.rowCount == 0) {
            resetTable(1, this.columnCount, null);
            setFocusItem(0, 0);
        }
        else if (startRow < this.rowCount) {
            setFocusItem(startRow, 0);
        } else {
            setFocusItem(this.rowCount - 1, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float width = this.getMeasuredWidth();
        float height = this.getMeasuredHeight();
        // The rounded background is drawn before the children, so it shows only where the cells do
        // not cover it, such as the cellSpacing gaps.
        canvas.drawRoundRect(0, 0, width, height, cornerRadius, cornerRadius, paint);
        super.dispatchDraw(canvas);
    }

    // Removes the columns from startColumn to endColumn.
    @Override
    public void deleteColumns(int startColumn, int endColumn) {
        if (startColumn < 0 || endColumn >= this.columnCount) {
            return;
        }
        int count = endColumn - startColumn + 1;
        TableCell cell;
        // Columns right of the deleted range are renumbered while nothing has been removed, so the
        // indexes are still valid.
        for (int i = endColumn + 1; i < this.columnCount; i++) {
            for (int j = 0; j < this.rowCount; j++) {
                cell = (TableCell) this.getChildAt(this.columnCount * j + i);
                if (cell != null) {
                    cell.setColumnNo(cell.getColumnNo() - count);
                }
            }
        }
        // Rows are walked from last to first and columns from endColumn down, so each remaining
        // target keeps its index while columnCount still holds the old value.
        for (int i = this.rowCount - 1; i >= 0; i--) {
            for (int j = endColumn; j >= startColumn; j--) {
                removeItem(i, j);
            }
        }
        this.columnCount -= count;

        // Deleting every column rebuilds one empty column. Otherwise focus goes to row 0, in the
        // column now at startColumn or in the last column.
        if (this.columnCount == 0) {
            resetTable(this.rowCount, 1, null);
            setFocusItem(0, 0);
        }
        else if (startColumn < this.columnCount) {
            setFocusItem(0, startColumn);
        } else {
            setFocusItem(0, this.columnCount - 1);
        }
    }

    @Override
    public int getColumnNum() {
        return this.columnCount;
    }

    public int getCurColumn() {
        return curColumn;
    }

    public int getCurRow() {
        return curRow;
    }

    public TableCell getFocusItem() {
        return this.focusItem;
    }

    /**
     * Returns a new array of {row, column}, which is {-1, -1} before any cell has gained focus.
     */
    public int[] getFocusPosition() {
        return new int[] {
                this.curRow, this.curColumn
        };
    }

    @Override
    public int getRowNum() {
        return this.rowCount;
    }

    /**
     * Children are read in sequence; k equals i * columnCount + j because children are kept in
     * row-major order. Every child is cast to TableCell, and there must be at least rowCount *
     * columnCount of them.
     */
    public String[][] getTableData() {
        String[][] matrix = new String[this.rowCount][this.columnCount];
        int k = 0;
        for (int i = 0; i < this.rowCount; i++) {
            for (int j = 0; j < this.columnCount; j++) {
                matrix[i][j] = ((TableCell) this.getChildAt(k++)).getContent();
            }
        }
        return matrix;
    }

    /**
     * Passes every child's content, in child order, to TableUtils.encodeArray together with the
     * row and column counts.
     */
    public String getTableDataText() {
        int count = this.getChildCount();
        String[] stringArray = new String[count];
        for (int i = 0; i < count; i++) {
            stringArray[i] = ((TableCell) this.getChildAt(i)).getContent();
        }
        return TableUtils.encodeArray(this.rowCount, this.columnCount, stringArray);
    }

    /**
     * Inserts a column of itemType cells after column, so a column of -1 inserts at the front.
     * Example: with 2 columns and a column of 0, old column 1 becomes 2 and new cells go into
     * column 1 of every row. Nothing happens when there are no rows.
     */
    public void addColumn(int itemType, int column) {
        LogUtils.debug("TableLayout", "addColumn startColumn :" + column + " mTotalRow:"
                + this.rowCount);
        if (rowCount <= 0) {
            return;
        }
        TableCell cell;
        int newColumn = column + 1;
        for (int i = column + 1; i < this.columnCount; i++) {
            for (int j = 0; j < this.rowCount; j++) {
                cell = (TableCell) this.getChildAt(this.columnCount * j + i);
                if (cell != null) {
                    cell.setColumnNo(cell.getColumnNo() + 1);
                }
            }
        }
        // columnCount is raised only after renumbering, which indexes with the old count, and
        // before addItem, which rejects positions outside the count.
        this.columnCount++;
        // Rows are filled from top to bottom, so each addItem index already includes the cells
        // added to earlier rows.
        for (int j = 0; j < this.rowCount; j++) {
            this.addItem(itemType, j, newColumn, null);
        }
        setFocusItem(0, newColumn);
    }

    /**
     * Inserts a row of itemType cells below row, first renumbering the rows beneath it, and then
     * moves focus to the first cell of the new row. Nothing happens when there are no columns.
     */
    public void addRow(int itemType, int row) {
        LogUtils.debug("TableLayout", "addRow startRow :" + row + " mTotalColumn:"
                + this.columnCount);
        if (this.columnCount <= 0) {
            return;
        }
        TableCell cell;
        int newRow = row + 1;
        for (int i = row + 1; i < this.rowCount; i++) {
            for (int j = 0; j < this.columnCount; j++) {
                cell = (TableCell) this.getChildAt(this.columnCount * i + j);
                if (cell != null) {
                    cell.setRowNo(cell.getRowNo() + 1);
                }
            }
        }
        this.rowCount++;
        for (int j = 0; j < this.columnCount; j++) {
              this.addItem(itemType, newRow, j, null);
        }
        setFocusItem(newRow, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus loss and views that are not TableCell are ignored. The cell's own row and column
        // numbers are recorded, which is why inserts and deletes keep them renumbered.
        if (!hasFocus || !(view instanceof TableCell)) {
            return;
        }
        TableCell tableCell = (TableCell) view;
        this.curColumn = tableCell.getColumnNo();
        this.curRow = tableCell.getRowNo();
        LogUtils.debug("TableLayout", "onFocusChange mCurColumn:" + curColumn + " mCurRow:"
                + curRow);
        this.focusItem = tableCell;
        if (this.listener != null) {
            this.listener.onItemFocused(tableCell);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in row-major order from (cellSpacing, cellSpacing), stepping right
        // by each width plus the spacing and wrapping after the last column. Example: with a
        // spacing of 4 and cells 100 wide, x is 4, 108, 212. The row height is taken from the
        // row's last cell, which onMeasure has made as tall as the others.
        int x = cellSpacing;
        int y = x;
        int count = this.getChildCount();
        if (count <= 0 || this.columnCount <= 0) {
            return;
        }

        View childView;
        int cw;
        int ch;
        for (int i = 0; i < count; i++) {
            childView = this.getChildAt(i);
            cw = childView.getMeasuredWidth();
            ch = childView.getMeasuredHeight();
            childView.layout(x, y, x + cw, y + ch);
            x += cw + cellSpacing;
            if (i % this.columnCount == this.columnCount - 1) {
                x = cellSpacing;
                y += ch + cellSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = this.contentWidth;
        int height = cellSpacing;
        int count = this.getChildCount();
        if (count > 0) {
            // The column width is chosen so that at most three columns fill contentWidth, and more
            // columns make the table wider. Example: with contentWidth 1000, a spacing of 10 and 5
            // columns, each column is (1000 - 40) / 3 = 320 wide and the total width is 5 * 330 +
            // 10 = 1660.
            int countWidth = (width - (Math.min(this.columnCount, 3) + 1) * cellSpacing)
                    / Math.min(this.columnCount, 3);
            width = this.columnCount * (countWidth + cellSpacing) + cellSpacing;
            View childView;
            // Each row is measured twice: first to find its tallest cell, then with that height
            boolean following = false;
            int maxHeight = 0;
            int rowFirst = 0;
            for (int i = 0; i < count; ) {
                childView = this.getChildAt(i);
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(countWidth,
                        MeasureSpec.EXACTLY);
                if (following) {
                    childView.measure(childWidthMeasureSpec,
                            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
                } else {
                    // First pass: each cell may be as tall as it likes up to the height offered by
                    // the parent, and the tallest is kept.
                    childView.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(
                            MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
                    maxHeight = Math.max(maxHeight, childView.getMeasuredHeight());
                }
                // At the end of a row's first pass, i jumps back to rowFirst to start the second
                // pass. At the end of the second pass, the row height plus the spacing is added
                // and rowFirst moves to the next row.
                if (i % this.columnCount == this.columnCount - 1) {
                    if (following == false) {
                        following = true;
                    }
                    else {
                        height += maxHeight + cellSpacing;
                        following = false;
                        maxHeight = 0;
                        rowFirst = i + 1;
                    }
                    i = rowFirst;
                    continue;
                }
                i++;
            }
        }
        // onSizeChanged fires only when the total height differs from the last measure.
        if (this.measuredHeight != height) {
            this.measuredHeight = height;
            if (this.listener != null) {
                this.listener.onSizeChanged();
            }
        }
        this.setMeasuredDimension(width, height);
    }

    /**
     * Removes all children without refunding their text and rebuilds the grid from type 1 cells.
     * It then sets availableWords to exactly NotesStaticUtils.sUnusedWidthLimit, whatever it held
     * before, and focuses (0, 0). With data, rowCount comes from the array's length and
     * columnCount from its first row, and every row needs at least that many entries; totalRow and
     * totalColumn are used only without data.
     */
    public void resetTable(int totalRow, int totalColumn, String[][] stringArray) {
        this.removeAllViews();
        if (stringArray == null || stringArray.length == 0 || stringArray[0].length == 0) {
            this.columnCount = totalColumn;
            this.rowCount = totalRow;
            for (int r = 0; r < totalRow; r++)
                for (int c = 0; c < totalColumn; c++)
                    this.addItem(1, r, c,
                            "");
        } else {
            this.rowCount = stringArray.length;
            this.columnCount = stringArray[0].length;
            for (int r = 0; r < rowCount; r++)
                for (int c = 0; c < columnCount; c++)
                    this.addItem(1, r, c,
                            stringArray[r][c]);
        }
        updateAvailable(NotesStaticUtils.sUnusedWidthLimit - availableWords);
        setFocusItem(0, 0);
    }

    public void setListener(TableListener listener) {
        this.listener = listener;
    }

    public void setTableData(String[][] stringArray) {
        // A null or empty array gives a table of one empty cell.
        if (stringArray == null || stringArray.length <= 0 || stringArray[0].length <= 0) {
            resetTable(1, 1, null);
        } else {
            resetTable(stringArray.length, stringArray[0].length, stringArray);
        }
    }

}
