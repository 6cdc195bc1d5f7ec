/* The audio monitor's microphone permission result: granted starts monitoring, else a hint. */
package unnamed;

import android.widget.Toast;

import io.github.dalvario.phonemicguard.ui.AudioMonitorActivity;

/**
 * Runs when a microphone permission result comes back for the audio monitor.
 */
public final class ResultCallback {
    public final AudioMonitorActivity activity;

    public ResultCallback(AudioMonitorActivity activity) {
        this.activity = activity;
    }

    public void onResult(Object granted) {
        // A null or non-Boolean result counts as denied, the same as false.
        if (Boolean.TRUE.equals(granted)) {
            // Reuses the monitor's start action (click listener kind 1), passing no view.
            new AudioMonitorClickListener(activity, 1).onClick(null);
        } else {
            Toast.makeText(activity, "需要麦克风权限才能监测", Toast.LENGTH_SHORT).show();
        }
    }
}
