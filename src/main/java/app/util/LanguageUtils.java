/*
 * Reports the device's primary locale as a string such as "zh_CN", and answers layout-direction
 * and simplified-Chinese checks. The locale is read fresh from the application's resource
 * configuration on every call, with no caching.
 */
package app.util;

import com.vivo.notes.NotesApplication;

import java.lang.reflect.Method;

public class LanguageUtils {
    private static final String TAG = "LanguageUtils";

    public static boolean isRtlLayout() {
        return NotesStaticUtils.isRtlLayout();
    }

    /**
     * Compares against the exact string "zh_CN". Any other form of the locale string gives false,
     * and so does the empty string returned when the lookup fails.
     */
    public static final boolean isSimplifiedChinese() {
        return getSystemLanguage().equals("zh_CN")
                ;
    }

    public static String getSystemLanguage() {
        String language = "";
        // On API 24 and later the first entry of the configuration's locale list is read by
        // reflection. If any reflective step throws, the method logs and returns an empty string.
        if (NotesStaticUtils.isApi24OrLater()) {
            try {
                Class clsConfig = Class.forName("android.content.res.Configuration");
                Method localesMethod = clsConfig.getDeclaredMethod("getLocales");
                localesMethod.setAccessible(true);
                Object localeListObject = localesMethod.invoke(NotesApplication.getInstance().getResources().getConfiguration());
                Class clsList = Class.forName("android.os.LocaleList");
                Method getMethod = clsList.getDeclaredMethod("get", int.class);
                getMethod.setAccessible(true);
                Object localeObject = getMethod.invoke(localeListObject, 0);
                language= localeObject.toString();
                LogUtils.d(TAG, "--sysLanguageLocales-- : language=" + language);
            } catch (Exception e) {
                LogUtils.d(TAG, "not find language");
                e.printStackTrace();
            }
        } else {
            String sysLanguage = NotesApplication.getInstance().getResources().getConfiguration().locale.toString();
            LogUtils.d(TAG, "--sysLanguageLocales-- : language=" + sysLanguage);
            language= sysLanguage;
        }
        return language ;
    }
}
