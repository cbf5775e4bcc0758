/*
 * Drives scroll positions on two axes at once. A motion is either a fixed-duration move shaped by
 * an interpolator, or a physics fling that slows along a precomputed spline, can stop at a bound,
 * and may then overshoot or ease back. The outer class owns one AxisScroller per axis and forwards
 * each start call to both; a caller starts a motion with startScroll, fling or springBack, then
 * calls computeScrollOffset on each frame and reads getCurrX and getCurrY afterwards. Each
 * AxisScroller steps through phases held in its state field, and advance moves it to the next
 * phase once update reports that the current phase's time is over.
 */
package com.vivo.notes.widget.common;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class DualAxisScroller {
    private final AxisScroller horizontal;
    private final AxisScroller vertical;
    /**
     * When true, a fling started while a previous motion is still running can add the old velocity
     * to the new one; see fling.
     */
    private final boolean flywheel;
    private Interpolator interpolator;
    /**
     * Selects how computeScrollOffset steps: 0 for startScroll, where both axes follow the shared
     * interpolator, and 1 for fling and springBack, where each axis runs its own phases.
     */
    private int mode;

    /**
     * Duration in milliseconds of every bounce and of the overshoot after a clamped fling; it is
     * static, so changing it affects all instances.
     */
    public static int defaultDuration = 400;

    public DualAxisScroller(Context context) {
        this(context, null);
    }

    public DualAxisScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public DualAxisScroller(Context context, Interpolator interpolator, boolean flywheel) {
        if (interpolator == null) {
            this.interpolator = new AccelerateDecelerateInterpolator();
        } else {
            this.interpolator = interpolator;
        }

        this.flywheel = flywheel;
        this.horizontal = new AxisScroller();
        this.vertical = new AxisScroller();

        // The coefficient is static and every constructor overwrites it, so the last Context
        // passed in sets the density scale for all scrollers.
        AxisScroller.initPhysicalCoefficient(context);
    }

    public void abortAnimation() {
        this.horizontal.finish();
        this.vertical.finish();
    }

    public boolean computeScrollOffset() {
        float interpolation;

        // Returns false only once both axes are finished; otherwise it moves the positions to the
        // current time and returns true, even on the call that finishes the motion.
        if (isFinished()) {
            return false;
        }

        switch (this.mode) {
            case 0:
                // Both axes were started together by startScroll with the same duration, so the
                // horizontal start time and duration time the pair. Example: duration 250 and 100
                // ms elapsed give the interpolator input 0.4.
                long elapsedTime = AnimationUtils.currentAnimationTimeMillis() - this.horizontal.startTime;
                final int duration = this.horizontal.duration;

                if (elapsedTime < duration) {
                    interpolation = this.interpolator.getInterpolation(elapsedTime / (float)duration);
                    if (!this.horizontal.finished) {
                        this.horizontal.updateScroll(interpolation);
                    }
                    if (!this.vertical.finished) {
                        this.vertical.updateScroll(interpolation);
                    }
                } else {
                    // Once the duration has passed, finish snaps each axis to its final position
                    // instead of interpolating past 1.
                    abortAnimation();
                }
                break;
            case 1:
                // An axis whose current phase is over moves to its next phase through advance;
                // only when advance has no next phase is the axis finished and pinned to its final
                // position.
                if (!this.horizontal.finished && !this.horizontal.update() && !this.horizontal.advance()) {
                    this.horizontal.finish();
                }
                if (!this.vertical.finished && !this.vertical.update() && !this.vertical.advance()) {
                    this.vertical.finish();
                }
                break;
        }

        return true;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        int velX = velocityX;
        int velY = velocityY;

        // Velocities are summed only when both new components have the same sign as the running
        // ones. Example: new 2000 and running 1500 on X, with matching signs on Y, give 3500; a
        // running velocity of 0 has sign 0 and prevents the sum for any non-zero new velocity.
        if (this.flywheel && !isFinished()) {
            float oldVelocityX = this.horizontal.currentVelocity;
            float oldVelocityY = this.vertical.currentVelocity;
            if (NotesStaticUtils.floatEquals(Math.signum(velocityX), Math.signum(oldVelocityX)) &&
                    NotesStaticUtils.floatEquals(Math.signum(velocityY), Math.signum(oldVelocityY))) {
                velX = (int) (velocityX + oldVelocityX);
                velY = (int) (velocityY + oldVelocityY);
            }
        }

        this.mode = 1;
        this.horizontal.fling(startX, velX, minX, maxX, overX);
        this.vertical.fling(startY, velY, minY, maxY, overY);
    }

    public final int getCurrX() {
        return this.horizontal.current;
    }

    public final int getCurrY() {
        return this.vertical.current;
    }

    /**
     * Uses only the horizontal axis's friction and the shared density coefficient; with velocity 0
     * the logarithm is negative infinity and the result is 0.
     */
    public double getFlingDistance(int velocity) {
        return this.horizontal.computeFlingDistance(velocity);
    }

    public final boolean isFinished() {
        return this.horizontal.finished && this.vertical.finished;
    }

    public final void setFriction(float friction) {
        this.horizontal.setFriction(friction);
        this.vertical.setFriction(friction);
    }

    public boolean springBack(int startX, int startY,
                              int minX, int maxX, int minY, int maxY) {
        this.mode = 1;
        boolean springbackOnX = this.horizontal.springBack(startX, minX, maxX);
        boolean springbackOnY = this.vertical.springBack(startY, minY, maxY);

        // Both axes are always asked, so each out-of-range axis starts its bounce; the result is
        // true when at least one did.
        return springbackOnX || springbackOnY;
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        // Uses a default of 250 ms, separate from defaultDuration.
        startScroll(startX, startY, dx, dy, 250);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = 0;
        this.horizontal.startScroll(startX, dx, duration);
        this.vertical.startScroll(startY, dy, duration);
    }

    /**
     * Tracks the motion of a single axis. The start methods write its fields, and update reads
     * them on every frame.
     */
    static class AxisScroller {
        /**
         * Set from screen density by initPhysicalCoefficient and multiplied with friction in every
         * distance and duration formula, so it must be set before any fling.
         */
        private static float physicalCoefficient;
        /**
         * Computed once from two logarithms; fling distance and duration both use powers derived
         * from it.
         */
        private static float decelerationExponent = (float)(Math.log(0.78) / Math.log(0.9));
        private static final float[] splinePositions = new float[101];
        private static final float[] splineVelocities = new float[101];
        private int start;
        private int final_;
        private int current;
        /**
         * Phase of the axis: 0 spline fling, 1 bounce toward a bound, 3 overshoot after a clamped
         * fling, 4 fixed-duration scroll.
         */
        private int state = 0;
        private int velocity;
        private float currentVelocity;
        /**
         * Meaning depends on the phase: the overshoot allowance passed to fling, the signed gap to
         * the bound during a bounce, and the amplitude scale during the overshoot.
         */
        private int distance;
        private float friction = ViewConfiguration.getScrollFriction();
        private long startTime;
        private int duration;
        /**
         * Overshoot amplitude factor, kept between -10 and 10 by startSpringBack.
         */
        private float overshootOffset;
        private float acceleration;
        private double previousVelocity;
        private long previousTime;
        private int splineDistance;
        private int splineDuration;
        private boolean finished = true;

        // Fills the spline position and velocity tables by bisecting the Bezier curves.
        static {
            float inverseExp;
            float x_max;
            float x_mid;
            float exp_mid;
            float exp_min = 0.0f;
            float tan_min = 0.0f;
            float exp_max;
            float tan_mid;
            float d;
            int i = 0;
            // Each index i is a fraction i/100. The first bisection finds where the time curve
            // equals it and stores the position curve there; the second does the reverse, storing
            // the time curve where the position curve equals it. exp_min and tan_min are not reset
            // between indices, so each search keeps the lower bound left by the previous one.
            while (i < 100) {
                inverseExp = ((float) i) / 100.0f;
                x_max = 1.0f;
                while (true) {
                    x_mid = ((x_max - exp_min) / 2.0f) + exp_min;
                    exp_mid = 1.0f - x_mid;
                    tan_mid = ((0.175f * exp_mid) + (0.35000002f * x_mid)) * (3.0f * x_mid * exp_mid) + (x_mid * x_mid * x_mid);
                    if (Math.abs(tan_mid - inverseExp) < 1e-05) {
                        break;
                    }
                    if (tan_mid > inverseExp) {
                        x_max = x_mid;
                    } else {
                        exp_min = x_mid;
                    }
                }
                splinePositions[i] = (x_mid * x_mid * x_mid) + ((3.0f * x_mid * exp_mid) * ((0.5f * exp_mid) + x_mid));
                exp_max = 1.0f;
                while (true) {
                    d = ((exp_max - tan_min) / 2.0f) + tan_min;
                    exp_mid = 1.0f - d;
                    tan_mid = ((0.5f * exp_mid) + d) * (3.0f * d * exp_mid) + (d * d * d);
                    if (Math.abs(tan_mid - inverseExp) < 1e-05) {
                        break;
                    }
                    if (tan_mid > inverseExp) {
                        exp_max = d;
                    } else {
                        tan_min = d;
                    }
                }
                splineVelocities[i] = (d * d * d) + ((3.0f * d * exp_mid) * ((0.175f * exp_mid) + (0.35000002f * d)));
                i++;
            }
            // Bisection only approximates the ends, so both tables are pinned to exactly 1 at the
            // last entry, which is read when interpolating from index 99.
            splinePositions[100] = 1.0f;
            splineVelocities[100] = 1.0f;
        }

        private void adjustDuration(int start, int oldFinal, int newFinal) {
            float velocities;
            int oldDistance = oldFinal - start;
            int newDistance = newFinal - start;
            // x is the fraction of the spline distance kept after clamping, and the reverse table
            // gives the fraction of time needed to cover it. Example: old distance 1000 and new
            // 500 give x 0.5 and index 50, so the duration is scaled by the value between entries
            // 50 and 51; x of 1 or more leaves it unchanged.
            float x = Math.abs(((float) newDistance) / ((float) oldDistance));
            int index = (int) (100.0f * x);
            if (index < 100) {
                float mul = index / 100.0f;
                float whichVelocity = (index + 1) / 100.0f;
                float segVelocity = splineVelocities[index + 1] - splineVelocities[index];
                velocities = splineVelocities[index] + (((x - mul) / (whichVelocity - mul)) *
                        segVelocity);
                this.duration = (int) (this.duration * velocities);
            }
        }

        private double getDeceleration(int velocity) {
            // Natural log of the velocity relative to friction times the density coefficient;
            // fling calls it only for non-zero velocity.
            return Math.log(Math.abs(velocity) * 0.35f / (this.friction * physicalCoefficient));
        }

        private double computeFlingDistance(int velocity) {
            double l = getDeceleration(velocity);
            double decelMinusOne = decelerationExponent - 1.0d;

            return (this.friction * physicalCoefficient) * Math.exp((decelerationExponent / decelMinusOne) * l);
        }

        private int getSplineFlingDuration(int velocity) {
            double l = getDeceleration(velocity);
            double decelMinusOne = decelerationExponent - 1.0d;

            // Converted to whole milliseconds; the exponent grows with the same logarithm as the
            // distance, so faster flings also last longer.
            return (int) (Math.exp(l / decelMinusOne) * 1000.0d);
        }

        static void initPhysicalCoefficient(Context context) {
            physicalCoefficient = (context.getResources().getDisplayMetrics().density * 160.0f) *
                    386.0878f * 0.84f;
        }

        private void updateSpline() {
            // currentTime is the moment the clamped spline ends, not the wall clock, so the
            // overshoot that follows is timed from reaching the bound.
            long currentTime = this.startTime + this.duration;
            float timePercent = ((float) this.duration / this.splineDuration) * 100.0f;
            int index;
            float pointsAccel = 0.0f;
            int point;
            float vel;

            // The fraction duration/splineDuration locates the clamped end on the spline; the
            // slope of the position table there gives the velocity at the bound, and past the
            // table end the slope stays 0.
            index = (int) timePercent;
            if (index < 100) {
                float i_timePercent = index / 100.0f;
                point = index + 1;
                float point_timePercent = point / 100.0f;
                float point_to_i_percent = point_timePercent - i_timePercent;

                pointsAccel = (splinePositions[point] - splinePositions[index]) / point_to_i_percent;
            }

            vel = this.splineDistance * pointsAccel / this.splineDuration;
            this.currentVelocity = vel * 1000.0f;
            this.acceleration = (float)((this.currentVelocity - this.previousVelocity)
                    / (currentTime - this.previousTime) * 1000.0d);
            // The overshoot starts at the bound with the velocity just found; the startTime it
            // sets is replaced on the next line by the spline end time.
            startSpringBack(this.final_, this.distance, (int)currentVelocity, DualAxisScroller.defaultDuration);
            this.startTime = currentTime;
            update();
        }

        private void startBounce(int start, int end, int velocity) {
            this.finished = false;
            this.state = 1;
            this.start = start;
            this.final_ = end;
            int distance = end - start;
            this.distance = distance;
            // Bounce duration comes from the outer class's static defaultDuration, whatever the
            // velocity.
            this.duration = defaultDuration;
        }

        void startSpringBack(int start, int distance, int velocity, int defaultDuration) {
            // Velocities at or above dec get the full factor of 10, and slower ones scale it
            // linearly. Example: distance 100 and duration 400 give dec about 2401.5, so velocity
            // 1200 gives about 5. A negative distance makes dec negative, so the factor stays at
            // plus or minus 10.
            float dec = distance * 0.09606f / (defaultDuration * 1.0000001e-05f);
            float variance = velocity > 0 ? 10.0f : -10.0f;

            if (Math.abs(velocity) < dec) {
                variance = (velocity * 10.0f) / dec;
            }

            this.start = start;
            this.final_ = start;
            this.velocity = velocity;
            this.distance = distance;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = defaultDuration;
            this.overshootOffset = variance;
            this.state = 3;
        }

        boolean advance() {
            switch (this.state) {
                case 1:
                case 3:
                    return false;
                case 0:
                    // A fling whose duration was shortened by clamping continues into the
                    // overshoot; an unclamped fling, a bounce or an overshoot has no next phase
                    // and returns false.
                    if (this.duration < this.splineDuration) {
                        updateSpline();
                        break;
                    }
                    return false;
                default:
                    break;
            }

            // Other phases, such as the fixed-duration scroll, recompute the position and report
            // that they continue.
            update();
            return true;
        }

        void finish() {
            // Snaps to the phase's target, so a phase stopped early still ends at its intended
            // position.
            this.current = this.final_;
            this.finished = true;
        }

        void fling(int start, int velocity, int min, int max, int over) {
            LogUtils.debug("VivoOverScroller", "fling: mFinal:" + this.final_ + " max:" + max + " min:" +
                    min + " mSplineDistance:" + this.splineDistance);
            // The log reports final_ and splineDistance left from the previous motion, since both
            // are reset below.
            this.distance = over;
            this.finished = false;
            this.velocity = velocity;
            this.currentVelocity = (float) velocity;
            this.splineDuration = 0;
            this.duration = 0;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
            this.start = start;
            this.current = start;
            // A fling starting outside the bounds ignores its velocity and bounces to the nearer
            // bound.
            if (start > max || start < min) {
                startBounce(start, start > max ? max : min, velocity);
                return;
            }
            this.state = 0;
            double totalDistance = 0.0d;
            // With velocity 0 both durations and the distance stay 0, so final_ equals start.
            if (velocity != 0) {
                int duration = getSplineFlingDuration(velocity);
                this.splineDuration = duration;
                this.duration = duration;
                this.acceleration = (float) (getDeceleration(velocity) * 1000.0d);
                totalDistance = computeFlingDistance(velocity);
            }
            this.splineDistance = (int) (Math.signum((float) velocity) * totalDistance);
            this.final_ = this.start + this.splineDistance;
            // adjustDuration runs before final_ is clamped because it needs the unclamped
            // distance; splineDuration keeps the full value, and the gap between the two later
            // tells advance to start the overshoot.
            if (this.final_ < min) {
                adjustDuration(this.start, this.final_, min);
                this.final_ = min;
            }
            if (this.final_ > max) {
                adjustDuration(this.start, this.final_, max);
                this.final_ = max;
            }
            // These seed the acceleration computed in update and updateSpline.
            this.previousVelocity = (double)velocity;
            this.previousTime = this.startTime;
        }

        void setFriction(float friction) {
            this.friction = friction;
        }

        boolean springBack(int start, int min, int max) {
            // finished is set first so an axis inside the bounds reports no motion; startBounce
            // clears it only when start lies outside.
            this.finished = true;
            this.final_ = start;
            this.start = start;
            this.velocity = 0;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = 0;
            if (start < min) {
                startBounce(start, min, 0);
            } else if (start > max) {
                startBounce(start, max, 0);
            }
            return !this.finished;
        }

        void startScroll(int start, int delta, int duration) {
            this.finished = false;
            this.start = start;
            this.final_ = start + delta;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = duration;
            // In state 4, update leaves the position at start; in mode 0 updateScroll sets the
            // position instead.
            this.acceleration = 0.0f;
            this.velocity = 0;
            this.state = 4;
        }

        boolean update() {
            double distancePercent;
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            long time = currentTime - this.startTime;
            // Returns false once the phase time has passed, leaving current at its last in-time
            // value, so advance or finish decides the end position.
            if (time > ((long)this.duration)) {
                return false;
            }
            distancePercent = 0.0d;
            switch (this.state) {
                case 0:
                    // The spline is timed by splineDuration even when clamping shortened duration,
                    // so a clamped fling stops early on the unclamped curve. Example:
                    // splineDuration 1000 and 250 ms elapsed read entry 25 of the position table.
                    float timePercent = time / ((float)this.splineDuration);
                    int index = (int) (100.0f * timePercent);
                    float distanceCoef = 1.0f;
                    float velocityCoef = 0.0f;
                    if (index < 100) {
                        float i_timePercent = index / 100.0f;
                        float point_to_i_percent = ((index + 1) / 100.0f) - i_timePercent;

                        velocityCoef = (splinePositions[index + 1] - splinePositions[index]) /
                                point_to_i_percent;
                        distanceCoef = splinePositions[index] + ((timePercent - i_timePercent) *
                                velocityCoef);
                    }

                    this.currentVelocity = ((velocityCoef * this.splineDistance) / this.splineDuration)
                            * 1000.0f;
                    this.acceleration = (float)((this.currentVelocity - this.previousVelocity)
                            / (currentTime - this.previousTime) * 1000.0d);
                    distancePercent = this.splineDistance * distanceCoef;
                    break;
                case 1:
                    // Quadratic ease-out from start to the bound. Example: distance 200 at half
                    // the duration gives 200 times 0.75, so current is start plus 150.
                    float t = time / ((float)this.duration);
                    float inv_t = 1.0f - t;

                    distancePercent = this.distance * (1.0f - ((inv_t * inv_t)));
                    break;
                case 3:
                    // t2 runs from -1 to 0, and the offset is distance times overshootOffset times
                    // t2^4(1 + t2), which is 0 at both ends, so the axis leaves final_ and returns
                    // to it. The peak is at t2 = -0.8, where the product is 0.08192; distance 100
                    // and factor 10 move the axis about 82 away from final_.
                    float t2 = (time / ((float) this.duration)) - 1.0f;
                    distancePercent = (this.distance * t2 * t2 * t2 * t2)
                                * ((this.overshootOffset * t2) + this.overshootOffset);
                    break;
            }

            // Every phase is an offset from start, so each start method sets start before update
            // runs.
            this.current = this.start + ((int) Math.round(distancePercent));
            return true;
        }

        void updateScroll(float interpolation) {
            // Linear in the interpolated fraction. Example: start 0, final_ 300 and interpolation
            // 0.5 give 150.
            this.current = this.start + Math.round(interpolation * (this.final_ - this.start));
        }
    }
}
