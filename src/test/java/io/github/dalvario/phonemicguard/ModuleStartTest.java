/*
 * Checks that the hooked AudioSystem.setDeviceConnectionState returns -1 for a wired headset mic
 * while block_35mm_mic is on and 0 once it is off. It prints both results and the diagnostics log
 * for reading in the test output.
 */
package io.github.dalvario.phonemicguard;

import static org.junit.Assert.assertEquals;

import android.media.AudioDeviceAttributes;
import android.media.AudioSystem;

import io.github.dalvario.phonemicguard.hook.HookDiagnostics;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays LSPosed's part: loads MainHook, installs its hooks and calls a hooked AudioSystem method. */
@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {

    @Test
    public void wiredMicIsGatedByRemoteConfig() throws Throwable {
        Host.load();
        Method connect = AudioSystem.class.getDeclaredMethod("setDeviceConnectionState", AudioDeviceAttributes.class, int.class, int.class);
        AudioDeviceAttributes wiredMic = new AudioDeviceAttributes(0x80000010, "");

        // Host.load resets the config, so block_35mm_mic is at its default for this call. The next
        // call sees the committed false value.
        Object blocked = XposedModule.invoke(connect, null, wiredMic, 1, 0);
        XposedModule.remotePreferences("module_prefs").edit().putBoolean("block_35mm_mic", false).commit();
        Object allowed = XposedModule.invoke(connect, null, wiredMic, 1, 0);

        System.out.println("setDeviceConnectionState(wired headset mic): blocking on -> " + blocked + ", off -> " + allowed);
        // toStatusBundle is given an empty list here, and only its "logs" entry, the lines
        // recorded by the hooks, is printed.
        System.out.println(String.join("\n", HookDiagnostics.INSTANCE.toStatusBundle(java.util.List.of()).getStringArrayList("logs")));
        assertEquals(-1, blocked);
        assertEquals(0, allowed);
    }
}
