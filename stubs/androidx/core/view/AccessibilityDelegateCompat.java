/*
 * Stand-in for androidx.core's AccessibilityDelegateCompat: fills a node through
 * onInitializeAccessibilityNodeInfo(host, AccessibilityNodeInfoCompat); both that and
 * performAccessibilityAction fall back to the platform's default delegate.
 */
package androidx.core.view;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class AccessibilityDelegateCompat extends View.AccessibilityDelegate {
    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info));
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info.unwrap());
    }
}
