/*
 * Approximates a Bezier curve from (0,0) through the given control points to (1,1) as a Path of
 * straight segments. createPath adds the fixed endpoints, and sampleCurve evaluates the curve
 * about every 0.001 of t by recursive de Casteljau interpolation. The samples then become line
 * segments.
 */
package geometry.bezier;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * 贝塞尔曲线计算
 */

public class BezierCurves {
    private static ArrayList<PointF> sampleCurve(ArrayList<PointF> points) {
        ArrayList<PointF> sampleCurveList = new ArrayList<>();
        float step = 0.001f;
        int pointsNum = points.size() - 1;
        // Float accumulation of t need not land exactly on 1, so createPath ends with lineTo(1,
        // 1).
        for (float t = 0; t <= 1; t += step) {
            PointF point = new PointF(interpolateX(pointsNum, 0, t, points),
                    interpolateY(pointsNum, 0, t, points));
            sampleCurveList.add(point);
        }
        return sampleCurveList;
    }

    public static Path createPath(PointF... controlPoints) {
        ArrayList<PointF> points = new ArrayList<>();
        Path path = new Path();
        points.add(new PointF(0f, 0f));
        for (PointF controlPoint : controlPoints) {
            points.add(controlPoint);
        }
        points.add(new PointF(1f, 1f));

        ArrayList<PointF> pointFS = sampleCurve(points);
        path.reset();
        path.moveTo(0, 0);

        for (PointF p : pointFS) {
            path.lineTo(p.x, p.y);
        }

        path.lineTo(1, 1);
        return path;
    }

    /**
     * Degree n blends two degree n-1 curves starting at points k and k+1, so each call costs about
     * 2^n evaluations. With one control point (0,1) at t = 0.5: x = 0.5*0 + 0.5*0.5 = 0.25 and y =
     * 0.5*0.5 + 0.5*1 = 0.75.
     */
    private static float interpolateX(int n, int k, float t, ArrayList<PointF> points) {
        if (n == 1) {
            return (1.0f - t) * points.get(k).x + t * points.get(k + 1).x;
        } else {
            return (1 - t) * interpolateX(n - 1, k, t, points) + t * interpolateX(n - 1, k + 1, t, points);
        }
    }

    private static float interpolateY(int n, int k, float t, ArrayList<PointF> points) {
        if (n == 1) {
            return (1.0f - t) * points.get(k).y + t * points.get(k + 1).y;
        } else {
            return (1 - t) * interpolateY(n - 1, k, t, points) + t * interpolateY(n - 1, k + 1, t, points);
        }
    }
}
