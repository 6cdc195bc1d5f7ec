/* Follows audio devices coming and going: kind 1 redraws the main screen's panels, else the monitor. */
package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import io.github.dalvario.phonemicguard.ui.MainActivity;

public final class AudioDeviceWatcher extends AudioDeviceCallback {
    public final Object activity;
    public final int kind;

    public AudioDeviceWatcher(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    private void changed() {
        if (kind == 1) {
            ((MainActivity) activity).refreshDeviceStatus();
        } else {
            ((StatusRefresher) activity).refresh();
        }
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] added) {
        changed();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removed) {
        changed();
    }
}
