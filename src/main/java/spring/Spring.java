/*
 * Simulates a damped spring pulling a value toward endValue. advance integrates position and
 * velocity with fourth-order Runge–Kutta in fixed 1 ms steps, using acceleration tension × (end −
 * position) − friction × velocity, and carries leftover time to the next call. Callers set a
 * target, call advance with each frame's elapsed seconds and read getCurrentValue. Once speed and
 * distance settle within thresholds, the value snaps and advance returns early.
 */
package spring;

public class Spring {
    /**
     * Longer frame deltas are capped, so after a stall one call simulates at most 64
     * one-millisecond steps.
     */
    private final static double MAX_DELTA_TIME_SEC = 0.064;
    private final static double SOLVER_TIMESTEP_SEC = 0.001;
    private static int springCount = 0;
    private final PhysicsState currentState = new PhysicsState();
    /**
     * State before the last whole step of a call, blended with currentState for the leftover
     * fraction of a step.
     */
    private final PhysicsState previousState = new PhysicsState();
    private final PhysicsState restState = new PhysicsState();
    private final String springId;
    private double startValue;
    private double endValue;
    private SpringConfig config;
    private boolean overshootClamping;
    private boolean wasAtRest = true;
    private double restSpeedThreshold = 0.005;
    private double restDisplacementThreshold = 0.005;
    private double timeAccumulator = 0;

    public Spring() {
        this.springId = "spring:" + (springCount++);
        setSpringConfig(SpringConfig.DEFAULT_CONFIG);
    }

    private double distanceFromEnd(PhysicsState point) {
        return Math.abs(endValue - point.position);
    }


    /**
     * For example, advance(0.0165) from an empty accumulator runs about 16 one-millisecond steps,
     * then blends the last two states with t near 0.5 for the remaining ~0.5 ms.
     */
    public void advance(double timeSeconds) {
        boolean isAtRest = isAtRest();
        if (isAtRest && wasAtRest) {
            return;
        }
        double adjustedDeltaTime = timeSeconds;
        if (timeSeconds > MAX_DELTA_TIME_SEC) {
            adjustedDeltaTime = MAX_DELTA_TIME_SEC;
        }
        timeAccumulator += adjustedDeltaTime;
        SpringConfig tempConfig = config;
        double c = tempConfig.tension;
        double k = tempConfig.friction;
        double aVelocity = currentState.velocity;
        double aValue = currentState.position;
        double bVelocity = aVelocity;
        double bValue = aValue;
        double tempPosition = restState.position;
        double tempVelocity = restState.velocity;
        // 时间累积计算
        while (timeAccumulator >= SOLVER_TIMESTEP_SEC) {
            timeAccumulator -= SOLVER_TIMESTEP_SEC;
            // 最后一步之前暂存状态，用于插值
            if (timeAccumulator < SOLVER_TIMESTEP_SEC) {
                previousState.position = bValue;
                previousState.velocity = bVelocity;
            }

            double aAcceleration = c * (endValue - tempPosition) - k * bVelocity;
            double bAcceleration;
            double cAcceleration;
            double dAcceleration;

            // update state
            double aVelocityb = bVelocity + aAcceleration * SOLVER_TIMESTEP_SEC * 0.5;
            // These are the Runge–Kutta stages: slopes at the start, twice at the half step, and
            // at the full step; dxdt and dvdt weight them 1:2:2:1 over 6.
            double aValueb = bValue + bVelocity * SOLVER_TIMESTEP_SEC * 0.5;
            bAcceleration = c * (endValue - aValueb) - k * aVelocityb;
            double bVelocityb = bVelocity + bAcceleration * SOLVER_TIMESTEP_SEC * .5;
            double aValuec = bValue + aVelocityb * SOLVER_TIMESTEP_SEC * .5;
            cAcceleration = c * (endValue - aValuec) - k * bVelocityb;
            tempPosition = bValue + bVelocityb * SOLVER_TIMESTEP_SEC;
            tempVelocity = bVelocity + cAcceleration * SOLVER_TIMESTEP_SEC;
            dAcceleration = c * (endValue - tempPosition) - k * tempVelocity;
            double dxdt = 1.0 / 6.0 * (bVelocity + 2.0 * (aVelocityb + bVelocityb) + tempVelocity);
            double dvdt = 1.0 / 6.0 * (aAcceleration + 2.0 * (bAcceleration + cAcceleration) + dAcceleration);
            bValue += dxdt * SOLVER_TIMESTEP_SEC;
            bVelocity += dvdt * SOLVER_TIMESTEP_SEC;
        }

        restState.position = tempPosition;
        restState.velocity = tempVelocity;
        currentState.position = bValue;
        currentState.velocity = bVelocity;

        if (timeAccumulator > 0) {
            interpolateState(timeAccumulator / SOLVER_TIMESTEP_SEC);
        }

        // With tension, the value snaps to endValue. With zero tension there is no pull, so the
        // target moves to where the value stopped. In both cases velocity becomes 0.
        if (isAtRest() || (overshootClamping && isOvershooting())) {
            if (c > 0) {
                startValue = endValue;
                currentState.position = endValue;
            } else {
                endValue = currentState.position;
                startValue = endValue;
            }
            setVelocity(0);
            isAtRest = true;
        }
        // wasAtRest is false after any integrating call and true only if this call ended at rest,
        // so the early return skips work once the spring has settled.
        if (wasAtRest) {
            wasAtRest = false;
        }

        if (isAtRest) {
            wasAtRest = true;
        }
    }


    // physics stuff

    public double getCurrentValue() {
        return currentState.position;
    }

    public double getEndValue() {
        return endValue;
    }

    /**
     * Speed and distance must both be within 0.005; with zero tension only speed counts.
     */
    public boolean isAtRest() {
        return Math.abs(currentState.velocity) <= restSpeedThreshold &&
                (distanceFromEnd(currentState) <= restDisplacementThreshold
                        || config.tension == 0);
    }

    /**
     * Direction comes from startValue: with start 0, end 1 and current 1.02 the spring is
     * overshooting; when start equals end it never is.
     */
    public boolean isOvershooting() {
        return config.tension > 0 &&
                ((startValue < endValue && getCurrentValue() > endValue) ||
                (startValue > endValue && getCurrentValue() < endValue));
    }


    // state caching/interpolation

    public Spring snapToCurrent() {
        endValue = currentState.position;
        restState.position = endValue;
        currentState.velocity = 0;
        return this;
    }

    public Spring setCurrentValueAndSnap(double currentValue) {
        return setCurrentValue(currentValue, true);
    }

    /**
     * Sets startValue and position. With skipSetAtRest true it also snaps; otherwise velocity and
     * target are kept, and the next advance moves on from here.
     */
    public Spring setCurrentValue(double currentValue, boolean skipSetAtRest) {
        startValue = currentValue;
        currentState.position = currentValue;
        if (skipSetAtRest) {
            snapToCurrent();
        }
        return this;
    }

    private void interpolateState(double t) {
        currentState.position = (currentState.position * t)
                + (previousState.position * (1 - t));
        currentState.velocity = (currentState.velocity * t)
                + (previousState.velocity * (1 - t));
    }

    // remaining accessors

    public Spring setEndValue(double endValue) {
        if (this.endValue == endValue && isAtRest()) {
            return this;
        }
        startValue = getCurrentValue();
        this.endValue = endValue;
        return this;
    }

    /**
     * Stored by reference. SpringConfig fields are public and mutable, so changes to a shared
     * instance such as DEFAULT_CONFIG reach every spring that uses it.
     */
    public Spring setSpringConfig(SpringConfig springConfig) {
        if (springConfig == null) {
            throw new IllegalArgumentException("springConfig is required");
        }
        config = springConfig;
        return this;
    }

    public Spring setVelocity(double velocity) {
        if (velocity == currentState.velocity) {
            return this;
        }
        currentState.velocity = velocity;
        return this;
    }

    private static class PhysicsState {
        double position;
        double velocity;
    }
}
