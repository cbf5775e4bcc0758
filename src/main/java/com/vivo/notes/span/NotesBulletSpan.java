/*
 * Draws a filled circle of radius 6 px as a bullet in the paragraph's leading margin, which is
 * reserved as gapWidth pixels. The circle path is built on the first draw and then shared by all
 * instances through a static field.
 */
package com.vivo.notes.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.style.BulletSpan;

import app.span.TypedSpan;

import app.util.NotesStaticUtils;

public class NotesBulletSpan extends BulletSpan implements TypedSpan {

    private final boolean flag;
    private static Path circlePath;
    private final int color;
    private Context context;
    private int gapWidth;

    public NotesBulletSpan(Context context,int gapWidth) {
        flag = false;
        color = 0;
        this.context = context;
        this.gapWidth = gapWidth;
    }

    @Override
    public int getSpanType() {
        return 7;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return gapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only a paragraph's first line gets a bullet; a line whose start follows any character
        // other than a newline is a wrapped continuation.
        if(start - 1 >= 0 && '\n' != text.charAt(start-1) )
            return;

        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        if (this.circlePath == null ) {
            this.circlePath = new Path();
            this.circlePath.addCircle(0.0F, 0.0F, 6, Path.Direction.CW);
        }
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Vertical centre of the text line, for example baseline 100, ascent -30 and descent 8
        // give (8+100+100-30)/2 = 89.
        float yPosition = (float)(fm.descent + baseline + baseline + fm.ascent)/2;
        
        // The offset is 4 dp times the font scale plus 5 px, multiplied by dir so it moves toward
        // the text in either direction.
        canvas.translate(x + dir
                * (NotesStaticUtils.dpToPx(context, 4) * NotesStaticUtils.sFontScale + 5.0F), yPosition);
        canvas.drawPath(circlePath, paint);
        canvas.restore();
        paint.setStyle(style);

    }
}
