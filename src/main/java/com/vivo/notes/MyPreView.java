/*
 * A preview View that strokes one fixed zigzag line with the pen style the caller picks. The
 * constructor gives the shared paint round joins and caps and builds the zigzag from hard-coded
 * points chosen by the display's exact pixel width. setMaskAndPaintType and setStrokeAndPaintType
 * pass a numeric type through setPaintType to one apply*Style helper, which changes the path
 * effect, mask filter and sometimes the width of that same paint, then invalidate so onDraw
 * redraws. Styles change the paint in place without resetting it, so anti-aliasing switched off or
 * width added by one type carries into later ones.
 */
package com.vivo.notes;

import android.content.Context;
import android.graphics.BlurMaskFilter;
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
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class MyPreView extends View {
    Path path;
    /**
     * The only paint this view draws with; every style helper changes it in place.
     */
    private Paint paint = new Paint(Paint.DITHER_FLAG);
    private PathEffect dashEffect;
    PathEffect discreteEffect;
    PathEffect cornerEffect;
    /**
     * Stamps the circle-and-oval shape every 15 px along the line, with MORPH bending each stamp
     * to follow the curve; it is built in the field initializer, which is why createCircleOvalPath
     * is static.
     */
    private PathEffect shapeDashEffect = new PathDashPathEffect(createCircleOvalPath(), 15, 0,  PathDashPathEffect.Style.MORPH);
    /**
     * Stamps a radius-25 circle every 5 px along the line.
     */
    private PathEffect circleDashEffect = new PathDashPathEffect(createCirclePath(), 5, 0,  PathDashPathEffect.Style.MORPH);
    private MaskFilter maskFilter;
    private int screenWidth = 0;

    public MyPreView(Context context) {
        this(context, null);
    }

    public MyPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        //圆角路径点的效果
        paint.setStrokeJoin(Paint.Join.ROUND);
        //笔尖的样式
        paint.setStrokeCap(Paint.Cap.ROUND);
        //防抖动
        paint.setDither(true);

        // Breaks the line into 1 px pieces moved by up to 1 px, giving a slight jitter.
        discreteEffect = new DiscretePathEffect(1, 1);
        // Rounds the zigzag's corners with radius 300 for the composed stamp styles.
        cornerEffect = new CornerPathEffect(300);

        path = new Path();
        // Only exact widths match, and the points scale with width: the 1080 points are the 720
        // ones times 1.5, rounded (200→300, 84→126, 277→415).
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth == 480) {
			path.moveTo(140, 50);
			path.lineTo(190, 20);
			path.lineTo(240, 50);
			path.lineTo(290, 20);
			path.lineTo(340, 70);
        } else if (screenWidth == 720) {
            path.moveTo(200, 84);
            path.lineTo(277, 29);
            path.lineTo(350, 84);
            path.lineTo(425, 29);
            path.lineTo(525, 94);
        } else if (screenWidth == 1080) {
            path.moveTo(300, 126);
            path.lineTo(415, 44);
            path.lineTo(525, 126);
            path.lineTo(638, 44);
            path.lineTo(788, 141);
        } else if (screenWidth == 1440) {
            path.moveTo(400, 168);
            path.lineTo(550, 59);
            path.lineTo(700, 168);
            path.lineTo(850, 59);
            path.lineTo(1050, 188);
        }

        // No earlier branch matches 540, so at most one block adds points; any other width leaves
        // the path empty and nothing is drawn.
        if (getResources().getDisplayMetrics().widthPixels == 540) {
            path.moveTo(140, 60);
            path.lineTo(210, 20);
            path.lineTo(280, 60);
            path.lineTo(350, 20);
            path.lineTo(420, 60);
        }

        paint.setColor(Color.BLACK);//默认笔的颜色是黑色
    }

    /**
     * ComposePathEffect applies its inner effect first, so the line is jittered, then rounded,
     * then stamped with circles; the blur needs the software layer that setPaintType sets for type
     * 5.
     */
    private void applyCircleBlurStyle() {
        paint.setPathEffect(new ComposePathEffect(new ComposePathEffect(circleDashEffect, cornerEffect), discreteEffect));
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMaskFilter);
    }

    /**
     * Leaves the mask filter as the caller last set it, and setPaintType changes no layer type for
     * this style.
     */
    private void applyShapeDashStyle() {
        paint.setPathEffect(new ComposePathEffect(new ComposePathEffect(shapeDashEffect, cornerEffect), discreteEffect));
    }

    private void applyWideCornerStyle() {
        // Adds to the current width, so setStrokeAndPaintType(10, 0) draws at 12, and repeated
        // type-0 calls keep growing it.
        paint.setStrokeWidth(paint.getStrokeWidth() + 2);
        paint.setPathEffect(new CornerPathEffect(100));
        // Null until setMaskAndPaintType stores a filter, which clears any blur left by an earlier
        // style.
        paint.setMaskFilter(maskFilter);
    }

    private void applyMaskedCornerStyle() {
        paint.setPathEffect(new CornerPathEffect(100));
        paint.setMaskFilter(maskFilter);
    }

    private void applyCornerStyle() {
        paint.setPathEffect(new CornerPathEffect(100));
        paint.setMaskFilter(maskFilter);
    }

    /**
     * Reads the stroke width through createDotPath, so the width must already be set when this
     * runs.
     */
    private void applyDashBlurStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dashEffect = new PathDashPathEffect(createDotPath(), 5, 0,  PathDashPathEffect.Style.ROTATE);
        } else {
            dashEffect = new PathDashPathEffect(createDotPath(), 5, 0,  PathDashPathEffect.Style.MORPH);
        }
        paint.setPathEffect(new ComposePathEffect(dashEffect, discreteEffect));

        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMaskFilter);
    }

    private void applyNoAntiAliasStyle() {
        // Nothing here turns anti-aliasing back on, so it stays off for every later style.
        paint.setAntiAlias(false);
        paint.setPathEffect(new CornerPathEffect(100));
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMaskFilter);
    }

    private static Path createCirclePath() {
        Path p1 = new Path();
        p1.addCircle(0, 0, 25, Path.Direction.CW);
        return p1;
    }

    private static Path createCircleOvalPath() {
        Path p1 = new Path();
        p1.addCircle(0, 0, 30, Path.Direction.CW);
        p1.addOval(new RectF(-10, 30, 10, -30), Path.Direction.CW);
        return p1;
    }

    /**
     * Sizes the stamped dot from the stroke width: level is width/2, or width/8 on displays at
     * least 1440 px wide. Width 9 gives level 4, a radius-4 circle at (7,7), at 1080 px, but level
     * 1, a radius-2 circle at (2,2), at 1440 px; levels 9 and up use the default case.
     */
    private Path createDotPath()
    {
        Path p = new Path();
        int strokeWidth = 0;
        if (paint != null) {
            strokeWidth = (int)paint.getStrokeWidth();
        }
        int level = strokeWidth / 2;
        if (getResources().getDisplayMetrics().widthPixels >= 1440) {
            level = strokeWidth / 8;
        }
        switch (level)
        {
            case 0:
                p.addCircle(0, 0, 2, Path.Direction.CW);
                break;

            case 1:
                p.addCircle(2, 2, 2, Path.Direction.CW);
                break;

            case 2:
                p.addCircle(4, 4, 2, Path.Direction.CW);
                break;

            case 3:
                p.addCircle(6, 6, 2, Path.Direction.CW);
                break;

            case 4:
                p.addCircle(7, 7, 4, Path.Direction.CW);
                break;

            case 5:
                p.addCircle(8, 8, 4, Path.Direction.CW);
                break;

            case 6:
                p.addCircle(9, 9, 4, Path.Direction.CW);
                break;

            case 7:
                p.addCircle(10, 10, 6, Path.Direction.CW);
                break;

            case 8:
                p.addCircle(11, 11, 6, Path.Direction.CW);
                break;

            default:
                p.addCircle(12, 12, 6, Path.Direction.CW);
                break;
        }
        // Every level also gets this small oval at the origin.
        p.addOval(new RectF(-2, 4, 2, -4), Path.Direction.CW);
        return p;
    }

    /**
     * Types 0 to 6 each pick one style and any other value falls back to the dash-blur style;
     * types 0 and 4 leave the layer type as it was, so a software layer set earlier stays.
     */
    private void setPaintType(int paintType) {
        switch (paintType) {
            case 0:
                applyWideCornerStyle();
                break;
            case 1:
                applyCornerStyle();
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
            case 2:
                applyDashBlurStyle();
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
            case 3:
                applyNoAntiAliasStyle();
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
            case 4:
                applyShapeDashStyle();
                break;
            case 5:
                applyCircleBlurStyle();
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
            case 6:
                applyMaskedCornerStyle();
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
            default:
                applyDashBlurStyle();
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                break;
        }
    }

    public void setMaskAndPaintType(int paintType, MaskFilter mf) {
        // The filter is stored before the style runs because types 0, 1 and 6 copy maskFilter onto
        // the paint; set directly as well so type 4, which leaves the filter alone, still uses it.
        paint.setMaskFilter(mf);
        maskFilter = mf;
        setPaintType(paintType);
        invalidate();
    }

    public void setStrokeAndPaintType(int strokeWidth, int paintType) {
        // Width goes first because type 0 adds to it and the dash-blur style sizes its dot from
        // it.
        paint.setStrokeWidth(strokeWidth);
        setPaintType(paintType);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();//必须刷新一下，才能重新绘制一遍
    }
}
