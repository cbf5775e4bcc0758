/*
 * Null-tolerant helpers for equality, hashing and string conversion, with a manual fallback below
 * API 19, where java.util.Objects is not available.
 */
package util;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public class ObjectHelper {
    public static boolean isEqual(Object a, Object b) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            // Same result as Objects.equals: two nulls are equal, and a null never equals a
            // non-null.
            return a == b || (a != null && a.equals(b));
        } else {
            return Objects.equals(a, b);
        }
    }

    public static int hashOf(Object... values) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            // Objects.hash delegates to Arrays.hashCode, so both branches return the same value.
            return Arrays.hashCode(values);
        }
        return Objects.hash(values);
    }

    public static String toStringOrDefault(Object obj, String defaultValue) {
        return obj != null ? obj.toString() : defaultValue;
    }
}
