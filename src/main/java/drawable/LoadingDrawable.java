/*
 * Draws a spinner of twelve rounded bars around the centre, rotated by a ValueAnimator that
 * invalidates the drawable on each update. start attaches the update listener and runs the
 * animator. stop removes the listeners and cancels it, which freezes the rotation where it was.
 */
package drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

public class LoadingDrawable extends BaseFillDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    protected int cachedWidth = 0;
    protected int cachedHeight = 0;
    protected int rotation = 0;
    protected Path path = new Path();
    protected ValueAnimator animator;

    public LoadingDrawable() {
        super();
        // Counts from 30 to 3600 over 10 seconds, restarting forever with no interpolator.
        animator = ValueAnimator.ofInt(30, 360 * 10);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        int width = r.width();
        int height = r.height();
        // The bar radius is width / 22 with a floor of 1. A width of 44 gives radius 2 and a bar
        // from x 32 to 44, round ends included.
        float radius = 1f * width / 22;
        radius = Math.max(1, radius);
        if (cachedWidth != width || cachedHeight != height) {
            float x = width - radius;
            path.reset();
            path.addCircle(x, height / 2f, radius, Path.Direction.CW);
            path.addRect(x - radius * 4, height / 2f - radius, x, height / 2f + radius, Path.Direction.CW);
            path.addCircle(x - radius * 4, height / 2f, radius, Path.Direction.CW);
            cachedWidth = width;
            cachedHeight = height;
        }

        canvas.save();
        canvas.rotate(rotation, width / 2f, height / 2f);
        int baseAlpha = paint.getAlpha();
        for (int i = 0; i < 12; i++) {
            // Alpha rises with the bar index, from 85 for the first bar to a cap of 255 from the
            // eleventh. It is scaled by the paint's own alpha, which is restored afterwards.
            paint.setAlpha(Math.min(255, 0x11 * (5 + i)) * baseAlpha / 255);
            canvas.rotate(30, width / 2f, height / 2f);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
        paint.setAlpha(baseAlpha);
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Dividing and multiplying by 30 snaps the angle to 30-degree steps, so the spinner jumps
        // one bar at a time.
        rotation = ((Integer) animation.getAnimatedValue()) / 30 * 30;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!animator.isRunning()) {
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }
}
