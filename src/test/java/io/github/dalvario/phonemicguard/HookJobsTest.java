package io.github.dalvario.phonemicguard;

import static org.junit.Assert.assertEquals;

import android.media.AudioSystem;

import io.github.dalvario.phonemicguard.hook.MainHook;
import io.github.dalvario.phonemicguard.hook.UsbAudioCardRegistry;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hook jobs through MainHook as the host stand-in loads it; a last interceptor records what reaches the framework. */
@RunWith(RobolectricTestRunner.class)
public class HookJobsTest {

    private static List<Object> reach(MainHook module, Class<?> cls, String name) {
        List<Object> seen = new ArrayList<>();
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(name) && XposedModule.isHooked(m)) {
                module.hook(m).intercept(chain -> { seen.addAll(chain.getArgs()); return null; });
            }
        }
        return seen;
    }

    @Test
    public void wiredHeadsetIsReportedAsHeadphonesUntilDowngradeIsOff() throws Throwable {
        MainHook module = Host.load();
        Class<?> wired = Class.forName("com.android.server.WiredAccessoryManager");
        List<Object> seen = reach(module, wired, "updateLocked");
        Object manager = Host.allocate(wired);
        Host.call(wired, "updateLocked", manager, "h2w", 1);
        XposedModule.remotePreferences("module_prefs").edit().putBoolean("downgrade_35mm_headset", false).commit();
        Host.call(wired, "updateLocked", manager, "h2w", 1);
        assertEquals(List.of("h2w", 2, "h2w", 1), seen);
    }

    @Test
    public void recordForceUseOverScoBecomesNoneWhenBluetoothMicIsBlocked() throws Throwable {
        MainHook module = Host.load();
        List<Object> seen = reach(module, AudioSystem.class, "setForceUse");
        Host.call(AudioSystem.class, "setForceUse", null, 2, 3);
        XposedModule.remotePreferences("module_prefs").edit().putBoolean("block_bt_mic", true).commit();
        Host.call(AudioSystem.class, "setForceUse", null, 2, 3);
        assertEquals(List.of(2, 3, 2, 0), seen);
    }

    @Test
    public void usbAlsaOutputCardIsRegisteredUntilStopped() throws Throwable {
        Host.load();
        Class<?> usb = Class.forName("com.android.server.usb.UsbAlsaDevice");
        Object device = XposedModule.invoke(usb.getDeclaredConstructors()[0], null, null, 7, 0, "", true, true, false, false, false);
        boolean added = UsbAudioCardRegistry.INSTANCE.hasOutputForAddress("card=7;device=0");
        Host.call(usb, "stop", device);
        assertEquals(List.of(true, false), List.of(added, UsbAudioCardRegistry.INSTANCE.hasOutputForAddress("card=7;device=0")));
    }
}
