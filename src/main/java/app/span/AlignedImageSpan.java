/*
 * Draws a bitmap inline in text, around the vertical center of the paint's glyphs when alignMode
 * is 1, or centered in the line box for any other mode. getSize sets the line's font metrics from
 * the drawable bounds and the font height, and draw places the same drawable, which a weak
 * reference keeps between the two calls.
 */
package app.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class AlignedImageSpan extends ImageSpan {
    public AlignedImageSpan(Context context, Bitmap bitmap, int alignMode) {
        super(context, bitmap);
        mContext = context;
        mAlignMode = alignMode;
    }

    public AlignedImageSpan(Context context, Bitmap bitmap) {
        this(context, bitmap, 0);
    }

    /**
     * Returns the cached drawable while the weak reference still holds it; once it has been
     * collected, getDrawable is called again and that result is cached.
     */
    private Drawable loadDrawable() {
        Drawable drawable = null;
        if (mCachedDrawable != null) {
            drawable = mCachedDrawable.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            mCachedDrawable = new WeakReference<Drawable>(drawable);
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = loadDrawable();
        canvas.save();
        int offset = 0;
        if (mAlignMode == 1) {
            // 以文字的垂直中心对齐图片
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // Example: baseline y 100, ascent -30 and descent 10 give centerSum 180 and a text
            // center of 90; a 40-pixel-high drawable gets offset 70, so it spans 70 to 110.
            int centerSum = fmPaint.descent + y + y + fmPaint.ascent;
            offset = centerSum / 2 - drawable.getBounds().bottom / 2;
        } else {
            // Centers the drawable's height inside the line box between top and bottom.
            offset = (bottom - top - (drawable.getBounds().bottom)) / 2 + top;
        }
        canvas.translate(0, offset);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = loadDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            int centerY = drHeight / 2;
            int halfHeight = fontHeight / 4;

            // The ascent-to-descent span equals the drawable height, shifted up by a quarter of
            // the font height; for example, drawable height 80 and font height 40 give ascent -50
            // and descent 30.
            fm.ascent = -(centerY + halfHeight);
            fm.top = fm.ascent;
            fm.bottom = centerY - halfHeight;
            fm.descent = centerY - halfHeight;
        }
        // The right edge of the bounds serves as the span's advance width.
        return rect.right;
    }

    private int mAlignMode = 0;
    private WeakReference<Drawable> mCachedDrawable;
    private Context mContext;
}
