/*
 * Static int clamping and float interpolation; lerpAngle takes the shorter way round, so 350 to 10
 * at 0.5 gives 360.
 */
package app.util2;

/**
 * 数学辅助类，包括一些常用的数学运算工具函数
 */
public final class MathUtils {
    public static int clamp(int i, int i2, int i3) {
        return i < i2 ? i2 : i > i3 ? i3 : i;
    }

    public static float lerp(float f, float f2, float f3) {
        return f + ((f2 - f) * f3);
    }

    public static float lerpAngle(float f, float f2, float f3) {
        return (((((((f2 - f) + 180.0f) % 360.0f) + 360.0f) % 360.0f) - 180.0f) * f3) + f;
    }
}
