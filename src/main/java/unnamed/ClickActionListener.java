/*
 * Main screen clicks. Rows 8-14 and 0 toggle their switch; the status card (1) and the
 * diagnostics link (5) open diagnostics; the status action (2), device row (4) and activation
 * link (6) open the audio monitor; the guide (3) and footer (7) links open advanced settings.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import io.github.dalvario.phonemicguard.ui.AdvancedSettingsActivity;
import io.github.dalvario.phonemicguard.ui.AudioMonitorActivity;
import io.github.dalvario.phonemicguard.ui.DiagnosticsActivity;
import io.github.dalvario.phonemicguard.ui.MainActivity;

public final class ClickActionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ClickActionListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ActivityMainBinding b = activity.binding;
        Switch target = null;
        Class<?> screen = null;
        switch (kind) {
            case 0: target = b.hotToggleSwitch; break;
            case 8: target = b.enabledSwitch; break;
            case 9: target = b.block35mmSwitch; break;
            case 10: target = b.blockUsbHeadsetSwitch; break;
            case 11: target = b.blockPureUsbSwitch; break;
            case 12: target = b.blockBluetoothSwitch; break;
            case 13: target = b.allowCellularSwitch; break;
            case 14: target = b.scoKeepSwitch; break;
            case 1: case 5: screen = DiagnosticsActivity.class; break;
            case 2: case 4: case 6: screen = AudioMonitorActivity.class; break;
            default: screen = AdvancedSettingsActivity.class;
        }
        if (target != null) {
            if (target.isEnabled()) target.toggle();
        } else {
            activity.startActivity(new Intent(activity, screen));
        }
    }
}
