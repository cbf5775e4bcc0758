/*
 * Runs a full-screen finger-painting view that draws strokes into an offscreen bitmap and shows
 * that bitmap, plus any live stroke, in onDraw. Touches take one of two paths: brush types 2 and 3
 * (when not erasing) go through a GestureDetector whose StampListener stamps a tinted brush bitmap
 * along each scroll; every other type builds a smoothed Path that is committed to the bitmap on
 * ACTION_UP. After each finished touch a copy of the bitmap is pushed to an UndoRedoManager, and
 * the undo state drives the owning TuyaActivity's toolbar, undo and redo buttons.
 * setParentActivity must be called before any touch or toolbar update, because those paths use
 * parentActivity without a null check.
 */
package com.vivo.notes;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Process;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vivo.notes.common.UndoRedoManager;

import app.util.DisplayHelper;
import app.util.LogUtils;
import app.util.NotesUtils;
import app.util.NotesStaticUtils;

public class TuyaView extends FrameLayout {
    private static final String TAG = "TuyaView";
    /**
     * Half of the default eraser stroke; ERASER_WIDTH doubles it to 20 for the initial eraser
     * stroke width.
     */
    private static final int ERASER_RADIUS = 10;
    private static final int ERASER_WIDTH = ERASER_RADIUS * 2;
    /**
     * Read once, when the class is loaded, from the application resources; clearCanvas fills the
     * bitmap with this colour and the eraser preview strokes with it.
     */
    public static final int BACKGROUND_COLOR = NotesApplication.getInstance().getResources()
            .getColor(R.color.tuya_background_color);
    /**
     * Used without a null check by touch handling, toolbar updates and the memory check, so it
     * must be set through setParentActivity first.
     */
    public TuyaActivity parentActivity;
    
    // Stamp gesture handling
    private GestureDetector gestureDetector = null;
    /**
     * Created in the constructor and never replaced; setPenColor and setPenWidth swap its stamp
     * bitmap in place.
     */
    private StampListener gestureListener = null;
    private Canvas canvas;
    /**
     * Backing store for everything committed; its size comes from the display metrics read in the
     * constructor. canvas draws into it, and onDraw copies it to the screen each frame.
     */
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Paint strokePaint;
    /**
     * Non-null only while a stroke or the eraser preview is live; onDraw draws it on top of the
     * bitmap, and endPath sets it back to null once it has been committed.
     */
    private Path path;
    
    // Coordinate tracking for path drawing
    private float lastX;
    /**
     * Last touch point; the control point for the next quadratic segment, and the centre of the
     * eraser preview circle.
     */
    private float lastY;
    
    // Eraser mode handling
    private boolean isEraser = false;  // Track if eraser mode is active
    private Paint circlePaint;         // Paint for eraser preview circle
    /**
     * Kept in step by setErserPaintStrokeWidth as half of eraserWidth.
     */
    private int eraserRadius = ERASER_RADIUS;
    private int eraserWidth = ERASER_WIDTH;
    
    // Dimension tracking
    private int width;
    private int height;
    private int screenWidth;
    
    // State flags
    private boolean cleared = false;     // Track if canvas was cleared
    /**
     * Set by addQuadSegment or onScroll when the finger actually travelled; on ACTION_UP it
     * decides whether the change is recorded and the toolbar refreshed, and it is then cleared.
     */
    private boolean hasMoved = false;    // Track if user drew (for undo/redo)
    /**
     * Once set it stays true for the life of the view; isModified returns it.
     */
    private boolean tuyaChanged = false; // Track if content changed (for save)
    
    // Path effects for different brush types
    private PathEffect smallDashEffect;   // Centered small dots
    /**
     * Built once in the constructor; applyDashBrush composes this with cornerEffect and
     * discreteEffect each time that brush is chosen.
     */
    private PathEffect bigDashEffect;      // Bean-shaped brush
    private PathEffect circleDashEffect;   // Circle brush
    PathEffect discreteEffect;             // Discrete jagged
    PathEffect cornerEffect;               // Corner rounding
    private PathEffect composeEffect;      // Combined effects
    
    // Brush configuration
    private int paintType;                // Current brush type

    // Mask filter for special effects
    private MaskFilter maskFilter;
    
    // Undo/Redo manager
    private UndoRedoManager undoManager;

    private Context appContext;

    // Default pen width
    public static int penWidth = 15;

    /**
     * Needs an Activity context, since it is cast to read the display size. The steps run in a
     * fixed order: initBitmap sets width and height, screenWidth is read before createDotStamp
     * uses it, the pen type is applied from preferences, and only then is the undo manager sized
     * from width and height.
     */
    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Sizes the drawing bitmap to the full display reported by the window manager, not to the
        // view's layout size.
        initBitmap(metrics.widthPixels,
                metrics.heightPixels);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Must be assigned before the path effects below are built, because createDotStamp chooses
        // its dot size from this value.
        screenWidth = dm.widthPixels;

        // Each PathDashPathEffect repeats its stamp path along the stroke at the given advance (5,
        // 15 and 5 pixels), starting at phase 0. MORPH bends each stamp to follow the curve.
        smallDashEffect = new PathDashPathEffect(createDotStamp(), 5, 0,
                PathDashPathEffect.Style.MORPH);
        bigDashEffect = new PathDashPathEffect(createOvalStamp(), 15, 0,
                PathDashPathEffect.Style.MORPH);
        circleDashEffect = new PathDashPathEffect(createCircleStamp(), 5, 0,
                PathDashPathEffect.Style.MORPH);

        discreteEffect = new DiscretePathEffect(1, 1);
        cornerEffect = new CornerPathEffect(5);

        composeEffect = new ComposePathEffect(smallDashEffect, discreteEffect);

        // The stored pen type goes through setPaintType, so any value outside 0 to 6 is turned
        // into type 2 there.
        paintType = NotesUtils.getIntPref(context, 
                "notes_tuya_pen_type");
        setPaintType(paintType);

        // Starts the stamp listener with a black tuya_pen_5 brush and a spacing of 2. setPenColor
        // or setPenWidth later replace this with a sized and tinted stamp.
        gestureListener = new StampListener(createBrushBitmap(R.drawable.tuya_pen_5, Color.BLACK), 2, null);
        this.gestureDetector = new GestureDetector(context, gestureListener);

        undoManager = new UndoRedoManager(width, height, appContext);
    }

    // Get pen stroke icon according to current pen type and stroke
    private int getBrushIconRes(int paintType) {
        // Chooses the stamp icon from the pen type and the static penWidth. Worked example for
        // type 2: penWidth 15 gives 15 / 2 = 7, so writing_light07; on a display at least 1440
        // pixels wide it gives 15 / 8 = 1, so the fixed id used for sizes 0 and 1. Any size above
        // 10 falls to the switch default, which gives that same fixed id.
        int resId;
        int brush = 2;
        switch (paintType) {
            case 2:
                brush = penWidth / 2;
                // Wide screens use a different divisor for the icon size
                if (getResources().getDisplayMetrics().widthPixels >= 1440){
                    brush = penWidth / 8;
                }
                switch (brush) {
                    default:
                    case 0:
                    case 1: {
                        resId = 2131231451;
                        break;
                    }

                    case 2: {
                        resId = R.drawable.writing_light02;
                        break;
                    }

                    case 3: {
                        resId = R.drawable.writing_light03;
                        break;
                    }

                    case 4: {
                        resId = R.drawable.writing_light04;
                        break;
                    }

                    case 5: {
                        resId = R.drawable.writing_light05;
                        break;
                    }

                    case 6: {
                        resId = R.drawable.writing_light06;
                        break;
                    }

                    case 7: {
                        resId = R.drawable.writing_light07;
                        break;
                    }

                    case 8: {
                        resId = R.drawable.writing_light08;
                        break;
                    }

                    case 9: {
                        resId = R.drawable.writing_light09;
                        break;
                    }

                    case 10: {
                        resId = R.drawable.writing_light10;
                        break;
                    }
                }
                break;
            case 3:
                // Type 3 uses a coarser scale. Worked example: penWidth 15 gives 15 / 5 = 3, and
                // on wide displays 15 / 11 = 1. Each size from 0 to 10 maps to its own fixed id,
                // and anything larger falls to default.
                brush = penWidth / 5;
                // Wide screens use a different divisor for the icon size
                if (getResources().getDisplayMetrics().widthPixels >= 1440){
                    brush = penWidth / 11;
                }
                switch (brush) {
                    case 0:
                    case 1: {
                        resId = 2131232292;
                        break;
                    }

                    case 2: {
                        resId = 2131232294;
                        break;
                    }

                    case 3: {
                        resId = 2131232295;
                        break;
                    }

                    case 4: {
                        resId = 2131232296;
                        break;
                    }

                    case 5: {
                        resId = R.drawable.tuya_pen_5;
                        break;
                    }

                    case 6: {
                        resId = 2131232298;
                        break;
                    }

                    case 7: {
                        resId = 2131232299;
                        break;
                    }

                    case 8: {
                        resId = 2131232300;
                        break;
                    }

                    case 9: {
                        resId = 2131232301;
                        break;
                    }

                    case 10:{
                        resId = 2131232293;
                        break;
                    }

                    default: {
                        resId = 2131231451;
                        break;
                    }
                }
                break;
            // These types do not stamp through the gesture listener, so they always get the same
            // fixed icon whatever the width.
            case 0:
            case 1:
            case 4:
            case 5:
            case 6: {
                resId = R.drawable.tuya_pen_5;
                break;
            }
            // Type 7 and unknown types repeat the type 2 size mapping exactly.
            case 7:
            default: {
                brush = penWidth / 2;
                if (getResources().getDisplayMetrics().widthPixels >= 1440){
                    brush = penWidth / 8;
                }
                switch (brush) {
                    default:
                    case 0:
                    case 1: {
                        resId = 2131231451;
                        break;
                    }

                    case 2: {
                        resId = R.drawable.writing_light02;
                        break;
                    }

                    case 3: {
                        resId = R.drawable.writing_light03;
                        break;
                    }

                    case 4: {
                        resId = R.drawable.writing_light04;
                        break;
                    }

                    case 5: {
                        resId = R.drawable.writing_light05;
                        break;
                    }

                    case 6: {
                        resId = R.drawable.writing_light06;
                        break;
                    }

                    case 7: {
                        resId = R.drawable.writing_light07;
                        break;
                    }

                    case 8: {
                        resId = R.drawable.writing_light08;
                        break;
                    }

                    case 9: {
                        resId = R.drawable.writing_light09;
                        break;
                    }

                    case 10: {
                        resId = R.drawable.writing_light10;
                        break;
                    }
                }
            }
        }
        return resId;
    }

    // Quadratic Bezier curve approximation to smooth user input
    private void addQuadSegment(float x, float y) {
        // Uses the previous point as the control point and ends at the midpoint of the previous
        // and new points, which smooths the line through the touch samples. Example: last (0,0),
        // new (10,20) gives quadTo(0, 0, 5, 10).
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        // A sample at the same spot as the last one adds a zero-length segment but does not count
        // as drawing.
        if (Math.sqrt((lastX - x) * (lastX - x) + (lastY - y) * (lastY - y)) > 0) {
            hasMoved = true;
        }
        lastX = x;
        lastY = y;
    }

    // Start a new path drawing segment
    private void startPath(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    // Finalize path and draw to canvas
    private void endPath() {
        // Extends the path to the last sampled point, because addQuadSegment stops each curve at a
        // midpoint and would otherwise leave the final half segment undrawn.
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, strokePaint);
        // Clearing the path stops onDraw from drawing the stroke a second time over the bitmap,
        // which now holds it.
        path = null;
    }

    private boolean getIsMonkeyTest() {
        boolean isMonkey = false;
        try {
            isMonkey = ActivityManager.isUserAMonkey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMonkey;
    }

    /**
     * Only active when the system reports a monkey test run. If this process's total private dirty
     * memory exceeds 120000, it asks the parent activity to save and finish.
     */
    private void getMeminfo() {
        if (!getIsMonkeyTest()) {
            return;
        }
        int currentPid = Process.myPid();
        ActivityManager activityMgr = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo memInfo[] = activityMgr.getProcessMemoryInfo(new int[] { currentPid });
        if (memInfo[0].getTotalPrivateDirty() > 120000) {
            LogUtils.debug(TAG, "****the memory is too large,we should go out*****");
            parentActivity.saveAndFinish();
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy of the icon that is filled with color. The icon is then
     * drawn over it with DST_OUT, which keeps the destination scaled by one minus the icon's
     * alpha. The colour therefore stays where the icon is transparent and is cut away where the
     * icon is opaque.
     */
    private Bitmap createBrushBitmap(int iconResId, int color) {
        Drawable drawable = getResources().getDrawable(iconResId, null);
        Bitmap copyBitmap = ((BitmapDrawable) drawable).getBitmap();
        // The drawable's own bitmap is not mutable, so drawing needs a mutable copy; the original
        // is kept unchanged as the DST_OUT source.
        Bitmap targetBitmap = copyBitmap.copy(Config.ARGB_8888, true);
        Canvas bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(targetBitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        bitmapCanvas.drawPaint(paint);
        Paint pen = new Paint();
        pen.setFilterBitmap(true);
        pen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapCanvas.drawBitmap(copyBitmap, 0, 0, pen);
        return targetBitmap;
    }

    /**
     * Records the size, creates a new bitmap and canvas, and rebuilds strokePaint with the current
     * penWidth and the shared highlight colour. Any brush effects set earlier are lost.
     */
    private void initBitmap(int width, int height) {
        this.width = width;
        this.height = height;
        // Drops the old references only when a live bitmap exists; the new bitmap is created in
        // every case.
        if (null != bitmap && !bitmap.isRecycled()) {
            canvas = null;
            bitmap = null;
        }
        bitmap = Bitmap.createBitmap(this.width, this.height,
                Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(penWidth);
        strokePaint.setColor(NotesStaticUtils.sHighlightColor);
    }

    /**
     * Builds a fresh composed effect on each call, and reuses whatever mask filter
     * setPaintMaskFilter last stored; a null filter removes any mask.
     */
    private void applyCircleBrush() {
        PathEffect e = new ComposePathEffect(circleDashEffect,
                discreteEffect);
        strokePaint.setPathEffect(e);
        strokePaint.setMaskFilter(maskFilter);
    }

    /**
     * Applies the bean stamp first, then corner rounding, then the jagged discrete effect, by
     * nesting two ComposePathEffects.
     */
    private void applyDashBrush() {
        PathEffect dash = new ComposePathEffect(bigDashEffect, cornerEffect);
        PathEffect e = new ComposePathEffect(dash, discreteEffect);
        strokePaint.setPathEffect(e);
    }
    /**
     * Type 0 strokes are 2 pixels wider than penWidth; setPenWidth adds the same 2 for type 0 so
     * the two stay consistent.
     */
    private void applyThickStroke() {
        strokePaint.setStrokeWidth(penWidth + 2);
        strokePaint.setMaskFilter(null);
    }

    private void applyBlurEffect() {
        strokePaint.setMaskFilter(maskFilter);
    }
    
    /**
     * Enable eraser-like drawing by using CLEAR mode
     * This effectively removes content from the bitmap
     */
    private void applyEraseMode() {
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void applyEmbossEffect() {
        strokePaint.setMaskFilter(maskFilter);
    }

    /**
     * Replaces strokePaint completely, which drops any path effect, mask filter or transfer mode
     * set earlier. Callers that need those must apply them after this call, as setPaintType does.
     */
    private void resetPaint(int color) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // In eraser mode the stroke uses eraserWidth, and a light grey 3-pixel outline paint is
        // created for the preview circle drawn in onDraw.
        if (!isEraser) {
            strokePaint.setStrokeWidth(penWidth);
        } else {
            strokePaint.setStrokeWidth(eraserWidth);
            circlePaint = new Paint();
            circlePaint.setColor(Color.parseColor("#D7D7D7"));
            circlePaint.setStrokeWidth(3);
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
        }
        strokePaint.setColor(color);
    }

    private void applyComposeEffect() {
        strokePaint.setPathEffect(composeEffect);
    }

    private void applyMaskEffect() {
        strokePaint.setMaskFilter(maskFilter);
    }

    // Create circular brush stamp
    private Path createCircleStamp() {
        Path p = new Path();
        p.addCircle(0, 0, 25, Path.Direction.CW);
        return p;
    }

    // Create bean-shaped brush stamp
    private Path createOvalStamp() {
        // Combines a circle of radius 30 with a narrow oval spanning x from -10 to 10, both
        // centred at the origin so the stamp sits on the stroke.
        Path p = new Path();
        p.addCircle(0, 0, 30, Path.Direction.CW);
        RectF oval = new RectF(-10, 30, 10, -30);
        p.addOval(oval, Path.Direction.CW);
        return p;
    }

    // Create tiny dot stamp
    private Path createDotStamp() {
        Path p = new Path();
        // Only an exact width of 1440 gets the larger dot (radius 5 instead of 2); every other
        // width, wider ones included, gets the small dot.
        if (screenWidth == 1440) {
            p.addCircle(0, 0, 5, Path.Direction.CW);
            RectF oval = new RectF(-4, 6, 4, -6);
            p.addOval(oval, Path.Direction.CW);
        } else {
            p.addCircle(0, 0, 2, Path.Direction.CW);
            RectF oval = new RectF(-2, 4, 2, -4);
            p.addOval(oval, Path.Direction.CW);
        }
        return p;
    }

    /**
     * Update the toolbar button states based on undo/redo stack
     * Controls enabled/disabled state of undo, redo, and save buttons
     */
    public void updateToolbarState() {
        // Any undo history enables undo and the toolbar. Without it, the toolbar depends on mode:
        // in edit mode it is enabled unless the canvas was cleared, and a cleared canvas or any
        // other mode enables it only when the undo limit was reached.
        if (!undoManager.isUndoEmpty()) {
            parentActivity.setUndoEnabled(true);
            parentActivity.setToolbarEnabled(true);
        } else {
            if (parentActivity.getSaveMode().equals(
                    "edit")) {
                if (cleared) { // If content has been cleared
                    if (undoManager.isUndoLimitReached()) {
                        parentActivity.setToolbarEnabled(true);
                    } else {
                        parentActivity.setToolbarEnabled(false);
                    }
                } else {
                    parentActivity.setToolbarEnabled(true);
                }
            } else {
                if (undoManager.isUndoLimitReached()) {
                    parentActivity.setToolbarEnabled(true);
                } else {
                    parentActivity.setToolbarEnabled(false);
                }
            }
            parentActivity.setUndoEnabled(false);
        }
        // When the manager is at its latest state, this block can override the toolbar choice made
        // above. Clean history enables the toolbar only in edit mode with an uncleared canvas,
        // while unsaved changes always enable it. Redo is available only when not at the latest
        // state.
        if (undoManager.isAtLatest()) {
            if (undoManager.isClean()) {
                if (parentActivity.getSaveMode().equals(
                        "edit")) {
                    if (cleared) {
                        parentActivity.setToolbarEnabled(false);
                    } else {
                        parentActivity.setToolbarEnabled(true);
                    }
                } else {
                    parentActivity.setToolbarEnabled(false);
                }
            } else {
                parentActivity.setToolbarEnabled(true);
            }
            parentActivity.setRedoEnabled(false);
        } else {
            parentActivity.setRedoEnabled(true);
        }
    }

    /**
     * Reset drawing state and initialize undo buffer
     */
    public void resetDrawing() {
        // Starts an empty live path so onDraw draws nothing extra, then seeds the undo buffer from
        // the current bitmap.
        path = new Path();
        undoManager.fillFromCurrent(bitmap);
        invalidate();
    }

    // Set pen color for stamp-based drawing modes
    public void setPenColor(int paintType, int color) {
        // Writes the colour to the shared static field, so later resets and setPenWidth use it
        // too.
        NotesStaticUtils.sHighlightColor = color;
        strokePaint.setColor(color);
        Bitmap b = createBrushBitmap(getBrushIconRes(paintType), color);
        // Spacing is half the stamp width, or one eighth for type 3, so type 3 stamps overlap much
        // more densely. Example: a 64-pixel stamp gives 32, or 8 for type 3.
        int spacing = b.getWidth() / 2;
        if (paintType == 3) {
            spacing = b.getWidth() / 8;
        }
        gestureListener.setStamp(b, spacing, null);
    }

    // Set pen width for stamp-based drawing modes
    public void setPenWidth(int paintType, int penWidth) {
        // penWidth is static, so this assignment changes the width used by every TuyaView and by
        // later icon lookups.
        this.penWidth = penWidth;
        if (paintType == 0) {
            strokePaint.setStrokeWidth(penWidth + 2);
        } else {
            strokePaint.setStrokeWidth(penWidth);
        }
        Bitmap b = createBrushBitmap(
                getBrushIconRes(paintType), NotesStaticUtils.sHighlightColor);
        int spacing = b.getWidth() / 2;
        if (paintType == 3) {
            spacing = b.getWidth() / 8;
        }
        gestureListener.setStamp(b, spacing, null);
    }

    // Steps back in the undo history if it is not empty
    public void redo() {
        // Leaves the bitmap untouched when there is nothing to step back to; otherwise the manager
        // rewrites the bitmap in place, and postInvalidate repaints it.
        if (!undoManager.isUndoEmpty()) {
            undoManager.undo(bitmap);
            postInvalidate();
        }
    }

    // Clear entire canvas
    public void clearCanvas() {
        // Clearing counts as a change even on an empty canvas, and the flag is written to
        // preferences at once.
        tuyaChanged = true;
        NotesUtils
                .putBooleanPref(appContext, "isChangeTuya", true);
        bitmap.eraseColor(BACKGROUND_COLOR);
        canvas.setBitmap(bitmap);
        undoManager.clearCache();
        // The old history is emptied and replaced with a fresh manager, so no undo can bring back
        // what was cleared.
        undoManager = new UndoRedoManager(width, height, appContext);
        parentActivity.setToolbarEnabled(false);
        cleared = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The committed bitmap is always drawn first; a live path is drawn over it only while a
        // touch or the eraser preview is in progress.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        if (null != path) {
            if (!isEraser) {
                canvas.drawPath(path, strokePaint);
            } else {
                // Rebuilds the eraser paint on every frame, using the background colour and
                // eraserWidth, then outlines the eraser size at the last touch point.
                resetPaint(BACKGROUND_COLOR);
                canvas.drawPath(path, strokePaint);
                canvas.drawCircle(lastX, lastY, eraserRadius, circlePaint);
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle stamp-based brush modes specially
        if (!isEraser
                && (paintType == 2 || paintType == 3)) { // PaintType 2 and 3 handled by StampListener
            // Stamping happens inside StampListener; this block only takes a snapshot and updates
            // state when the finger lifts.
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                parentActivity.setToolbarEnabled(true);
                parentActivity.setUndoEnabled(true);
                // A snapshot is pushed on every lift, even without movement; only the change flag
                // and toolbar refresh depend on hasMoved.
                undoManager.pushBitmap(bitmap);
                if (hasMoved) {
                    tuyaChanged = true;
                    NotesUtils.putBooleanPref(appContext, "isChangeTuya", true);
                    hasMoved = false;
                    updateToolbarState();
                }
            }

            return true;
        }
        // Handle normal path-based drawing
        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Times are cut to int, but subtracting two of them still gives the right gap for
                // short intervals, because int subtraction wraps.
                touchTime = (int) System.currentTimeMillis();
                parentActivity.dismissPenPopup();
                parentActivity.dismissEraserPopup();
                path = new Path();
                startPath(x, y);
                getMeminfo();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                addQuadSegment(x, y);
                moveTime = (int) System.currentTimeMillis();
                // During a long drag the memory check is repeated at most once every 3000 ms.
                if (moveTime - touchTime > 3000) {
                    getMeminfo();
                    touchTime = (int) System.currentTimeMillis();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Commits the stroke to the bitmap before the snapshot below, so the pushed state
                // includes it.
                endPath();
                invalidate();
                parentActivity.setToolbarEnabled(true);
                parentActivity.setUndoEnabled(true);
                undoManager.pushBitmap(bitmap);
                if (hasMoved) {
                    tuyaChanged = true;
                    NotesUtils.putBooleanPref(appContext, "isChangeTuya", true);
                    hasMoved = false;
                    updateToolbarState();
                }
                break;
        }
        return true;
    }

    /**
     * Shared by the path handler and StampListener to space out the memory checks.
     */
    private int moveTime;
    private int touchTime;

    // Eraser configuration methods
    public void setEarserPaint(boolean isEraser) {
        // Turning the eraser off changes no paint settings here; the next setPaintType call
        // rebuilds the paint and clears the flag.
        this.isEraser = isEraser;
        if (isEraser) {
            applyEraseMode();
        }
    }

    /**
     * Also places a one-point path at the screen centre, so onDraw shows the new eraser size as a
     * preview circle there until the next touch. Example: width 30 gives a preview radius of 15.
     */
    public void setErserPaintStrokeWidth(int width) {
        eraserWidth = width;
        eraserRadius = width / 2;
        strokePaint.setStrokeWidth(width);
        lastX = (float) (DisplayHelper.getInstance().getScreenWidth() / 2);
        lastY = (float) (DisplayHelper.getInstance().getScreenHeight() / 2);
        path = new Path();
        startPath(lastX, lastY);
        postInvalidate();
        LogUtils.debug(TAG, "setErserPaintStrokeWidth mErserWidth=" + eraserWidth);
    }

    /**
     * Stored for later, since resetPaint drops mask filters and types 1, 3, 5 and 6 apply the
     * stored filter again.
     */
    public void setPaintMaskFilter(MaskFilter maskFilter) {
        this.maskFilter = maskFilter;
        strokePaint.setMaskFilter(maskFilter);
    }

    // Apply the selected brush type and effects
    public void setPaintType(int paintType) {
        // The paint is rebuilt first, then one effect is applied for the type. Types 1, 5 and 6
        // switch the view to a software layer; other types leave the layer type as it is. Any
        // unknown type becomes type 2.
        this.paintType = paintType;
        resetPaint(NotesStaticUtils.sHighlightColor);
        switch (paintType) {
            case 0:
                applyThickStroke();
                break;
            case 1:
                applyEmbossEffect();
                this.setLayerType(LAYER_TYPE_SOFTWARE, null);
                break;
            case 2:
                applyComposeEffect();
                break;
            case 3:
                applyMaskEffect();
                break;
            case 4:
                applyDashBrush();
                break;
            case 5:
                applyCircleBrush();
                this.setLayerType(LAYER_TYPE_SOFTWARE, null);
                break;
            case 6:
                applyBlurEffect();
                this.setLayerType(LAYER_TYPE_SOFTWARE, null);
                break;
            default:
                this.paintType = 2;
                applyComposeEffect();
                break;
        }
        // Choosing a brush always leaves eraser mode, even when called while erasing.
        isEraser = false;
    }

    /**
     * Both undo and redo start disabled, since there is no history yet.
     */
    public void setParentActivity(TuyaActivity parentActivity) {
        this.parentActivity = parentActivity;
        parentActivity.setUndoEnabled(false);
        parentActivity.setRedoEnabled(false);
    }

    /**
     * Check if drawing has been made (content modified)
     */
    public boolean isModified() {
        return tuyaChanged;
    }

    /**
     * Check the undo state and save mode before saving the picture
     *
     * @return true if there is no new picture to save, false otherwise
     */
    public boolean shouldSavePicture() {
        // Returns true in three cases. The first is clean history in edit mode after the canvas
        // was cleared. The second is clean history in any mode other than edit. The third is "new"
        // mode with an empty undo stack and the limit not reached. Clean history in edit mode
        // without clearing, and every other case, return false.
        if (undoManager.isClean()) { // No new drawing
            if (parentActivity.getSaveMode().equals(
                    "edit")) {
                // Edit mode: depends on whether the canvas was cleared
                if (cleared) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
        // Check for new notes without content
        if (parentActivity.getSaveMode().equals(
                "new")
                && undoManager.isUndoEmpty()
                && !undoManager.isUndoLimitReached()) {
            LogUtils.debug(TAG, "It is new and should not save picture");
            return true;
        }
        return false;
    }

    /**
     * After this call, drawing or touching would use a null bitmap and canvas, so it belongs only
     * at the end of the view's use.
     */
    public void releaseBitmap() {
        if (null != bitmap && !bitmap.isRecycled()) {
            canvas = null;
            bitmap = null;
        }
        undoManager.clearCache();
    }
    
    /**
     * Moves forward through the history with the manager's redo, and only when a later state
     * exists.
     */
    public void undo() {
        if (!undoManager.isAtLatest()) {
            undoManager.redo(bitmap);
            postInvalidate();
        }
    }

    // Gesture listener for stamp-based brush drawing
    class StampListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Replaced as a whole by setStamp; it is drawn unrotated inside its own clip box.
         */
        private Bitmap stampBitmap = null; // Current brush bitmap
        /**
         * Pixel step between stamps along a scroll; it must be positive for the loop in onScroll
         * to move forward.
         */
        private int spacing;                  // Distance between stamps
        private int halfWidth;                // Half of bitmap width for centering
        private Paint stampPaint = null;     // Paint for stamp drawing

        StampListener(Bitmap bitmap, int spacing, Paint paint) {
            setStamp(bitmap, spacing, paint);
        }

        /**
         * halfWidth is taken from the width alone, and it centres the stamp both across and down.
         */
        public void setStamp(Bitmap bitmap, int spacing, Paint paint) {
            stampBitmap = bitmap;
            this.spacing = spacing;
            halfWidth = bitmap.getWidth() / 2;
            stampPaint = paint;
        }

        // Handle touch start - dismiss any open popups
        @Override
        public boolean onDown(MotionEvent e) {
            // Also marks the start time for the 3-second memory check during the drag that
            // follows.
            parentActivity.dismissPenPopup();
            parentActivity.dismissEraserPopup();
            getMeminfo();
            touchTime = (int) System.currentTimeMillis();
            return true;
        }

        // Handle touch drag - draw stamps along the movement path
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Each scroll event sets hasMoved, so lifting after any drag records a change.
            moveTime = (int) System.currentTimeMillis();
            if (moveTime - touchTime > 3000) {
                getMeminfo();
                touchTime = (int) System.currentTimeMillis();
            }
            hasMoved = true;
            float x = e2.getX();
            float y = e2.getY();
            // The distances are the previous minus the current position, so stamps walk from the
            // current point back toward the previous one. Example: distanceX 10, distanceY 0,
            // spacing 4 gives stamps at x+4, x+8 and x+12. The check runs before each step, so the
            // last stamp overshoots the segment by up to one spacing.
            float oLen = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
            float nX = distanceX / oLen;
            float nY = distanceY / oLen;
            float aX = 0;
            float aY = 0;

            // Draw stamps along the movement path
            while (Math.abs(aX) <= Math.abs(distanceX)
                    && Math.abs(aY) <= Math.abs(distanceY)) {
                aX += spacing * nX;
                aY += spacing * nY;
                float left = x + aX - halfWidth;
                float top = y + aY - halfWidth;
                // The clip box is set before rotating, so each randomly turned stamp is cut to its
                // unrotated bounding box; restore drops both clip and rotation before the next
                // stamp.
                canvas.save();
                canvas.clipRect(left, top, stampBitmap.getWidth() + left, stampBitmap.getHeight() + top);
                // Rotate by random angle for natural appearance
                canvas.rotate((float) (Math.random() * 300), x + aX, y + aY);
                // Draws into the offscreen canvas, not the screen; postInvalidate afterwards makes
                // onDraw show the new stamps.
                canvas.drawBitmap(stampBitmap, left, top, stampPaint);
                canvas.restore();
            }
            // Update display
            postInvalidate();
            return true;
        }
    }
}
