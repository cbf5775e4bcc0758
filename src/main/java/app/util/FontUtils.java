/*
 * Supplies typefaces. getTypeface builds one Typeface lazily and keeps it in a volatile field
 * behind double-checked locking, so every caller shares it; createTypefaceFromPath applies the
 * same loading rule to any path, without caching. Both try a font file only when
 * NotesStaticUtils.isRom11OrLater() is true, and fall back to the bundled NEX3-Medium asset
 * otherwise or when loading throws. isMonsterFontSupported asks the platform through reflection.
 */
package app.util;

import android.graphics.Typeface;

import com.vivo.notes.NotesApplication;
import app.util2.ReflectionUtils;

public class FontUtils {

    private static final String TAG = "n";
    private static volatile Typeface cachedTypeface;

    public static Typeface getTypeface() {
        if (cachedTypeface == null) {
            synchronized (FontUtils.class) {
                if (cachedTypeface == null) {
                    cachedTypeface = createDefaultTypeface();
                }
            }
        }
        return cachedTypeface;
    }

    private static Typeface createDefaultTypeface() {
        Typeface font = null;
        try {
            if (NotesStaticUtils.isRom11OrLater()) {
                // A missing or unreadable file makes createFromFile throw; that is logged and
                // leaves font null, so the asset fallback below runs.
                font = Typeface.createFromFile("/system/fonts/HYQiHei-50.ttf");// 字体路径
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "<getTypeFace> exception: " + e.toString());
        }
        if (font == null) {
            font = Typeface.createFromAsset(NotesApplication.getInstance().getAssets(), "fonts/NEX3-Medium.ttf");// 默认字体
        }
        return font;
    }

    /**
     * 根据传入路径创建字体，失败时使用默认字体
     * */
    public static Typeface createTypefaceFromPath(String customFontPath) {
        Typeface customFont = null;
        try {
            if (NotesStaticUtils.isRom11OrLater()) {
                customFont = Typeface.createFromFile(customFontPath);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "<getTypeFace> exception: " + e.toString());
        }
        if (customFont == null) {
            customFont = Typeface.createFromAsset(NotesApplication.getInstance().getAssets(), "fonts/NEX3-Medium.ttf");// 默认字体
        }
        return customFont;
    }

    /**
     * 判断是否支持Monster字体
     */
    public static boolean isMonsterFontSupported() {
        boolean result = false;
        try {
            // Reads the feature name from the FEATURE_MONSTER_FONT field of android.util.FtFeature
            // and passes it to isFeatureSupport; a missing class, field or method ends in the
            // catch, and the result stays false.
            String monsterFeature = (String) ReflectionUtils.on("android.util.FtFeature")
                    .field("FEATURE_MONSTER_FONT").get();
            result = (Boolean) ReflectionUtils.on("android.util.FtFeature")
                    .call("isFeatureSupport", monsterFeature).get();
        } catch (Exception e) {
            LogUtils.error(TAG, "<isFeatureMonsterFont> exception," + e.toString());
        }
        return result;
    }

}
