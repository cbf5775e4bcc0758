/*
 * An image view that draws its bitmap cropped to fill the view and masked to a rounded rectangle.
 * Images arrive through setImageBitmap, or through setImageDrawable, which turns any drawable into
 * a bitmap. buildRoundedBitmap renders the rounded copy right away if the view already has a size,
 * or on the next onMeasure. onDraw only draws that prebuilt copy and never calls the ImageView
 * drawing. setMaxSize pins the size, and onMeasure then uses it in place of the parent's specs.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.notes.R;

import app.util.NotesStaticUtils;

public class RoundedRectImageView extends AppCompatImageView {
    /**
     * The last measured or requested height. While either cached value is non-zero, onMeasure
     * forces the view to exactly this size.
     */
    private int cachedHeight;

    /**
     * setMaxSize stores its rightMargin argument here as the width to force.
     */
    private int cachedWidth;

    private Paint bitmapPaint;

    /**
     * The image as it was given, kept so onMeasure can rebuild the rounded copy at a new size.
     */
    private Bitmap sourceBitmap;

    private Rect srcRect;

    private RectF dstRect;

    private Canvas maskCanvas;

    private Bitmap scaledBitmap;

    /**
     * The rendered result that onDraw draws. While it is null, nothing is drawn.
     */
    private Bitmap roundedBitmap;

    private Paint maskPaint;

    private DrawFilter drawFilter;

    private PorterDuffXfermode xfermode;

    private final Path clipPath = new Path();

    /**
     * Corner radii as x/y pairs, clockwise from top-left. They stay all zero when no attributes
     * are given.
     */
    private float[] radii = new float[8];

	public RoundedRectImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

	public RoundedRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

	public RoundedRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedRectImageView);
            // A positive value in the first attribute applies one radius to every corner.
            // Otherwise the four per-corner attributes are read, each defaulting to 0.
            int allRadius = ta.getDimensionPixelSize(0, -1);
            float left;
            if (allRadius > 0) {
                left = (float) allRadius;
                this.radii = new float[]{left, left, left, left, left, left, left, left};
            } else {
                int leftTop = ta.getDimensionPixelSize(3, 0);
                int rightTop = ta.getDimensionPixelSize(4, 0);
                int rightBottom = ta.getDimensionPixelSize(2, 0);
                int leftBottom = ta.getDimensionPixelSize(1, 0);
                // Mirror the corners for right-to-left layouts
                if (NotesStaticUtils.isRtlLayout()) {
                    int temp = leftTop;
                    leftTop = rightTop;
                    rightTop = temp;
                    temp = leftBottom;
                    leftBottom = rightBottom;
                    rightBottom = temp;
                }

                // These local names do not match the corners they hold: left is top-left, right is
                // top-right, bottom is bottom-right and top is bottom-left. They are laid out in
                // addRoundRect order.
                left = (float) leftTop;
                float right = (float) rightTop;
                float bottom = (float) rightBottom;
                float top = (float) leftBottom;
                this.radii = new float[]{left, left, right, right, bottom, bottom, top, top};
            }

            ta.recycle();
        }
        this.maskPaint = new Paint();
        this.maskPaint.setAntiAlias(true);
        // SRC_IN keeps the bitmap only where the mask path has already been painted, which is what
        // makes the corners round.
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setXfermode(this.xfermode);
        this.drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Builds roundedBitmap at exactly width x height. The source is scaled to fill and
     * centre-cropped. The rounded path is painted opaque onto a transparent ARGB_8888 canvas, and
     * the image is drawn over it with SRC_IN so that only pixels inside the path remain. Each call
     * allocates new bitmaps and replaces srcRect, dstRect and clipPath, which onDraw also reads.
     */
    private void buildRoundedBitmap(Bitmap source, int width, int height) {
        this.srcRect = new Rect(0, 0, width, height);
        this.dstRect = new RectF(0.0f, 0.0f, (float) width, (float) height);
        this.clipPath.reset();
        this.clipPath.addRoundRect(this.dstRect, this.radii, Path.Direction.CW);

		this.scaledBitmap = NotesStaticUtils.scaleBitmapToFill(source, width, height);
		this.scaledBitmap = NotesStaticUtils.centerCropBitmap(this.scaledBitmap, width, height, false);
        this.roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.maskCanvas = new Canvas(this.roundedBitmap);
        this.maskCanvas.setDrawFilter(this.drawFilter);
        // The mask must be drawn first, because SRC_IN uses whatever is already on the canvas as
        // the destination alpha.
        this.maskCanvas.drawPath(this.clipPath, this.maskPaint);
        this.maskCanvas.drawBitmap(this.scaledBitmap, this.srcRect, this.dstRect, this.bitmapPaint);
    }

    /**
     * The height comes from one of two shared line-height values, chosen by aboveLimit, and the
     * width comes from rightMargin. A layout is requested only when either one differs from the
     * cached size.
     */
    public void setMaxSize(boolean aboveLimit, int rightMargin) {
        int height = (int) (aboveLimit ? NotesStaticUtils.getSuperFontLayoutMultiLinesHeight()
                : NotesStaticUtils.sSuperFontLayoutSingleLineHeight);
        if (height != this.cachedHeight || rightMargin != this.cachedWidth) {
            this.cachedHeight = height;
            this.cachedWidth = rightMargin;
            this.requestLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.roundedBitmap != null) {
            canvas.drawBitmap(this.roundedBitmap, this.srcRect, this.dstRect, null);
        }
    }

    @Override
    protected void onMeasure(int specWidth, int specHeight) {
        int widthSpec = specWidth;
        int heightSpec = specHeight;
        // Once a cached size exists, the parent's specs are replaced by EXACTLY specs. Example: if
        // the first measure gives 80x40, a later parent offer of 100x50 still yields 80x40.
        if (this.cachedHeight != 0 || this.cachedWidth != 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(this.cachedHeight, MeasureSpec.EXACTLY);
            widthSpec = MeasureSpec.makeMeasureSpec(this.cachedWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
        // Storing the result here is what keeps the current size fixed for later passes.
        this.cachedHeight = this.getMeasuredHeight();
        this.cachedWidth = this.getMeasuredWidth();
        if (this.sourceBitmap != null) {
            int width = this.getMeasuredWidth();
            int height = this.getMeasuredHeight();
            // Passes with a zero size are skipped. Otherwise the bitmap is rebuilt on every
            // measure that has a source, even if the size has not changed.
            if (width > 0 && height > 0) {
                this.buildRoundedBitmap(this.sourceBitmap, width, height);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap source) {
        // Passing the same bitmap again does nothing. Null always clears both bitmaps and redraws.
        if (source != this.sourceBitmap || source == null) {
            if (source == null) {
                this.sourceBitmap = null;
                this.roundedBitmap = null;
                this.invalidate();
            } else {
                this.sourceBitmap = source;
                int width = this.getWidth();
                int height = this.getHeight();
                // Before the view has a size, only the source is kept, and onMeasure builds the
                // rounded copy later.
                if (width > 0 && height > 0) {
                    this.buildRoundedBitmap(source, width, height);
                    this.invalidate();
                }
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null) {
            this.setImageBitmap(null);
        } else {
            // A BitmapDrawable gives its bitmap directly; any other Drawable is drawn into one.
            Bitmap bmp;
            if (drawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // A drawable without an intrinsic size uses the view's current size, at least 1
                // pixel, so createBitmap never receives zero.
                int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth()
                        : Math.max(1, this.getWidth());
                int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight()
                        : Math.max(1, this.getHeight());
                bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
            }
            this.setImageBitmap(bmp);
        }
    }
}
