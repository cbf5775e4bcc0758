/*
 * Wraps a TableLayout in a vertical ScrollView and a horizontal scroll view, leaving a top band
 * and a left band where it draws handles over the children. Touching a handle tab starts a column
 * selection (mode 1) or a row selection (mode 2) along the focused cell's line. It then creates
 * the matching clipboard handler and shows a popup toolbar with copy, cut, paste, insert and
 * delete actions. Dragging the dots at the ends of the selection sends positions through a
 * main-thread Handler, which grows or shrinks the inclusive startIndex..endIndex range and
 * autoscrolls. updateSelection and recomputeSelection rebuild selectionMode, the indices,
 * handleBounds and handleCenters, and drawing, touch handling and toolbar placement read them.
 * Touch tests use the rectangles and centers filled during dispatchDraw, so a handle can only be
 * hit after it has been drawn.
 */
package com.vivo.notes.table;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import table.clipboard.AbstractTableClipboard;
import table.clipboard.ColumnTableClipboard;
import table.clipboard.RowTableClipboard;

import table.model.TableCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.DisplayHelper;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class TableWrapperLayout extends FrameLayout implements TableLayout.TableListener, View.OnClickListener, View.OnScrollChangeListener {
    private static final String TAG = "TableWrapperLayout";
    /**
     * Height of the top band reserved for the column handle; initViews uses it as the ScrollView's
     * top margin. Every static size here is read from application resources once, when the class
     * loads.
     */
    private static final int TOP_OFFSET = (int) NotesApplication.getInstance().getResources().getDimension(2131166162);
    /**
     * Width of the left band reserved for the row handle; initViews uses it as the ScrollView's
     * left margin.
     */
    private static final int LEFT_OFFSET = (int) NotesApplication.getInstance().getResources().getDimension(2131166161);
    private static final int BASE_TOP_OFFSET = TOP_OFFSET;
    private static final int BASE_LEFT_OFFSET = LEFT_OFFSET;
    /**
     * Size of the small bar drawn in the top band; computeHandleRect centers it over the selected
     * columns.
     */
    private static final int HANDLE_WIDTH = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_handlewidth);
    private static final int HANDLE_HEIGHT = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_handleheight);
    /**
     * Size of the small bar drawn in the left band; computeHandleRect centers it beside the
     * selected rows.
     */
    private static final int HANDLE_BAR_HEIGHT = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_handlebar_height);
    private static final int HANDLE_BAR_WIDTH = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_handlebar_width);
    private static final int CORNER_RADIUS = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_layout_small_radius);
    private static final int CORNER_ROUND = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.table_handlebar_radius);
    private static final int STROKE_WIDTH = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.handle_select_stroke);
    private static final int LINE_COLOR = NotesApplication.getInstance().getResources().getColor(R.color.table_round_color);
    private static final int ACCENT_COLOR = NotesApplication.getInstance().getResources().getColor(R.color.table_selected_color);
    /**
     * Radius of the two drag dots; hitTestHandle accepts touches within twice this distance of a
     * dot.
     */
    private static final int DOT_RADIUS = NotesApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.handle_select_dot_size);
    private static final int MENU_MARGIN = 3;
    /**
     * Widest the toolbar row may be before setMenuLayout splits it into two pages; it uses the
     * screen width read once at class load.
     */
    private static final int MENU_MAX_WIDTH = DisplayHelper.getInstance().getScreenWidth() - 2 * MENU_MARGIN;

    private TableLayout table;
    private ScrollView verticalScroll;
    private HorizontalScrollView horizontalScroll;
    private Button focusButton;
    private PopupWindow menuWindow;
    private LinearLayout menuLayout;
    /**
     * Performs copy, cut, paste, insert and delete for the current mode; updateActionHandler
     * replaces it whenever a selection starts in a new mode.
     */
    private AbstractTableClipboard actionHandler;

    private Paint strokePaint;
    private Paint fillPaint;
    private Paint dotPaint;
    private Paint outlinePaint;
    private Paint selectionPaint;
    private Paint handlePaint;

    private ValueAnimator animator;
    private PathInterpolator interpolator;

    /**
     * Corner radii, in Path.addRoundRect order, for the filled tab of the active top handle
     * (startRadii) and left handle (endRadii).
     */
    private float[] startRadii;
    private float[] endRadii;

    /**
     * Touch x and horizontal scroll at ACTION_DOWN, compared on move to tell whether the gesture
     * is scrolling the table sideways.
     */
    private float downX;
    private float downScrollX;
    /**
     * Cells at the two ends of the selected range; startItem also anchors where handles and the
     * frame are drawn.
     */
    private TableCell startItem;
    private TableCell endItem;


    /**
     * Number of toolbar items shown on the first page; -1 makes setMenuLayout measure and choose
     * it again.
     */
    private int splitIndex = -1;
    /**
     * Touch targets for the top and left tabs as last drawn, filled by computeHandleRect and
     * tested by hitTestRegion.
     */
    private RectF startHandleRect = new RectF();
    private RectF endHandleRect = new RectF();
    private Path clipPath = new Path();
    /**
     * 0 means no selection, 1 means a range of columns along the horizontal axis, and 2 means a
     * range of rows along the vertical axis.
     */
    private int selectionMode = 0;
    /**
     * Which end a drag moves: 0 none, 1 the start, 2 the end; hitTestHandle sets it and
     * handleDragMessage may switch it.
     */
    private int dragTarget = 0;

    /**
     * x and y of the start dot, then x and y of the end dot, in this view's coordinates; -1 until
     * drawSelectionFrame places them, so hitTestHandle ignores them before that.
     */
    private float[] handleCenters = new float[4];
    private boolean dragging = false;
    /**
     * Inclusive column or row indices of the selection along the active axis; the toolbar actions
     * receive them as-is.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Number of columns or rows in the active axis; extendEnd clamps endIndex below it.
     */
    private int itemCount;
    /**
     * Total size of the selected span including strokes between cells; 0 means the draw methods
     * fill it lazily from startItem's view.
     */
    private int selectedHeight;
    private int selectedWidth;
    /**
     * Extra touch slack around the tabs, indexed by isInsideHandle as left, top, bottom, right;
     * the start tab gets none on its right and the end tab none below.
     */
    private float[] cornerRadii = new float[] { 30.0F, 30.0F, 30.0F, 0.0F };
    private float[] endCornerRadii = new float[] { 30.0F, 30.0F, 0.0F, 30.0F };

    /**
     * Edges in this view's coordinates that a dragged selection edge should stay inside; the
     * extend methods scroll when it passes them, and they reset the bottom on every call.
     */
    private RectF scrollBounds = new RectF();
    /**
     * Toolbar entries in display order, rebuilt by buildMenuItems before each show; setMenuLayout
     * splits this order into pages.
     */
    private List<View> menuItems = new ArrayList();

    /**
     * Runs on the main looper so drag updates and toolbar moves happen on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // 1: drag position update, 2: reposition the toolbar after scrolling
            switch (msg.what) {
                case 1:
                    // Drag positions arrive already in content coordinates; handleDragMove removes
                    // any queued one first, so only the latest is processed.
                    TableWrapperLayout.this.handleDragMessage(((Float)msg.obj).floatValue());
                    break;
                case 2:
                    // Posted 50 ms after a vertical scroll, so the toolbar is moved once after
                    // scrolling settles rather than on every scroll step.
                    if (selectionMode != 0 && menuWindow.isShowing())
                        updateToolbarPosition();
                    break;
                default:
                    super .handleMessage(msg);
            }
        }
    };

    /**
     * Reused bar rectangle: computeHandleRect fills it and drawHandle then strokes it, so it must
     * be computed before drawing.
     */
    private RectF handleRect = new RectF();
    /**
     * Selection edges in content coordinates along the active axis: [0] and [1] are the leading
     * and trailing edges of the start cell, [2] and [3] those of the end cell, each widened by one
     * stroke.
     */
    private float[] handleBounds = new float[4];
    private Context context;

    /**
     * Every constructor runs the same init, so the child views and paints exist whatever inflation
     * path is used.
     */
    public TableWrapperLayout(Context context) {
        super(context);
        init(context);
    }

    public TableWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TableWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Draws the accent rectangle around the selected columns or rows across the whole table, then
     * places the two dots at the middle of its ends. For columns, with x 100, LEFT_OFFSET 40,
     * stroke 4, scrollX 30 and span 200: left = 100 + 40 - 2 - 30 = 108 and right = 108 + 200 + 4
     * = 312.
     */
    private void drawSelectionFrame(Canvas canvas) {
        // The focus cell stands in when no selection has set startItem yet.
        if (startItem == null) {
            startItem = table.getFocusItem();
        }
        float scrollX = horizontalScroll.getScrollX();
        float scrollY = verticalScroll.getScrollY();
        boolean selectRow = selectionMode == 2;

        int width = table.getMeasuredWidth();
        int height = table.getMeasuredHeight();
        View itemView = startItem.getItemView();
        if (selectedWidth == 0) {
            selectedWidth = itemView.getMeasuredWidth();
        }
        if (selectedHeight == 0) {
            selectedHeight = itemView.getMeasuredHeight();
        }
        float left = selectRow ? (LEFT_OFFSET + STROKE_WIDTH / 2f) : itemView.getX() + LEFT_OFFSET - STROKE_WIDTH / 2f - scrollX;
        float top = selectRow ? (itemView.getY() + TOP_OFFSET - STROKE_WIDTH / 2f - scrollY) : (TOP_OFFSET + STROKE_WIDTH / 2f);
        float right = selectRow ? (width + LEFT_OFFSET - STROKE_WIDTH / 2f - scrollX) : (left + selectedWidth + STROKE_WIDTH);
        float bottom = selectRow ? (selectedHeight + top + STROKE_WIDTH) : (height + TOP_OFFSET - STROKE_WIDTH / 2f - scrollY);
        canvas.drawRect(left, top, right, bottom, selectionPaint);
        // Row selections put the dots at the top and bottom centers, column selections at the left
        // and right middles; hitTestHandle reads these stored coordinates.
        handleCenters[0] = selectRow ? (left + right) / 2f : left;
        handleCenters[1] = selectRow ? (float) top : (top + bottom) / 2f;
        canvas.drawCircle(handleCenters[0], handleCenters[1], DOT_RADIUS, handlePaint);
        handleCenters[2] = selectRow ? (left + right) / 2f : right;
        handleCenters[3] = selectRow ? bottom : (top + bottom) / 2f;
        canvas.drawCircle(handleCenters[2], handleCenters[3], DOT_RADIUS, handlePaint);
    }

    /**
     * Draws one handle: handleType 1 is the top tab over the columns and 2 is the left tab beside
     * the rows. The active one gets a filled tab, the selection frame and a white bar; the other
     * gets an outlined bar.
     */
    private void drawHandle(Canvas canvas, int handleType) {
        canvas.save();
        Rect start = new Rect();
        canvas.getClipBounds(start);
        // The left handle is clipped out of the top band, and the top handle out of the left band,
        // so neither paints over the other's strip when scrolled. The clip is extended by
        // DOT_RADIUS when active so the frame's end dot stays visible.
        if (handleType == 2) {
            start.top += TOP_OFFSET;
            if (selectionMode == handleType) {
                start.top -= DOT_RADIUS;
            }
        } else {
            start.left += LEFT_OFFSET;
            if (selectionMode == handleType) {
                start.left -= DOT_RADIUS;
            }
        }
        canvas.clipRect(start);
        // Must run before drawRoundRect below, because it refreshes handleRect as well as the
        // returned tab rectangle used for touch tests.
        RectF area = computeHandleRect(handleType, handleType == selectionMode);
        float[] corners = handleType == 2 ? endRadii : startRadii;
        if (selectionMode == handleType) {
            clipPath.reset();
            clipPath.addRoundRect(area, corners, Path.Direction.CW);
            canvas.drawPath(clipPath, fillPaint);
            drawSelectionFrame(canvas);
            // strokePaint is shared by both handles, so its style and color are set on every call
            // rather than kept from the previous one.
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(Color.WHITE);
            dotPaint.setColor(ACCENT_COLOR);
        } else {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(LINE_COLOR);
            dotPaint.setColor(LINE_COLOR);
        }
        canvas.drawRoundRect(handleRect, CORNER_RADIUS, CORNER_RADIUS, strokePaint);
        drawHandleDots(canvas, handleType);
        canvas.restore();
    }

    /**
     * Puts three small dots along the bar at one, two and three quarters of its length. For the
     * top bar the step is integer division, so a width of 30 steps by 7.
     */
    private void drawHandleDots(Canvas canvas, int handleType) {
        if (startItem == null) {
            startItem = table.getFocusItem();
        }
        View itemView = startItem.getItemView();
        if (selectedWidth == 0) {
            selectedWidth = itemView.getMeasuredWidth();
        }
        if (selectedHeight == 0) {
            selectedHeight = itemView.getMeasuredHeight();
        }
        int width = selectedWidth;
        int height = selectedHeight;

        float scrollX = horizontalScroll.getScrollX();
        float scrollY = verticalScroll.getScrollY();
        float sectionWidth;
        if (handleType == 2) {
            // Left bar dots share one x in the middle of the left band and step down from the
            // bar's top edge.
            float x = LEFT_OFFSET / 2;
            float y = (int) itemView.getY() + (height - HANDLE_BAR_HEIGHT) / 2f + TOP_OFFSET - scrollY;
            sectionWidth = HANDLE_BAR_HEIGHT / 4f;
            for (int i = 1; i <= 3; i++) {
                y += sectionWidth;
                canvas.drawCircle(x, y, 2.0F, dotPaint);
            }
        } else {
            float x = itemView.getX() + (width - HANDLE_WIDTH) / 2f + LEFT_OFFSET - scrollX;
            float y = TOP_OFFSET / 2f;
            sectionWidth = HANDLE_WIDTH / 4;
            for (int i = 1; i <= 3; i++) {
                x += sectionWidth;
                canvas.drawCircle(x, y, 2.0F, dotPaint);
            }
        }
    }

    /**
     * Converts the touch coordinate on the active axis into content coordinates by adding that
     * axis's scroll, then queues it for handleDragMessage. Returns false when no selection is
     * active, so the caller falls through to normal dispatch.
     */
    private boolean handleDragMove(MotionEvent event) {
        if (selectionMode == 0)
            return false;
        else {
            float pos;
            float scroll;
            if (selectionMode == 1) {
                pos = event.getX();
                scroll = horizontalScroll.getScrollX();
            } else {
                pos = event.getY();
                scroll = verticalScroll.getScrollY();
            }
            pos += scroll;
            // Drops any unprocessed position so a fast drag does not build a backlog of stale
            // updates.
            handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = pos;
            handler.sendMessage(msg);
            return true;
        }
    }

    /**
     * Uses the parent's window token, so the view must be attached with a ViewGroup parent when a
     * tab is touched.
     */
    private void hideKeyboard() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow((((ViewGroup) getParent())).getWindowToken(), 0);
    }

    private void init(Context context) {
        // context is stored first because both initViews and initScrollBounds read it.
        this.context = context;
        initViews();
        initPaints();
    }

    /**
     * Creates the paints, the tab corner radii and the ease-in-out curve used by
     * animateHandleAlpha, then the fixed scroll bounds.
     */
    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(STROKE_WIDTH);
        strokePaint.setColor(LINE_COLOR);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ACCENT_COLOR);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(ACCENT_COLOR);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(LINE_COLOR);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(LINE_COLOR);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(STROKE_WIDTH);
        selectionPaint.setColor(ACCENT_COLOR);
        // Eight radii in top-left, top-right, bottom-right, bottom-left pairs: the top tab is
        // rounded above and square below, where it meets the columns.
        startRadii = new float[] {
                CORNER_ROUND, CORNER_ROUND, CORNER_ROUND, CORNER_ROUND,
                0.0F, 0.0F, 0.0F, 0.0F
        };
        // The left tab is rounded on its left corners and square on the right, where it meets the
        // rows.
        endRadii = new float[] {
                CORNER_ROUND, CORNER_ROUND,
                0.0F, 0.0F, 0.0F, 0.0F,
                CORNER_ROUND, CORNER_ROUND
        };
        Path path = new Path();
        path.reset();
        path.moveTo(0.0F, 0.0F);
        // Control points (0.4, 0) and (0.6, 1) give a curve that starts and ends slowly.
        path.cubicTo(0.4F, 0.0F, 0.6F, 1.0F, 1.0F, 1.0F);
        interpolator = new PathInterpolator(path);
        initScrollBounds();
    }

    /**
     * Collapses the selection to the focused cell and, if a mode is active, takes the axis length
     * and indices from it. It then clears the dot and edge caches to -1 and recomputes sizes and
     * edges.
     */
    private void updateSelection() {
        View itemView = table.getFocusItem().getItemView();
        endItem = startItem = table.getFocusItem();
        if (itemView != null) {
            selectedWidth = itemView.getMeasuredWidth();
            selectedHeight = itemView.getMeasuredHeight();
        } else {
            selectedWidth = 0;
            selectedHeight = 0;
        }

        if (selectionMode != 0) {
            boolean selectColumn = selectionMode == 1;
            itemCount = selectColumn ? table.getColumnNum() : table.getRowNum();
            startIndex = selectColumn ? startItem.getColumnNo() : startItem.getRowNo();
            endIndex = selectColumn ? endItem.getColumnNo() : endItem.getRowNo();
        }

        // -1 marks the dots as not yet drawn, so hitTestHandle cannot match a stale position until
        // the next frame.
        Arrays.fill(handleCenters, -1.0F);
        Arrays.fill(handleBounds, -1.0F);
        recomputeSelection();
    }

    /**
     * Left and top are the inner edges of the handle bands. Right stops short of the screen edge
     * by the band, a dimension and 5 pixels, so a dragged end is scrolled into view before it
     * reaches the edge.
     */
    private void initScrollBounds() {
        int width = DisplayHelper.getInstance().getScreenWidth();
        LogUtils.debug(TAG, "initScrollBoundary screenWidth:" + width);
        scrollBounds.left = LEFT_OFFSET;
        scrollBounds.right = width - LEFT_OFFSET - context.getResources().getDimension(R.dimen.table_handlew1) - 5.0F;
        scrollBounds.top = TOP_OFFSET;
    }

    /**
     * The outgoing handler is told its data changed before it is replaced. Mode 1 gets a
     * RowTableClipboard and mode 2 a ColumnTableClipboard; in mode 0 the previous handler is kept.
     */
    private void updateActionHandler() {
        if (actionHandler != null) {
            actionHandler.onDataChanged();
        }

        if (selectionMode == 1) {
            actionHandler = new RowTableClipboard(table);
        } else if (selectionMode == 2) {
            actionHandler = new ColumnTableClipboard(table);
        }
    }

    /**
     * Builds the hierarchy: a 1x1 focus sink, then a ScrollView offset by the handle bands,
     * holding a HorizontalScrollView that holds the table.
     */
    private void initViews() {
        // startSelection gives this button focus, pulling focus away from the table's cells while
        // a selection is shown.
        focusButton = new Button(context);
        focusButton.setFocusable(true);
        focusButton.setFocusableInTouchMode(true);
        LayoutParams layoutParams = new LayoutParams(1, 1);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(focusButton, layoutParams);

        verticalScroll = new ScrollView(context);
        verticalScroll.setOverScrollMode(OVER_SCROLL_NEVER);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin of DOT_RADIUS leaves room for the end dot of a row selection below the
        // last row.
        layoutParams.setMargins(LEFT_OFFSET, TOP_OFFSET, 0, DOT_RADIUS);
        addView(verticalScroll, layoutParams);

        horizontalScroll = new HorizontalScrollView(context);
        horizontalScroll.setOverScrollMode(OVER_SCROLL_NEVER);
        // Right padding with clipToPadding off lets the table scroll past its last column by the
        // band plus a dimension, leaving room for the end dot and autoscroll.
        horizontalScroll.setPadding(0, 0, (int) (BASE_LEFT_OFFSET + context.getResources().getDimension(R.dimen.table_handlew2)), 0);
        horizontalScroll.setClipToPadding(false);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        verticalScroll.addView(horizontalScroll, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        table = new TableLayout(context);
        table.setListener(this);
        horizontalScroll.addView(table, layoutParams);

        horizontalScroll.setOnScrollChangeListener(this);
        verticalScroll.setOnScrollChangeListener(this);
        menuWindow = createToolbarWindow();
        // Layout passes can move this view, so a showing toolbar is re-anchored after each one.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (menuWindow.isShowing())
                    updateToolbarPosition();
            }
        });
    }

    /**
     * Fills handleRect with the small bar centered on the selected span and returns the tab's
     * touch rectangle. When draggable is false that rectangle is just the bar; when true it spans
     * the whole band across the span plus one stroke each side. With LEFT_OFFSET 40 and a bar
     * width of 8, the left bar runs from x 16 to 24.
     */
    private RectF computeHandleRect(int handleType, boolean draggable) {
        float scrollX = horizontalScroll.getScrollX();
        float scrollY = verticalScroll.getScrollY();
        if (startItem == null) {
            startItem = table.getFocusItem();
        }
        View view = startItem.getItemView();
        if (selectedWidth == 0) {
            selectedWidth = view.getMeasuredWidth();
        }
        if (selectedHeight == 0) {
            selectedHeight = view.getMeasuredHeight();
        }
        int w = selectedWidth;
        int h = selectedHeight;

        // Left handle: the x position is fixed inside the left band and y follows the row, minus
        // vertical scroll.
        if (handleType == 2) {
            handleRect.left = (LEFT_OFFSET - HANDLE_BAR_WIDTH) / 2f;
            handleRect.right = (LEFT_OFFSET - HANDLE_BAR_WIDTH) / 2f + HANDLE_BAR_WIDTH;
            handleRect.top = view.getY() + (h - HANDLE_BAR_HEIGHT) / 2f + TOP_OFFSET - scrollY;
            handleRect.bottom = view.getY() + (h - HANDLE_BAR_HEIGHT) / 2f + HANDLE_BAR_HEIGHT + TOP_OFFSET - scrollY;
            endHandleRect.left = draggable ? 0.0F : handleRect.left;
            endHandleRect.right = draggable ? LEFT_OFFSET : handleRect.right;
            endHandleRect.top = draggable ? (view.getY() + TOP_OFFSET - STROKE_WIDTH - scrollY) : handleRect.top;
            endHandleRect.bottom = draggable ? (view.getY() + TOP_OFFSET + h + STROKE_WIDTH - scrollY) : handleRect.bottom;
            return endHandleRect;
        } else {
            // Top handle: the x position follows the column minus horizontal scroll, and y is
            // fixed inside the top band.
            handleRect.left = (int) view.getX() + (w - HANDLE_WIDTH) / 2f + LEFT_OFFSET - scrollX;
            handleRect.right = (int) view.getX() + (w - HANDLE_WIDTH) / 2f + LEFT_OFFSET + HANDLE_WIDTH - scrollX;
            handleRect.top = (TOP_OFFSET - HANDLE_HEIGHT) / 2f;
            handleRect.bottom = (TOP_OFFSET - HANDLE_HEIGHT) / 2f + HANDLE_HEIGHT;
            startHandleRect.left = draggable ? (view.getX() + LEFT_OFFSET - STROKE_WIDTH - scrollX) : handleRect.left;
            startHandleRect.right = draggable ? (view.getX() + LEFT_OFFSET + w + STROKE_WIDTH - scrollX) : handleRect.right;
            startHandleRect.top = draggable ? 0.0F : handleRect.top;
            startHandleRect.bottom = draggable ? TOP_OFFSET : handleRect.bottom;
            return startHandleRect;
        }
    }

    /**
     * Both delete methods pass the inclusive range and do nothing when no handler exists.
     */
    public void deleteColumns() {
        if (actionHandler != null)
            actionHandler.deleteColumns(startIndex, endIndex);
    }

    public void deleteRows() {
        if (actionHandler != null)
            actionHandler.deleteRows(startIndex, endIndex);
    }

    /**
     * Moves endIndex toward a drag position given in content coordinates. Returns true when it
     * changed, after recomputing the edges and scrolling so the moved edge stays inside
     * scrollBounds.
     */
    public boolean extendEnd(float position) {
        int newEnd = endIndex;
        boolean scrolling = false;
        // The bottom bound follows the ScrollView's current height, so it is refreshed on every
        // call.
        scrollBounds.bottom = (scrollBounds.top + verticalScroll.getMeasuredHeight()) - 5.0F;
        // Shrinking: starting at the end cell's leading edge, it walks back one cell at a time,
        // subtracting each size less one stroke, until it reaches the touch position. With edge
        // 300, cell heights 100 and stroke 2, a touch at 150 gives 202 and then 104, so end drops
        // by two.
        if (handleBounds[2] > position && newEnd > startIndex) {
            scrolling = false;
            float pos = handleBounds[2];
            for (newEnd--; newEnd >= startIndex; newEnd--) {
                if (selectionMode == 2) {
                    TableCell cell = table.getItem(newEnd, startItem.getColumnNo());
                    if (cell != null)
                        pos = pos - (cell.getItemView().getMeasuredHeight() - STROKE_WIDTH);
                } else if (selectionMode == 1) {
                    TableCell cell = table.getItem(startItem.getRowNo(), newEnd);
                    if (cell != null)
                        pos = pos - (cell.getItemView().getMeasuredWidth() - STROKE_WIDTH);
                }

                if (pos <= position)
                    break;
            }

            // Never lets the end pass the start, so the range keeps at least one cell.
            if (newEnd < startIndex)
                newEnd = startIndex;
        } else if (handleBounds[3] < position && newEnd < itemCount) {
            scrolling = true;
            float pos = handleBounds[3];
            do {
                if (++newEnd >= itemCount)
                    break;
                if (selectionMode == 2) {
                    TableCell cell = table.getItem(newEnd, startItem.getColumnNo());
                    if (cell != null) {
                        pos = pos + (cell.getItemView().getMeasuredHeight() + STROKE_WIDTH);
                    }
                } else if (selectionMode == 1) {
                    TableCell cell = table.getItem(startItem.getRowNo(), newEnd);
                    if (cell != null) {
                        pos = pos + (cell.getItemView().getMeasuredWidth() + STROKE_WIDTH);
                    }
                }

                if (pos >= position)
                    break;
            } while (true);

            // Clamps to the last valid index when the touch lies beyond the table.
            if (newEnd >= itemCount)
                newEnd = itemCount - 1;
        }

        LogUtils.debug(TAG, "selectPost end:" + newEnd + " mEnd:" + endIndex);
        if (newEnd != endIndex) {
            endIndex = newEnd;
            recomputeSelection();
            postInvalidate();

            // The scroll amount is the moved edge in view coordinates minus the bound. It is
            // applied only when positive for growth past the far bound, or negative for shrinking
            // past the near bound.
            if (selectionMode == 1) {
                if (scrolling) {
                    int dx = (int) (handleBounds[3] - horizontalScroll.getScrollX() - scrollBounds.right);
                    if (dx > 0) {
                        horizontalScroll.scrollBy(dx, 0);
                    }
                } else {
                    int dx = (int) (handleBounds[2] - horizontalScroll.getScrollX() - scrollBounds.left);
                    if (dx < 0) {
                        horizontalScroll.scrollBy(dx, 0);
                    }
                }
            } else if (scrolling) {
                int dy = (int) (handleBounds[3] - verticalScroll.getScrollY() - scrollBounds.bottom);
                if (dy > 0) {
                    verticalScroll.scrollBy(0, dy);
                }
            } else {
                int dy = (int) (handleBounds[2] - verticalScroll.getScrollY() - scrollBounds.top);
                if (dy < 0) {
                    verticalScroll.scrollBy(0, dy);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of extendEnd for the start: it moves startIndex toward the position, and on a change
     * recomputes the edges and scrolls so the moved edge stays visible.
     */
    public boolean extendStart(float position) {
        int newStart = startIndex;
        boolean scrolling = false;
        scrollBounds.bottom = (scrollBounds.top + verticalScroll.getMeasuredHeight());
        // Extending backward from the start cell's leading edge, subtracting each size less one
        // stroke, down to index 0.
        if (handleBounds[0] > position && newStart > 0) {
            scrolling = false;
            float pos = handleBounds[0];
            for (newStart--; newStart >= 0; newStart--) {
                if (selectionMode == 2) {
                    TableCell cell = table.getItem(newStart, startItem.getColumnNo());
                    if (cell != null)
                        pos = pos - (cell.getItemView().getMeasuredHeight() - STROKE_WIDTH);
                } else if (selectionMode == 1) {
                    TableCell cell = table.getItem(startItem.getRowNo(), newStart);
                    if (cell != null)
                        pos = pos - (cell.getItemView().getMeasuredWidth() - STROKE_WIDTH);
                }

                if (pos <= position)
                    break;
            }

            if (newStart < 0)
                newStart = 0;
        } else if (handleBounds[1] < position && newStart < endIndex) {
            scrolling = true;
            float pos = handleBounds[1];
            do {
                if (++newStart > endIndex)
                    break;
                if (selectionMode == 2) {
                    TableCell cell = table.getItem(newStart, startItem.getColumnNo());
                    if (cell != null) {
                        pos = pos + (cell.getItemView().getMeasuredHeight() + STROKE_WIDTH);
                    }
                } else if (selectionMode == 1) {
                    TableCell cell = table.getItem(startItem.getRowNo(), newStart);
                    if (cell != null) {
                        pos = pos + (cell.getItemView().getMeasuredWidth() + STROKE_WIDTH);
                    }
                }

                if (pos >= position)
                    break;
            } while (true);

            if (newStart > endIndex)
                newStart = endIndex;
        }
        LogUtils.debug(TAG, "selectPre start:" + newStart + " mStart:" + startIndex);
        if (newStart != startIndex) {
            startIndex = newStart;
            recomputeSelection();
            postInvalidate();

            if (selectionMode == 1) {
                if (scrolling) {
                    int dx = (int) (handleBounds[1] - horizontalScroll.getScrollX() - scrollBounds.right);
                    if (dx > 0) {
                        horizontalScroll.scrollBy(dx, 0);
                    }
                } else {
                    int dx = (int) (handleBounds[0] - horizontalScroll.getScrollX() - scrollBounds.left);
                    if (dx < 0) {
                        horizontalScroll.scrollBy(dx, 0);
                    }
                }
            } else if (scrolling) {
                int dy = (int) (handleBounds[1] - verticalScroll.getScrollY() - scrollBounds.bottom);
                if (dy > 0) {
                    verticalScroll.scrollBy(0, dy);
                }
            } else {
                int dy = (int) (handleBounds[0] - verticalScroll.getScrollY() - scrollBounds.top);
                if (dy < 0) {
                    verticalScroll.scrollBy(0, dy);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemFocused(TableCell view) {
        selectionMode = 0;
        updateSelection();
        animateHandleAlpha(false);
        menuWindow.dismiss();
        invalidate();
    }

    @Override
    public void onSizeChanged() {
        updateSelection();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the handles and frame overlay the table. The left handle is drawn
        // last and lies on top where the two overlap.
        super.dispatchDraw(canvas);
        NotesStaticUtils.switchCanvasNightMode(canvas, 0);
        drawHandle(canvas, 1);
        drawHandle(canvas, 2);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Decides, before children see the event, whether a touch starts a selection, starts a
        // handle drag or passes through to the table.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScrollX = horizontalScroll.getScrollX();
                final int region = hitTestRegion(ev);
                dragging = false;
                // A tab touch consumes the event. The selection starts 50 ms later, after the
                // keyboard-hide request, and the table never sees this touch.
                if (region > 0) {
                    hideKeyboard();
                    postDelayed(new Runnable() {
                        public void run() {
                            startSelection(region);
                        }
                    }, 50L);
                    return true;
                } else if (hitTestHandle(ev)) {
                    requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && handleDragMove(ev)) {
                    return true;
                }

                // Only when the finger and the horizontal scroll have both moved is descendant
                // focus blocked, so scrolling sideways does not hand focus to a cell.
                if (!NotesStaticUtils.floatEquals(ev.getX(), downX) && !NotesStaticUtils.floatEquals(downScrollX, horizontalScroll.getScrollX())) {
                    horizontalScroll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Focus is restored in a posted runnable, so it takes effect after the up event
                // has been fully dispatched.
                horizontalScroll.post(new Runnable() {
                    public void run() {
                        horizontalScroll.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                });
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public View getFocusedTable() {
        return table.getFocusItem().getItemView();
    }

    public String[][] getTableData() {
        return table.getTableData();
    }

    public String getTableDataText() {
        return table.getTableDataText();
    }

    /**
     * Both insert methods pass endIndex, the last selected column or row, to the handler.
     */
    public void insertColumn() {
        if (actionHandler != null)
            actionHandler.insertColumn(endIndex);
    }

    public void insertRow() {
        if (actionHandler != null)
            actionHandler.insertRow(endIndex);
    }

    @Override
    public void onClick(View view) {
        // Every view given this listener must carry an Integer tag. 1 to 7 are table actions, 9
        // opens the second toolbar page and 8 returns to the first.
        switch ((Integer) view.getTag()) {
            case 1:
                insertColumn();
                break;

            case 2:
                insertRow();
                break;

            case 3:
                deleteColumns();
                break;

            case 4:
                deleteRows();
                break;

            case 5:
                copySelection();
                break;

            case 6:
                cutSelection();
                break;

            case 7:
                pasteSelection();
                break;

            case 8:
                menuWindow.dismiss();
                showToolbarWindow(true);
                break;

            case 9:
                menuWindow.dismiss();
                showToolbarWindow(false);
                break;
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        invalidate();
        if (v == verticalScroll) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 50L);
        }
    }

    /**
     * Notifies the handler, clears the cached toolbar entries and closes the toolbar. The
     * selection mode and indices are left unchanged.
     */
    public void resetTable() {
        if (actionHandler != null)
            actionHandler.onDataChanged();

        menuItems.clear();
        if (menuWindow != null && menuWindow.isShowing())
            menuWindow.dismiss();
    }

    public void setTableData(String[][] data) {
        table.setTableData(data);
    }


    /**
     * Called with 1 or 2 from a tab touch. Switching modes resets the handler and collapses the
     * range to the focus cell. A tap on the active tab toggles the toolbar: it shows when hidden
     * and closes when showing.
     */
    private void startSelection(int region) {
        if (selectionMode != region) {
            selectionMode = region;
            updateActionHandler();
            updateSelection();

            animateHandleAlpha(true);

            if (menuWindow.isShowing())
                menuWindow.dismiss();
        }

        focusButton.requestFocus();
        invalidate();
        if (!menuWindow.isShowing()) {
            // Clearing splitIndex makes setMenuLayout recompute the page split for the freshly
            // built item list.
            splitIndex = -1;
            showToolbarWindow(true);
        } else {
            menuWindow.dismiss();
        }
    }

    /**
     * Fills the toolbar row. When splitIndex is -1 it first computes how many items fit, then
     * calls itself once more. If all items fit they all show; otherwise expanded shows the first
     * splitIndex items plus a "more" icon, and collapsed shows a back icon plus the rest.
     */
    private void setMenuLayout(boolean expanded) {
        menuLayout.removeAllViews();
        int width = 0;
        if (splitIndex < 0) {
            // First pass: find how many items fit on one line, then lay out again.
            int i = 0;
            for (; i < menuItems.size(); i++) {
                View item = menuItems.get(i);
                int w = item.getMeasuredWidth();
                width += w;
                if (width > MENU_MAX_WIDTH) {
                    width -= w;
                    break;
                }
            }

            View overflow = createMenuIcon(true, null);
            overflow.measure(MeasureSpec.makeMeasureSpec(MENU_MAX_WIDTH, MeasureSpec.AT_MOST), 0);
            // If not every item fits and the "more" icon does not fit beside them, one more item
            // moves to the second page, keeping at least one. With a 700 limit, items 200 wide and
            // an icon 120 wide: three fit (600), 720 is too wide, so splitIndex becomes 2.
            if (i < menuItems.size() && width + overflow.getMeasuredWidth() > MENU_MAX_WIDTH) {
                i--;
                i = Math.max(i, 1);
            }
            splitIndex = i;
            setMenuLayout(expanded);
            return;
        }

        if (splitIndex == menuItems.size()) {
            for (View item : menuItems) {
                addMenuView(item);
            }
        } else if (expanded) {
            for (int i = 0; i < splitIndex; i++) {
                View item = menuItems.get(i);
                addMenuView(item);
            }
            addMenuView(createMenuIcon(true, this));
        } else {
            addMenuView(createMenuIcon(false, this));
            for (int i = splitIndex; i < menuItems.size(); i++) {
                View item = menuItems.get(i);
                addMenuView(item);
            }
        }

        // Rounded end backgrounds go on whichever views end up first and last, including the page
        // icons.
        menuLayout.getChildAt(0).setBackgroundResource(R.drawable.table_upanel_left_selector);
        menuLayout.getChildAt(menuLayout.getChildCount() - 1).setBackgroundResource(R.drawable.table_upanel_right_selector);
        menuLayout.measure(0, 0);
        // The popup is sized from the unconstrained measurement but never wider than this view;
        // the wrapping HorizontalScrollView scrolls any excess.
        menuWindow.setWidth(Math.min(menuLayout.getMeasuredWidth(), getMeasuredWidth()));
        menuWindow.setHeight(menuLayout.getMeasuredHeight());
    }

    /**
     * Measures the text item right away with unspecified specs, because setMenuLayout reads its
     * width before it is attached.
     */
    private View createMenuText(int tag, String text, OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setTag(tag);
        view.setText(text);
        view.setMinHeight(0);
        view.setMinWidth(0);
        view.setClickable(true);
        view.setTextColor(Color.BLACK);
        view.setBackgroundResource(R.drawable.table_upanel_middle_selector);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        int dp = (int) context.getResources().getDimension(R.dimen.table_text_padding);
        view.setPadding(dp, dp, dp, dp);
        view.measure(0, 0);
        return view;
    }

    /**
     * expanded true makes the "more" icon at the right end of the first page (tag 9). false makes
     * the back icon at the left end of the second page (tag 8). The inner padding is halved on the
     * side facing the items. A null listener yields an icon used only for measurement.
     */
    private View createMenuIcon(boolean expanded, OnClickListener listener) {
        ImageButton icon = new ImageButton(getContext());
        icon.setImageResource(expanded ? R.drawable.ic_toolbar_appbar_more : R.drawable.ic_toolbar_seniortxt_more);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setTag(expanded ? 9 : 8);
        if (listener != null) {
            icon.setOnClickListener(listener);
        }
        int dp = (int) context.getResources().getDimension(R.dimen.table_text_padding);

        if (expanded) {
            icon.setPadding(dp, dp, dp/2, dp);
        } else {
            icon.setPadding(dp/2, dp, dp, dp);
        }
        return icon;
    }

    /**
     * The toolbar row sits inside a HorizontalScrollView so a row wider than the window can
     * scroll. The 100x100 size is replaced by setMenuLayout before every show.
     */
    private PopupWindow createToolbarWindow() {
        menuLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.table_upanel, null);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        MarginLayoutParams layoutParams = new MarginLayoutParams(-2, -2);
        scrollView.addView(menuLayout, layoutParams);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        PopupWindow window = new PopupWindow(scrollView, 100, 100);
        // Clipping is off so the window may be placed partly outside the screen bounds computed by
        // the toolbar placement code.
        window.setClippingEnabled(false);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.AnimationTheme);
        window.setBackgroundDrawable(context.getDrawable(R.drawable.table_actionbar_bg));
        return window;
    }

    /**
     * Copies the inclusive range; cutSelection differs only in passing true as the third argument.
     */
    private void copySelection() {
        if (actionHandler != null)
            actionHandler.copyToClipboard(startIndex, endIndex, false);
        Toast.makeText(context, context.getString(R.string.table_copy_ok), Toast.LENGTH_SHORT).show();
    }

    private void cutSelection() {
        if (actionHandler != null)
            actionHandler.copyToClipboard(startIndex, endIndex, true);
        Toast.makeText(context, context.getString(R.string.table_cut_ok), Toast.LENGTH_SHORT).show();
    }

    /**
     * Processes a queued drag position. A position before the start's leading edge always moves
     * the start, and one past the end's trailing edge always moves the end, whichever dot was
     * grabbed. Any change closes the toolbar.
     */
    private void handleDragMessage(float f) {
        if (dragTarget == 0) {
            return;
        }

        boolean result = false;
        if (f < handleBounds[0]) {
            dragTarget = 1;
        } else if (f > handleBounds[3]) {
            dragTarget = 2;
        }
        switch (dragTarget) {
            case 1:
                result = extendStart(f);
                break;
            case 2:
                result = extendEnd(f);
                break;
            default:
                break;
        }

        if (result && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
    }

    private void pasteSelection() {
        if (actionHandler != null) {
            actionHandler.pasteFromClipboard(startIndex, endIndex);
        }
    }

    /**
     * Sums the sizes of the cells in the range along the focus cell's row or column, adding one
     * stroke between neighbours, and records the cells at both ends. Widths 100, 120 and 80 with
     * stroke 2 give 304. A missing cell adds only the stroke.
     */
    private void recomputeSelection() {
        TableCell focus = table.getFocusItem();
        selectedWidth = 0;
        selectedHeight = 0;
        for (int i = startIndex; i <= endIndex; i++) {
            TableCell cell = null;
            if (selectionMode == 2) {
                cell = table.getItem(i, focus.getColumnNo());
                if (i != startIndex) {
                    selectedHeight += STROKE_WIDTH;
                }
                if (cell != null) {
                    selectedHeight += cell.getItemView().getMeasuredHeight();
                }
            } else if (selectionMode == 1) {
                cell = table.getItem(focus.getRowNo(), i);
                if (i != startIndex) {
                    selectedWidth += STROKE_WIDTH;
                }
                if (cell != null) {
                    selectedWidth += cell.getItemView().getMeasuredWidth();
                }
            }

            if (i == startIndex && cell != null) {
                startItem = cell;
            }
            if (i == endIndex && cell != null) {
                endItem = cell;
            }
        }

        // Must follow the loop, since the edges come from the startItem and endItem just chosen.
        updateHandlePositions();
    }

    /**
     * Fills handleBounds from the end cells' positions plus the band offset, without subtracting
     * scroll, so they compare directly with positions from handleDragMove. In mode 0 the values
     * are left as they were.
     */
    private void updateHandlePositions() {
        View startView = startItem.getItemView();
        View endView = endItem.getItemView();
        if (selectionMode == 1) {
            handleBounds[0] = startView.getX() + LEFT_OFFSET - STROKE_WIDTH;
            handleBounds[1] = startView.getX() + LEFT_OFFSET + startView.getMeasuredWidth() + STROKE_WIDTH;
            handleBounds[2] = endView.getX() + LEFT_OFFSET - STROKE_WIDTH;
            handleBounds[3] = endView.getX() + LEFT_OFFSET + endView.getMeasuredWidth() + STROKE_WIDTH;
        } else if (selectionMode == 2) {
            handleBounds[0] = startView.getY() + TOP_OFFSET - STROKE_WIDTH;
            handleBounds[1] = startView.getY() + TOP_OFFSET + startView.getMeasuredHeight() + STROKE_WIDTH;
            handleBounds[2] = endView.getY() + TOP_OFFSET - STROKE_WIDTH;
            handleBounds[3] = endView.getY() + TOP_OFFSET + endView.getMeasuredHeight() + STROKE_WIDTH;
        }
    }

    /**
     * Tests a point against the rectangle grown by radii, read as left, top, bottom, right slack.
     */
    private boolean isInsideHandle(float x, float y, RectF rect, float[] radii) {
        if (rect == null) {
            return false;
        } else {
            return x >= rect.left - radii[0] && x <= rect.right + radii[3]
                    && y >= rect.top - radii[1] && y <= rect.bottom + radii[2];
        }
    }

    /**
     * Rebuilds the items and layout, then shows the toolbar just above this view. Any exception is
     * logged so a failed show cannot break the touch that triggered it.
     */
    private void showToolbarWindow(boolean expanded) {
        try {
            buildMenuItems();
            setMenuLayout(expanded);
            int[] position = new int[2];
            getLocationOnScreen(position);
            int height = menuLayout.getMeasuredHeight();
            int width = menuLayout.getMeasuredWidth();
            // The window's bottom sits half a dot radius above this view's top on screen. At
            // screen y 800 with a menu 100 high and DOT_RADIUS 10, y is 695.
            int y = position[1] - height - DOT_RADIUS/2;
            if (selectionMode == 1) {
                // For columns the toolbar centers on the span from handleBounds[0] to [3], shifted
                // to screen x and by the scroll. It is limited on the right by the screen width
                // less two margins and on the left by this view's left edge.
                int x = (int) Math.min((handleBounds[0] + handleBounds[3] - width) / 2.0f + position[0] - horizontalScroll.getScrollX(),
                        DisplayHelper.getInstance().getScreenWidth() - width - MENU_MARGIN * 2);
                x = x < position[0] ? position[0] : x;
                menuWindow.showAtLocation(this, 0, x, y);
            } else {
                // For rows the x position is this view's x in its parent. The y position follows
                // the start row's leading edge minus scroll, but never rises above y + TOP_OFFSET.
                menuWindow.showAtLocation(this, 0, (int) getX(),
                        Math.max((int) handleBounds[0] + y - verticalScroll.getScrollY(), y + TOP_OFFSET));
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "showToolbarWindow", e);
        }
    }

    /**
     * Fades the three accent paints in or out over 200 ms on the ease curve, redrawing every
     * frame. A running fade is cancelled first so two animators never set alpha in turn.
     */
    private void animateHandleAlpha(boolean fadeIn) {
        if (animator != null) {
            animator.cancel();
        }
        if (fadeIn) {
            animator = ValueAnimator.ofInt(0, 255);
        } else {
            animator = ValueAnimator.ofInt(255, 0);
        }
        animator.setDuration(200L);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                int alpha = (Integer) animator.getAnimatedValue();
                fillPaint.setAlpha(alpha);
                selectionPaint.setAlpha(alpha);
                handlePaint.setAlpha(alpha);
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Checks the start dot first and then the end dot, using squared distance against (2 *
     * DOT_RADIUS) squared. With DOT_RADIUS 10 a touch within 20 pixels matches. dragTarget is
     * cleared first, so a miss leaves no stale target.
     */
    private boolean hitTestHandle(MotionEvent event) {
        float ex = event.getX();
        float ey = event.getY();
        dragTarget = 0;

        if (handleCenters[0] > 0.0F && handleCenters[1] > 0.0F) {
            float d1 = (ex - handleCenters[0]) * (ex - handleCenters[0])
                    + (ey - handleCenters[1]) * (ey - handleCenters[1]);
            if (d1 <= DOT_RADIUS * 4 * DOT_RADIUS) {
                dragTarget = 1;
                return true;
            }
        }

        if (handleCenters[2] > 0.0F && handleCenters[3] > 0.0F) {
            float d2 = (ex - handleCenters[2]) * (ex - handleCenters[2])
                    + (ey - handleCenters[3]) * (ey - handleCenters[3]);
            if (d2 <= DOT_RADIUS * 4 * DOT_RADIUS) {
                dragTarget = 2;
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the mode a touch would start: 1 for the top tab, 2 for the left tab, 0 for neither,
     * using the rectangles from the last draw.
     */
    private int hitTestRegion(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (isInsideHandle(x, y, startHandleRect, cornerRadii)) {
            return 1;
        }
        if (isInsideHandle(x, y, endHandleRect, endCornerRadii)) {
            return 2;
        }

        return 0;
    }

    /**
     * Repeats the placement math of showToolbarWindow for a window that is already showing. It
     * reuses the last measured menu size instead of rebuilding the items.
     */
    private void updateToolbarPosition() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int height = menuLayout.getMeasuredHeight();
        int width = menuLayout.getMeasuredWidth();
        int y = location[1] - height - DOT_RADIUS / 2;

        if (selectionMode == 1) {
            int x = (int) Math.min((handleBounds[0] + handleBounds[3] - width) / 2.0f + location[0] - horizontalScroll.getScrollX(),
                    DisplayHelper.getInstance().getScreenWidth() - width - MENU_MARGIN * 2);
            x = x < location[0] ? location[0] : x;
            menuWindow.update(x, y, width, height);
        } else {
            menuWindow.update((int) getX(), Math.max((int) handleBounds[0] + y - verticalScroll.getScrollY(), y + TOP_OFFSET), width, height);
        }
    }

    private void addMenuView(View item) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_VERTICAL;
        menuLayout.addView(item, params);
    }

    /**
     * The order here is the toolbar order, so it decides which items land on the first page.
     */
    private void buildMenuItems() {
        menuItems.clear();

        if (actionHandler != null) {
            // Copy and cut are offered only when the handler reports content in the range. Paste
            // appears only when the handler reports clipboard content.
            if (actionHandler.hasContent(startIndex, endIndex)) {
                menuItems.add(createMenuText(5, context.getString(R.string.copy), TableWrapperLayout.this));
                menuItems.add(createMenuText(6, context.getString(R.string.cut), TableWrapperLayout.this));
            }

            if (actionHandler.hasClipboardContent()) {
                menuItems.add(createMenuText(7, context.getString(R.string.table_format), TableWrapperLayout.this));
            }
        }

        if (selectionMode == 1) {
            // Insert is offered below 6 columns or 20 rows. Delete is offered only while at least
            // one column or row would remain; its label carries the count when more than one is
            // selected.
            if (table.getColumnNum() < 6) {
                menuItems.add(createMenuText(1, context.getString(R.string.table_name_add_col), TableWrapperLayout.this));
            }

            if (endIndex - startIndex + 1 < table.getColumnNum()) {
                String deleteText;
                if (endIndex == startIndex) {
                    deleteText = context.getString(R.string.table_name_del_col);
                } else {
                    deleteText = String.format(context.getString(R.string.table_name_del_col_num), endIndex - startIndex + 1);
                }
                menuItems.add(createMenuText(3, deleteText, TableWrapperLayout.this));
            }
        } else {
            if (table.getRowNum() < 20) {
                menuItems.add(createMenuText(2, context.getString(R.string.table_name_add_row), TableWrapperLayout.this));
            }

            if (endIndex - startIndex + 1 < table.getRowNum()) {
                String deleteText;
                if (endIndex == startIndex) {
                    deleteText = context.getString(R.string.table_name_del_row);
                } else {
                    deleteText = String.format(context.getString(R.string.table_name_del_row_num), endIndex - startIndex + 1);
                }
                menuItems.add(createMenuText(4, deleteText, TableWrapperLayout.this));
            }
        }
    }
}
