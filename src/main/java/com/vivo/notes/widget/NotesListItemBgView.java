/*
 * Paints a rounded-card background for a list item in one of two modes. With no background
 * drawable it fills a rounded path itself, optionally adding a stick-top tint and a short colored
 * bar on the leading edge. Once a drawable is set through setBackground or setBackgroundResource,
 * it clips that drawable to the same outline instead. onMeasure rebuilds the paths from the
 * measured size, and setBottomCorners chooses between the fully rounded outline and the one
 * rounded only at the bottom.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.vivo.notes.R;

import androidx.core.content.ContextCompat;
import app.util.NotesStaticUtils;
import app.util.ResUtils;

public class NotesListItemBgView extends AppCompatImageView {
    public NotesListItemBgView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public NotesListItemBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public NotesListItemBgView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private float cornerRadius;
    private float sideWidth;
    private float sideHeight;
    private int stickColor;
    private Paint fillPaint;
    private Paint linePaint;
    private Context mContext;
    private Path normalPath;
    private Path bottomPath;
    private Path leftPath;
    private Path rightPath;
    private float[] normalRadii;
    private float[] leftRadii;
    private float[] rightRadii;
    private boolean showLine = false;
    private int backgroundColor = Color.BLACK;
    private boolean customDraw = true;
    private boolean bottomCorners = false;
    private boolean stickTop = false;

    private void initView() {
        // Field initializers run after the superclass constructor, so any value setBackground
        // wrote during construction has already been reset to true. This line re-derives the mode
        // from whether a background now exists.
        customDraw = getBackground() == null;
        NotesStaticUtils.switchViewNightMode(this, 0);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(mContext.getResources().getDimension(R.dimen.note_item_blue_line_width));
        fillPaint.setColor(ContextCompat.getColor(mContext, NotesStaticUtils.sIsApi33Allowed ? R.color.vigour_gallery_background_color : R.color.attics_background_color));
        stickColor=ContextCompat.getColor(mContext,R.color.stick_top_item_bg_color);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        normalPath = new Path();
        bottomPath = new Path();
        leftPath = new Path();
        rightPath = new Path();
        cornerRadius = ResUtils.getMonsterDimen(R.dimen.note_item_card_radius);
        // The side bar is 3dp by 18dp, multiplied by the font scale; at 3x density and scale 1
        // that is 9 by 54 pixels.
        sideWidth = NotesStaticUtils.dpToPxInt(mContext, 3) * NotesStaticUtils.sFontScale;
        sideHeight = NotesStaticUtils.dpToPxInt(mContext, 18) * NotesStaticUtils.sFontScale;
        // only the bottom corners are rounded
        normalRadii = new float[] {
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius
        };
        // Both side paths share this one array, rounding all four corners of the bar by 1.5dp
        // times the font scale, truncated to whole pixels.
        int i = (int)(NotesStaticUtils.dpToPx(mContext, 1.5f) * NotesStaticUtils.sFontScale);
        float[] f = new float[] {
                i, i, i, i, i, i, i, i
        };
        leftRadii = f;
        rightRadii = f;
    }

    // public method
    public void setShowLine(boolean showState, int blueLineColor) {
        showLine = showState;
        if (showLine) {
            linePaint.setColor(blueLineColor);
        }
        // Forces the painted mode even when a background drawable is set. That drawable is then no
        // longer drawn until setBackground or setBackgroundResource runs again.
        customDraw = true;
        invalidate();
    }

    public void setBottomCorners(boolean showBottomCorners) {
        bottomCorners = showBottomCorners;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        normalPath.reset();
        bottomPath.reset();
        normalPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()),cornerRadius,cornerRadius, Path.Direction.CW);
        bottomPath.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()),normalRadii, Path.Direction.CW);
        leftPath.reset();
        // Centers the bar vertically: for a 100px item and a 54px bar, top is 23 and bottom 77.
        // The right path mirrors the left one against the right edge for RTL layouts.
        float top = (getMeasuredHeight() - sideHeight) / 2;
        float bottom = top + sideHeight;
        RectF mLeft = new RectF(0, top, sideWidth, bottom);
        leftPath.addRoundRect(mLeft, leftRadii, Path.Direction.CW);
        rightPath.reset();
        RectF mRight = new RectF(getMeasuredWidth() - sideWidth, top, getMeasuredWidth(), bottom);
        rightPath.addRoundRect(mRight, rightRadii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        NotesStaticUtils.switchCanvasNightMode(canvas, 0);
        if (!customDraw) {
            canvas.save();
            // Clipping between save and restore keeps the drawable and the stick-top tint inside
            // the rounded outline without leaving the clip on the canvas.
            canvas.clipPath(bottomCorners ? bottomPath : normalPath);
            if (stickTop) {
                canvas.drawColor(stickColor);
            }
            super.draw(canvas);
            canvas.restore();
        } else {
            // The stick-top tint is clipped to the same outline and laid over the fill. The bar is
            // drawn last so it stays on top, and it moves to the right edge in RTL layouts.
            canvas.drawPath(bottomCorners ? bottomPath : normalPath, fillPaint);
            if (stickTop) {
                canvas.clipPath(bottomCorners ? bottomPath : normalPath);
                canvas.drawColor(stickColor);
            }
            if (showLine) {
                if (!NotesStaticUtils.isRtlLayout()) {
                    canvas.drawPath(leftPath,linePaint);
                } else {
                    canvas.drawPath(rightPath,linePaint);
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Applies the alpha to the background drawable rather than to the image. With no
        // background it only triggers a redraw, and the painted fill is unaffected.
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        invalidate();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        customDraw = false;
        invalidate();
    }

    @Override
    public void setBackgroundResource(int beforeRedrawflag) {
        super.setBackgroundResource(beforeRedrawflag);
        customDraw = false;
        invalidate();
    }

    public void setStickTop(boolean stickTopState) {
        this.stickTop = stickTopState;
        invalidate();
    }

    public void setUnusedFlag(boolean unused) {

    }
}
