/*
 * Draws a filled downward arrow scaled to its bounds, and rebuilds the path only when the size of
 * the bounds changes.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

public class ArrowDrawable extends BaseFillDrawable {
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    private Path path = new Path();

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        int width = r.width();
        int height = r.height();
        if (cachedWidth != width || cachedHeight != height) {
            // The shaft width is 30/225 of the drawable's width. For a width of 225, w is 30, the
            // head's diagonal offset is 30 × 0.70710677 ≈ 21.2 and the tail length is 30 /
            // 0.70710677 ≈ 42.4.
            int w = width * 30 / 225;
            path.reset();
            float gen_length = w * 0.70710677f;
            float tail_length = w / 0.70710677f;
            path.moveTo(width / 2f, height);
            path.lineTo(0, height / 2f);
            path.lineTo(gen_length, height / 2f - gen_length);
            path.lineTo(width / 2f - w / 2f, height - tail_length - w / 2f);
            path.lineTo(width / 2f - w / 2f, 0);
            path.lineTo(width / 2f + w / 2f, 0);
            path.lineTo(width / 2f + w / 2f, height - tail_length - w / 2f);
            path.lineTo(width - gen_length, height / 2f - gen_length);
            path.lineTo(width, height / 2f);
            path.close();
            cachedWidth = width;
            cachedHeight = height;
        }
        canvas.drawPath(path, paint);
    }
}
