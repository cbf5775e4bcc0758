/*
 * Draws an audio-recording card inside text as an ImageSpan and turns touches on it into changes
 * of a shared RecordInfo plus calls on a RecorderControl listener. The constructors load shared
 * icon bitmaps and compute every layout position from the bounds of the backing drawable. draw()
 * then picks a drawing routine by recordInfo.recordState, and each routine paints title, time
 * text, seekbar and buttons at those positions. onTouch sends ACTION_UP and ACTION_CANCEL to
 * seekbar release or button hit testing, and ACTION_MOVE inside the seekbar to dragging. Repeated
 * frames are paced by posting what-code 4097 to frameHandler, whose handler only calls
 * listener.prepare(), while frameCounter and animating step the fade alpha from one frame to the
 * next.
 */
package app.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import java.lang.ref.WeakReference;

import app.util.FontUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

/**
 * Drawing works in drawable coordinates, because draw() translates the canvas first, while the
 * touch paths in onTouch, handleRecordButtonUp and dragSeekbar add iconOffset to turn those
 * positions into the x values of incoming MotionEvents.
 */
public class RecordSpan extends ImageSpan implements View.OnTouchListener {
    private final static String TAG = "NotesRecordSpan";
    private static final int grayColor = Color.parseColor("#E9E9E9");
    private static final float lineWidth = NotesStaticUtils.dpToPx(NotesApplication.getInstance(), 0.5F);
    private static final int timeTextColor = NotesApplication.getInstance().getResources().getColor(R.color.transparent60_black);
    /**
     * Computed once at class load through NotesApplication.getInstance(), like the other static
     * values above, so the application instance must exist before this class is first used;
     * drawBackground uses it as both corner radii.
     */
    private static final int cornerRadius = NotesStaticUtils.dpToPxInt(NotesApplication.getInstance(), 12);
    private final float backgroundAlpha = 226.0F;
    private final float shadowOffset = 40.0F;
    /**
     * These bitmaps are static and so shared by every RecordSpan; loadBitmaps replaces the whole
     * set at once, which means a reload triggered by one span changes the icons that all other
     * spans draw.
     */
    private static Bitmap recordIcon;
    private static Bitmap recordIconAlt;
    private static Bitmap playIcon;
    private static Bitmap pauseIcon;
    private static Bitmap stopIcon;
    private static Bitmap pauseIconAlt;
    private static Bitmap seekThumb;
    private static Bitmap continueIcon;
    private static Bitmap continueIconDark;
    /**
     * Holds the color_primary value in use when the icons were last loaded on the sIsApi33Allowed
     * path and null after a load on the other path; initParams compares it with the current state
     * to decide whether the shared icons must be reloaded.
     */
    private static Integer tintColor;
    /**
     * Last seek target computed by dragSeekbar, in the same units as recordInfo.currentTime;
     * onTouch passes it to listener.setAudioSource when a drag ends.
     */
    private int seekPosition;
    private Paint textPaint;
    /**
     * Weak cache of getDrawable(); resolveDrawable refills it whenever the referent has been
     * cleared.
     */
    private WeakReference<Drawable> drawableRef;
    private Bitmap currentIcon;
    private RecorderControl listener;
    private Bitmap unusedBitmap;
    /**
     * Horizontal shift between touch x values and drawing x values; it is added in getPlayLeft,
     * getStopBtnLeft, dragSeekbar and the ACTION_MOVE bounds, but never in the drawing routines or
     * isTouchInButton.
     */
    private int iconOffset;
    private float seekbarLeft;
    private float seekbarOffset;
    private int screenWidth;
    private float stopBtnLeft;
    private float stopBtnTop;
    private float playBtnLeft;
    private float horizontalPadding;
    private float verticalPadding;
    private float titleLeft;
    private float titleX;
    private float recordTextLeft;
    private float recordTextX;
    private float timeX;
    private float timeY;
    private float titleTextSize;
    private float smallTextSize;
    private float titleBaseline;
    private float timeBaseline;
    private boolean timeFlashing;
    /**
     * While true, updateFrame or updateFrameStop advance frameCounter once per drawn frame, and
     * alphaHex or stepAlphaHex turn that counter into a fade alpha.
     */
    private boolean animating;
    private int frameCounter;
    private boolean stopAnimating;
    private float iconTop;
    private float shareTimeX;
    private float seekbarBaseline;
    private float progressTextX;
    private float progressBaseline;
    private boolean shareMode;
    /**
     * Progress width of the previous drawPlaying frame; a smaller new width marks the progress as
     * having gone back, which makes drawPlaying post the next frame with no delay.
     */
    private float lastProgressX;
    private PaintFlagsDrawFilter drawFilter;
    private float strokeWidth;
    private float seekbarStartX;
    private float seekbarY;
    private float seekbarWidth;
    /**
     * Set only when a drag starts while recordState is 18 and the drag forces it to 19; on release
     * or cancel it makes onTouch call listener.setOutputFile so the earlier state can be resumed.
     */
    private boolean seekbarMoving;
    private boolean enabled;
    /**
     * Added to both button start positions in isTouchInButton, so -1 shifts each hit range one
     * pixel to the left.
     */
    private int touchSlop;
    private RecordInfo recordInfo;
    /**
     * When true, draw() paints the drawable itself instead of any recording content.
     */
    private boolean showDrawable;
    /**
     * Created with the no-argument Handler constructor, which binds to the looper of the
     * constructing thread, so both constructors must run on a thread that has a Looper.
     */
    private Handler frameHandler;
    /**
     * Size in dp fed to the timeY calculation in initPaint.
     */
    private int textSizeIndex;
    private Context context;

    /**
     * Starts with an empty RecordInfo rather than null, so setRecord later copies fields into it,
     * and sets enabled only after initParams, which lets isTouchable return true for spans built
     * this way.
     */
    public RecordSpan(Context context, Bitmap drawable, int iconOffset) {
        super(context, drawable);
        this.seekPosition = 0;
        this.listener = null;
        this.unusedBitmap = null;
        this.titleX = 0.0F;
        this.recordTextX = 0.0F;
        this.timeX = 0.0F;
        this.timeY = 0.0F;
        this.timeFlashing = false;
        this.animating = false;
        this.frameCounter = 0;
        this.stopAnimating = false;
        this.seekbarMoving = false;
        this.recordInfo = null;
        this.showDrawable = false;
        this.shareMode = false;
        this.lastProgressX = 0.0F;
        this.enabled = false;
        this.touchSlop = -1;
        this.frameHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what-code 4097 is acted on, and the message carries no data; each routine
                // that wants another frame posts it after clearing or alongside earlier posts.
                if (msg.what == 4097 && RecordSpan.this.listener != null) {
                    RecordSpan.this.listener.prepare();
                }

            }
        };
        this.textSizeIndex = 14;
        this.titleLeft = 0.0F;
        this.recordTextLeft = 0.0F;
        this.iconTop = 0.0F;
        this.shareTimeX = 0.0F;
        this.seekbarStartX = 0.0F;
        this.seekbarLeft = 0.0F;
        this.seekbarOffset = 50.0F;
        this.screenWidth = 0;
        this.stopBtnLeft = 0.0F;
        this.stopBtnTop = 0.0F;
        this.playBtnLeft = 0.0F;
        this.titleTextSize = 0.0F;
        this.smallTextSize = 0.0F;
        this.titleBaseline = 0.0F;
        this.timeBaseline = 0.0F;
        this.seekbarBaseline = 0.0F;
        this.progressBaseline = 0.0F;
        this.progressTextX = 0.0F;
        this.seekbarY = 0.0F;
        this.seekbarWidth = 0.0F;
        this.context = context;
        this.iconOffset = iconOffset;
        this.recordInfo = new RecordInfo();
        // initParams reads context and the drawable bounds, so context must be assigned before
        // this call.
        this.initParams();
        this.enabled = true;
    }

    /**
     * Returns 0 when no drawable can be resolved, and the layout values built from it then fall to
     * fixed dp offsets from 0.
     */
    private int getDrawableHeight() {
        Drawable drawable = this.resolveDrawable();
        return drawable != null ? drawable.getBounds().height() : 0;
    }

    private int getDrawableWidth() {
        Drawable drawable = this.resolveDrawable();
        return drawable != null ? drawable.getBounds().width() : 0;
    }

    /**
     * For states 18 and 19 the stop hit range starts at screenWidth, which an x inside the screen
     * can only reach at its edge, so in those states only the play area responds; otherwise the
     * drawn stop position is shifted by iconOffset into touch coordinates.
     */
    private float getStopBtnLeft() {
        int recordState = this.recordInfo.recordState;
        return recordState != 18 && recordState != 19 ? this.stopBtnLeft + this.iconOffset : this.screenWidth;
    }

    /**
     * Picks one of two icon sets by sIsApi33Allowed; on that path several pairs share one resource
     * and continueIconDark is not assigned, which matches getContinueIcon never asking for it
     * there.
     */
    private void loadBitmaps() {
        if (NotesStaticUtils.sIsApi33Allowed){
            tintColor = this.context.getColor(R.color.color_primary);
            recordIcon = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.vigour_btn_pause_light);
            recordIconAlt = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.vigour_btn_pause_light);
            playIcon = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.vigour_btn_play_light);
            pauseIcon = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.vigour_btn_play_light);
            stopIcon = NotesStaticUtils.getBitmapFromDrawable(this.context,  R.drawable.vigour_btn_stop_light);
            pauseIconAlt = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.vigour_btn_stop_light);
            seekThumb = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.record_progress_thumb_bg);
            continueIcon = NotesStaticUtils.getBitmapFromDrawable(this.context,  R.drawable.vigour_btn_reset_light);
        } else {
            tintColor = null;
            recordIcon = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.svg_record_pause);
            recordIconAlt = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.svg_record_pause_night);
            playIcon = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.svg_record_play);
            pauseIcon = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.svg_record_play_night);
            stopIcon = NotesStaticUtils.getBitmapFromDrawable(this.context,  R.drawable.svg_record_stop);
            pauseIconAlt = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.svg_record_stop_night);
            seekThumb = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.record_progress_thumb_bg_night);
            continueIcon = NotesStaticUtils.getBitmapFromDrawable(this.context,  R.drawable.ic_record_continue);
            continueIconDark = NotesStaticUtils.getBitmapFromDrawable(this.context, R.drawable.ic_record_continue_night);
        }
        // Always reset to the light play icon; drawPlaying later replaces it with getPlayIcon or
        // getPauseIcon for the current theme.
        this.currentIcon = playIcon;
    }

    /**
     * Order matters: padding dimensions come first, icons must be loaded before initPositions
     * reads playIcon and stopIcon sizes, and initPaint and initLayout both read horizontalPadding.
     */
    private void initParams() {
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.horizontalPadding = (float) NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.record_horizontal_padding);
        this.verticalPadding = (float) NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.record_vertical_padding);
        // Reloads when no icons exist yet, when on the sIsApi33Allowed path the stored tint
        // differs from the current color_primary, or when off that path a non-null tintColor shows
        // the loaded icons belong to the other set.
        if (recordIcon == null) {
            LogUtils.info(TAG, "initParams: initBpRecordBtn");
            this.loadBitmaps();
        } else if (NotesStaticUtils.sIsApi33Allowed){
            int color = this.context.getColor(R.color.color_primary);
            if (tintColor == null || tintColor.intValue() != color){
                LogUtils.info(TAG, "initParams: initBpRecordBtn MaterialYouOpen ");
                this.loadBitmaps();
            }
        } else if (tintColor != null){
            LogUtils.info(TAG, "initParams: MaterialYouOpen false");
            this.loadBitmaps();
        }

        this.initPaint();
        this.initLayout();
        this.initPositions();
        // Antialiasing and bitmap filtering are added to every paint used on the canvas.
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * All values are relative to the drawable's top-left corner. For example, with a drawable
     * height of 200 px and dpToPxInt giving 24 for 8 dp, seekbarBaseline is 100 - 24 = 76,
     * progressBaseline is 76 - 6 = 70, timeBaseline is 100 + 36 = 136 and seekbarY is 200 - 60 =
     * 140.
     */
    private void initLayout() {
        int drawableHeight = this.getDrawableHeight();
        this.titleTextSize = NotesStaticUtils.dpToPxInt(this.context, 12);
        this.smallTextSize = NotesStaticUtils.dpToPxInt(this.context, 8);
        this.seekbarLeft = this.horizontalPadding + 0.0F;
        this.seekbarOffset = NotesStaticUtils.dpToPxInt(this.context, 29);
        this.titleLeft = this.horizontalPadding + 0.0F;
        this.seekbarBaseline = (float)((double)((float)drawableHeight / 2.0F) - (double)NotesStaticUtils.dpToPxInt(this.context, 8));
        this.shareTimeX = this.horizontalPadding + 0.0F;
        this.timeBaseline = (float)((double)((float)drawableHeight / 2.0F) + (double)NotesStaticUtils.dpToPxInt(this.context, 12));
        // Seekbar length is the drawable width minus 60 dp and the left padding; for example a
        // width of 900 with 60 dp at 180 and padding 48 gives 672.
        this.seekbarWidth = (float)(this.getDrawableWidth() - NotesStaticUtils.dpToPxInt(this.context, 60)) - this.horizontalPadding;
        this.seekbarStartX = this.horizontalPadding + 0.0F;
        this.seekbarY = (float)((double)drawableHeight - (double)NotesStaticUtils.dpToPxInt(this.context, 20));
        this.strokeWidth = (float)NotesStaticUtils.dpToPxInt(this.context, 2);
        this.progressTextX = 0.0F;
        this.progressBaseline = (float)((double)this.seekbarBaseline - (double)NotesStaticUtils.dpToPxInt(this.context, 2));
    }

    /**
     * textPaint carries the FontUtils typeface and 16 dp size and is used only for the large time
     * text in drawRecording and drawStopped; other text goes through the paint handed to draw().
     */
    private void initPaint() {
        int drawableHeight = this.getDrawableHeight();
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.BLACK);
        Typeface typeface = FontUtils.getTypeface();
        this.textPaint.setTypeface(typeface);
        this.textPaint.setTextSize((float) NotesStaticUtils.dpToPxInt(this.context, 16));
        this.timeX = this.horizontalPadding;
        // Vertically places the large time text: with a height of 200, 14 dp at 42 and 1.5 dp at
        // 4.5, timeY is (42 + 200) / 2 - 4.5 = 116.5.
        this.timeY = (float) ((double) (NotesStaticUtils.dpToPxInt(this.context, this.textSizeIndex) + drawableHeight) / 2.0D -
                (double) NotesStaticUtils.dpToPx(this.context, 1.5F));
        this.recordTextLeft = this.horizontalPadding + 0.0F;
        this.titleBaseline = (float) ((double) ((float) drawableHeight / 2.0F) - (double) NotesStaticUtils.dpToPxInt(this.context, 8));
    }

    /**
     * Right-aligns the play button using verticalPadding as the right margin and puts the stop
     * button 20 dp to its left. With a width of 900, padding 36, icon width 96 and 20 dp at 60,
     * playBtnLeft is 768, stopBtnLeft is 612 and both icons sit at (200 - 96) / 2 = 52 for a
     * height of 200.
     */
    private void initPositions() {
        this.playBtnLeft = (float)this.getDrawableWidth() - this.verticalPadding - (float)playIcon.getWidth();
        this.iconTop = (float)(this.getDrawableHeight() - playIcon.getHeight()) / 2.0F;
        this.stopBtnLeft = this.playBtnLeft - (float) NotesStaticUtils.dpToPxInt(this.context, 20) - (float) stopIcon.getWidth();
        this.stopBtnTop = this.iconTop;
    }

    /**
     * Called after each drawPlaying and drawRecording frame; the counter climbs 1 to 7 while
     * animating, and the call that finds it at 7 ends the animation, clears stopAnimating and
     * skips the increment, so a fade spans eight frames.
     */
    private void updateFrame() {
        if (this.frameCounter >= 7) {
            this.animating = false;
            this.frameCounter = 0;
            this.stopAnimating = false;
        }

        if (this.animating) {
            ++this.frameCounter;
        }

    }

    /**
     * Same stepping as updateFrame but ending at 5, which matches the six-entry table in
     * stepAlphaHex used by drawStopped.
     */
    private void updateFrameStop() {
        if (this.frameCounter >= 5) {
            this.animating = false;
            this.frameCounter = 0;
            this.stopAnimating = false;
        }

        if (this.animating) {
            ++this.frameCounter;
        }

    }

    /**
     * Prefers recordInfo.getTitle(), then recordName cut to 15 characters plus "..." (a
     * 20-character name becomes 18 characters), then the recording string resource; the cut
     * applies only to recordName, not to a non-empty getTitle() result.
     */
    private String getTitle() {
        String title = this.context.getResources().getString(R.string.recording);
        if (this.recordInfo != null) {
            title = this.recordInfo.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = this.recordInfo.recordName;
                if (!TextUtils.isEmpty(title) && title.length() > 15) {
                    title = title.substring(0, 15) + "...";
                }
            }

            if (TextUtils.isEmpty(title)) {
                title = this.context.getResources().getString(R.string.recording);
            }
        }

        return title;
    }

    /**
     * Clears the typeface on the paint passed to draw() so title and small texts use the default
     * typeface, while textPaint keeps its own.
     */
    private void resetTypeface(Paint paint) {
        if (paint != null) {
            paint.setTypeface(null);
        }

    }

    /**
     * Hit-tests the lifted finger in touch coordinates and groups states three ways: 16 to 19, the
     * recording states 0, 2 and 4, and the finished states 3, 15, 20 and 21. recordState is
     * changed before the listener is called, so the next draw already takes the routine for the
     * new state.
     */
    private void handleRecordButtonUp(MotionEvent event) {
        if (this.recordInfo != null) {
            float xCoord = event.getX();
            float playBtnLeft = this.getPlayLeft();
            float stopBtnLeft = this.getStopBtnLeft();
            float playBtnRight = playBtnLeft;
            float stopBtnRight = stopBtnLeft;
            // Without loaded icons the right edges equal the left edges, so a button only matches
            // an x exactly at its left edge.
            if (playIcon != null && stopIcon != null) {
                playBtnRight = playBtnLeft + (float)playIcon.getWidth();
                stopBtnRight = stopBtnLeft + (float)stopIcon.getWidth();
            }

            LogUtils.debug(TAG, "clickRecordButtonUp,ImageSpan,xCoord:" + xCoord + ",playBtnLeft:" + playBtnLeft + ",playBtnRight:" + playBtnRight + ",recordState:" + this.recordInfo.recordState + ", stopBtnLeft:" + stopBtnLeft + ", stopBtnRight:" + stopBtnRight);
            // Covers 16 to 19, but only 18 and 19 toggle on the play area; the stop area reacts to
            // any state in the range.
            if (15 < this.recordInfo.recordState && this.recordInfo.recordState <= 19) {
                if (xCoord >= playBtnLeft && xCoord <= playBtnRight) {
                    LogUtils.debug(TAG, "clickRecordButtonUp,click play/pause button,name:" + this.recordInfo.recordFileName + ",this:" + this + ",clickUpTime:" + SystemClock.uptimeMillis());
                    if (this.recordInfo.recordState == 18) {
                        this.recordInfo.recordState = 19;
                        if (this.listener != null) {
                            this.listener.reset();
                            this.listener.prepare();
                        }
                    } else if (this.recordInfo.recordState == 19) {
                        this.recordInfo.recordState = 18;
                        if (this.listener != null) {
                            this.listener.setOutputFile(this.recordInfo.recordFileName);
                            this.listener.prepare();
                        }
                    }
                } else if (xCoord >= stopBtnLeft && xCoord <= stopBtnRight) {
                    LogUtils.debug(TAG, "clickRecordButtonUp,click stop play button,clickUpTime:" + SystemClock.uptimeMillis());
                    // Moving to 21 with stopAnimating set makes draw() route to drawStopped, where
                    // that flag picks the branch that fades out the progress bar and progress
                    // text.
                    this.recordInfo.recordState = 21;
                    this.stopAnimating = true;
                    this.setAnimating(this.stopAnimating);
                    if (this.listener != null) {
                        this.listener.prepare();
                        this.listener.start();
                    }
                }
            } else if (this.recordInfo.recordState == 2 || this.recordInfo.recordState == 4
                    || this.recordInfo.recordState == 0) {
                // Taps are ignored while locked is 1 in the recording states; drawRecording
                // likewise draws no buttons unless locked is 0.
                if (this.recordInfo.locked == 1) {
                    return;
                }

                if (xCoord >= playBtnLeft && xCoord <= playBtnRight) {
                    if (this.recordInfo.recordState == 2) {
                        LogUtils.debug(TAG, "clickRecordButtonUp,click Record pause button,clickUpTime:" + SystemClock.uptimeMillis());
                        this.recordInfo.recordState = 4;
                        if (this.listener != null) {
                            this.listener.finish();
                            this.listener.prepare();
                        }
                    } else if (this.recordInfo.recordState == 4) {
                        LogUtils.debug(TAG, "clickRecordButtonUp,click Record continue button,clickUpTime:" + SystemClock.uptimeMillis());
                        this.recordInfo.recordState = 2;
                        if (this.listener != null) {
                            this.listener.setOutputFormat(this.recordInfo.recordFileName);
                            this.listener.prepare();
                        }
                    }
                } else if (xCoord >= stopBtnLeft && xCoord <= stopBtnRight) {
                    LogUtils.debug(TAG, "clickRecordButtonUp,click Record Stop button,clickUpTime:" + SystemClock.uptimeMillis());
                    // Animation starts with stopAnimating unchanged, so drawStopped fades the
                    // large time and stop icon of the recording layout rather than the seekbar.
                    this.recordInfo.recordState = 3;
                    this.setAnimating(true);
                    if (this.listener != null) {
                        this.listener.prepare();
                        this.listener.stop();
                    }
                }
            } else if ((this.recordInfo.recordState == 3 || this.recordInfo.recordState == 21
                    || this.recordInfo.recordState == 20 || this.recordInfo.recordState == 15)
                    && xCoord >= playBtnLeft && xCoord <= playBtnRight) {
                LogUtils.debug(TAG, "clickRecordButtonUp,click Record Play button,name:" + this.recordInfo.recordFileName + ",this:" + this + ",clickUpTime:" + SystemClock.uptimeMillis());
                this.recordInfo.recordState = 18;
                this.stopAnimating = false;
                this.setAnimating(true);
                if (this.listener != null) {
                    this.listener.setOutputFile(this.recordInfo.recordFileName);
                    this.listener.prepare();
                }
            }
        }

    }

    /**
     * Maps touch x linearly onto the duration and clamps both ends. For example, with a seekbar
     * start of 48, width 672 and duration 60000, x = 384 gives (384 - 48) / 672 * 60000 = 30000; x
     * at or left of 48 gives 0 and x at or past 720 gives the full duration. Nothing changes
     * unless both recordInfo and listener are present.
     */
    private void dragSeekbar(MotionEvent event) {
        if (this.recordInfo != null && this.listener != null) {
            float xCoord = event.getX();
            float offsetPlayLeft = this.seekbarLeft + (float) this.iconOffset;
            float seekTime;
            if (!(xCoord > offsetPlayLeft)) {
                seekTime = 0.0F;
            } else if (!(xCoord < offsetPlayLeft + (float) this.getSeekbarWidth())) {
                seekTime = (float) this.recordInfo.duration;
            } else {
                seekTime = (xCoord - offsetPlayLeft) / (float) this.getSeekbarWidth() * (float) this.getDuration();
            }

            LogUtils.debug(TAG, "dragSeekbarSlide,seekTime:" + seekTime);
            // The cast truncates toward zero, so 29999.9 becomes 29999 in both currentTime and
            // seekPosition.
            int seekTimeInt = (int)seekTime;
            this.recordInfo.currentTime = (int)seekTime;
            this.listener.prepare();
            this.seekPosition = seekTimeInt;
        }

    }

    /**
     * Fills a rounded rectangle from bounds.left + 1 to bounds.left + width and from bounds.top to
     * bounds.bottom, with the fill chosen by themeType 9, dark mode with themeType 5, or a
     * translucent default. Only the color is restored afterwards; fill style and antialiasing stay
     * set on the paint.
     */
    private void drawBackground(Canvas canvas, Paint paint, Drawable drawable) {
        if (canvas != null && drawable != null && paint != null) {
            int lineLeft = drawable.getBounds().left + 1;
            int lineTop = drawable.getBounds().right;
            int lineRight = drawable.getBounds().top;
            int lineBottom = drawable.getBounds().bottom;
            int previousColor = paint.getColor();
            paint.setAntiAlias(true);
            if (this.recordInfo != null && this.recordInfo.themeType == 9) {
                paint.setColor(Color.parseColor("#374B66"));
            } else if (this.recordInfo != null && NotesStaticUtils.isDarkMode(this.context) && this.recordInfo.themeType == 5) {
                paint.setColor(Color.parseColor("#1E1E1E"));
            } else {
                paint.setColor(Color.parseColor("#07000000"));
            }

            paint.setStyle(Style.FILL);
            RectF rect = new RectF((float)lineLeft, (float)lineRight, (float)(lineLeft + drawable.getBounds().width() - 1), (float)lineBottom);
            canvas.drawRoundRect(rect, (float) cornerRadius, (float)cornerRadius, paint);
            paint.setColor(previousColor);
        }

    }

    private void drawSeekbarBase(Canvas canvas, Paint paint, Drawable drawable) {

    }

    /**
     * Draws one frame for states 18 and 19: clamps currentTime, fades out the total duration, then
     * draws title, the right-aligned "current / total" text, the progress line, thumb and play or
     * pause icon, and finally decides whether to post the next frame.
     */
    private void drawPlaying(Canvas canvas, Paint paint, Drawable drawable) {
        if (canvas != null && paint != null && this.recordInfo != null) {
            this.drawSeekbarBase(canvas, paint, drawable);
            int currentTime = this.recordInfo.currentTime;
            int duration = this.recordInfo.duration;
            // Past the end in state 18, time is pinned to the duration and state becomes 20, so
            // the next draw() goes to drawStopped and starts its fade.
            if (currentTime < 0) {
                this.recordInfo.currentTime = 0;
            } else if (currentTime > duration && this.recordInfo.recordState == 18) {
                this.recordInfo.currentTime = duration;
                this.recordInfo.recordState = 20;
            }
            paint.setStrokeWidth(2.0F);
            paint.setStyle(Style.FILL);
            // Durations of 1000 or less are shown as 1000, so a very short clip never shows a zero
            // total.
            if (this.animating) {
                paint.setColor(Color.parseColor("#" + this.alphaHex(false) + "818181"));
                paint.setTextSize(this.smallTextSize);
                int durationTemp = 0;
                if (this.recordInfo.duration > 1000) {
                    duration = this.recordInfo.duration;
                }else {
                    duration = 1000;
                }
                durationTemp = duration;
                String curTotalDuration = NotesStaticUtils.formatDurationHms(durationTemp);
                canvas.drawText(curTotalDuration, 0, curTotalDuration.length(), this.shareTimeX, this.timeBaseline, paint);
            }

            paint.setColor(this.getTextColor());
            paint.setTextSize(this.titleTextSize);
            String title = this.getTitle();
            if (title != null) {
                canvas.drawText(title, 0, title.length(), this.titleLeft, this.seekbarBaseline, paint);
            }

            String alpha = this.alphaHex(true);
            paint.setColor(Color.parseColor("#" + alpha + "818181"));
            paint.setTextSize(this.smallTextSize);
            currentTime = this.recordInfo.currentTime;
            duration = this.recordInfo.duration;
            // Totals of 1000 or less are raised to 1000, and current time is raised too only when
            // it equals the duration: current 800 with duration 800 shows both as 1000, while
            // current 500 with duration 800 shows 500 against 1000.
            if (duration > 1000) {
                duration = this.recordInfo.duration;
            } else if (currentTime == duration && duration <= 1000) {
                currentTime = 1000;
                duration = 1000;
            } else if (currentTime != duration && duration <= 1000) {
                duration = 1000;
            } else {
                duration = 1000;
            }

            String curTotalDuration = NotesStaticUtils.formatDurationHms(currentTime) + " / " + NotesStaticUtils.formatDurationHms(duration);
            float textWidth = paint.measureText(curTotalDuration);
            // Right-aligns the text so it ends at the seekbar end; a text width of 150 with start
            // 48 and width 672 places it at 570.
            this.progressTextX = this.getTimeX(textWidth);
            canvas.drawText(curTotalDuration, 0, curTotalDuration.length(), this.progressTextX, this.progressBaseline, paint);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(3.0F);
            boolean isProgressGoBack = false;
            float progressWidth;
            // State 20 shows a full bar and states 18 and 19 the raw ratio without the 1000 floor;
            // for example current 15000 of 60000 on a 672 bar gives 168.
            if (this.recordInfo.recordState == 20) {
                progressWidth = (float) this.getSeekbarWidth();
            } else if (this.recordInfo.recordState == 18 || this.recordInfo.recordState == 19) {
                progressWidth = (float) this.getCurrentTime() / (float) this.getDuration() * (float) this.getSeekbarWidth();
            } else {
                progressWidth = 0.0F;
            }

            if (this.lastProgressX > progressWidth) {
                isProgressGoBack = true;
            }

            this.lastProgressX = progressWidth;
            float progressEndX;
            if (progressWidth > 0.0F) {
                paint.setStrokeWidth(this.strokeWidth);
                if (NotesStaticUtils.sIsApi33Allowed){
                    paint.setColor(this.context.getColor(R.color.color_primary));
                } else {
                    // 实际进度条
                    paint.setColor(Color.parseColor("#" + alpha + "F5C045"));
                }

                // The played part is capped at the seekbar end, and the unplayed part starts one
                // pixel later and is drawn only while room remains before the end.
                progressEndX = (this.seekbarStartX + progressWidth > this.seekbarStartX + this.seekbarWidth) ? this.seekbarWidth + this.seekbarStartX : this.seekbarStartX + progressWidth;
                canvas.drawLine(this.seekbarStartX, this.seekbarY, progressEndX, this.seekbarY, paint);
                paint.setColor(Color.parseColor("#" + alpha + "E0E0E0"));
                // 未播放部分
                if (this.seekbarStartX + progressWidth + 1.0F <= this.seekbarStartX + this.seekbarWidth) {
                    canvas.drawLine(this.seekbarStartX + progressWidth + 1.0F, this.seekbarY, this.seekbarStartX + this.seekbarWidth, this.seekbarY, paint);
                }
            } else {
                paint.setStrokeWidth(this.strokeWidth);
                // 默认进度条
                paint.setColor(Color.parseColor("#" + alpha + "e2e2e2"));
                canvas.drawLine(this.seekbarStartX, this.seekbarY, this.seekbarStartX + this.seekbarWidth, this.seekbarY, paint);
            }

            // The thumb's left edge sits at the uncapped progress end and is centred vertically on
            // seekbarY, drawn with the paint whose alpha was just set from the fade.
            progressEndX = this.seekbarStartX + progressWidth;
            // 滑块颜色
            paint.setColor(Color.parseColor("#" + alpha + "FFD300"));
            // 滑块
            NotesStaticUtils.drawBitmapIfNotNull(canvas, seekThumb, progressEndX, this.seekbarY - seekThumb.getHeight() / 2.0F, paint);
            paint.setColor(Color.BLACK);
            // States 18 and 20 show the play icon and request another frame while currentTime has
            // not passed duration: 3 during a fade, 0 when progress went back, otherwise 80 for
            // durations up to 60000 and 100 above. State 19 outside a drag shows the pause icon
            // and clears every queued message, which stops the frame loop.
            if (this.recordInfo.recordState != 18 && this.recordInfo.recordState != 20) {
                if (this.recordInfo.recordState == 19 && !this.seekbarMoving) {
                    this.currentIcon = this.getPauseIcon();
                    this.frameHandler.removeMessages(4097);
                    this.frameHandler.removeCallbacksAndMessages((Object)null);
                }
            } else {
                this.currentIcon = this.getPlayIcon();
                int delayTime = 0;
                if (this.recordInfo.currentTime <= this.recordInfo.duration) {
                    if (this.animating) {
                        delayTime = 3;
                    } else if (!isProgressGoBack) {
                        if (this.recordInfo.duration <= 60000) {
                            delayTime = 80;
                        } else {
                            delayTime = 100;
                        }
                    }

                    this.frameHandler.sendEmptyMessageDelayed(4097, (long)delayTime);
                }
            }

            // stopBtnTop equals iconTop after initPositions, so the icon is vertically centred
            // like the others.
            NotesStaticUtils.drawBitmapIfNotNull(canvas, this.currentIcon, this.playBtnLeft, this.stopBtnTop, paint);
            this.updateFrame();
        }

    }

    /**
     * Static share layout: title and total duration both start at seekbarLeft, with no buttons, no
     * seekbar and no further frames; the total uses the same 1000 floor as the other routines.
     */
    private void drawShare(Canvas canvas, Paint paint, Drawable drawable) {
        if (this.recordInfo != null) {
            paint.setStrokeWidth(2.0F);
            paint.setColor(this.getTextColor());
            paint.setTextSize(this.titleTextSize);
            paint.setStyle(Style.FILL);
            LogUtils.debug(TAG, "drawRecordShareView,recordIndex:" + this.recordInfo.recordName);
            paint.setTextSize(this.titleTextSize);
            int shareDuration = this.recordInfo.duration;
            if (shareDuration > 1000) {
                shareDuration = this.recordInfo.duration;
            } else {
                shareDuration = 1000;
            }

            String shareTime = NotesStaticUtils.formatDurationHms(shareDuration);
            String shareTitle = this.getTitle();
            if (shareTitle != null) {
                canvas.drawText(shareTitle, 0, shareTitle.length(), this.seekbarLeft, this.titleBaseline, paint);
            }

            paint.setColor(Color.parseColor("#FF818181"));
            paint.setTextSize(this.smallTextSize);
            canvas.drawText(shareTime, 0, shareTime.length(), this.seekbarLeft, this.timeBaseline, paint);
        }

    }

    /**
     * Used for states 0, 2 and 4; clearing lastProgressX keeps the first playing frame after
     * recording from counting as progress that went back.
     */
    private void drawRecording(Canvas canvas, Paint paint, Drawable drawable) {
        this.lastProgressX = 0.0F;
        this.drawSeekbarBase(canvas, paint, drawable);
        paint.setStrokeWidth(1.0F);
        paint.setTextSize(this.titleTextSize);
        paint.setStyle(Style.FILL);
        if (this.recordInfo != null) {
            // 锁定时不绘制按钮
            if (this.recordInfo.locked == 0) {
                // States 0, 2 and 3 show getPlayIcon in the play slot and state 4 the continue
                // icon, while the stop icon is drawn whenever the card is unlocked.
                if (this.recordInfo.recordState != 2 && this.recordInfo.recordState != 0 && this.recordInfo.recordState != 3) {
                    if (this.recordInfo.recordState == 4) {
                        NotesStaticUtils.drawBitmapIfNotNull(canvas, this.getContinueIcon(), this.playBtnLeft, this.iconTop, paint);
                    }
                } else {
                    NotesStaticUtils.drawBitmapIfNotNull(canvas, this.getPlayIcon(), this.playBtnLeft, this.iconTop, paint);
                }

                NotesStaticUtils.drawBitmapIfNotNull(canvas, this.getStopIcon(), this.stopBtnLeft, this.stopBtnTop, paint);
            }

            String mCurrentTimeSt = NotesStaticUtils.formatDurationHms(this.recordInfo.currentTime);
            LogUtils.verboseIfEnabled(TAG, "recordCurTime=" + mCurrentTimeSt);
            this.textPaint.setColor(this.getTextColor());
            canvas.drawText(mCurrentTimeSt, 0, mCurrentTimeSt.length(), this.timeX, this.timeY, this.textPaint);
            int delayTime = 3;
            // Only state 2 keeps frames coming: every 480 while idle, toggling timeFlashing each
            // time, or every 3 during a fade; earlier posts are cleared first so one frame at most
            // is pending. State 4 posts nothing.
            if (this.recordInfo.recordState == 2) {
                if (this.animating) {
                    this.timeFlashing = true;
                } else {
                    this.timeFlashing = !this.timeFlashing ;
                    delayTime = 480;
                }

                this.frameHandler.removeMessages(4097);
                this.frameHandler.removeCallbacksAndMessages((Object)null);
                this.frameHandler.sendEmptyMessageDelayed(4097, (long)delayTime);
            } else if (this.recordInfo.recordState == 4) {
                this.timeFlashing = true;
            }

            this.updateFrame();
        }
    }

    /**
     * Draws states 3, 15, 20 and 21. While animating with stopAnimating it fades out the playing
     * layout's bar, thumb and progress text; while animating without it, it fades out the large
     * time and stop icon. Title, total duration and the pause icon are always drawn with text
     * alpha rising through stepAlphaHex.
     */
    private void drawStopped(Canvas canvas, Paint paint, Drawable drawable) {
        this.timeFlashing = false;
        if (this.recordInfo != null) {
            this.lastProgressX = 0.0F;
            this.drawSeekbarBase(canvas, paint, drawable);
            paint.setStrokeWidth(2.0F);
            paint.setColor(Color.BLACK);
            paint.setTextSize(this.titleTextSize);
            paint.setStyle(Style.FILL);
            LogUtils.debug(TAG, "drawRecordStopView,recordIndex:" + this.recordInfo.recordName + ",recordState:" + this.recordInfo.recordState + ",duration:" + this.recordInfo.duration + ",startDrawTime:" + SystemClock.uptimeMillis() + ",this:" + this);
            String textAlpha = this.stepAlphaHex(true);
            if (this.animating) {
                String alpha = this.stepAlphaHex(false);
                if (this.stopAnimating) {
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(3.0F);
                    // Uses the raw duration with no 1000 floor, unlike the text below.
                    float progressWidth = (float)this.recordInfo.currentTime / (float)this.recordInfo.duration * (float)this.getSeekbarWidth();
                    float progressEndX;
                    if (progressWidth > 0.0F) {
                        paint.setColor(Color.parseColor("#" + alpha + "F5C045"));
                        progressEndX = (this.seekbarStartX + progressWidth > this.seekbarStartX + this.seekbarWidth) ? this.seekbarWidth + this.seekbarStartX : this.seekbarStartX + progressWidth;
                        canvas.drawLine(this.seekbarStartX, this.seekbarY, progressEndX, this.seekbarY, paint);
                        paint.setColor(Color.parseColor("#" + alpha + "E0E0E0"));
                        if (this.seekbarStartX + progressWidth + 1.0F <= this.seekbarStartX + this.seekbarWidth) {
                            canvas.drawLine(this.seekbarStartX + progressWidth + 1.0F, this.seekbarY, this.seekbarStartX + this.seekbarWidth, this.seekbarY, paint);
                        }
                    } else {
                        paint.setColor(Color.parseColor("#" + alpha + "BBBBBB"));
                        canvas.drawLine(this.seekbarStartX, this.seekbarY, this.seekbarStartX + this.seekbarWidth, this.seekbarY, paint);
                    }

                    progressEndX = this.seekbarStartX + (float)this.getCurrentTime() / (float)this.getDuration() * (float)this.getSeekbarWidth();
                    NotesStaticUtils.drawBitmapIfNotNull(canvas, seekThumb, progressEndX, this.seekbarY - seekThumb.getHeight() / 2.0F, paint);
                    paint.setStrokeWidth(2.0F);
                    paint.setColor(Color.parseColor("#" + alpha + "818181"));
                    paint.setTextSize(this.smallTextSize);
                    int currentTime = this.recordInfo.currentTime;
                    int duration = this.recordInfo.duration;
                    if (duration > 1000) {
                        duration = this.recordInfo.duration;
                    } else if (currentTime == duration && duration <= 1000) {
                        currentTime = 1000;
                        duration = 1000;
                    } else if (currentTime != duration && duration <= 1000) {
                        duration = 1000;
                    } else {
                        duration = 1000;
                    }

                    String curTotalDuration = NotesStaticUtils.formatDurationHms(currentTime) + " / " + NotesStaticUtils.formatDurationHms(duration);
                    float textWidth = paint.measureText(curTotalDuration);
                    this.progressTextX = this.getTimeX(textWidth);
                    canvas.drawText(curTotalDuration, 0, curTotalDuration.length(), this.progressTextX, this.progressBaseline, paint);
                    paint.setColor(Color.BLACK);
                } else {
                    this.textPaint.setColor(this.getTextColorWithAlpha(alpha));
                    String mCurrentTime = NotesStaticUtils.formatDurationHms(this.recordInfo.currentTime);
                    canvas.drawText(mCurrentTime, 0, mCurrentTime.length(), this.timeX, this.timeY, this.textPaint);
                    paint.setColor(Color.parseColor("#" + alpha + "000000"));
                    paint.setStrokeWidth(1.0F);
                    NotesStaticUtils.drawBitmapIfNotNull(canvas, this.getStopIcon(), this.stopBtnLeft, this.stopBtnTop, paint);
                    paint.setColor(Color.parseColor("#" + textAlpha + "000000"));
                }
            }

            paint.setTextSize(this.titleTextSize);
            paint.setColor(this.getTextColor());
            String title = this.getTitle();
            if (title != null) {
                canvas.drawText(title, 0, title.length(), this.recordTextLeft, this.titleBaseline, paint);
            }

            paint.setColor(Color.parseColor("#" + textAlpha + "818181"));
            paint.setTextSize(this.smallTextSize);
            // Despite its name this holds the total duration, raised to 1000 when it is 1000 or
            // less.
            int currentTime = this.recordInfo.duration;
            if (currentTime > 1000) {
                currentTime = this.recordInfo.duration;
            } else {
                currentTime = 1000;
            }

            String shareTime = NotesStaticUtils.formatDurationHms(currentTime);
            canvas.drawText(shareTime, 0, shareTime.length(), this.shareTimeX, this.timeBaseline, paint);
            paint.setColor(Color.parseColor("#FF818181"));
            paint.setStrokeWidth(1.0F);
            NotesStaticUtils.drawBitmapIfNotNull(canvas, this.getPauseIcon(), this.playBtnLeft, this.stopBtnTop, paint);
            // In state 20 draw() sets animating on every call, so frames repeat every 3 until
            // updateFrameStop finds the counter at 5 and ends the fade; that same call then clears
            // the queue and moves 20 to 21, which stops the loop.
            this.updateFrameStop();
            if (this.animating) {
                this.frameHandler.sendEmptyMessageDelayed(4097, 3L);
            } else {
                this.frameHandler.removeMessages(4097);
                this.frameHandler.removeCallbacksAndMessages(null);
                if (this.recordInfo.recordState == 20) {
                    this.recordInfo.recordState = 21;
                }
            }
        }
    }

    /**
     * Returns the pauseIcon field for themeType 9 or for dark mode with themeType 5, and playIcon
     * otherwise; getPauseIcon, getStopIcon and getTextColor use the same theme test.
     */
    private Bitmap getPlayIcon() {
        if (this.recordInfo != null) {
            return this.recordInfo.themeType == 9 ||
                    NotesStaticUtils.isDarkMode(this.context) && this.recordInfo.themeType == 5 ?
                    pauseIcon : playIcon;
        } else {
            return playIcon;
        }
    }

    private Bitmap getPauseIcon() {
        if (this.recordInfo != null) {
            return this.recordInfo.themeType == 9 ||
                    NotesStaticUtils.isDarkMode(this.context) && this.recordInfo.themeType == 5 ?
                    recordIconAlt : recordIcon;
        } else {
            return recordIcon;
        }
    }

    /**
     * The dark continue icon is returned only off the sIsApi33Allowed path, the only path on which
     * loadBitmaps assigns it.
     */
    private Bitmap getContinueIcon() {
        if (this.recordInfo != null) {
            if (!NotesStaticUtils.sIsApi33Allowed && (this.recordInfo.themeType == 9 ||
                    NotesStaticUtils.isDarkMode(this.context) && this.recordInfo.themeType == 5)){
                return continueIconDark;
            }
            return continueIcon;
        } else {
            return continueIcon;
        }
    }

    private Bitmap getStopIcon() {
        if (this.recordInfo != null) {
            return this.recordInfo.themeType == 9 ||
                    NotesStaticUtils.isDarkMode(this.context) && this.recordInfo.themeType == 5 ?
                    pauseIconAlt : stopIcon;
        } else {
            return stopIcon;
        }
    }

    /**
     * Reuses the cached drawable while the weak reference still holds it and otherwise fetches
     * getDrawable() again and caches that result, so callers may still receive null.
     */
    private Drawable resolveDrawable() {
        Drawable drawable = this.drawableRef != null ? this.drawableRef.get() : null;
        if (drawable == null) {
            drawable = this.getDrawable();
            this.drawableRef = new WeakReference(drawable);
        }

        return drawable;
    }

    /**
     * Linear fade over 7 frames, padded to two hex digits so "#" + alpha + RRGGBB forms a valid
     * #AARRGGBB string. At frameCounter 3 a rising fade gives 255 * 3 / 7 = 109, "6d", and a
     * falling one 255 * 4 / 7 = 145, "91"; outside a fade it is "ff" when rising and "00" when
     * falling.
     */
    private String alphaHex(boolean increase) {
        int alpha = 0;
        if (this.animating && this.frameCounter <= 7) {
            alpha = (int)(255.0F * (increase ? (float)this.frameCounter / 7.0F : 1.0F - (float)this.frameCounter / 7.0F));
        } else if (increase) {
            alpha = 255;
        } else {
            alpha = 0;
        }

        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }

        return alpha < 16 ? "0" + Integer.toHexString(alpha) : Integer.toHexString(alpha);
    }

    /**
     * Rising alpha steps through the table by frameCounter and falling alpha is linear over 5
     * frames: at frameCounter 1 the rising value is 51, "33", and the falling one 204, "cc".
     */
    private String stepAlphaHex(boolean increase) {
        int[] steps = new int[]{0, 51, 102, 153, 204, 255};
        int alpha = 0;
        if (this.animating && this.frameCounter <= 5) {
            if (increase) {
                alpha = this.frameCounter <= 6 ? steps[this.frameCounter] : 255;
            } else {
                alpha = (int)(255.0F * (1.0F - (float)this.frameCounter / 5.0F));
            }
        } else if (increase) {
            alpha = 255;
        } else {
            alpha = 0;
        }

        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }

        return alpha < 16 ? "0" + Integer.toHexString(alpha) : Integer.toHexString(alpha);
    }

    /**
     * Converts the drawn play position into touch coordinates for handleRecordButtonUp.
     */
    private float getPlayLeft() {
        return this.playBtnLeft + (float)this.iconOffset;
    }

    private float getTimeX(float timeWidth) {
        return this.seekbarStartX + this.seekbarWidth - timeWidth;
    }

    /**
     * -1 is opaque white and -16777216 opaque black, chosen by the same theme test as the icon
     * getters.
     */
    private int getTextColor() {
        return this.recordInfo != null && (this.recordInfo.themeType == 9 || NotesStaticUtils.isDarkMode(this.context) && this.recordInfo.themeType == 5) ? -1 : -16777216;
    }

    /**
     * Unlike getTextColor, only themeType 9 selects the white base here, and the caller supplies
     * the alpha digits.
     */
    private int getTextColorWithAlpha(String alpha) {
        return this.recordInfo != null && this.recordInfo.themeType == 9 ? Color.parseColor("#" + alpha + "ffffff") : Color.parseColor("#" + alpha + "000000");
    }

    /**
     * Returns the span's own object, so changes made through it alter what the span draws and how
     * it reacts to touches.
     */
    public RecordInfo getRecord() {
        return this.recordInfo;
    }

    public String getRecordName() {
        return this.recordInfo == null ? "" : this.recordInfo.recordName;
    }

    public int getRecordDuration() {
        return this.recordInfo == null ? 0 : this.recordInfo.recordDuration;
    }

    /**
     * -1 signals that no record is attached.
     */
    public int getRecordState() {
        return this.recordInfo != null ? this.recordInfo.recordState : -1;
    }

    /**
     * Tests in drawing coordinates, without iconOffset, a range 18 dp wide that starts 18 dp plus
     * touchSlop right of the button. With stopBtnLeft 612, 18 dp at 54 and touchSlop -1, states 2,
     * 4, 18 and 19 match x in (665, 719]; states 3, 15, 20 and 21 test the play range the same
     * way, and any other state or a missing record returns true.
     */
    public boolean isTouchInButton(float x) {
        if (this.recordInfo != null) {
            float playBtnStartX = this.playBtnLeft + (float)NotesStaticUtils.dpToPxInt(this.context, 18) + (float)this.touchSlop;
            float stopBtnStartX = this.stopBtnLeft + (float)NotesStaticUtils.dpToPxInt(this.context, 18) + (float)this.touchSlop;
            switch(this.recordInfo.recordState) {
                case 2:
                case 4:
                case 18:
                case 19:
                    if (x > stopBtnStartX && x <= stopBtnStartX + (float)NotesStaticUtils.dpToPxInt(this.context, 18)) {
                        return true;
                    }
                    return false;
                case 3:
                case 15:
                case 20:
                case 21:
                    if (!(x <= playBtnStartX) && !(x > playBtnStartX + (float)NotesStaticUtils.dpToPxInt(this.context, 18))) {
                        return true;
                    }
                    return false;
                default:
                    return true;
            }
        } else {
            return true;
        }
    }

    /**
     * enabled becomes true only in the Bitmap constructor, so spans built from a Drawable never
     * report touchable; the bounds come from getDrawable() directly rather than the cache.
     */
    public boolean isTouchable(float x) {
        return this.enabled && x > (float)this.getDrawable().getBounds().left;
    }

    public void setListener(RecorderControl listener) {
        this.listener = listener;
    }

    public void setShowDrawable(boolean showDrawable) {
        this.showDrawable = showDrawable;
    }

    /**
     * frameCounter is left as it is, so a fade started here resumes from the current counter.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Copies the listed fields into the existing object so references from getRecord stay valid,
     * leaving fields such as locked untouched. A null argument detaches the record, and once
     * recordInfo is null this method does nothing further.
     */
    public void setRecord(RecordInfo info) {
        if (this.recordInfo != null) {
            if (info != null) {
                this.recordInfo.recordName = info.recordName;
                this.recordInfo.recordId = info.recordId;
                this.recordInfo.currentTime = info.currentTime;
                this.recordInfo.duration = info.duration;
                this.recordInfo.recordState = info.recordState;
                this.recordInfo.recordDuration = info.recordDuration;
                this.recordInfo.recordSource = info.recordSource;
                this.recordInfo.seekbarMoving = info.seekbarMoving;
                this.recordInfo.recordFileName = info.recordFileName;
                this.recordInfo.themeType = info.themeType;
            } else {
                this.recordInfo = info;
            }

        }
    }

    public void setShareMode(boolean mode) {
        this.shareMode = mode;
    }

    /**
     * Centres the drawable vertically in the line and translates the canvas so every routine draws
     * in drawable coordinates; for example top 0, bottom 260 and bounds.bottom 200 give transY =
     * 30. Each path restores the canvas exactly once.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = this.resolveDrawable();
        if (drawable != null) {
            canvas.setDrawFilter(this.drawFilter);
            paint.setAntiAlias(true);
            canvas.save();
            int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
            canvas.translate(x, (float)transY);
            this.resetTypeface(paint);
            this.drawBackground(canvas, paint, drawable);
            if (this.showDrawable) {
                drawable.draw(canvas);
            } else {
                if (this.shareMode) {
                    LogUtils.debug(TAG, "draw from share,recordState:" + this.getRecordState());
                    this.drawShare(canvas, paint, drawable);
                    canvas.restore();
                    return;
                }

                if (this.recordInfo != null) {
                    switch(this.recordInfo.recordState) {
                        case 0:
                            this.drawRecording(canvas, paint, drawable);
                            break;
                        case 1:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 16:
                        case 17:
                        case 22:
                        default:
                            canvas.restore();
                            return;
                        case 2:
                            this.drawRecording(canvas, paint, drawable);
                            canvas.restore();
                            return;
                        case 3:
                        case 15:
                        case 20:
                        case 21:
                            // State 20 re-arms the fade with stopAnimating on every draw until
                            // drawStopped turns the state into 21.
                            if (this.recordInfo.recordState == 20) {
                                this.setAnimating(true);
                                this.stopAnimating = true;
                            }

                            this.drawStopped(canvas, paint, drawable);
                            break;
                        case 4:
                            this.drawRecording(canvas, paint, drawable);
                            canvas.restore();
                            return;
                        case 18:
                        case 19:
                            this.drawPlaying(canvas, paint, drawable);
                            canvas.restore();
                            return;
                    }
                }
            }

            canvas.restore();
        }
    }

    /**
     * Returns bounds.left + width, which equals bounds.right. The line metrics split the drawable
     * height plus 5 dp around the baseline: with height 200, 5 dp at 15 and a font height of 60,
     * drHeight is 107 and a quarter of the font is 15, so ascent is -122 and descent 92.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
        Drawable drawable = this.resolveDrawable();
        if (drawable == null) {
            return 0;
        } else {
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top + NotesStaticUtils.dpToPxInt(this.context, 5);
                drHeight /= 2;
                int pbHeigth = fontHeight / 4;
                int fontTop = drHeight - pbHeigth;
                int labelOffSet = -(drHeight + pbHeigth);
                fm.top = fm.ascent = labelOffSet;
                fm.bottom = fm.descent = fontTop;
            }

            return rect.left + rect.width();
        }
    }

    /**
     * Every return value is true, so every event is consumed. UP ends a drag for states 18 to 21
     * or else tests the buttons, then calls prepare; MOVE inside the seekbar starts or continues a
     * drag in states 18 and 19; CANCEL ends a drag without applying the final x and without
     * calling prepare.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.recordInfo == null) {
            return true;
        } else {
            float xCoord = event.getX();
            switch(event.getAction()) {
                case MotionEvent.ACTION_UP:
                    LogUtils.debug(TAG, "[onTouch],ACTION_UP," + "recordIsSeekbarMoving:" + this.recordInfo.seekbarMoving + ",recordState:" + this.recordInfo.recordState);
                    if (this.recordInfo.seekbarMoving) {
                        if (this.recordInfo.recordState != 18 && this.recordInfo.recordState != 19
                                && this.recordInfo.recordState != 21 && this.recordInfo.recordState != 20) {
                            return true;
                        }

                        this.dragSeekbar(event);
                        this.recordInfo.seekbarMoving = false;
                        if (this.listener != null) {
                            this.listener.setAudioSource(this.seekPosition);
                            if (this.seekbarMoving) {
                                this.listener.setOutputFile(this.recordInfo.recordFileName);
                            }
                        }
                    } else {
                        this.handleRecordButtonUp(event);
                    }

                    if (this.listener != null) {
                        this.listener.prepare();
                    }

                    this.seekbarMoving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.debug(TAG, "[onTouch],ACTION_MOVE" + ",recordState:" + this.recordInfo.recordState);
                    // Touch x is compared with the seekbar shifted by iconOffset, the same range
                    // dragSeekbar uses for clamping.
                    float startSeekbar = this.seekbarLeft + (float)this.iconOffset;
                    float endSeekbar = startSeekbar + (float)this.seekbarWidth;
                    if (xCoord >= startSeekbar && xCoord <= endSeekbar) {
                        if (this.recordInfo.recordState != 18 && this.recordInfo.recordState != 19) {
                            return true;
                        }

                        this.recordInfo.seekbarMoving = true;
                        if (this.listener != null) {
                            // With a listener present, a drag begun in state 18 switches to 19 and
                            // calls close(), and seekbarMoving remembers this so release can call
                            // setOutputFile.
                            if (this.recordInfo.recordState == 18) {
                                this.seekbarMoving = true;
                                this.recordInfo.recordState = 19;
                                this.listener.close();
                            }
                        }

                        this.dragSeekbar(event);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    LogUtils.debug(TAG, "[onTouch],ACTION_DOWN," + "seekbarLeft:"
                            + this.seekbarLeft + ",seekbarRight:"
                            + (this.seekbarLeft + this.seekbarWidth));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    LogUtils.debug(TAG, "[onTouch],ACTION_CANCEL," + "recordIsSeekbarMoving:" + this.recordInfo.seekbarMoving);
                    if (this.recordInfo.seekbarMoving) {
                        if (this.recordInfo.recordState != 18 && this.recordInfo.recordState != 19) {
                            return true;
                        }

                        this.recordInfo.seekbarMoving = false;
                        if (this.listener != null) {
                            this.listener.setAudioSource(this.seekPosition);
                            if (this.seekbarMoving) {
                                this.listener.setOutputFile(this.recordInfo.recordFileName);
                            }
                        }
                    } else {
                        this.handleRecordButtonUp(event);
                    }

                    this.seekbarMoving = false;
            }

            return true;
        }
    }

    public float getSeekbarWidth() {
        return this.seekbarWidth;
    }

    public int getCurrentTime() {
        return this.recordInfo != null ? this.recordInfo.currentTime : 0;
    }

    public int getDuration() {
        return this.recordInfo != null ? this.recordInfo.duration : 0;
    }

    public String getRecordFileName() {
        return this.recordInfo != null ? this.recordInfo.recordFileName : null;
    }

    public static void clearCache() {
    }

    /**
     * Takes the given RecordInfo as is; with null, draw() paints only the background, onTouch
     * ignores events and setRecord cannot attach a record later. enabled stays false, so
     * isTouchable always returns false for spans built here.
     */
    public RecordSpan(Context context, Drawable drawable, int verticalAlignment, RecordInfo record, int iconOffset) {
        super(drawable, verticalAlignment);
        this.seekPosition = 0;
        this.listener = null;
        this.unusedBitmap = null;
        this.titleX = 0.0F;
        this.recordTextX = 0.0F;
        this.timeX = 0.0F;
        this.timeY = 0.0F;
        this.timeFlashing = false;
        this.animating = false;
        this.frameCounter = 0;
        this.stopAnimating = false;
        this.seekbarMoving = false;
        this.recordInfo = null;
        this.showDrawable = false;
        this.shareMode = false;
        this.lastProgressX = 0.0F;
        this.enabled = false;
        this.touchSlop = -1;
        this.frameHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 4097 && RecordSpan.this.listener != null) {
                    RecordSpan.this.listener.prepare();
                }

            }
        };
        this.textSizeIndex = 14;
        this.titleLeft = 0.0F;
        this.recordTextLeft = 0.0F;
        this.iconTop = 0.0F;
        this.shareTimeX = 0.0F;
        this.seekbarStartX = 0.0F;
        this.seekbarLeft = 0.0F;
        this.seekbarOffset = 50.0F;
        this.screenWidth = 0;
        this.stopBtnLeft = 0.0F;
        this.stopBtnTop = 0.0F;
        this.playBtnLeft = 0.0F;
        this.titleTextSize = 0.0F;
        this.smallTextSize = 0.0F;
        this.titleBaseline = 0.0F;
        this.timeBaseline = 0.0F;
        this.seekbarBaseline = 0.0F;
        this.progressBaseline = 0.0F;
        this.progressTextX = 0.0F;
        this.seekbarY = 0.0F;
        this.seekbarWidth = 0.0F;
        this.context = context;
        this.iconOffset = iconOffset;
        this.recordInfo = record;
        this.initParams();
    }
}
