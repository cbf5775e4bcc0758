/*
 * Draws an inline image. When its bounds are taller than NotesStaticUtils.sMaxPreviewWidth, it
 * cuts the image into horizontal bands of at most 1000 pixels; otherwise it draws the image
 * directly. The bands are rendered into new bitmaps on every draw call, drawn stacked top to
 * bottom, and then the list is cleared. getSize reserves height from the drawable bounds plus 2 dp
 * and the paint's font metrics. A weak reference keeps the drawable between getSize and draw.
 */
package app.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class SegmentedImageSpan extends ImageSpan {
    public SegmentedImageSpan(Context context,Bitmap bitmap){
        super(context, bitmap);
        mContext = context;
    }

    /**
     * Returns null only for a null drawable. The band width and total height come from the
     * intrinsic size, with each clamped to at least 1.
     */
    private ArrayList<Bitmap> splitBitmaps(Drawable drawable){
        ArrayList<Bitmap> segmentedBitmaps = null;
        if (null == drawable){
            return null;
        }
        segmentedBitmaps = new ArrayList<Bitmap>();
        Bitmap bitmap;
        Canvas canvas;
        // 根据drawable获取bitmap的宽高
        int bitmapWidth = drawable.getIntrinsicWidth();
        bitmapWidth = bitmapWidth > 0 ? bitmapWidth : 1;
        int bitmapHeight = drawable.getIntrinsicHeight();
        bitmapHeight = bitmapHeight > 0 ? bitmapHeight : 1;
        int index =0;
        Matrix matrix = new Matrix();
        // 根据Bitmap 的高度计算需要分割成bitmap的数量
        final int count = bitmapHeight / IMAGE_MAX_HEIGHT + (bitmapHeight % IMAGE_MAX_HEIGHT > 0 ? 1 : 0);
        LogUtils.debug(TAG," height ="+drawable.getIntrinsicHeight());
        LogUtils.debug(TAG," count=" +count + " bitmap.getHeight=" + bitmapHeight);
        // Each band draws the whole drawable through a matrix already shifted up by the bands
        // before it, so band n holds rows from n * 1000 onward; only the last band is shorter,
        // holding just the remaining rows.
        for (;index < count; index++){
            // 最后一个分割出的Bitmap生成新的Bitmap对象
            if (index == count - 1){
                // ARGB_8888 uses 4 bytes per pixel and keeps the alpha channel.
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight - index * IMAGE_MAX_HEIGHT,
                        Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvas.setMatrix(matrix);
                drawable.draw(canvas);
            } else {
                // 分段截取bitmap生成新的Bitmap对象
                bitmap = Bitmap.createBitmap(bitmapWidth, IMAGE_MAX_HEIGHT, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvas.setMatrix(matrix);
                drawable.draw(canvas);
                // Shifting after the draw moves the next band's view 1000 rows further down the
                // image.
                matrix.postTranslate(0, - IMAGE_MAX_HEIGHT);
            }

            if(null != bitmap) {
                LogUtils.debug(TAG, "segBitmap : size="+bitmap.getByteCount()/1024+"KB  |  "+"width is= "+bitmap.getWidth()+"  |  "+"height is="+bitmap.getHeight());
                segmentedBitmaps.add(bitmap);
                LogUtils.debug(TAG, "segmentedBitmap.size="+segmentedBitmaps.size());
            }
        }
        return segmentedBitmaps;
    }

    private Drawable loadDrawable() {
        Drawable drawable = null;
        if (null != mCachedDrawable){
            drawable = mCachedDrawable.get();
        }
        if(null == drawable){
            drawable = getDrawable();
            mCachedDrawable = new WeakReference<Drawable>(drawable);
        }
        return drawable;
    }

    @Override
    public void draw(final Canvas canvas, CharSequence text, int start, int end,
                     final float x, final int top, int y, final int bottom, final Paint paint){
        Drawable d = loadDrawable();
        if (d.getBounds().height()>NotesStaticUtils.sMaxPreviewWidth) {
            ArrayList<Bitmap> segmentedBitmap = splitBitmaps(d);
            if (null == segmentedBitmap){
                LogUtils.error(TAG, "segmentedBitmap is null,return!");
                return;
            }
            int saveCount = canvas.save();
            // Places the image at x and centers its bounds height between top and bottom.
            canvas.translate(x, (bottom - top - (d.getBounds().bottom)) / 2 + top);
            Matrix matrix = new Matrix();
            for (Bitmap bitmap : segmentedBitmap) {
                if (bitmap == null) {
                    continue;
                }
                canvas.drawBitmap(bitmap, matrix, null);
                // Stacks each band directly below the previous one by that band's own height.
                matrix.postTranslate(0, bitmap.getHeight());
            }
            if (saveCount >= 1) {
                canvas.restore();
            }
            if (!segmentedBitmap.isEmpty()) {
                // The band list is emptied after drawing, so nothing is kept for the next call.
                segmentedBitmap.clear();
            }
        } else {
            LogUtils.debug(TAG,"height="+d.getBounds().height()+" width:"+d.getBounds().width());
            canvas.save();
            canvas.translate(x, (bottom - top - (d.getBounds().bottom)) / 2 + top);
            d.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getSize(final Paint paint, CharSequence text, int start, int end, final Paint.FontMetricsInt fm) {
        Drawable d = loadDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            // Example: bounds 300 pixels high plus 2 dp (6 pixels) give 306, and with font height
            // 40 this sets ascent to -163 and descent to 143.
            int drHeight = rect.bottom - rect.top + NotesStaticUtils.dpToPxInt(mContext,2);
            int centerY = drHeight / 2;
            int halfHeight = fontHeight / 4;
            fm.ascent = -(centerY + halfHeight);
            fm.top = fm.ascent;
            fm.bottom = centerY - halfHeight;
            fm.descent = centerY - halfHeight;
        }
        // The right edge of the bounds serves as the advance width.
        return rect.right;
    }

    private final String TAG="ShareImageSpan";
    private final int IMAGE_MAX_HEIGHT = 1000;
    private Context mContext;

    private WeakReference<Drawable> mCachedDrawable;
}
