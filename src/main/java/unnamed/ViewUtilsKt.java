/* View helper: padding the scrolling content clear of the system bars. */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

public final class ViewUtilsKt {
    private ViewUtilsKt() {}

    public static void applyWindowInsets(Activity activity, View content) {
        content.setOnApplyWindowInsetsListener((view, insets) -> {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    insets.getInsets(WindowInsets.Type.systemBars()).bottom);
            return insets;
        });
    }
}
