/*
 * Applies a background drawable or a text appearance to a view by finding the platform setter for
 * the running API level through reflection and invoking it. Any lookup or invocation failure is
 * swallowed, so the view is simply left unchanged.
 */
package ui.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;

public class ViewUtils {
    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists from API 16, while older releases only have setBackgroundDrawable.
        // getMethod also finds public methods that the view's class inherits.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
            invokeDrawableSetter("setBackground", view, drawable);
        } else {
            invokeDrawableSetter("setBackgroundDrawable", view, drawable);
        }
    }

    public static void invokeDrawableSetter(String methodName, View view, Drawable background) {
        try {
            Method setDrawable = view.getClass().getMethod(methodName, Drawable.class);
            setDrawable.setAccessible(true);
            setDrawable.invoke(view, background);
        } catch (Throwable ignored) {
            // reflection failures are ignored
        }
    }

    public static void setTextAppearanceCompat(TextView textView, int resId) {
        Class<?> cls = textView.getClass();
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            // Below API 23 the (Context, int) overload is used; from 23 on, the int-only overload.
            // The return keeps the second lookup from also running.
            if ((sdkInt < 23)) {
                Method setTextAppearance = cls.getMethod("setTextAppearance", Context.class, Integer.TYPE);
                setTextAppearance.setAccessible(true);
                setTextAppearance.invoke(textView, textView.getContext(), Integer.valueOf(resId));
                return;
            }
            Method legacySetTextAppearance = cls.getMethod("setTextAppearance", Integer.TYPE);
            legacySetTextAppearance.setAccessible(true);
            legacySetTextAppearance.invoke(textView, Integer.valueOf(resId));
        } catch (Throwable ignored) {
            // reflection failures are ignored
        }
    }
}
