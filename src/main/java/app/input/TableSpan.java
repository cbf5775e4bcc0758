/*
 * Draws a table of strings in place of its text run, as a ReplacementSpan that reports the table's
 * height through font metrics. It paints a rounded background, cell rectangles and wrapped cell
 * text. On construction it measures column widths from the available width, then row heights from
 * text layouts built with the table paint, and getSize and draw reuse these cached sizes. A table
 * wider than three columns can be dragged sideways in onTouch, which moves scrollX within fixed
 * limits and re-sets the span to redraw it. A tap with no movement calls the click listener, and
 * public methods switch search highlighting and night colours, each refreshing the span.
 */
package app.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import app.span.TypedSpan;

import table.TableUtils;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.DisplayHelper;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class TableSpan extends ReplacementSpan implements View.OnTouchListener, TypedSpan {
    /**
     * Both values are read from application resources when the class loads, so the application
     * instance must exist before any TableSpan is used.
     */
    private static final int CELL_PADDING = NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.table_padding);
    private static final float CORNER_RADIUS = NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.table_bg_corner_radius);
    private String[][] cells;
    private int rowCount;
    private int columnCount;
    /**
     * Starting sizes until measureColumns runs. The 20 taken from the column width matches the
     * left text inset that drawCells applies.
     */
    private int columnWidth = 300;
    private int contentWidth = columnWidth - 20;
    private int scrollX = 0;
    private int tableWidth = 0;
    private int tableHeight = 0;
    /**
     * Tap cutoff: an ACTION_UP at 90% of the screen width or beyond is not treated as a click.
     */
    private double scrollLimit;
    /**
     * Inclusive bounds for scrollX, set by measureColumns.
     */
    int leftLimit;
    int rightLimit;
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    private boolean pressed = false;
    private boolean needsRemeasure = false;
    /**table右下角归属区域的纵坐标终点*/
    private int bottomY;
    private TextPaint textPaint;
    private Paint cellPaint;
    private Paint backgroundPaint;
    private TextPaint highlightPaint;
    /**
     * Per-row heights from measureRows, each already including a vertical inset of 40.
     */
    private int[] rowHeights;
    private OnSpanClickListener tableListener;
    private OnScrollListener scrollListener;
    private Editable editable;
    private boolean moved = false;
    private long noteTime = 0;
    /**记录当前是否处于查找模式*/
    private boolean searchMode = false;
    /**当前是否处于夜间模式*/
    private boolean nightMode = true;
    /**表格可用宽度*/
    private float availableWidth = 0;
    /**查询关键字*/
    private String keyword = "";
    private Path matchPath;
    /**界面类型，决定可用宽度*/
    private int screenType = 0;
    private Path highlightPath;
    private Context context = NotesApplication.getInstance();

    public TableSpan(String[][] cells, Editable e, long noteTime, int screenType) {
        this.cells = cells;
        this.editable = e;
        this.noteTime = noteTime;
        this.screenType = screenType;
        init();
    }

    /**
     * <br> row高度
     */
    private void measureRows() {
        // Uses rowCount, columnCount and contentWidth from measureColumns, so it must run after
        // it. Each row is as tall as its tallest wrapped cell plus 40, 20 above and 20 below the
        // text. The total adds a padding strip above, between and below the rows: rows of 60 and
        // 100 with padding 10 give 100 + 140 + 30 = 270.
        rowHeights = new int[rowCount];
        tableHeight = 0;
        Arrays.fill(rowHeights, 0);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                StaticLayout layout = buildLayout(i, j);
                rowHeights[i] = Math.max(getLayoutHeight(layout), rowHeights[i]);
            }
            rowHeights[i] += 40;
            tableHeight += rowHeights[i];
        }

        tableHeight += CELL_PADDING * (rowCount + 1);
        LogUtils.debug("NotesTableSpan", "mRowHeights: " + Arrays.toString(rowHeights) + "\nmTableHeight: " + tableHeight);
    }

    private int getLayoutHeight(StaticLayout layout) {
        return layout.getHeight();
    }

    /**
     * <br> 列宽
     */
    private void measureColumns() {
        // Up to three columns share the width left after four paddings; more columns keep the
        // three-column width and overflow sideways. With availableWidth 1000 and padding 10, five
        // columns get width 320 and tableWidth 1660, so scrollX may range from -680 to 20.
        rowCount = cells.length;
        columnCount = cells[0].length;
        if (columnCount <= 3) {
            columnWidth = (int) (availableWidth - CELL_PADDING * 4) / columnCount;
        } else {
            columnWidth = (int) (availableWidth - CELL_PADDING * 4) / 3;
        }
        contentWidth = columnWidth - 20;
        tableWidth = (columnWidth + CELL_PADDING) * columnCount + CELL_PADDING;
        leftLimit = -(tableWidth - (int) availableWidth) - 20;
        rightLimit = 20;
    }

    private void drawHighlight(StaticLayout layout, Canvas canvas, int row, int col) {
        highlightPath.reset();
        try {
            // The keyword is quoted so it matches literally. Each match's selection path is merged
            // into one path, which layout.draw paints behind the text.
            Pattern p = Pattern.compile(Pattern.quote(keyword));
            Matcher m = p.matcher(cells[row][col]);

            while (m.find()) {
                layout.getSelectionPath(m.start(), m.end(), matchPath);
                highlightPath.addPath(matchPath);
            }
            layout.draw(canvas, highlightPath, highlightPaint, 0);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("NotesTableSpan", "compile keyword failed! mKeyword: " + keyword, e);
        }
    }

    private void drawCells(Canvas canvas, float x, float y) {
        int r, c;
        int saveRow;
        int saveCol;
        // Moves the origin to the first cell inside the outer padding. Each row is drawn in a
        // saved state, then the canvas steps down by that row's height plus padding.
        canvas.translate(x + CELL_PADDING, y + CELL_PADDING);

        for (r = 0; r < rowCount; r++) {
            saveRow = canvas.save();

            for (c = 0; c < columnCount; c++) {
                canvas.drawRect(0, 0, columnWidth, rowHeights[r], cellPaint);
                StaticLayout layout = buildLayout(r, c);
                saveCol = canvas.save();
                try {
                    // Inset that matches the 40 added to each row height and the 20 taken from the
                    // text width.
                    canvas.translate(20f, 20f);
                    if (searchMode && !TextUtils.isEmpty(keyword) && cells[r][c].contains(keyword)) {
                        drawHighlight(layout, canvas, r, c);
                    } else {
                        layout.draw(canvas);
                    }
                } finally {
                    canvas.restoreToCount(saveCol);
                }

                canvas.translate(columnWidth + CELL_PADDING, 0);
            }

            canvas.restoreToCount(saveRow);
            canvas.translate(0, rowHeights[r] + CELL_PADDING);
        }
    }


    private void init() {
        // Screen type 2 uses the table width from TableUtils; any other value uses the editable
        // width.
        availableWidth = screenType == 2 ? TableUtils.getTableWidth() : TableUtils.getEditableWidth();
        scrollLimit = DisplayHelper.getInstance().getScreenWidth() * 0.9;
        textPaint = new TextPaint();
        textPaint.setTextSize(NotesStaticUtils.getFontSizeForTable());
        textPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);

        cellPaint = new Paint();
        cellPaint.setStyle(Paint.Style.FILL);
        // Paints are set up before measuring because buildLayout wraps text with textPaint.
        applyColors();

        measureColumns();
        measureRows();

        prepareHighlight();
    }

    private void prepareHighlight() {
        if (searchMode && !TextUtils.isEmpty(keyword)) {
            // The highlight paint and paths are created only when the keyword occurs somewhere in
            // the cells; drawCells calls drawHighlight only for a cell that contains it.
            if (Arrays.deepToString(cells).contains(keyword)) {
                LogUtils.debug("NotesTableSpan", "in search mode, highlight the keyword");
                highlightPaint = new TextPaint();
                // 设置高亮色颜色
                int highlightColor = NotesApplication.getInstance().getResources().getColor(R.color.highlight_color, null);
                highlightPaint.setColor(highlightColor);

                matchPath = new Path();
                highlightPath = new Path();
            }
        }
    }

    private void applyColors() {
        Resources resources = NotesApplication.getInstance().getResources();
        // Night colours need both this span's flag and the global night-mode check.
        if (nightMode && NotesStaticUtils.initNightMode()) {
            textPaint.setColor(resources.getColor(R.color.table_item_text_color_night, null));
            backgroundPaint.setColor(resources.getColor(R.color.table_bg_color_night, null));
            cellPaint.setColor(resources.getColor(R.color.table_cell_color_night, null));
        } else {
            textPaint.setColor(resources.getColor(R.color.table_item_text_color, null));
            backgroundPaint.setColor(resources.getColor(R.color.table_bg_color, null));
            cellPaint.setColor(resources.getColor(R.color.table_cell_color, null));
        }
    }

    private boolean isInRange(int x) {
        LogUtils.debug("NotesTableSpan", "isTableSpanInRange: position: " + x);
        LogUtils.debug("NotesTableSpan", "isTableSpanInRange: leftLimit: " + leftLimit + ": rightLimit: " + rightLimit);
        return leftLimit <= x && x <= rightLimit;
    }

    private StaticLayout buildLayout(int row, int col) {
        // A new layout is built on every call, so measureRows and drawCells each rebuild every
        // cell's layout, wrapping at contentWidth.
        StaticLayout layout = new StaticLayout(cells[row][col],
                textPaint,
                contentWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                false
        );
        return layout;
    }

    private void refreshSpan() {
        int start = editable.getSpanStart(this);
        int end = editable.getSpanEnd(this);
        // Removing the span and re-adding it over the same range makes the text report a change,
        // so the span is measured and drawn again. A detached span reports -1 for both ends and is
        // skipped.
        if (start < end) {
            editable.removeSpan(this);
            editable.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 关闭文档中该位置现有span的查询高亮模式
     */
    public void closeHighlightMode() {
        LogUtils.debug("NotesTableSpan", "<closeHighlightMode>");
        // Only the flag is cleared; the keyword stays.
        searchMode = false;
        refreshSpan();
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Stores the line bottom so onTouch can ignore touches below the table.
        bottomY = bottom;

        if(!nightMode) {
            NotesStaticUtils.switchCanvasNightMode(canvas, 0);
        }

        int saved = canvas.save();
        LogUtils.debug("NotesTableSpan", "draw mScrollX:" + scrollX);
        // Shifts the whole table by scrollX, with negative values moving it left. The background
        // runs from the line top to the baseline, which is the table's bottom because descent is
        // 0.
        canvas.translate(scrollX, 0);

        canvas.drawRoundRect(x, (float) top, x + tableWidth, (float) y, CORNER_RADIUS, CORNER_RADIUS, backgroundPaint);
        drawCells(canvas, x, top);

        canvas.restoreToCount(saved);
    }

    public void disableNightMode() {
        nightMode = false;
        applyColors();
        refreshSpan();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt f) {
        // An ascent and top of -tableHeight with zero descent reserve the full table height above
        // the baseline. The returned width is always availableWidth, even for wider tables.
        if (f != null) {
            if (needsRemeasure) {
                measureColumns();
                measureRows();
                needsRemeasure = false;
            }
            f.top = -tableHeight;
            f.ascent = -tableHeight;
            f.descent = 0;
            f.bottom = 0;
        }

        return (int) availableWidth;
    }

    public void enableNightMode() {
        nightMode = true;
        applyColors();
        refreshSpan();
    }

    public String[][] getCells() {
        return cells;
    }

    public long getNoteTime() {
        return noteTime;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getTableWidth() {
        return tableWidth;
    }

    @Override
    public boolean onTouch(View target, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                // A click needs a press with no move in between, a release left of scrollLimit and
                // not below the table, and a set listener.
                if (!moved && pressed && event.getX() < scrollLimit && event.getY() <= bottomY && tableListener != null) {
                    tableListener.onSpanClick(this);
                }
                moved = false;
                pressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Events that do not change position count neither as movement nor as scrolling.
                if (x == lastTouchX && y == lastTouchY) {
                    return true;
                }

                moved = true;
                int dx = x - lastTouchX;
                // Only tables with more than three columns scroll. A step that would leave the
                // limits is dropped without updating lastTouchX, so the next move is measured from
                // the last accepted point. With scrollX 0 and rightLimit 20, a dx of 30 is
                // refused.
                if (columnCount <= 3 || !isInRange(scrollX + dx) || y > bottomY) {
                    return true;
                }
                scrollBy(dx);
                lastTouchX = x;
                refreshSpan();
                if (scrollListener != null) {
                    scrollListener.onScroll(this, dx);
                }
                // Once the table scrolls, the pending click is cancelled.
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                moved = false;
                pressed = false;
                break;
            default:
                break;
        }
        // Every touch event is consumed.
        return true;
    }

    /**
     * 打开文档中该位置现有span的查询高亮模式
     */
    public void openHighlightMode(String text) {
        LogUtils.debug("NotesTableSpan", "<openHighlightMode>");
        searchMode = true;
        this.keyword = text;
        // Paint and paths are prepared before the refresh so the redraw can highlight with them.
        prepareHighlight();
        refreshSpan();
    }

    public void scrollBy(int dx) {
        // No limit check happens here; onTouch checks the range before calling.
        scrollX += dx;
    }

    public void setTableListener(OnSpanClickListener tableListener) {
        this.tableListener = tableListener;
    }

    @Override
    public int getSpanType() {
        return 12;
    }

    public interface OnScrollListener{
        void onScroll(ReplacementSpan span, int dx);
    }

    public interface OnSpanClickListener {
        void onSpanClick(ReplacementSpan span);
    }
}
