/*
 * Reserves text-layout space for a picture without painting it: getSize makes the line exactly as
 * tall as the placeholder drawable's bounds and as wide as their right edge, and draw only records
 * where the span lands. The loader builds it around a transparent drawable and sets its source
 * name and crop flag.
 */
package app.bitmapcache;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class EmptyImageSpan extends ImageSpan {
    private String sourceName ;
    private Context context ;
    private WeakReference<Drawable> drawableRef;
    private Rect bounds;
    private boolean marked = false ;
    private boolean cropped = false;

    public EmptyImageSpan(Context context, Drawable drawable, String source) {
        super(drawable);
        this.sourceName = source ;
        this.context = context ;
        this.cropped = false;
    }

    /**
     * Fetches the span's drawable again and re-wraps it whenever the weak reference is empty or
     * cleared, so getSize always has bounds to measure.
     */
    private Drawable getCachedDrawable() {
        Drawable drawable = this.drawableRef != null ? this.drawableRef.get() : null;
        if (drawable == null) {
            drawable = getDrawable();
            this.drawableRef = new WeakReference(drawable);
        }
        return drawable;
    }

    public Rect getSpanBounds() {
        return this.bounds;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public boolean isMarked() {
        return this.marked;
    }

    /**
     * Draws nothing. It keeps `bounds` as the drawable's left and right edges, reaching from the
     * line top down by the drawable's height. The rectangle is created on the first draw and moved
     * only when top changes and either top is non-zero or start is 0 and end is 64; e.g. height
     * 300 at top 120 gives top 120 and bottom 420.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Rect originalBounds = getDrawable().getBounds();
        if (this.bounds == null) {
            this.bounds = new Rect();
            this.bounds.set(originalBounds.left, top, originalBounds.right, originalBounds.height() + top);
        }
        if (top != 0 || (start == 0 && end == 64)) {
            if (top != this.bounds.top) {
                this.bounds.set(originalBounds.left, top, originalBounds.right, originalBounds.height() + top);
            }
        }
    }

    public boolean isCropped() {
        return this.cropped;
    }

    public void setMarked(Boolean marked) {
        this.marked = marked.booleanValue();
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }



    /**
     * Ascent and top become minus the drawable's bottom, and descent and bottom become zero, so
     * the line sits wholly above the baseline; bounds (0,0,1000,300) give ascent -300 and width
     * 1000.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        super.getSize(paint, text, start, end, fm);
        Rect bounds = getCachedDrawable().getBounds();
        if (bounds == null) {
            return 0;
        }
        if (fm != null) {
            paint.getFontMetricsInt();
            fm.ascent = -bounds.bottom;
            fm.top = -bounds.bottom;
            fm.bottom = 0;
            fm.descent = 0;
        }
        return bounds.right;
    }


    public void setSourceName(String name) {
        this.sourceName = name;
    }

    @Override
    public String toString() {
        // A null name or drawable prints as "isNull"; a NullPointerException yields a fixed text
        // instead of propagating.
        String str = "";
        try {
            Object[] objArr = new Object[3];
            objArr[0] = this.sourceName == null ? "isNull" : this.sourceName;
            objArr[1] = getDrawable() == null ? "isNull" : getDrawable();
            objArr[2] = getDrawable().getBounds() != null ? getDrawable().getBounds() : "isNull";
            return String.format("[Name:%s  ][Drawable:%s   ][Drawable.Bounds:%s  ]", objArr);
        } catch (NullPointerException e) {
            str = " NullPointerException";
        }
        return str;
    }
}
