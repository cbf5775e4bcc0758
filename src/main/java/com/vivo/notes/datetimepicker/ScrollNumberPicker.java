/*
 * Implements a vertical wheel picker view that shows the strings of a WheelData, follows drags and
 * flings, snaps to whole items and reports the item that ends up in the center. Touch handling
 * changes scrollOffsetY directly. On release it configures a Scroller and posts the view itself as
 * a Runnable, and run() steps that scroller every 16 ms until it stops, then derives the settled
 * index and calls the listeners. onDraw turns scrollOffsetY and selectedItemPosition into the rows
 * to paint, optionally bending them onto a cylinder with a Camera and repainting the center band
 * in the selected color. Geometry such as itemHeight, the centers and the scroll bounds is set in
 * onSizeChanged, and setRange must supply the WheelData before drawing or touch, because those
 * paths read it directly. When a new item passes close to the center while the user drags, a
 * message goes to a background HandlerThread that runs the haptic call.
 */
package com.vivo.notes.datetimepicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.os.FtBuild;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.vivo.notes.R;
import app.util2.ReflectionUtils;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.util.FontUtils;
import app.util.LogUtils;

public class ScrollNumberPicker extends View implements Runnable {

    private static final String TAG = ScrollNumberPicker.class.getSimpleName();
    /**
     * Read once from a system property when the class loads; while it is false, onDraw never
     * queues a haptic message.
     */
    private static final boolean IS_LRA_SUPPORTED = (SystemProperties.getInt("persist.vivo.support.lra", 0) == 1);
    /**
     * Master switch for the debug properties below: each debug flag is false unless this is true,
     * and when it is true the constructor replaces isCurved and isChangeTextSize with the debug
     * values.
     */
    private static boolean isScrollNumberPickerEnabled = SystemProperties.getBoolean("scroll.number.picker", false);
    private static boolean isDebugMode = isScrollNumberPickerEnabled && SystemProperties.getBoolean("debug.scroll.number.picker", false);
    private static boolean isDebugDraw = isScrollNumberPickerEnabled && SystemProperties.getBoolean("debug.scroll.number.picker.draw", false);
    private static boolean isDebugCurved = isScrollNumberPickerEnabled && SystemProperties.getBoolean("debug.scroll.number.curved", true);
    private static boolean isDebugTextChanged = isScrollNumberPickerEnabled && SystemProperties.getBoolean("debug.scroll.number.textchanged", false);
    private boolean isDate = false;
    /**
     * When true, formatDisplayText returns text without ellipsizing it to the measured width.
     */
    private boolean isRomAbove45;
    private Context context;
    /**
     * Mirrors the system setting haptic_feedback_enabled, which counts as on when the setting is
     * absent; startHaptics reads it and hapticObserver refreshes it.
     */
    private boolean hapticFeedbackEnabled = false;
    private ContentObserver hapticObserver;
    /**
     * Text of the item that last queued a haptic tick. ACTION_DOWN resets it to the current item,
     * so the item already centered when the finger lands does not tick again.
     */
    private String lastSelectedText = "";
    /**
     * Created on the constructing thread; run() reposts itself here to drive the scroll animation
     * frame by frame.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Looper thread for the reflective vibrator call. It is quit and nulled on detach and replaced
     * on the next attach.
     */
    private HandlerThread vibrateThread = new HandlerThread("vibrate");
    private Handler handler;
    private Vibrator vibrator;
    /**
     * Cached after the first successful reflective lookup in vibrate().
     */
    private Method vibrateMethod;
    private Locale locale;
    private float density;
    /**
     * Fling thresholds in pixels per second, since ACTION_UP computes velocity over 1000 ms;
     * releases at or below minFlingVelocity only snap.
     */
    private int minFlingVelocity = 150;
    private int maxFlingVelocity = 6000;
    private int initialScale = 1;
    /**
     * First argument of the reflective vibrate call; while it is 0, onDraw queues no haptic
     * message.
     */
    private int vibrateNumber = 0;
    /**
     * Cleared by every ACTION_MOVE; while it is true, ACTION_UP returns before starting any fling
     * or snap.
     */
    private boolean isClick;
    /**
     * Set when a touch aborts a running scroll, so the still-posted run() does not report the
     * aborted offset as a settle; ACTION_UP clears it.
     */
    private boolean isForceFinished;
    /**
     * True from the first ACTION_MOVE until run() settles; haptic ticks are only queued while it
     * is set.
     */
    private boolean isUserScrolling = false;
    private WheelData wheelData;
    private String separatorText;
    private int lastPointY;
    private int downPointY;
    private List<String> data;
    private List<String> storageNumberList = new ArrayList();
    /**
     * Ratio applied to itemTextSize to get itemTextSizeMin; for example, 40 px gives 26 px.
     */
    private float itemTextSizeRatio = 0.65F;
    private int itemTextSizeMin;
    private Paint textPaint;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private Rect drawnRect;
    private Rect topIndicatorRect;
    private Rect bottomIndicatorRect;
    private Rect curtainRect;
    private int maxTextWidth;
    private int maxTextHeight;
    private int halfDrawnItemCount;
    private int drawnItemCount;
    private int centerX;
    private int centerY;
    private int drawnCenterX;
    private int drawnCenterY;
    /**
     * Accumulated vertical drag in pixels relative to the anchor item. Positive values move
     * content down, so the centered index is selectedItemPosition minus scrollOffsetY /
     * itemHeight: with itemHeight 50, offset -100 and anchor 3, item 5 is centered.
     */
    private int scrollOffsetY;
    private int itemHeight;
    private int halfItemHeight;
    private int visibleItemCount;
    /**
     * Index computed by run() at the last settle, wrapped into [0, size).
     */
    private int currentItemPosition;
    /**
     * Anchor index shown in the center when scrollOffsetY is 0; scroll bounds and drawing are
     * measured from it.
     */
    private int selectedItemPosition;
    /**
     * Offset limits for flings and release clamping; both are the int extremes when cyclic.
     */
    private int minScrollOffset;
    private int maxScrollOffset;
    /**
     * -1 means no position is set; measureMaxTextSize only uses it when it indexes an existing
     * item.
     */
    private int maximumWidthTextPosition;
    private String maximumWidthText;
    private boolean isSameWidth;
    private int selectedItemTextColor;
    private int itemTextColor;
    private int itemTextSize;
    private int itemSpace;
    private boolean isCyclic;
    private boolean isIndicatorEnabled;
    private int indicatorSize;
    private int indicatorColor;
    private boolean isCurtainEnabled;
    private int curtainColor;
    private boolean isAtmospheric;
    private boolean isCurved;
    private boolean isChangeTextSize;
    /**
     * 0 centers text, 1 anchors it at drawnRect.left and 2 at drawnRect.right; any other value is
     * treated as 0.
     */
    private int itemAlign;
    private OnWheelChangeListener wheelChangeListener;
    private OnItemSelectedListener itemSelectedListener;
    private Camera camera;
    private Matrix matrix;
    private Matrix curvedMatrix;
    /**
     * Half the drawn height, set in onSizeChanged; the cylinder radius for the curved projection.
     */
    private int radius;
    /**
     * With a native-digit locale, makes notifySelectChanged re-read both texts from wheelData
     * before reporting them.
     */
    private boolean isNumberFlag;
    private OnSelectChangedListener selectChangedListener;
    private int textGap;
    private int stringTextSize;
    /**
     * Index last reported to notifySelectChanged; a change is only reported when the newly settled
     * index differs from it.
     */
    private int previousPosition;

    public ScrollNumberPicker(Context context) {
        this(context, (AttributeSet)null);
    }

    public ScrollNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads styled attributes and fixes the visible count, the paint and the text metrics. It then
     * allocates the reusable drawing objects and starts the haptic thread, so every instance owns
     * a running HandlerThread from construction on.
     */
    public ScrollNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // The ROM version is compared as a float.
        this.isRomAbove45 = FtBuild.getRomVersion() >= 4.5F;
        // This Handler is bound to the constructing thread's looper, so onChange runs there and
        // updates hapticFeedbackEnabled on that thread.
        this.hapticObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                ScrollNumberPicker.this.hapticFeedbackEnabled = Settings.System.getInt(ScrollNumberPicker.this.context.getContentResolver(), "haptic_feedback_enabled", 1) != 0;
            }
        };
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.separatorText = context.getResources().getString(R.string.list_time_separator);

        // Attributes are read by numeric index into R.styleable.ScrollNumberPicker, so each index
        // must match the position of its attribute in that declared array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollNumberPicker, defStyleAttr, 0);
        a.getResourceId(16, 0);
        // Falls back to 36 px when the attribute is absent.
        this.itemTextSize = a.getDimensionPixelSize(34, 36);
        this.itemTextSizeMin = (int)((float)this.itemTextSize * this.itemTextSizeRatio);
        // Defaults to 5; updateVisibleCount later rejects values below 2 and raises even values to
        // the next odd one.
        this.visibleItemCount = a.getInt(32, 5);
        this.selectedItemPosition = a.getInt(29, 0);
        this.isSameWidth = a.getBoolean(28, false);
        this.maximumWidthTextPosition = a.getInt(27, -1);
        this.maximumWidthText = a.getString(26);

        // Any value other than -1 (opaque white) turns on the two-pass center-band drawing in
        // onDraw and makes updateCurtainRect compute the band.
        this.selectedItemTextColor = a.getColor(30, Color.parseColor("#FF0000FF"));
        this.itemTextColor = a.getColor(23, Color.parseColor("#FF888888"));
        this.itemSpace = a.getDimensionPixelSize(21, getResources().getDimensionPixelSize(R.dimen.default_scroll_number_space));

        this.isCyclic = a.getBoolean(15, true);

        this.isIndicatorEnabled = a.getBoolean(17, false);
        this.indicatorColor = a.getColor(18, Color.parseColor("#EE3333"));
        this.indicatorSize = a.getDimensionPixelSize(19, getResources().getDimensionPixelSize(R.dimen.default_scroll_number_indicator_size));

        this.isCurtainEnabled = a.getBoolean(12, false);
        this.curtainColor = a.getColor(13, Color.parseColor("#88FFFFFF"));

        this.isAtmospheric = a.getBoolean(11, false);
        this.isCurved = a.getBoolean(14, true);
        this.isChangeTextSize = a.getBoolean(31, false);
        this.itemAlign = a.getInt(20, 0);
        this.textGap = a.getDimensionPixelSize(25, getResources().getDimensionPixelSize(R.dimen.default_scroll_number_textgap));
        this.stringTextSize = a.getDimensionPixelSize(22, 18);
        a.recycle();
        // Must run before layout: it can throw for counts below 2 and sets drawnItemCount and
        // halfDrawnItemCount, which onDraw uses.
        this.updateVisibleCount();
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.textPaint.setTextSize((float)this.itemTextSize);
        this.updateTextAlign();
        // wheelData is still null here, so only maxTextHeight gets a real value; width stays 0
        // until data is set.
        this.measureMaxTextSize();
        // Debug properties override the XML values for curve and text-size change.
        if (isScrollNumberPickerEnabled) {
            this.isCurved = isDebugCurved;
            this.isChangeTextSize = isDebugTextChanged;
        }

        // One decelerating interpolator serves both flings and snap scrolls.
        this.scroller = new Scroller(context, new DecelerateInterpolator(3.0F));
        this.drawnRect = new Rect();
        this.topIndicatorRect = new Rect();
        this.bottomIndicatorRect = new Rect();
        this.curtainRect = new Rect();
        this.camera = new Camera();
        this.matrix = new Matrix();
        this.curvedMatrix = new Matrix();

        // currentItemPosition is still 0 here, so the first settle compares against index 0.
        this.previousPosition = this.getCurrentItemPosition();
        // "vibrator" is the literal value of Context.VIBRATOR_SERVICE.
        vibrator = (Vibrator) context.getSystemService("vibrator");
        startHaptics();
    }

    /**
     * The thread must be started before initVibrateHandler, which takes its looper. A
     * HandlerThread cannot be started twice, which is why onAttachedToWindow creates a new one
     * before calling this again. It also registers hapticObserver, which onDetachedFromWindow
     * unregisters.
     */
    private void startHaptics() {
        vibrateThread.start();
        initVibrateHandler();
        hapticFeedbackEnabled = Settings.System.getInt(this.context.getContentResolver(), "haptic_feedback_enabled", 1) != 0;
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("haptic_feedback_enabled"), false, hapticObserver);
    }

    private void logDebug(String log) {
    }

    /**
     * breakText counts how many characters fit in the measured width. When the whole text is wider
     * and more than three fit, it keeps three fewer and appends "..."; for example, if 10 of 14
     * characters fit, 7 are kept. Null, empty or fitting text comes back unchanged, as does any
     * text before measurement, when the width is 0.
     */
    private String ellipsizeText(String text, Paint paint) {
        if (text != null && text.length() > 0) {
            float textWidth = paint.measureText(text);
            int width = this.getMeasuredWidth();
            int textNumber = paint.breakText(text, 0, text.length(), true, (float)width, (float[])null);
            if (textWidth > (float)width && textNumber > 3) {
                return text.substring(0, textNumber - 3) + "...";
            }
        }

        return text;
    }

    /**
     * The band is one item high, centered on centerY and as wide as the drawn area. It serves as
     * the curtain fill and as the clip for the selected color. It depends on values from
     * onSizeChanged, so it only becomes correct after layout.
     */
    private void updateCurtainRect() {
        if (this.isCurtainEnabled || this.selectedItemTextColor != -1) {
            this.curtainRect.set(this.drawnRect.left, this.centerY - this.halfItemHeight, this.drawnRect.right, this.centerY + this.halfItemHeight);
        }

    }

    /**
     * Depth by which a row at this angle is pushed back: 0 at the center and the full radius at
     * ±90°; with radius 100, 60° gives 50.
     */
    private float computeCurveOffset(float degrees) {
        return (float)((double)this.radius - (double)this.radius * Math.cos(Math.toRadians((double)degrees)));
    }

    /**
     * Vertical displacement of a row at this angle on the cylinder; with radius 100, 30° gives 50,
     * and the sign follows the angle.
     */
    private float computeCurveHeight(float degrees) {
        return (float)((double)this.radius * Math.sin(Math.toRadians((double)degrees)));
    }

    /**
     * Takes an offset remainder modulo itemHeight and returns the distance to an item boundary.
     * Within half an item it cancels the remainder. Beyond half an item it moves on to the next
     * boundary, choosing its side by the sign of scrollOffsetY. Example with itemHeight 60 and a
     * positive offset: remainder 40 gives +20 and remainder 20 gives -20. Because Java % keeps the
     * dividend's sign, a remainder of -40 with a negative offset gives -60 + 40 = -20.
     */
    private int computeSnapDelta(int dragOffset) {
        if (Math.abs(dragOffset) > this.halfItemHeight) {
            return this.scrollOffsetY < 0 ? -this.itemHeight - dragOffset : this.itemHeight - dragOffset;
        } else {
            return -dragOffset;
        }
    }

    /**
     * Sets the x anchor to match the paint alignment from updateTextAlign. ascent is negative, so
     * subtracting the average of ascent and descent moves the baseline down until the glyphs are
     * visually centered: with ascent -30 and descent 8 the baseline is centerY + 11.
     */
    private void updateDrawnCenter() {
        switch(this.itemAlign) {
            case 0:
            default:
                this.drawnCenterX = this.centerX;
                break;
            case 1:
                this.drawnCenterX = this.drawnRect.left;
                break;
            case 2:
                this.drawnCenterX = this.drawnRect.right;
        }

        this.drawnCenterY = (int)((float)this.centerY - (this.textPaint.ascent() + this.textPaint.descent()) / 2.0F);
    }

    /**
     * When not cyclic, the maximum offset brings item 0 to the center and the minimum brings the
     * last item there. Example with 10 items, itemHeight 50 and anchor 3: maximum 150, minimum
     * -300. Only the non-cyclic branch reads wheelData.
     */
    private void updateScrollBounds() {
        int selectedItemOffsetY = this.selectedItemPosition * this.itemHeight;
        this.minScrollOffset = this.isCyclic ? Integer.MIN_VALUE : -this.itemHeight * (this.wheelData.size() - 1) + selectedItemOffsetY;
        this.maxScrollOffset = this.isCyclic ? Integer.MAX_VALUE : selectedItemOffsetY;
    }

    /**
     * Each bar is indicatorSize thick and straddles one edge of the center band. topIndicatorRect
     * sits on centerY + halfItemHeight, which is the lower edge on screen because y grows
     * downward; bottomIndicatorRect sits on the upper edge.
     */
    private void updateIndicatorRects() {
        if (this.isIndicatorEnabled) {
            int indicatorOffset = this.indicatorSize / 2;
            int upperOffset = this.centerY + this.halfItemHeight;
            int lowerOffset = this.centerY - this.halfItemHeight;
            this.topIndicatorRect.set(this.drawnRect.left, upperOffset - indicatorOffset, this.drawnRect.right, upperOffset + indicatorOffset);
            this.bottomIndicatorRect.set(this.drawnRect.left, lowerOffset - indicatorOffset, this.drawnRect.right, lowerOffset + indicatorOffset);
        }

    }

    /**
     * Width comes from the first source that applies: the first item when isSameWidth is set, then
     * the item at maximumWidthTextPosition, then maximumWidthText, then the widest of the scanned
     * items. Height always comes from the font's full top-to-bottom extent, even when there is no
     * data.
     */
    private void measureMaxTextSize() {
        this.maxTextHeight = 0;
        this.maxTextWidth = 0;
        if (this.wheelData != null && this.wheelData.size() > 0) {
            if (this.isSameWidth) {
                this.maxTextWidth = (int)this.textPaint.measureText(this.wheelData.getItem(0));
            } else {
                if (this.isValidPosition(this.maximumWidthTextPosition)) {
                    this.maxTextWidth = (int)this.textPaint.measureText(this.wheelData.getItem(this.maximumWidthTextPosition));
                } else if (!TextUtils.isEmpty(this.maximumWidthText)) {
                    this.maxTextWidth = (int)this.textPaint.measureText(this.maximumWidthText);
                } else {
                    // Only the first 30 items are measured
                    for (int i = 0; i < 30 && i < this.wheelData.size(); i++) {
                        int textWidth = (int)this.textPaint.measureText(this.wheelData.getItem(i));
                        this.maxTextWidth = Math.max(this.maxTextWidth, textWidth);
                    }
                }
            }
        }

        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        this.maxTextHeight = (int)(metrics.bottom - metrics.top);
    }

    // Date items lose their first five characters; day and month are reordered for some locales
    private String formatDisplayText(String text, Paint paint) {
        // Text that is not a date, or that already contains the time separator, skips the
        // reordering below.
        if (!this.isDate || text.contains(this.separatorText)) {
            if (!this.isRomAbove45) {
                text = this.ellipsizeText(text, paint);
            }

            return text;
        } else {
            // substring(5) throws for date text shorter than five characters.
            text = text.substring(5);

            try {
                String locale = Locale.getDefault().toString();
                // Locale.toString() gives forms such as "fr_FR", so these prefix tests also match
                // variants with extra suffixes.
                if (locale.startsWith("pt_PT") || locale.startsWith("cs_CZ") || locale.startsWith("fr_FR") || locale.startsWith("pl_PL")) {
                    // The text is split at the first "." and the first space. For "A.B C", pt_PT
                    // yields "C B.A" and the other three locales yield "B.A C". Text without
                    // either character throws here; the catch keeps the text as it was after
                    // substring(5).
                    int firstSpaceIndex = text.indexOf(" ");
                    int firstIndex = text.indexOf(".");
                    String firstStr = text.substring(0, firstIndex);
                    String secondStr = text.substring(firstIndex + 1, firstSpaceIndex);
                    String lastStr = text.substring(firstSpaceIndex + 1);
                    if (locale.startsWith("pt_PT")) {
                        text = lastStr + " " + secondStr + "." + firstStr;
                    } else if (locale.startsWith("cs_CZ") || locale.startsWith("fr_FR") || locale.startsWith("pl_PL")) {
                        text = secondStr + "." + firstStr + " " + lastStr;
                    }

                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "<handleText> Exception e: " + e);
            }

            return !this.isRomAbove45 ? this.ellipsizeText(text, paint) : text;
        }
    }

    /**
     * Binds the handler to vibrateThread's looper so the reflective vibrator call runs off the UI
     * thread; only message 0 does anything.
     */
    private void initVibrateHandler() {
        this.handler = new Handler(this.vibrateThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    ScrollNumberPicker.this.vibrate();
                }

            }
        };
    }

    /**
     * Checks the language of the default locale against five codes. When it matches, callers treat
     * items as locale-formatted strings and do not parse them as integers.
     */
    private boolean usesNativeDigits() {
        return "ar".equals(Locale.getDefault().getLanguage()) || "bn".equals(Locale.getDefault().getLanguage()) || "ne".equals(Locale.getDefault().getLanguage()) || "as".equals(Locale.getDefault().getLanguage()) || "mr".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Accepts only one or more ASCII digits, so null, "", "-5" and non-ASCII digits all return
     * false.
     */
    private boolean isNumeric(String str) {
        if (null == str) {
            return false;
        } else {
            String reg = "[0-9]+";
            return str.matches(reg);
        }
    }

    /**
     * Reads wheelData.size(), so wheelData must already be set.
     */
    private boolean isValidPosition(int position) {
        return position >= 0 && position < this.wheelData.size();
    }

    /**
     * The defaultValue parameter is the spec size and maxValue is the content size: EXACTLY keeps
     * the spec size, and AT_MOST takes the smaller of the two, so a spec of 300 with content of
     * 240 gives 240.
     */
    private int resolveMeasureSize(int mode, int defaultValue, int maxValue) {
        // UNSPECIFIED falls through to the content size.
        switch(mode) {
            case MeasureSpec.EXACTLY:
                return defaultValue;
            case MeasureSpec.AT_MOST:
                return Math.min(maxValue, defaultValue);
            default:
                return maxValue;
        }
    }

    /**
     * Uses the same mapping as updateDrawnCenter, so the paint alignment and the x anchor must
     * always change together.
     */
    private void updateTextAlign() {
        switch(this.itemAlign) {
            case 0:
            default:
                this.textPaint.setTextAlign(Paint.Align.CENTER);
                break;
            case 1:
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                break;
            case 2:
                this.textPaint.setTextAlign(Paint.Align.RIGHT);
        }

    }

    /**
     * An odd count keeps one item exactly in the center: 4 becomes 5. Two extra rows are drawn so
     * partly visible items appear at both edges; with 5 visible, 7 rows are drawn and
     * halfDrawnItemCount is 3.
     */
    private void updateVisibleCount() {
        if (this.visibleItemCount < 2) {
            throw new ArithmeticException("Wheel's visible item count can not be less than 2!");
        } else {
            if (this.visibleItemCount % 2 == 0) {
                ++this.visibleItemCount;
            }

            this.drawnItemCount = this.visibleItemCount + 2;
            this.halfDrawnItemCount = this.drawnItemCount / 2;
        }
    }

    public int getSelectedItemPosition() {
        return this.selectedItemPosition;
    }

    /**
     * Fires only when the index changed and a listener is set. It first updates the content
     * description and sends a selection accessibility event, then calls the listener. Any
     * exception while re-reading the texts is ignored, and the passed-in strings are reported
     * instead.
     */
    protected void notifySelectChanged(int position, int prePosition, String str, String preStr) {
        if (position != prePosition) {
            if (this.selectChangedListener != null) {
                try {
                    if (this.isNumberFlag && this.usesNativeDigits()) {
                        this.locale = this.locale = Resources.getSystem().getConfiguration().locale;
                        preStr = this.wheelData.getItem(prePosition);
                        str = this.wheelData.getItem(position);
                    }
                } catch (Exception e) {
                    this.logDebug("onSelectChanged, curStr:" + str + " mStorageNumberListSize:" + this.storageNumberList.size() + " mSelectListSize:" + this.wheelData.size());
                }

                this.logDebug("onSelectChanged, isNumFlag:" + this.isNumberFlag + " isLocalNumChanged:" + this.usesNativeDigits() + " curStr:" + str + "  selectItem:" + preStr + "   mItemTextSize:" + this.itemTextSize + "  mItemSpace:" + this.itemSpace + "  mItemHeight:" + this.itemHeight + "  stringTextSize:" + this.stringTextSize + "  mItemTextSizeMin:" + this.itemTextSizeMin + "  mTextMaxHeight:" + this.maxTextHeight + "  stringTextGap:" + this.textGap);
                this.setContentDescription(str);
                this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                this.selectChangedListener.onSelectChanged(position, preStr, str);
            }
        }
    }

    /**
     * Draws drawnItemCount rows. With itemHeight 50, offset -120, halfDrawnItemCount 3 and anchor
     * 4, the start is -(-120)/50 - 3 = -1, so data positions 3 to 9 go to slots -3 to 3. The shift
     * -120 % 50 = -20 places item 6 20 px above the center, and item 7 30 px below it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.wheelChangeListener != null) {
            this.wheelChangeListener.onScrolling(this.scrollOffsetY);
        }

        int drawnDataStartPos = -this.scrollOffsetY / this.itemHeight - this.halfDrawnItemCount;
        int drawnDataPos = this.selectedItemPosition + drawnDataStartPos;
        int drawnOffsetPos = -this.halfDrawnItemCount;

        while(true) {
            if (drawnDataPos >= this.selectedItemPosition + drawnDataStartPos + this.drawnItemCount) {
                // Overlays are painted after all rows, so the curtain and indicators cover the
                // text.
                if (this.isCurtainEnabled) {
                    this.textPaint.setColor(this.curtainColor);
                    this.textPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(this.curtainRect, this.textPaint);
                }

                if (this.isIndicatorEnabled) {
                    this.textPaint.setColor(this.indicatorColor);
                    this.textPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(this.topIndicatorRect, this.textPaint);
                    canvas.drawRect(this.bottomIndicatorRect, this.textPaint);
                }

                if (isDebugDraw) {
                    this.textPaint.setColor(1144254003);
                    this.textPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(0.0F, 0.0F, (float)this.getPaddingLeft(), (float)this.getHeight(), this.textPaint);
                    canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getPaddingTop(), this.textPaint);
                    canvas.drawRect((float)(this.getWidth() - this.getPaddingRight()), 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.textPaint);
                    canvas.drawRect(0.0F, (float)(this.getHeight() - this.getPaddingBottom()), (float)this.getWidth(), (float)this.getHeight(), this.textPaint);
                }

                // Restores the base size, because text-size changing alters the paint for each
                // row.
                this.textPaint.setTextSize((float)this.itemTextSize);
                return;
            }

            String data;
            if (this.isCyclic) {
                // Java % can be negative, so -1 % 10 = -1 is moved to 9 so the data wraps in both
                // directions.
                int actualDataPos = drawnDataPos % this.wheelData.size();
                actualDataPos = actualDataPos < 0 ? actualDataPos + this.wheelData.size() : actualDataPos;
                Object obj = this.wheelData.getItem(actualDataPos);
                data = String.valueOf(obj);
            } else if (this.isValidPosition(drawnDataPos)) {
                Object obj = this.wheelData.getItem(drawnDataPos);
                data = String.valueOf(obj);
            } else {
                // Past the ends of non-cyclic data, rows stay blank.
                data = "";
            }

            // setColor also resets alpha, so the atmospheric alpha below has to be applied after
            // it on every row.
            this.textPaint.setColor(this.itemTextColor);
            this.textPaint.setStyle(Paint.Style.FILL);
            if (isDebugDraw) {
                LogUtils.debug(TAG, "data:" + data + "  drawnDataStartPos:" + drawnDataStartPos + "  mScrollOffsetY:" + this.scrollOffsetY + "   mItemHeight:" + this.itemHeight + "  mHalfDrawnItemCount:" + this.halfDrawnItemCount + "  drawnDataPos+" + drawnDataPos + "   mSelectedItemPosition:" + this.selectedItemPosition + "   drawnOffsetPos:" + drawnOffsetPos + "   mDrawnItemCount:" + this.drawnItemCount);
            }

            // Flat center of this row: the slot offset plus the part of the scroll smaller than
            // one item.
            int mDrawnItemCenterY = this.drawnCenterY + drawnOffsetPos * this.itemHeight + this.scrollOffsetY % this.itemHeight;
            float distanceToCenter = 0.0F;
            if (this.isCurved) {
                // ratio is 1 at the center and falls to 0 one drawnCenterY-distance away. The
                // angle is (1 - ratio) × 90°, negative below the center and positive above it.
                // Example with drawnCenterY 200, top 0 and a row at 250: ratio 0.75, angle -22.5°.
                float actualDisToCenter = (float)(this.drawnCenterY - Math.abs(this.drawnCenterY - mDrawnItemCenterY));
                float ratio = (actualDisToCenter - (float)this.drawnRect.top) * 1.0F / (float)(this.drawnCenterY - this.drawnRect.top);

                float degree = -(1.0F - ratio) * 90.0F * (float)(mDrawnItemCenterY > this.drawnCenterY ? 1 : (mDrawnItemCenterY < this.drawnCenterY ? -1 : 0));
                if (degree < -90.0F) {
                    degree = -90.0F;
                }

                if (degree > 90.0F) {
                    degree = 90.0F;
                }

                // The projected row sits at drawnCenterY minus r·sin(angle), so rows below the
                // center, with negative angles, land below it.
                distanceToCenter = this.computeCurveHeight(degree);
                float translateY = 0.0F;
                // The pivot x follows the alignment, so rotated text bends around its own anchor
                // edge.
                float translateX = (float)this.centerX;
                switch(this.itemAlign) {
                    case 0:
                    default:
                        translateX = (float)this.centerX;
                        break;
                    case 1:
                        translateX = (float)this.drawnRect.left;
                        break;
                    case 2:
                        translateX = (float)this.drawnRect.right;
                }

                translateY = (float)this.centerY - distanceToCenter;
                // Rotation about the x axis is wrapped in pre- and post-translation so it turns
                // around the pivot and not the canvas origin.
                this.camera.save();
                this.camera.rotateX(degree);
                this.camera.getMatrix(this.matrix);
                this.camera.restore();
                this.matrix.preTranslate(-translateX, -translateY);
                this.matrix.postTranslate(translateX, translateY);
                // A second matrix pushes the row back along z by computeCurveOffset, so outer rows
                // recede and shrink; it is then combined with the rotation.
                this.camera.save();
                this.camera.translate(0.0F, 0.0F, this.computeCurveOffset(degree));
                this.camera.getMatrix(this.curvedMatrix);
                this.camera.restore();
                this.curvedMatrix.preTranslate(-translateX, -translateY);
                this.curvedMatrix.postTranslate(translateX, translateY);
                this.matrix.postConcat(this.curvedMatrix);
            }

            if (this.isAtmospheric) {
                // Alpha falls linearly from 255 at the center to 0 at a distance of drawnCenterY:
                // with drawnCenterY 200, a row 100 px away gets 127. Negative results are clamped
                // to 0.
                int alpha = (int)((float)(this.drawnCenterY - Math.abs(this.drawnCenterY - mDrawnItemCenterY)) * 1.0F / (float)this.drawnCenterY * 255.0F);
                alpha = alpha < 0 ? 0 : alpha;
                this.textPaint.setAlpha(alpha);
            }

            // Curved rows use the projected y; flat rows use the unprojected center.
            int drawnCenterY = (int)((float)(this.isCurved ? this.drawnCenterY - distanceToCenter : (float)mDrawnItemCenterY));
            if (isDebugDraw) {
                LogUtils.debug(TAG, "data:" + data + "   =====drawnCenterY:" + drawnCenterY + "   mDrawnCenterY:" + this.drawnCenterY + "  distanceToCenter:" + distanceToCenter + "   mDrawnItemCenterY:" + mDrawnItemCenterY);
            }

            // A tick needs the property flag, an active drag, an item different from the last
            // ticked one, a row within 30 px of the center and a non-zero vibrateNumber.
            // lastSelectedText is updated even when the system haptic setting is off.
            if (IS_LRA_SUPPORTED && this.isUserScrolling && !data.equals(this.lastSelectedText) && Math.abs(drawnCenterY - this.drawnCenterY) < 30 && this.vibrateNumber != 0) {
                this.lastSelectedText = data;
                if (this.hapticFeedbackEnabled) {
                    this.handler.sendEmptyMessage(0);
                }
            }

            // Two passes: the first clips the center band out and draws in itemTextColor, the
            // second clips to the band and draws in the selected color. A row crossing the band
            // edge is therefore split between the two colors. The clips are set after concat, so
            // the matrix maps them as well.
            if (this.selectedItemTextColor != -1) {
                canvas.save();
                if (this.isCurved) {
                    canvas.concat(this.matrix);
                }

                canvas.clipRect(this.curtainRect, Region.Op.DIFFERENCE);
                // Above the center the size grows from itemTextSizeMin at y 0 to itemTextSize at
                // the center; below it, it shrinks at the same rate. Example with sizes 40 and 26,
                // drawnCenterY 200 and y 100: 26 + 14 × 0.5 = 33.
                if (this.isChangeTextSize) {
                    float textSizeRatio = 0.0F;
                    if (drawnCenterY <= this.drawnCenterY) {
                        textSizeRatio = (float)Math.abs(Math.max(drawnCenterY, 0)) / (float)this.drawnCenterY;
                        textSizeRatio = (float)this.itemTextSizeMin + (float)(this.itemTextSize - this.itemTextSizeMin) * textSizeRatio;
                    } else {
                        textSizeRatio = (float)(drawnCenterY - this.drawnCenterY) / (float)this.drawnCenterY;
                        textSizeRatio = (float)this.itemTextSize - (float)(this.itemTextSize - this.itemTextSizeMin) * textSizeRatio;
                    }

                    this.textPaint.setTextSize((float)((int)textSizeRatio));
                    if (isDebugDraw) {
                        LogUtils.debug(TAG, "dataA:" + data + "  mDrawnCenterX:" + this.drawnCenterX + "  drawnCenterY:" + drawnCenterY + "   textSize:" + textSizeRatio + "  mHalfItemHeight:" + this.halfItemHeight + "  mItemTextSizeMin:" + this.itemTextSizeMin + "  mItemTextSize:" + this.itemTextSize);
                    }
                }

                canvas.drawText(this.formatDisplayText(data, this.textPaint), (float)this.drawnCenterX, (float)drawnCenterY, this.textPaint);
                canvas.restore();
                // This setColor also replaces any atmospheric alpha with the selected color's own
                // alpha, so the band is not faded. The size set in the first pass carries over.
                this.textPaint.setColor(this.selectedItemTextColor);
                canvas.save();
                if (this.isCurved) {
                    canvas.concat(this.matrix);
                }

                canvas.clipRect(this.curtainRect);
                if (isDebugDraw) {
                    LogUtils.debug(TAG, "dataB:" + data + "  mDrawnCenterX:" + this.drawnCenterX + "  drawnCenterY:" + drawnCenterY);
                }

                canvas.drawText(this.formatDisplayText(data, this.textPaint), (float)this.drawnCenterX, (float)drawnCenterY, this.textPaint);
                canvas.restore();
            } else {
                // With a selected color of -1 there is one pass in itemTextColor. The clip is set
                // before concat here, so it stays in view coordinates.
                canvas.save();
                canvas.clipRect(this.drawnRect);
                if (this.isCurved) {
                    canvas.concat(this.matrix);
                }

                canvas.drawText(this.formatDisplayText(data, this.textPaint), (float)this.drawnCenterX, (float)drawnCenterY, this.textPaint);
                canvas.restore();
            }

            // Draws the expected flat slot of each row, for comparison with where the row actually
            // lands.
            if (isDebugDraw) {
                canvas.save();
                canvas.clipRect(this.drawnRect);
                this.textPaint.setColor(-1166541);
                int lineCenterY = this.centerY + this.itemHeight * drawnOffsetPos;
                if (isDebugDraw) {
                    LogUtils.debug(TAG, "lineCenterY:" + lineCenterY + "   ");
                }

                canvas.drawLine((float)this.drawnRect.left, (float)lineCenterY, (float)this.drawnRect.right, (float)lineCenterY, this.textPaint);
                this.textPaint.setColor(-13421586);
                this.textPaint.setStyle(Paint.Style.STROKE);
                int expectItemTop = lineCenterY - this.halfItemHeight;
                canvas.drawRect((float)this.drawnRect.left, (float)expectItemTop, (float)this.drawnRect.right, (float)(expectItemTop + this.itemHeight), this.textPaint);
                canvas.restore();
            }

            ++drawnDataPos;
            ++drawnOffsetPos;
        }
    }

    /**
     * Content width is maxTextWidth. Height is the rows plus the gaps between them: 5 rows of 40
     * px with 20 px gaps give 280, and a curved wheel divides this by 1.3, giving 215. Padding is
     * added before the measure spec is applied.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        LogUtils.debug(TAG, "<onMeasure> sizeWidth:" + sizeWidth + " mTextMaxWidth:" + this.maxTextWidth);
        int resultWidth = this.maxTextWidth;
        int resultHeight = this.maxTextHeight * this.visibleItemCount + this.itemSpace * (this.visibleItemCount - 1);
        if (this.isCurved) {
            resultHeight = (int)((float)resultHeight / 1.3F);
        }

        if (isDebugDraw) {
            LogUtils.info(TAG, "Wheel's content size is (" + resultWidth + ":" + resultHeight + ")");
        }

        resultWidth += this.getPaddingLeft() + this.getPaddingRight();
        resultHeight += this.getPaddingTop() + this.getPaddingBottom();
        if (isDebugDraw) {
            LogUtils.info(TAG, "Wheel's size is (" + resultWidth + ":" + resultHeight + ")");
        }

        resultWidth = this.resolveMeasureSize(modeWidth, sizeWidth, resultWidth);
        resultHeight = this.resolveMeasureSize(modeHeight, sizeHeight, resultHeight);
        this.setMeasuredDimension(resultWidth, resultHeight);
    }

    /**
     * Derives all geometry from the padded area. itemHeight is the drawn height divided by the
     * visible count (350 / 5 = 70, half 35, radius 175), so itemSpace and text height only affect
     * the measured size. itemHeight must be set before the bounds, indicator and curtain updates,
     * which read it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.drawnRect.set(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());
        if (isDebugDraw) {
            LogUtils.info(TAG, "Wheel's drawn rect size is (" + this.drawnRect.width() + ":" + this.drawnRect.height() + ") and location is (" + this.drawnRect.left + ":" + this.drawnRect.top + ")");
        }

        this.centerX = this.drawnRect.centerX();
        this.centerY = this.drawnRect.centerY();
        this.updateDrawnCenter();
        this.radius = this.drawnRect.height() / 2;
        this.itemHeight = this.drawnRect.height() / this.visibleItemCount;
        this.halfItemHeight = this.itemHeight / 2;
        this.updateScrollBounds();
        this.updateIndicatorRects();
        this.updateCurtainRect();
    }

    /**
     * DOWN stops any running scroll. MOVE follows the finger one to one. UP turns velocity into
     * either a fling or a snap, both ending on an item boundary, and starts the run() loop.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, and the parent may not intercept between DOWN and UP or CANCEL.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reads wheelData, so a touch before setRange fails here.
                this.lastSelectedText = this.wheelData.getItem(this.currentItemPosition);
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                } else {
                    this.velocityTracker.clear();
                }

                this.velocityTracker.addMovement(event);
                // Aborting leaves the scroller finished. isForceFinished keeps run() from
                // reporting this offset as a settle, and the loop stops because
                // computeScrollOffset then returns false.
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                    this.isForceFinished = true;
                }

                this.downPointY = this.lastPointY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }

                if (this.isClick) {
                    break;
                }

                // Velocity is in pixels per second and capped at maxFlingVelocity.
                this.velocityTracker.addMovement(event);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    this.velocityTracker.computeCurrentVelocity(1000, (float)this.maxFlingVelocity);
                } else {
                    this.velocityTracker.computeCurrentVelocity(1000);
                }

                this.isForceFinished = false;
                int velocity = (int)this.velocityTracker.getYVelocity();
                if (Math.abs(velocity) > this.minFlingVelocity) {
                    // The fling's own end point is then moved onto a boundary. Example with
                    // itemHeight 50 and a positive offset: final 437 has remainder 37, beyond half
                    // an item, so it gets +13 and becomes 450.
                    this.scroller.fling(0, this.scrollOffsetY, 0, velocity, 0, 0, this.minScrollOffset, this.maxScrollOffset);
                    this.scroller.setFinalY(this.scroller.getFinalY() + this.computeSnapDelta(this.scroller.getFinalY() % this.itemHeight));
                } else {
                    // A slow release snaps from where the finger left off. Offset -130 has
                    // remainder -30, giving -50 + 30 = -20, so the scroll ends at -150.
                    this.scroller.startScroll(0, this.scrollOffsetY, 0, this.computeSnapDelta(this.scrollOffsetY % this.itemHeight));
                }

                // Clamping comes after snapping, because the snap can push past a bound by up to
                // one item.
                if (!this.isCyclic) {
                    if (this.scroller.getFinalY() > this.maxScrollOffset) {
                        this.scroller.setFinalY(this.maxScrollOffset);
                    } else if (this.scroller.getFinalY() < this.minScrollOffset) {
                        this.scroller.setFinalY(this.minScrollOffset);
                    }
                }

                // run() is posted and not called directly, so the first animation step happens
                // after this event returns.
                this.mainHandler.post(this);
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags are not limited by the scroll bounds; a non-cyclic wheel can be pulled
                // past its ends until release clamps it.
                this.isUserScrolling = true;
                this.isClick = false;
                this.velocityTracker.addMovement(event);
                if (this.wheelChangeListener != null) {
                    this.wheelChangeListener.onScrollStateChanged(1);
                }

                float move = event.getY() - (float)this.lastPointY;
                // Movements under 1 px leave lastPointY alone, so slow drags accumulate until they
                // reach a whole pixel.
                if (Math.abs(move) < 1.0F) {
                    break;
                }

                this.scrollOffsetY = (int)((float)this.scrollOffsetY + move);
                this.lastPointY = (int)event.getY();
                this.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel only releases the parent and the tracker; scrollOffsetY stays where the
                // drag left it.
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
        }

        return true;
    }

    @Override
    public void computeScroll() {
    }

    /**
     * Animation loop posted on mainHandler. On the last step computeScrollOffset returns true and
     * sets the final offset, and the loop reposts. On the next call the scroller is finished, so
     * the settle branch runs and computeScrollOffset returns false, ending the loop.
     * onScrollStateChanged reports 2 while animating and 0 after settling.
     */
    @Override
    public void run() {
        if (this.wheelData != null && this.wheelData.size() != 0) {
            if (this.scroller.isFinished() && !this.isForceFinished) {
                this.isUserScrolling = false;
                if (this.itemHeight == 0) {
                    return;
                }

                // The index is the anchor minus the whole items scrolled, wrapped into range. With
                // offset 150, itemHeight 50, anchor 1 and 10 items: -3 + 1 = -2, which becomes 8.
                int position = (-this.scrollOffsetY / this.itemHeight + this.selectedItemPosition) % this.wheelData.size();
                position = position < 0 ? position + this.wheelData.size() : position;
                if (isDebugDraw) {
                    this.logDebug(position + " :" + this.wheelData.getItem(position) + " : " + this.scrollOffsetY);
                }

                this.currentItemPosition = position;
                if (this.itemSelectedListener != null) {
                    // Called on every settle, even when the index has not changed.
                    this.itemSelectedListener.onItemSelected(this, this.wheelData.getItem(position), position);
                }

                if (this.wheelChangeListener != null) {
                    this.wheelChangeListener.onItemSettled(position);
                    this.wheelChangeListener.onScrollStateChanged(0);
                }

                // Keeps previousPosition inside the data if the item list has shrunk.
                if (this.previousPosition >= this.wheelData.size()) {
                    this.previousPosition = this.wheelData.size() - 1;
                }

                this.notifySelectChanged(position, this.previousPosition, this.wheelData.getItem(position), this.wheelData.getItem(this.previousPosition));
                this.previousPosition = position;
            }

            if (this.scroller.computeScrollOffset()) {
                if (this.wheelChangeListener != null) {
                    this.wheelChangeListener.onScrollStateChanged(2);
                }

                this.scrollOffsetY = this.scroller.getCurrY();
                this.postInvalidate();
                this.mainHandler.postDelayed(this, 16L);
            }

        }
    }

    public int getItemTextSize() {
        return this.itemTextSize;
    }

    @Deprecated
    public void setPickerTextSize(int pickerTextSize) {
        this.setItemTextSize(pickerTextSize);
        this.logDebug("object:" + this + "   setPickerTextSize:" + pickerTextSize);
    }

    /**
     * Also recomputes the minimum size used by text-size changing and remeasures, because the
     * content size depends on the paint size.
     */
    public void setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
        this.itemTextSizeMin = (int)((float)itemTextSize * this.itemTextSizeRatio);
        this.textPaint.setTextSize((float)itemTextSize);
        this.measureMaxTextSize();
        this.requestLayout();
        this.invalidate();
    }

    @Deprecated
    public void setListItemTextRightPadding(int padding) {
        this.logDebug("object:" + this + "   setListItemTextRightPadding:" + padding);
    }

    @Deprecated
    public void setLeftPadding(int leftPadding) {
        this.logDebug("object:" + this + "   setLeftPadding:" + leftPadding);
        this.setPadding(leftPadding, this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
    }

    @Deprecated
    public void setScrollItemTextSize(float scrollItemTextSize) {
        this.setItemTextSize((int)scrollItemTextSize);
    }

    @Deprecated
    public void setPickerTextLeftPadding(int pickerTextLeftPadding) {
        // Sets the gap between items, despite its name.
        this.setItemSpace(pickerTextLeftPadding);
        this.logDebug("object:" + this + "   setPickerTextLeftPadding:" + pickerTextLeftPadding);
    }

    public int getItemSpace() {
        return this.itemSpace;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
        this.requestLayout();
        this.invalidate();
    }

    public int getItemTextColor() {
        return this.itemTextColor;
    }

    @Deprecated
    public void setPickerTextColor(int pickerTextColor) {
        this.setSelectedItemTextColor(pickerTextColor);
        this.logDebug("object:" + this + "   setSelectedItemTextColor:" + pickerTextColor);
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        this.invalidate();
    }

    public int getSelectedItemTextColor() {
        return this.selectedItemTextColor;
    }

    /**
     * The curtain band is recomputed because whether it is needed depends on this color being -1.
     */
    public void setSelectedItemTextColor(int selectedItemTextColor) {
        this.selectedItemTextColor = selectedItemTextColor;
        this.updateCurtainRect();
        this.invalidate();
    }

    @Deprecated
    public void setScrollItemTextColor(int textColor) {
        this.setItemTextColor(textColor);
    }

    @Deprecated
    public void setSelectedItemTextSize(float textSize) {
        this.setItemTextSize((int)textSize);
    }

    public int getMaximumWidthTextPosition() {
        return this.maximumWidthTextPosition;
    }

    /**
     * Throws when wheelData has no item at position, so data must be set first.
     */
    public void setMaximumWidthTextPosition(int position) {
        if (!this.isValidPosition(position)) {
            throw new ArrayIndexOutOfBoundsException("Maximum width text Position must in [0, " + this.wheelData.size() + "), but current is " + position);
        } else {
            this.maximumWidthTextPosition = position;
            this.measureMaxTextSize();
            this.requestLayout();
            this.invalidate();
        }
    }

    public String getMaximumWidthText() {
        return this.maximumWidthText;
    }

    public void setMaximumWidthText(String text) {
        Objects.requireNonNull(text, "Maximum width text can not be null!");
        this.maximumWidthText = text;
        this.measureMaxTextSize();
        this.requestLayout();
        this.invalidate();
    }

    /**
     * When true, only the first item's width is measured.
     */
    public void setSameWidth(boolean sameWidth) {
        this.isSameWidth = sameWidth;
        this.measureMaxTextSize();
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Switching cyclic on or off replaces the scroll bounds at once; the offset is not moved.
     */
    public void setCyclic(boolean cyclic) {
        this.isCyclic = cyclic;
        this.updateScrollBounds();
        this.invalidate();
    }

    @Deprecated
    public void setWrapWheel(boolean scrollCycle) {
    }

    /**
     * If both indexes fit the new list, the last settled index becomes the anchor; otherwise both
     * are set to the last index, which is -1 for an empty list. The offset is reset so the anchor
     * sits in the center. The rows drawn and the bounds still come from wheelData, which setRange
     * sets; this list is what getData returns.
     */
    public void setData(List data) {
        Objects.requireNonNull(data, "ScrollNumberPicker's data can not be null!");
        this.data = data;
        if (this.selectedItemPosition <= data.size() - 1 && this.currentItemPosition <= data.size() - 1) {
            this.selectedItemPosition = this.currentItemPosition;
        } else {
            this.currentItemPosition = this.selectedItemPosition = data.size() - 1;
        }

        this.scrollOffsetY = 0;
        this.measureMaxTextSize();
        this.updateScrollBounds();
        this.requestLayout();
        this.invalidate();
    }

    public List getData() {
        return this.data;
    }

    public void setDebug(boolean debug) {
        // Writes a static flag, so debug drawing switches on or off for every instance.
        isDebugDraw = debug;
    }

    public void setIsDate(boolean isDate) {
        this.isDate = isDate;
    }

    public void setIndicator(boolean indicatorEnabled) {
        this.isIndicatorEnabled = indicatorEnabled;
        this.updateIndicatorRects();
        this.invalidate();
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        this.invalidate();
    }

    public int getIndicatorSize() {
        return this.indicatorSize;
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
        this.updateIndicatorRects();
        this.invalidate();
    }

    public void setCurtain(boolean curtainEnabled) {
        this.isCurtainEnabled = curtainEnabled;
        this.updateCurtainRect();
        this.invalidate();
    }

    public int getCurtainColor() {
        return this.curtainColor;
    }

    public void setCurtainColor(int curtainColor) {
        this.curtainColor = curtainColor;
        this.invalidate();
    }

    @Deprecated
    public void setPickText(String mPickText) {
        this.logDebug("object:" + this + "   setPickText:" + mPickText);
    }

    @Deprecated
    public void setNumberText(String mNumberText) {
        this.logDebug("object:" + this + "   setNumberText:" + mNumberText);
    }

    public void setAtmospheric(boolean atmospheric) {
        this.isAtmospheric = atmospheric;
        this.invalidate();
    }

    /**
     * Layout is requested because onMeasure divides the height by 1.3 for a curved wheel.
     */
    public void setCurved(boolean curved) {
        this.isCurved = curved;
        this.requestLayout();
        this.invalidate();
    }

    public void setChangeTextSize(boolean isChangeSize) {
        this.isChangeTextSize = isChangeSize;
        this.invalidate();
    }

    public int getItemAlign() {
        return this.itemAlign;
    }

    public void setItemAlign(int align) {
        this.itemAlign = align;
        this.updateTextAlign();
        this.updateDrawnCenter();
        this.invalidate();
    }

    public int getVisibleItemCount() {
        return this.visibleItemCount;
    }

    /**
     * Can throw for values below 2, and even values become odd. itemHeight is only recomputed when
     * layout actually changes the view's size, in onSizeChanged.
     */
    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
        this.updateVisibleCount();
        this.requestLayout();
    }

    public int getCurrentItemPosition() {
        return this.currentItemPosition;
    }

    /**
     * Clamped into [0, size - 1]; with empty data min gives -1 and max raises it to 0. The offset
     * is reset so the new anchor is centered.
     */
    public void setSelectedItemPosition(int position) {
        this.selectedItemPosition = Math.min(position, this.wheelData.size() - 1);
        this.selectedItemPosition = Math.max(this.selectedItemPosition, 0);
        this.currentItemPosition = this.selectedItemPosition;
        this.scrollOffsetY = 0;
        this.updateScrollBounds();
        this.requestLayout();
        this.invalidate();
    }

    @Deprecated
    public void setScrollItemPositionByIndex(int position) {
        // previousPosition is also updated, so the next settle is compared against this index.
        this.setSelectedItemPosition(position);
        this.previousPosition = position;
        this.logDebug("object:" + this + "   setScrollItemPositionByIndex:" + position);
    }

    @Deprecated
    public int getSelectPosition() {
        this.logDebug("object:" + this + "   getSelectPosition:" + this.getCurrentItemPosition());
        return this.getCurrentItemPosition();
    }

    @Deprecated
    public String getSelectItemText() {
        this.logDebug("object:" + this + "   getSelectItemText:" + this.wheelData.getItem(this.getCurrentItemPosition()));
        return this.wheelData.getItem(this.getCurrentItemPosition());
    }

    // Items are compared as localized digits for some locales, otherwise as integers
    public void setScrollItemPositionByRange(int position) {
        this.logDebug("object:" + this + "  setScrollItemPositionByRange:" + position);
        // Ignored while a fling or snap is running.
        if (this.scroller.isFinished()) {
            int index = 0;
            this.locale = Resources.getSystem().getConfiguration().locale;
            // The default NumberFormat uses the locale's grouping, so values of 1000 or more
            // include separators.
            String positionLocal = NumberFormat.getInstance(this.locale).format((long)position);
            if (this.usesNativeDigits()) {
                for(; index < this.wheelData.size() && !positionLocal.equals(this.wheelData.getItem(index)); ++index) {
                }
            } else {
                // Integer.valueOf throws NumberFormatException for an item that is not a plain
                // integer. If nothing matches, index ends at size, and setSelectedItemPosition
                // clamps that to the last item.
                for(; index < this.wheelData.size() && position != Integer.valueOf(this.wheelData.getItem(index)); ++index) {
                }
            }

            this.setScrollItemPositionByIndex(index);
        }
    }

    public void setScrollItemPositionByPosition(int pos) {
        // Ignored while scrolling; an out-of-range pos is ignored without error.
        if (this.scroller.isFinished()) {
            if (pos >= 0 && pos < this.wheelData.size()) {
                this.setScrollItemPositionByIndex(pos);
            }
        }
    }

    public void setScrollItemPositionByRange(String position) {
        if (this.scroller.isFinished()) {
            int index = 0;

            // Matches by exact string equality. An unmatched text leaves index at size, which
            // selects the last item; a null item throws.
            while(index < this.wheelData.size() && !this.wheelData.getItem(index).equals(position)) {
                ++index;
            }

            this.logDebug("object:" + this + "   name:" + position + "  position:" + index);
            this.setScrollItemPositionByIndex(index);
        }
    }

    @Deprecated
    public void setScrollItemBackground(int textColor) {
    }

    @Deprecated
    public void setItemWidth(int selectMaxWidth) {
        // Overrides the measured width only until the next measureMaxTextSize.
        this.maxTextWidth = selectMaxWidth;
        this.invalidate();
    }

    @Deprecated
    public void setItemHeight(int itemHeight) {
        this.logDebug("object:" + this + "   setItemHeight:" + itemHeight);
        // Replaced by the next onSizeChanged.
        this.itemHeight = itemHeight;
        this.invalidate();
    }

    @Deprecated
    public void setInitialOffset(int offset) {
        this.logDebug("object:" + this + "   setInitialOffset:" + offset);
    }

    /**
     * Changing the typeface changes the text metrics, so sizes are remeasured and layout is
     * requested.
     */
    public void setTypeface(Typeface typeface) {
        if (this.textPaint != null) {
            this.textPaint.setTypeface(typeface);
            this.measureMaxTextSize();
            this.requestLayout();
            this.invalidate();
        }
    }

    public Typeface getTypeface() {
        return this.textPaint != null ? this.textPaint.getTypeface() : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistered here; startHaptics registers it again on re-attach.
        if (this.hapticObserver != null) {
            this.context.getContentResolver().unregisterContentObserver(this.hapticObserver);
        }

        if (this.vibrateThread != null) {
            this.vibrateThread.quit();
            this.vibrateThread = null;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.vibrateThread == null) {
            this.vibrateThread = new HandlerThread("vibrate");
            this.startHaptics();
        }
    }

    // Calls the vendor vibrator extension through reflection
    private void vibrate() {
        // Looks up the method on the vibrator's runtime class with getDeclaredMethod, so only a
        // method declared on that exact class is found. The lookup is cached after it succeeds.
        // Any failure is printed and swallowed, no tick happens, and the lookup is tried again on
        // the next tick.
        if (this.vibrator != null) {
            if (this.hapticFeedbackEnabled) {
                try {
                    if (this.vibrateMethod == null) {
                        Class vibrateClass = this.vibrator.getClass();
                        this.vibrateMethod = vibrateClass.getDeclaredMethod("vibratorPro", Integer.TYPE, Long.TYPE, Integer.TYPE);
                        this.vibrateMethod.invoke(this.vibrator, this.vibrateNumber, -1, -1);
                    } else {
                        this.vibrateMethod.invoke(this.vibrator, this.vibrateNumber, -1, -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 0 stops onDraw from queuing haptic messages.
     */
    public void setVibrateNumber(int number) {
        this.vibrateNumber = number;
    }

    public void setOnWheelChangeListener(ScrollNumberPicker.OnWheelChangeListener onWheelChangeListener) {
        this.wheelChangeListener = onWheelChangeListener;
    }

    public void setOnItemSelectedListener(ScrollNumberPicker.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnSelectChangedListener(ScrollNumberPicker.OnSelectChangedListener listener) {
        this.selectChangedListener = listener;
    }

    /**
     * Installs the items and adapts the styling. A first item that is not all ASCII digits,
     * including null for empty data, switches to the string text size and gap. Fewer items than
     * selectNumber turns cyclic off, so no item repeats inside the view. setVisibleItemCount can
     * throw for selectNumber below 2. The offset, bounds and measurements are then reset for the
     * new data.
     */
    public void setRange(ScrollNumberPicker.WheelData data, int selectNumber) {
        this.wheelData = data;
        if (!this.isNumeric(data.getItem(0))) {
            this.setItemTextSize(this.stringTextSize);
            this.setItemSpace(this.textGap);
        }

        if (data.size() < selectNumber) {
            this.setCyclic(false);
        }

        try {
            // The typeface is replaced from a system font file only when both reflective font
            // checks allow it; any exception is logged and the current typeface is kept.
            if (FontUtils.isMonsterFontSupported() && !(Boolean)ReflectionUtils.on("android.graphics.fonts.SystemFonts").call("isDefaultFont").get()) {
                this.setTypeface(Typeface.createFromFile("/system/fonts/DroidSansFallbackBBK.ttf"));
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "<setRange> exception, " + e.toString());
        }

        this.setVisibleItemCount(selectNumber);
        this.scrollOffsetY = 0;
        this.measureMaxTextSize();
        this.updateScrollBounds();
        this.requestLayout();
    }

    /**
     * Holds the array reference passed to setItems without copying it. A null array counts as
     * empty, and getItem returns null for out-of-range positions such as -1 instead of throwing.
     */
    public static class WheelData {
        private String[] items;

        public WheelData() {
        }

        public int size() {
            return this.items == null ? 0 : this.items.length;
        }

        public String getItem(int pos) {
            return this.items != null && pos >= 0 && pos < this.items.length ? this.items[pos] : null;
        }

        public void setItems(String[] items) {
            this.items = items;
        }
    }

    /**
     * Called with the settled item and its index after every finished scroll.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(ScrollNumberPicker picker, Object data, int position);
    }

    /**
     * onScrolling gets the raw offset on every draw. onScrollStateChanged gets 1 while dragging, 2
     * while animating and 0 after onItemSettled.
     */
    public interface OnWheelChangeListener {
        void onItemSettled(int position);

        void onScrolling(int offset);

        void onScrollStateChanged(int state);
    }

    /**
     * Called only when the settled index differs from the previously reported one, with the
     * previous and current item texts.
     */
    @Deprecated
    public interface OnSelectChangedListener {
        void onSelectChanged(int position, String preText, String text);
    }
}
