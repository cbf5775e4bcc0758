/*
 * Draws the bitmaps behind the EmptyImageSpan placeholders of a TextView onto a canvas the caller
 * passes to draw, and only for spans whose bounds intersect the container's scrolled viewport.
 * Each bitmap is looked up first as a whole in BitmapCacheHelper and then as upper and lower
 * halves in HalfBitmapCache. If none is found, draw paints an outline and posts a request to a
 * lazily started HandlerThread, which starts an AsyncTask on the cache helper's executor. A
 * successful load adds the bitmap to the cache and invalidates the container, so the next draw
 * picks it up. Text edits clear the cached span array, and release stops the request thread.
 */
package app.bitmapcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import java.util.HashSet;

import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

/**
 * The TextWatcher role is used only to drop the cached span list when the text changes; the
 * constructor registers this instance on the TextView.
 */
public class DynamicImageHelper implements TextWatcher {

    private static final String TAG = "DynamicImageHelper";

    private HalfBitmapCache cache = HalfBitmapCache.getInstance();
    /**
     * Static, so each constructor overwrites it for all instances; the static loadBitmap reads
     * whichever value was set last.
     */
    private static String cacheDir;

    private ViewGroup container;
    private TextView textView;
    /**
     * Holds the span array between text changes; it is valid only while spansCached is true.
     */
    private EmptyImageSpan[] imageSpans;
    private Paint fillPaint;
    private Paint borderPaint;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * The constructor sets this to true, so draw takes the requestLoad branch rather than loading
     * on the UI thread.
     */
    private boolean loadAsync;
    private Rect visibleRect;
    private boolean spansCached;

    private Paint bitmapPaint;
    private Context context;
    private FileUtils storage;
    /**
     * Horizontal offset in pixels, read from rich_edit_padding_left, used as the left edge of both
     * the outlines and the drawn bitmaps.
     */
    private int imageLeft;

    /**
     * Message payload that carries a span and the source name to load for it from the handler
     * thread into the AsyncTask.
     */
    private static class ImageRequest {
        String path;
        EmptyImageSpan span;
    }

    /**
     * Passes the loaded bitmap and its span from doInBackground to onPostExecute.
     */
    private static class LoadResult {
        Bitmap bitmap;
        EmptyImageSpan span;
    }

    /**
     * Runs on the request thread's looper and turns each queued ImageRequest into an AsyncTask,
     * dropping requests whose span has scrolled out of view.
     */
    private static class RequestHandler extends Handler {
        Context context;
        DynamicImageHelper owner;
        /**
         * A path is added before its load starts and removed when it ends, so a second request for
         * the same path while one is in flight yields a null result.
         */
        HashSet<CharSequence> pendingPaths;

        RequestHandler(Context context, Looper looper, DynamicImageHelper owner) {
            super(looper);
            this.context = context;
            this.owner = owner;
            this.pendingPaths = new HashSet<>();
        }

        @Override
        public void handleMessage(Message msg) {
            // Locks on the class object, so dispatch is serialized across all helper instances,
            // while the loading itself runs later on executor threads outside this lock.
            synchronized(RequestHandler.class) {
                ImageRequest request = (ImageRequest) msg.obj;
                // need a new thread to load
                if (owner.isSpanVisible(request.span)) {
                    // Visibility is checked here and again in doInBackground, because the span may
                    // scroll away while the task waits on the executor.
                    new AsyncTask<ImageRequest, Void, LoadResult>() {
                        @Override
                        protected LoadResult doInBackground(ImageRequest... params) {
                            ImageRequest request = params[0];
                            LoadResult result = null;
                            // Example: two queued requests for "a.jpg" run together; the first add
                            // returns true and loads, the second returns false and returns null
                            // without loading.
                            if (owner.isSpanVisible(request.span) && pendingPaths.add(request.path)) {
                                Bitmap bitmap = loadBitmap(context, request.path);
                                if (bitmap != null) {
                                    LogUtils.verboseIfEnabled(TAG, "run: " +
                                            Thread.currentThread().getName() + "-----" + request.path);
                                    // Stored under the bare path, which is the first key draw
                                    // looks up.
                                    BitmapCacheHelper.getInstance(context).addBitmap(request.path, bitmap);
                                    result = new LoadResult();
                                    result.bitmap = bitmap;
                                    result.span = request.span;
                                } else {
                                    LogUtils.debug(TAG, "doInBackground loadBitmap FATAL "
                                            + request.path);
                                }
                                // Removed on failure as well, so a later draw can post the same
                                // path again.
                                pendingPaths.remove(request.path);
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(LoadResult result) {
                            // A null result means the span was no longer visible, the path was
                            // already loading, or decoding failed; in each case nothing is
                            // redrawn.
                            if (result == null || result.bitmap == null) {
                                return;
                            }

                            EmptyImageSpan span = result.span;
                            if (span == null) {
                                return;
                            }

                            // Invalidating triggers a new draw, which now finds the bitmap in
                            // BitmapCacheHelper.
                            if (owner.isSpanVisible(span)) {
                                owner.container.invalidate();
                            }
                        }
                    }.executeOnExecutor(
                            BitmapCacheHelper.getInstance(context).getExecutor(), request);
                }
            }
        }

    }

    /**
     * Keeps the application context rather than the caller's, resolves the shared image directory,
     * sets up the outline and bitmap paints, and initializes the layout sizes that draw uses for
     * scaling.
     */
    public DynamicImageHelper(ViewGroup container, TextView textView, Context context) {
        this.context = context.getApplicationContext();
        this.storage = FileUtils.getInstance(this.context);
        cacheDir = this.storage.getPhotoFilePath(".vivoNotes");
        this.textView = textView;
        textView.addTextChangedListener(this);
        this.fillPaint = new Paint();
        this.borderPaint = new Paint();
        this.loadAsync = true;
        this.visibleRect = new Rect();
        this.spansCached = false;
        this.container = container;
        this.imageLeft = getResources().getDimensionPixelSize(R.dimen.rich_edit_padding_left);
        this.fillPaint.setColor(getResources().getColor(R.color.draw_background_color));
        this.fillPaint.setStrokeWidth(1);
        this.borderPaint.setColor(getResources().getColor(R.color.draw_border_color));
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        NotesStaticUtils.initLayoutSizes(this.context);
    }

    /**
     * Splits a bitmap at height/2 into an upper and a lower part and stores them under the path
     * plus the two suffixes. Example: height 1001 gives rectHeight 500, halves covering rows 0 to
     * 499 and 500 to 999, and the last row dropped. Returns false only for a null bitmap.
     */
    private boolean cacheHalves(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int rectHeight = height / 2;
        final Bitmap aboveBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, rectHeight);
        final Bitmap belowBitmap = Bitmap.createBitmap(bitmap, 0, rectHeight, width, rectHeight);
        cache.putBitmap(path + NotesStaticUtils.sAboveSuffix, aboveBitmap);
        cache.putBitmap(path + NotesStaticUtils.sBelowSuffix, belowBitmap);
        if (aboveBitmap != null) {
            LogUtils.verboseIfEnabled(TAG,
                    "aboveBitmap bitmap :" + " size=" + aboveBitmap.getByteCount()/1024 + "KB" + "  |  width is= " + aboveBitmap.getWidth() + "  |  height is=" +aboveBitmap.getHeight() );
        }
        if (belowBitmap != null) {
            LogUtils.verboseIfEnabled(TAG,
                    "belowBitmap bitmap :" + " size=" + belowBitmap.getByteCount()/1024 + "KB" + "  |  width is= "+ belowBitmap.getWidth() + "  |  height is=" +belowBitmap.getHeight() );
        }
        // With the whole bitmap removed, later draws fall back to the halves with normalBitmap
        // false, so the image is not split again.
        BitmapCacheHelper.getInstance(context).removeBitmap(path);
        return true;
    }

    /**
     * Moves span bounds from TextView coordinates into container coordinates by adding the
     * TextView's top and top padding; left and right are unchanged. Example: getTop 40, padding
     * 10, span top 100 gives 150.
     */
    private Rect toContentRect(Rect spanBounds) {
        if (textView ==null) {
            return new Rect();
        }
        return new Rect(spanBounds.left,
                textView.getPaddingTop() + textView.getTop() + spanBounds.top,
                spanBounds.right,
                textView.getPaddingTop() + textView.getTop() + spanBounds.bottom);
    }

    /**
     * Returns the shared visibleRect field, so each call overwrites the previous result. Example:
     * scrollY 300 and height 800 give top 300 and bottom 1100.
     */
    private Rect getVisibleRect() {
        int top = container.getScrollY();
        int left = 0;
        int right = container.getWidth();
        int bottom = container.getScrollY() + container.getHeight();
        visibleRect.set(left, top, right, bottom);
        return visibleRect;
    }

    /**
     * Re-queries the spans only after onTextChanged has cleared spansCached; both sides lock this
     * instance, so a reset cannot interleave with a query.
     */
    private synchronized EmptyImageSpan[] getImageSpans() {
        if (spansCached) {
            return imageSpans;
        }
        EmptyImageSpan[] spans = null;
        if (textView.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) textView.getText();
            try {
                imageSpans = spannable.getSpans(0, spannable.length(), EmptyImageSpan.class);
            }catch (Exception e) {
                LogUtils.error(TAG, "" + e.getMessage());
            }
            spans = imageSpans;
        }
        spansCached = true;
        if (spans == null) {
            LogUtils.error(TAG, "mImageSpans == null");
        }
        return spans;
    }

    /**
     * A span counts as visible only if the same instance is in the current span array and its
     * content rect intersects the viewport, so requests for spans removed by an edit are dropped.
     */
    private boolean isSpanVisible(EmptyImageSpan span) {
        boolean spanVisible = false;
        if ( span == null ) {
            return spanVisible;
        }
        Rect spanBounds = span.getSpanBounds();
        if (spanBounds == null) {
            return spanVisible;
        }
        EmptyImageSpan[] imageSpans = getImageSpans();
        if (imageSpans == null) {
            return spanVisible;
        }
        if ( imageSpans != null  && imageSpans.length > 0) {
            for (EmptyImageSpan item : imageSpans) {
                if (item == span) {
                    // A local viewport rect is used, so the shared visibleRect is left untouched.
                    spanVisible = Rect.intersects(new Rect(0, container.getScrollY(), container.getWidth(),
                            container.getScrollY() + container.getHeight()), toContentRect(spanBounds));
                    break;
                }
            }
        }
        return spanVisible;
    }

    /**
     * For each visible span, draws its whole bitmap or the needed halves, scaled to the content
     * width and centered vertically in the span; a missing or recycled bitmap gets an outline and
     * a load request instead.
     */
    public void draw(Canvas canvas) {
        EmptyImageSpan[] imageSpans = getImageSpans();
        if (imageSpans != null && imageSpans.length > 0) {
            for (EmptyImageSpan span : imageSpans) {
                // The mark is cleared at the start of each pass; repeated requests for a path that
                // is already loading are turned away by pendingPaths.
                span.setMarked(Boolean.FALSE);
                if (!isSpanVisible(span)) {
                    continue;
                }
                int top;
                int bottom;
                Bitmap bitmap;
                Matrix matrix;
                String path = span.getSourceName();
                bitmap = BitmapCacheHelper.getInstance(context).getBitmap(path);
                boolean normalBitmap = true;
                // Fallback to halves: if the upper half exists, bitmap becomes the lower half,
                // whose width equals the full width and so still yields the right scale. If the
                // lower half is gone, the upper half is evicted too, so the image is reloaded as a
                // whole.
                if (bitmap == null) {
                    normalBitmap = false;
                    bitmap = cache.getBitmap(path + NotesStaticUtils.sAboveSuffix);
                    if (bitmap != null ) {
                        bitmap = cache.getBitmap(path + NotesStaticUtils.sBelowSuffix);
                        if (bitmap == null) {
                            cache.removeBitmap(path + NotesStaticUtils.sAboveSuffix);
                        }
                    }
                }
                top = toContentRect(span.getSpanBounds()).top;
                bottom = toContentRect(span.getSpanBounds()).bottom;
                if (bitmap == null || bitmap.isRecycled()) {
                    // Outline spans the content width and the span's height, starting at
                    // imageLeft.
                    canvas.drawRect(new Rect(imageLeft, top, (int) NotesStaticUtils.sContentWidth + imageLeft, top + span.getSpanBounds().height()), borderPaint);
                    if (!span.isMarked()) {
                        if (loadAsync) {
                            span.setMarked(Boolean.TRUE);
                            requestLoad(path, span);
                        } else {
                            span.setMarked(Boolean.TRUE);
                            loadBitmap(context, path);
                        }
                    }
                } else {
                    float scaleX = 0;
                    // Re-initializing when the width is still zero keeps scaleX from being zero.
                    // Example: width 1000 and a bitmap 500 wide give scaleX 2.0.
                    if (0.0f == NotesStaticUtils.sContentWidth) {
                        NotesStaticUtils.initLayoutSizes(context);
                    }
                    scaleX = (NotesStaticUtils.sContentWidth * 1.0f) / (float) bitmap.getWidth();
                    canvas.clipRect(getVisibleRect());
                    // Centers the drawable inside the span. Example: span height 620 and drawable
                    // bottom 600 give 10 pixels above.
                    int verticalPadding = (bottom - top - span.getDrawable().getBounds().bottom) / 2;
                    matrix = new Matrix();
                    // Cropped images are stretched only horizontally, so their height stays at the
                    // bitmap's pixel height.
                    if (span.isCropped()) {
                        matrix.postScale(scaleX, 1);
                    } else {
                        matrix.postScale(scaleX, scaleX);
                    }
                    matrix.postTranslate(imageLeft, top + verticalPadding);
                    // Only a whole bitmap from BitmapCacheHelper is split; halves found in
                    // HalfBitmapCache arrive with normalBitmap false.
                    if (normalBitmap && span.getDrawable().getBounds().height() >= NotesStaticUtils.sMaxPreviewWidth) {
                        cacheHalves(bitmap, path);
                    }
                    // tall images are drawn from their cached upper and lower halves
                    if (span.getDrawable().getBounds().height() >= NotesStaticUtils.sMaxPreviewWidth) {
                        // With mid = bottom - height/2, a viewport above mid draws the upper half,
                        // one straddling mid draws both, and one at or below mid draws the lower
                        // half shifted down by height/2 - 1. Example: bottom 2000 and height 1600
                        // put mid at 1200; viewports 300-1100, 1000-1800 and 1300-2100 take the
                        // three branches in that order.
                        if (getVisibleRect().top > bottom || getVisibleRect().bottom < top) {
                            LogUtils.verboseIfEnabled(TAG, "top > bottom || bottom < top  " + path);
                        } else if (getVisibleRect().bottom <= bottom - span.getDrawable().getBounds().height() / 2) {
                            LogUtils.verboseIfEnabled(TAG, "bottom <= bottom - halfHeight  " + path);
                            bitmap = cache.getBitmap(path + NotesStaticUtils.sAboveSuffix);
                            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                        } else if (getVisibleRect().top < bottom - span.getDrawable().getBounds().height() / 2 && getVisibleRect().bottom > bottom - span.getDrawable().getBounds().height() / 2) {
                            LogUtils.verboseIfEnabled(TAG, "top < bottom - halfHeight && bottom >  bottom - halfHeight  " + path);
                            bitmap = cache.getBitmap(path + NotesStaticUtils.sAboveSuffix);
                            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                            matrix.postTranslate(0, span.getDrawable().getBounds().height() / 2 - 1);
                            bitmap = cache.getBitmap(path + NotesStaticUtils.sBelowSuffix);
                            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                        } else if (getVisibleRect().top >= bottom - span.getDrawable().getBounds().height() / 2) {
                            LogUtils.verboseIfEnabled(TAG, "top >=  bottom - halfHeight  " + path);
                            matrix.postTranslate(0, span.getDrawable().getBounds().height() / 2 - 1);
                            bitmap = cache.getBitmap(path + NotesStaticUtils.sBelowSuffix);
                            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                        }
                    } else {
                        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                    }
                    // Cleared after a successful draw, so the span can request a load again if its
                    // bitmap later disappears.
                    span.setMarked(Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Decodes the named file from the shared image directory, scaled through compressBitmap to the
     * content width.
     */
    private static Bitmap loadBitmap(Context context, String path) {
        return NotesStaticUtils.compressBitmap(context, cacheDir + "/" + path, (int) NotesStaticUtils.sContentWidth);
    }

    /**
     * Starts the request thread and its handler on the first call only; later calls reuse them. A
     * delay of zero queues the message for immediate handling.
     */
    private void requestLoad(String path, EmptyImageSpan span) {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("request thread");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            handler = new RequestHandler(context, looper, this);
        }
        ImageRequest request = new ImageRequest();
        request.path = path;
        request.span = span;

        Message msg = handler.obtainMessage();
        msg.obj = request;
        handler.sendMessageDelayed(msg, 0);
    }

    /**
     * Falls back to the application singleton's resources when no context is stored.
     */
    public Resources getResources() {
        if (context != null) {
            return context.getResources();
        } else {
            LogUtils.error(TAG, "getResources : mContext==null");
            return NotesApplication.getInstance().getApplicationContext().getResources();
        }
    }

    /**
     * Quitting the looper discards requests still queued on the request thread.
     */
    public void release() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Clears the span cache under the same lock as getImageSpans; postInvalidate can be called
     * from any thread and schedules a redraw that re-reads the spans.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.verboseIfEnabled(TAG, "onTextChanged()..");
        synchronized (this) {
            spansCached = false;
        }
        container.postInvalidate();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
