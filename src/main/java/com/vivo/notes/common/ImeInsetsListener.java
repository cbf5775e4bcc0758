/*
 * Turns each window-inset dispatch into an IME visibility flag and the IME's bottom inset, which
 * it hands to the abstract callback that subclasses implement. When the IME is hidden the height
 * passed is 0. When the IME is visible but still has a zero inset the dispatch is skipped. Insets
 * are always returned unchanged, so children still receive them.
 */
package com.vivo.notes.common;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public abstract class ImeInsetsListener implements OnApplyWindowInsetsListener {
    public abstract void onImeInsetsChanged(boolean visible, int height);

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int imeHeight = 0;
        boolean imeVisible = windowInsetsCompat.isVisible(WindowInsetsCompat.Type.ime());
        if (imeVisible) {
            imeHeight = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            // Visible but without height yet: wait for the next dispatch
            if (imeHeight == 0) {
                return windowInsetsCompat;
            }
        }
        // Can fire with identical values on successive dispatches; no deduplication is done here.
        onImeInsetsChanged(imeVisible, imeHeight);
        return windowInsetsCompat;
    }
}
