/*
 * Applies a numeric weight to a Paint by loading a variable font with a 'wght' axis setting. Each
 * loaded Typeface is cached under its path plus settings, so repeat weights reuse one object.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;

import java.util.concurrent.ConcurrentHashMap;

public class FontWeightUtils {
    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    public static void setFontWeight(Paint paint, int weight) {
        String fontPath = "system/fonts/Roboto-Regular.ttf";
        // weight is scaled by 10, so 50 becomes "'wght' 500" and 70 becomes "'wght' 700".
        String variationSettings = "'wght' " + (weight * 10);
        Typeface typeface = loadTypeface(fontPath, variationSettings);

        // When loading fails, the paint keeps its current typeface and only an error is logged.
        if (typeface != null) {
            paint.setTypeface(typeface);
        } else {
            LogUtils.error("FontWeightUtils", "setFontWeight: fail");
        }
    }

    private static Typeface loadTypeface(String path, String variationSettings) {
        String key = path + variationSettings;
        // Only successful loads are cached; a failure returns null and is tried again on the next
        // call.
        if (typefaceCache.containsKey(key)) {
            return typefaceCache.get(key);
        }

        Typeface typeface;
        try {
            // Android 8.0 (O) and later apply the variation settings through Typeface.Builder.
            // Earlier versions load the plain file, so the weight has no effect there, though each
            // weight still gets its own cache key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!variationSettings.isEmpty()) {
                    typeface = new Typeface.Builder(path)
                            .setFontVariationSettings(variationSettings)
                            .build();
                } else {
                    typeface = new Typeface.Builder(path).build();
                }
            } else {
                typeface = Typeface.createFromFile(path);
            }
            typefaceCache.put(key, typeface);
            return typeface;
        } catch (Exception e) {
            LogUtils.debug("FontWeightUtils", "getTypeface exception: " + e.getMessage());
            return null;
        }
    }
}
