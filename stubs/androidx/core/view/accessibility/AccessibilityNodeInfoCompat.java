/*
 * Stand-in for androidx.core's AccessibilityNodeInfoCompat: a node being filled, with
 * addAction(AccessibilityActionCompat) to add one of the scroll actions.
 */
package androidx.core.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

public class AccessibilityNodeInfoCompat {
    private final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public AccessibilityNodeInfo unwrap() {
        return info;
    }

    public void addAction(AccessibilityActionCompat action) {
        info.addAction(action.action);
    }

    /**
     * Only two scroll actions here; androidx defines many more, plus a public constructor for
     * custom ones.
     */
    public static class AccessibilityActionCompat {
        public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD =
                new AccessibilityActionCompat(AccessibilityAction.ACTION_SCROLL_FORWARD);
        public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD =
                new AccessibilityActionCompat(AccessibilityAction.ACTION_SCROLL_BACKWARD);

        final AccessibilityAction action;

        private AccessibilityActionCompat(AccessibilityAction action) {
            this.action = action;
        }
    }
}
