/*
 * Clickable text span that, when tapped, performs one fixed accessibility action on a stored node.
 * The span's virtual view id goes into the action arguments under the key
 * ACCESSIBILITY_CLICKABLE_SPAN_ID.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Clickable span for accessibility.
 */

public final class AccessibilityClickableSpan extends ClickableSpan {

    private final int virtualViewId;
    private final int action;
    private final AccessibilityNodeInfoCompat node;

    public AccessibilityClickableSpan(int virtualViewId, AccessibilityNodeInfoCompat node, int action) {
        this.virtualViewId = virtualViewId;
        this.node = node;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        // A new Bundle is built on each click; node and action are fixed at construction, so every
        // click sends the same request.
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", virtualViewId);
        node.performAction(action, bundle);
    }
}
