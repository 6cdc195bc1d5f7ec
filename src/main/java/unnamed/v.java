/*
 * Accessibility delegate base: fills a node through b(host, d0) and performs an action through
 * d(host, action, args); both fall back to the platform's default delegate a.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class v extends View.AccessibilityDelegate {
    public final View.AccessibilityDelegate a = new View.AccessibilityDelegate();

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        b(host, new d0(info));
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        return d(host, action, args);
    }

    public void b(View host, d0 info) {
        a.onInitializeAccessibilityNodeInfo(host, info.a);
    }

    public boolean d(View host, int action, Bundle args) {
        return a.performAccessibilityAction(host, action, args);
    }
}
