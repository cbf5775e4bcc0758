/*
 * Linear maps: speed 30 gives tension 194, plus 3.62 per unit; bounciness 8 gives friction 25,
 * plus 3 per unit; zero gives zero.
 */
package spring;

public class SpringConversion {
    public static double toTension(double origamiSpeed) {
        return origamiSpeed != 0 ? (194 + ((origamiSpeed - 30) * 3.62)) : 0;
    }

    public static double toFriction(double origamiBounciness) {
        return origamiBounciness != 0 ? (25 + ((origamiBounciness - 8) * 3)) : 0;
    }
}
