/* Advanced settings clicks: 0 the toolbar's back arrow, 1-3 the rows, which toggle their switch. */
package unnamed;

import android.view.View;
import android.widget.Switch;

import io.github.dalvario.phonemicguard.ui.AdvancedSettingsActivity;

public final class AdvancedSettingsClickListener implements View.OnClickListener {
    public final AdvancedSettingsActivity activity;
    public final int kind;

    public AdvancedSettingsClickListener(AdvancedSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ActivityAdvancedSettingsBinding b = activity.binding;
        Switch target = kind == 1 ? b.fallbackSwitch : kind == 2 ? b.filterSwitch : kind == 3 ? b.verboseSwitch : null;
        if (target == null) {
            activity.finish();
        } else if (target.isEnabled()) {
            target.toggle();
        }
    }
}
