/* The advanced settings screen's views. */
package unnamed;

import android.widget.LinearLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ActivityAdvancedSettingsBinding {
    public final CoordinatorLayout root;
    public final LinearLayout fallbackRow;
    public final LinearLayout filterRow;
    public final LinearLayout verboseRow;
    public final NestedScrollView scrollView;
    public final MaterialSwitch fallbackSwitch;
    public final MaterialSwitch filterSwitch;
    public final MaterialSwitch verboseSwitch;
    public final MaterialToolbar toolbar;

    public ActivityAdvancedSettingsBinding(CoordinatorLayout root,
            LinearLayout fallbackRow,
            LinearLayout filterRow,
            LinearLayout verboseRow,
            NestedScrollView scrollView,
            MaterialSwitch fallbackSwitch,
            MaterialSwitch filterSwitch,
            MaterialSwitch verboseSwitch,
            MaterialToolbar toolbar) {
        this.root = root;
        this.fallbackRow = fallbackRow;
        this.filterRow = filterRow;
        this.verboseRow = verboseRow;
        this.scrollView = scrollView;
        this.fallbackSwitch = fallbackSwitch;
        this.filterSwitch = filterSwitch;
        this.verboseSwitch = verboseSwitch;
        this.toolbar = toolbar;
    }
}
