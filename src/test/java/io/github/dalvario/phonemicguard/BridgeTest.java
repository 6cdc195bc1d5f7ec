/*
 * Checks the broadcast link between the app and the hooked system side. Host.load installs a fresh
 * MainHook, and Host.systemReady runs the hooked AudioService.systemReady on a bare service whose
 * context is the test application. After that, broadcasts sent in the same application are
 * expected to reach the module once the main looper is idled. One test expects MainActivity to see
 * the module as active; the other expects a config sync to take effect only when sent through
 * ModuleStatus.
 */
package io.github.dalvario.phonemicguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import io.github.dalvario.phonemicguard.config.HookConfigStore;
import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.dalvario.phonemicguard.ui.MainActivity;
import io.github.dalvario.phonemicguard.ui.ModuleStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void mainScreenGetsTheBridgeReply() throws Throwable {
        Host.load();
        Host.systemReady();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric dispatches broadcasts and their replies as work on the main looper, so
        // moduleActive can only be checked after idling it.
        ShadowLooper.idleMainLooper();
        assertTrue(main.moduleActive);
        // The query and its token go to the system server alone.
        assertEquals("android", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getPackage());
    }

    @Test
    public void configSyncIsTakenOnlyWithTheAppsToken() throws Throwable {
        Host.load();
        Host.systemReady();
        Bundle blocking = HookConfigStore.INSTANCE.current().toBundle();
        blocking.putBoolean("block_bt_mic", true);
        // This sync carries a bundle with block_bt_mic set but is sent as a plain intent, without
        // the app's token. The assert below expects the stored config to stay unchanged.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("io.github.dalvario.phonemicguard.ACTION_SYNC_CONFIG").putExtra("config_bundle", blocking));
        ShadowLooper.idleMainLooper();
        assertFalse(HookConfigStore.INSTANCE.current().getBlockBluetoothMic());
        ModuleStatus.sendSyncConfig(RuntimeEnvironment.getApplication(), ModuleConfig.Companion.fromBundle(blocking));
        ShadowLooper.idleMainLooper();
        assertTrue(HookConfigStore.INSTANCE.current().getBlockBluetoothMic());
        // Index 0 holds the test's own plain broadcast from above, so the ModuleStatus sync is
        // expected at index 1 and must be addressed to the android package.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals("android", sync.getPackage());
    }
}
