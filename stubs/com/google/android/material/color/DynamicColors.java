package com.google.android.material.color;

import android.app.Application;

/**
 * Stand-in for Material Components' DynamicColors (material 1.6 and later; the build links material 1.4.0, the newest
 * release whose resources this machine's aapt reads). Wallpaper-based dynamic colour is only applied on the phones
 * that offer it; this machine is none of them, so there is nothing to apply and each activity keeps its theme.
 */
public final class DynamicColors {
    private DynamicColors() {
    }

    public static void applyToActivitiesIfAvailable(Application application) {
    }
}
