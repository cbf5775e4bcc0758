/*
 * Holds tension and friction for Spring. The factory converts speed and bounciness through
 * SpringConversion, so DEFAULT_CONFIG (40, 7) has tension 230.2 and friction 22.
 */
package spring;

public class SpringConfig {
    public static SpringConfig DEFAULT_CONFIG = fromOrigamiTensionAndFriction(40, 7);
    public double tension;
    public double friction;


    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }


    public static SpringConfig fromOrigamiTensionAndFriction(double speed, double bounciness) {
        return new SpringConfig(SpringConversion.toTension(speed), SpringConversion.toFriction(bounciness));
    }

}
