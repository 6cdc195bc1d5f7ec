/* Hands every change of the remote preferences to HookConfigStore. */
package unnamed;

import android.content.SharedPreferences;

import io.github.dalvario.phonemicguard.config.HookConfigStore;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        HookConfigStore.onPrefsChanged(prefs, key);
    }
}
