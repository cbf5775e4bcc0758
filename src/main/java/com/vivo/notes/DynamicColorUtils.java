/*
 * Two static helpers. applyDynamicColors hands the application to Material Components
 * DynamicColors, so activities pick up dynamic colour where the device supports it.
 * isMaterialYouEnabled reads a secure system setting to check whether its overlay flag is on.
 */
package com.vivo.notes;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.google.android.material.color.DynamicColors;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.LogUtils;

public class DynamicColorUtils {

    private static String TAG = "DynamicColorUtils";

    public static void applyDynamicColors(Application application) {
        DynamicColors.applyToActivitiesIfAvailable(application);
    }

    /**
     * The setting holds a JSON object, and the result is true only when its
     * material_you_overlay_enable value is the string "1". A missing setting parses as "{}" and
     * gives false; malformed JSON is logged and also gives false.
     */
    public static boolean isMaterialYouEnabled(Context context) {
        boolean isEnable = false;
        try {
            String settingsString = Settings.Secure.getString(context.getContentResolver(),
                    "theme_customization_overlay_packages");
            JSONObject jsonObject = new JSONObject(settingsString == null ? "{}" : settingsString);
            String enabled = jsonObject.optString("material_you_overlay_enable");
            if ("1".equals(enabled)) {
                isEnable = true;
                LogUtils.debug(TAG, "checkMaterialYouOverlayEnable return true");
            }
        } catch (JSONException e) {
            LogUtils.debug(TAG, "Failed to parse THEME_CUSTOMIZATION_OVERLAY_PACKAGES." + e);
        }
        return isEnable;
    }
}
