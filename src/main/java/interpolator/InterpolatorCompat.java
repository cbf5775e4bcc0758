/*
 * Creates animation interpolators that map time along a Bezier curve given by two control points,
 * or along a supplied Path.
 */
package interpolator;

import android.graphics.Path;
import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class InterpolatorCompat {
    /**
     * Uses the platform PathInterpolator at every level the app runs on. The curve
     * runs from (0,0) to (1,1).
     */
    public static Interpolator createCubicBezier(float controlPoint1x,
                                                 float controlPoint1y, float controlPoint2x,
                                                 float controlPoint2y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(controlPoint1x, controlPoint1y, controlPoint2x, controlPoint2y);
        } else {
            return new android.view.animation.PathInterpolator(controlPoint1x, controlPoint1y, controlPoint2x, controlPoint2y);
        }
    }

    /**
     * PathInterpolator throws IllegalArgumentException unless the path starts at (0,0), ends at
     * (1,1) and never doubles back in x. BezierCurves.createPath produces the required endpoints.
     */
    public static Interpolator createPathInterpolator(Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(path);
        } else {
            return new android.view.animation.PathInterpolator(path);
        }
    }
}
