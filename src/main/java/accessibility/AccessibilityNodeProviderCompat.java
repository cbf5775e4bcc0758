/*
 * Lets code supply virtual accessibility nodes by overriding methods that work with
 * AccessibilityNodeInfoCompat. The no-argument constructor picks a platform
 * AccessibilityNodeProvider adapter by API level. The platform calls that adapter, which forwards
 * to this object's methods and unwraps their results into platform AccessibilityNodeInfo objects.
 * The base methods return null or false, so an instance that overrides none of them reports no
 * nodes and handles no actions.
 */
package accessibility;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class AccessibilityNodeProviderCompat {
    /**
     * Platform adapter, or null below API 16; getProvider returns it so it can be handed to the
     * platform.
     */
    private final Object provider;

    public AccessibilityNodeProviderCompat() {
        final int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= 26) {
            provider = new Api26Impl(this);
        } else if (currentApiVersion >= 19) {
            provider = new Api19Impl(this);
        } else if (currentApiVersion >= 16) {
            provider = new Api16Impl(this);
        } else {
            provider = null;
        }
    }

    /**
     * Wraps the given object without building an adapter, so platform callbacks made through that
     * object do not reach this instance's methods.
     */
    public AccessibilityNodeProviderCompat(Object provider) {
        this.provider = provider;
    }

    public Object getProvider() {
        return provider;
    }

    public AccessibilityNodeInfoCompat createNodeInfo(int virtualViewId) {
        return null;
    }

    public List<AccessibilityNodeInfoCompat> findNodesByText(String text, int virtualViewId) {
        return null;
    }

    public AccessibilityNodeInfoCompat findFocusNode(int focus) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle extra) {
        return false;
    }

    /**
     * Forwards platform callbacks to the owner and unwraps each AccessibilityNodeInfoCompat.
     */
    static class Api16Impl extends AccessibilityNodeProvider {
        final AccessibilityNodeProviderCompat owner;

        Api16Impl(AccessibilityNodeProviderCompat owner) {
            this.owner = owner;
        }

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            AccessibilityNodeInfoCompat node = owner.createNodeInfo(virtualViewId);
            return node == null ? null : node.unwrap();
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            // A null list is passed back as null; otherwise each node is unwrapped, in order, into
            // a new list.
            List<AccessibilityNodeInfoCompat> list = owner.findNodesByText(text, virtualViewId);
            if (list == null) {
                return null;
            } else {
                List<AccessibilityNodeInfo> listInfo = new ArrayList<>();
                for (int i = 0, listSize = list.size(); i < listSize; i++) {
                    listInfo.add(list.get(i).unwrap());
                }
                return listInfo;
            }
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return owner.performAction(virtualViewId, action, arguments);
        }
    }

    static class Api19Impl extends Api16Impl {
        Api19Impl(AccessibilityNodeProviderCompat owner) {
            super(owner);
        }

        /**
         * Passes its int argument unchanged to findFocusNode and unwraps the result.
         */
        @Override
        public AccessibilityNodeInfo findFocus(int virtualViewId) {
            AccessibilityNodeInfoCompat node = owner.findFocusNode(virtualViewId);
            return node == null ? null : node.unwrap();
        }
    }

    /**
     * Adds no overrides, so it behaves exactly like Api19Impl.
     */
    static class Api26Impl extends Api19Impl {
        Api26Impl(AccessibilityNodeProviderCompat owner) {
            super(owner);
        }
    }
}
