/*
 * Base for drawables that fill shapes with one anti-aliased paint shared with subclasses; the
 * colour, alpha and colour filter setters all write to that paint.
 */
package drawable;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class BaseFillDrawable extends Drawable {
    protected Paint paint;

    protected BaseFillDrawable() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xffaaaaaa);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever colour or alpha is set.
        return PixelFormat.TRANSLUCENT;
    }
}
