/* An accessibility node being filled, with a(z) to add one of the z actions. */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public final class d0 {
    public final AccessibilityNodeInfo a;

    public d0(AccessibilityNodeInfo info) {
        this.a = info;
    }

    public void a(z action) {
        a.addAction(action.action);
    }
}
