/*
 * Settings screen with three switches: app fallback, fallback device-list filtering and verbose
 * logging. onCreate builds the view binding, loads the stored config from UiPrefsStore, and sets
 * the switches from it while updatingViews is raised. Only after that does it attach listeners:
 * all three switches share one SettingsSaveAction, and each row gets its own click listener.
 * updateDependentViews enables the filter control only while fallback is on, and it reads binding,
 * so it must run after onCreate has set it.
 */
package io.github.dalvario.phonemicguard.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;

import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.dalvario.phonemicguard.config.UiPrefsStore;

import unnamed.ActivityAdvancedSettingsBinding;
import unnamed.AdvancedSettingsClickListener;
import unnamed.BaseActivity;
import unnamed.SettingsSaveAction;
import unnamed.SwitchListener;
import unnamed.ViewUtilsKt;

public final class AdvancedSettingsActivity extends BaseActivity {
    public static final int $stable;
    public ActivityAdvancedSettingsBinding binding;
    /**
     * Starting value until onCreate replaces it with the config from UiPrefsStore.load.
     */
    public ModuleConfig config = new ModuleConfig();
    /**
     * Raised while onCreate sets the switches from code, so anything checking it can tell those
     * changes from user input.
     */
    public boolean updatingViews;

    static {
        $stable = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(2131427356, null, false);
        // id always holds the view about to be looked up, so when a lookup returns null, the
        // exception after the nested checks names that missing view.
        int id = 2131231118;
        LinearLayout fallbackRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131231118);
        if (fallbackRow != null) {
            id = 2131231119;
            LinearLayout filterRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131231119);
            if (filterRow != null) {
                id = 2131231126;
                LinearLayout verboseRow = (LinearLayout) ViewBindings.findChildViewById(view, 2131231126);
                if (verboseRow != null) {
                    id = 2131231136;
                    NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(view, 2131231136);
                    if (scrollView != null) {
                        id = 2131231191;
                        MaterialSwitch fallbackSwitch = (MaterialSwitch) ViewBindings.findChildViewById(view, 2131231191);
                        if (fallbackSwitch != null) {
                            id = 2131231192;
                            MaterialSwitch filterSwitch = (MaterialSwitch) ViewBindings.findChildViewById(view, 2131231192);
                            if (filterSwitch != null) {
                                id = 2131231200;
                                MaterialSwitch verboseSwitch = (MaterialSwitch) ViewBindings.findChildViewById(view, 2131231200);
                                if (verboseSwitch != null) {
                                    id = 2131231238;
                                    MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, 2131231238);
                                    if (toolbar != null) {
                                        CoordinatorLayout root = (CoordinatorLayout) view;
                                        ActivityAdvancedSettingsBinding inflated = new ActivityAdvancedSettingsBinding(root,
                                                fallbackRow, filterRow, verboseRow, scrollView, fallbackSwitch, filterSwitch,
                                                verboseSwitch, toolbar);
                                        // binding is stored before updateDependentViews runs,
                                        // because that method reads it.
                                        this.binding = inflated;
                                        setContentView(root);
                                        ViewUtilsKt.applyWindowInsets(this, inflated.scrollView);
                                        inflated.toolbar.setNavigationOnClickListener(new AdvancedSettingsClickListener(this, 0));

                                        // Loading happens after the binding exists, so the
                                        // switches can be set from the loaded values right away.
                                        config = UiPrefsStore.INSTANCE.load(this);
                                        updatingViews = true;

                                        // Each switch is set before any change listener is
                                        // attached, so these setChecked calls cannot reach the
                                        // save action.
                                        inflated.fallbackSwitch.setChecked(config.getAppFallbackEnabled());
                                        inflated.filterSwitch.setChecked(config.getAppFallbackFilterDeviceList());
                                        inflated.verboseSwitch.setChecked(config.getVerboseLog());
                                        // The filter state follows the freshly loaded fallback
                                        // flag.
                                        updateDependentViews();

                                        updatingViews = false;

                                        // One save action is shared by all three switch listeners;
                                        // the second argument of each SwitchListener tells
                                        // the switches apart.
                                        SettingsSaveAction saveAction = new SettingsSaveAction(this, 0);

                                        inflated.fallbackSwitch.setOnCheckedChangeListener(new SwitchListener(saveAction, 0));
                                        inflated.filterSwitch.setOnCheckedChangeListener(new SwitchListener(saveAction, 1));
                                        inflated.verboseSwitch.setOnCheckedChangeListener(new SwitchListener(saveAction, 2));

                                        // Each row gets its own listener, indices 1 to 3, while
                                        // index 0 went to the toolbar navigation above.
                                        inflated.fallbackRow.setOnClickListener(new AdvancedSettingsClickListener(this, 1));
                                        inflated.filterRow.setOnClickListener(new AdvancedSettingsClickListener(this, 2));
                                        inflated.verboseRow.setOnClickListener(new AdvancedSettingsClickListener(this, 3));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; getResourceName turns the recorded id into a readable
        // name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void updateDependentViews() {
        // Reads config, not the switch itself, so callers must update config before calling this.
        boolean fallbackEnabled = config.getAppFallbackEnabled();
        binding.filterSwitch.setEnabled(fallbackEnabled);
        // Full opacity when fallback is on and 0.48 otherwise, so the disabled row looks dimmed.
        binding.filterRow.setAlpha(fallbackEnabled ? 1.0f : 0.48f);
    }
}
