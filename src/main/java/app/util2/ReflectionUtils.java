package app.util2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
    private static Method systemPropertiesGet = null;

    /**
     * Returns null if the field is missing or inaccessible; obj is ignored for static fields.
     */
    public static Object getFieldValue(Class<?> cls, String str, Object obj) {
        try {
            Field declaredField = cls.getDeclaredField(str);
            declaredField.setAccessible(true);
            return declaredField.get(obj);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtils.w("ReflectionUtils", "error", e);
            return null;
        }
    }

    public static String getSystemProperty(String str, String str2) {
        try {
            // The reflective lookup runs once and is cached for later calls.
            if (systemPropertiesGet == null) {
                systemPropertiesGet = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            return (String) systemPropertiesGet.invoke(null, str, str2);
        } catch (Exception unused) {
            return str2;
        }
    }
}
