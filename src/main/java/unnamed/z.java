/* Accessibility actions offered by the app bar: f scrolls forward (4096), g backward (8192). */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

public final class z {
    public static final z f = new z(AccessibilityAction.ACTION_SCROLL_FORWARD);
    public static final z g = new z(AccessibilityAction.ACTION_SCROLL_BACKWARD);

    public final AccessibilityAction action;

    private z(AccessibilityAction action) {
        this.action = action;
    }
}
