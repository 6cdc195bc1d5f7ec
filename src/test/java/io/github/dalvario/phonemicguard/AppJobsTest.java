/*
 * Robolectric tests that drive the real screens through their views and check the outcome. A
 * settings change must agree in three places: the activity's config, the config reloaded from
 * UiPrefsStore, and the last config-sync broadcast. Further tests cover link navigation, the 1100
 * ms status timeout, gating of dependent switches, and the device panel reacting to a wired
 * headset. Each test builds its own activity.
 */
package io.github.dalvario.phonemicguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.os.Bundle;
import android.view.View;

import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.dalvario.phonemicguard.config.UiPrefsStore;
import io.github.dalvario.phonemicguard.ui.AdvancedSettingsActivity;
import io.github.dalvario.phonemicguard.ui.AudioMonitorActivity;
import io.github.dalvario.phonemicguard.ui.DiagnosticsActivity;
import io.github.dalvario.phonemicguard.ui.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Scans every broadcast the app sent and keeps the bundle of the last sync intent. It returns
     * null when none was sent, which disabledSwitchRowDoesNotToggle relies on.
     */
    private static Bundle lastSync() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Bundle found = null;
        for (Intent intent : sent) {
            if ("io.github.dalvario.phonemicguard.ACTION_SYNC_CONFIG".equals(intent.getAction())) {
                found = intent.getBundleExtra("config_bundle");
            }
        }
        return found;
    }

    /**
     * Reloads the config from storage rather than reading the activity, so a pass proves it was
     * persisted.
     */
    private static ModuleConfig saved() {
        return UiPrefsStore.INSTANCE.load(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mainRowClickSavesAndSyncsAndTheScreenRestoresIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertFalse(main.binding.blockBluetoothSwitch.isChecked());
        // Clicks the row, not the switch: the row's click toggles the switch, and the switch's
        // change listener saves and syncs.
        main.binding.blockBluetoothRow.performClick();
        assertTrue(main.config.getBlockBluetoothMic());
        assertTrue(saved().getBlockBluetoothMic());
        assertTrue(lastSync().getBoolean("block_bt_mic"));
        // Its dependants follow: the SCO-keep switch is enabled only with Bluetooth mic blocking on.
        assertTrue(main.binding.scoKeepSwitch.isEnabled());

        // recreate destroys and rebuilds the activity; the switch must come back checked from the
        // saved config.
        main = controller.recreate().get();
        assertTrue(main.binding.blockBluetoothSwitch.isChecked());
    }

    @Test
    public void disabledSwitchRowDoesNotToggle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SCO-keep switch starts disabled because Bluetooth blocking is off.
        // ClickActionListener toggles only enabled switches, so nothing is saved or broadcast.
        main.binding.scoKeepRow.performClick();
        assertFalse(main.binding.scoKeepSwitch.isChecked());
        assertEquals(null, lastSync());
    }

    @Test
    public void linksOpenTheOtherScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Links and expected screens are paired by index. getNextStartedActivity consumes each
        // intent, so every iteration sees only its own launch.
        View[] links = {main.binding.diagnosticsLink, main.binding.statusActionButton, main.binding.footerLink};
        Class<?>[] screens = {DiagnosticsActivity.class, AudioMonitorActivity.class, AdvancedSettingsActivity.class};
        for (int i = 0; i < links.length; i++) {
            links[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void noBridgeReplyTimesOutToInactive() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.status_title_loading), main.binding.statusTitleText.getText().toString());
        // No bridge reply arrives in the test, so advancing the main looper 1100 ms runs the
        // pending timeout. RefreshRunnable then sets frameworkConnected true and moduleActive
        // false.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(main.frameworkConnected);
        assertFalse(main.moduleActive);
        assertEquals(main.getString(R.string.status_title_not_hooked), main.binding.statusTitleText.getText().toString());
    }

    @Test
    public void advancedSwitchSavesSyncsAndGatesTheFilter() {
        AdvancedSettingsActivity advanced = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        assertTrue(advanced.binding.filterSwitch.isEnabled());
        // setChecked fires the switch's change listener directly, with no click needed.
        advanced.binding.fallbackSwitch.setChecked(false);
        assertFalse(saved().getAppFallbackEnabled());
        // The default of true makes a missing key fail the check, not pass it.
        assertFalse(lastSync().getBoolean("app_fallback_enabled", true));
        // The filter switch is gated on fallback being on.
        assertFalse(advanced.binding.filterSwitch.isEnabled());
        advanced.binding.verboseSwitch.setChecked(true);
        assertTrue(saved().getVerboseLog());
    }

    @Test
    public void mainDevicePanelFollowsAWiredHeadset() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("未连接", main.binding.wiredStatusText.getText().toString());
        // Registers a wired headphone output; the following idle lets the device callback update
        // the panel before the check.
        shadowOf(main.audioManager).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), true);
        ShadowLooper.idleMainLooper();
        assertEquals("3.5mm 已连接 · 手机麦", main.binding.wiredStatusText.getText().toString());
    }
}
