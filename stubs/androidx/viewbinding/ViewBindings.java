/* Stand-in for androidx.viewbinding's ViewBindings: looks up a view under a root by its id. */
package androidx.viewbinding;

import android.view.View;

public final class ViewBindings {
    private ViewBindings() {}

    public static <T extends View> T findChildViewById(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
