/*
 * Stand-in for androidx CoordinatorLayout: a vertical LinearLayout, so the app bar sits above the
 * scrolling content. The served AAR brings further AARs (core, customview, ...) whose classes Maven
 * leaves off the class path and whose resources aapt would have to merge.
 */
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CoordinatorLayout extends LinearLayout {
    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
