/*
 * Drives MainHook's hooks the way framework callers would reach them. Host.load clears
 * XposedModule's hook table and the cached config, then loads a new MainHook for system_server,
 * this app and com.example.recorder. Host.call invokes a method through XposedModule.invoke, so
 * the module's interceptors take part. Preferences committed through
 * remotePreferences("module_prefs") between two calls switch a behaviour, and the pair of recorded
 * calls shows the before and after. Other tests read module state instead: UsbAudioCardRegistry,
 * BluetoothAudioHook's codec snapshot, HookDiagnostics logs and AudioDeviceConstants' card-key
 * parsing.
 */
package io.github.dalvario.phonemicguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;
import android.media.AudioSystem;
import android.media.MediaRecorder;

import io.github.dalvario.phonemicguard.hook.AudioDeviceConstants;
import io.github.dalvario.phonemicguard.hook.BluetoothAudioHook;
import io.github.dalvario.phonemicguard.hook.BluetoothCodecSnapshot;
import io.github.dalvario.phonemicguard.hook.HookDiagnostics;
import io.github.dalvario.phonemicguard.hook.MainHook;
import io.github.dalvario.phonemicguard.hook.UsbAudioCardRegistry;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Hook jobs through MainHook as the host stand-in loads it; a last interceptor records what reaches the framework. */
@RunWith(RobolectricTestRunner.class)
public class HookJobsTest {

    /**
     * Attaches a recorder to every declared overload of that name that XposedModule.isHooked
     * reports, so a method the module left alone gets no recorder and adds nothing. The recorder
     * returns null without calling further down the chain, so the framework body never runs. seen
     * gathers the arguments of every call in order, e.g. two calls of a two-argument method give
     * four entries.
     */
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
        // Unsafe.allocateInstance skips every constructor, so the manager's fields all hold
        // defaults when updateLocked runs on it.
        Object manager = Host.allocate(wired);
        Host.call(wired, "updateLocked", manager, "h2w", 1);
        XposedModule.remotePreferences("module_prefs").edit().putBoolean("downgrade_35mm_headset", false).commit();
        Host.call(wired, "updateLocked", manager, "h2w", 1);
        // With downgrade_35mm_headset at its default, the first call's state is changed from 1 to
        // 2. After the preference is committed false, the second call passes 1 through unchanged.
        assertEquals(List.of("h2w", 2, "h2w", 1), seen);
    }

    @Test
    public void recordForceUseOverScoBecomesNoneWhenBluetoothMicIsBlocked() throws Throwable {
        MainHook module = Host.load();
        List<Object> seen = reach(module, AudioSystem.class, "setForceUse");
        Host.call(AudioSystem.class, "setForceUse", null, 2, 3);
        XposedModule.remotePreferences("module_prefs").edit().putBoolean("block_bt_mic", true).commit();
        Host.call(AudioSystem.class, "setForceUse", null, 2, 3);
        // The first argument 2 always passes through. The second goes from 3 unchanged to 0 once
        // block_bt_mic is committed true.
        assertEquals(List.of(2, 3, 2, 0), seen);
    }

    @Test
    public void usbAlsaOutputCardIsRegisteredUntilStopped() throws Throwable {
        Host.load();
        Class<?> usb = Class.forName("com.android.server.usb.UsbAlsaDevice");
        // Invoking the first declared constructor through XposedModule.invoke lets the constructor
        // hook run. The assert below expects an output card registered under "card=7;device=0"
        // right after construction.
        Object device = XposedModule.invoke(usb.getDeclaredConstructors()[0], null, null, 7, 0, "", true, true, false, false, false);
        boolean added = UsbAudioCardRegistry.INSTANCE.hasOutputForAddress("card=7;device=0");
        Host.call(usb, "stop", device);
        assertEquals(List.of(true, false), List.of(added, UsbAudioCardRegistry.INSTANCE.hasOutputForAddress("card=7;device=0")));
    }

    @Test
    public void appSeesNoHeadsetMicUntilThreeAndAHalfMillimetreBlockingIsOff() throws Throwable {
        Host.load();
        AudioManager manager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        shadowOf(manager).setInputDevices(List.of(device(AudioDeviceInfo.TYPE_BUILTIN_MIC), device(AudioDeviceInfo.TYPE_WIRED_HEADSET)));
        // With block_35mm_mic at its default, the hooked getDevices drops the headset and returns
        // only the built-in mic. After the preference is committed false, both devices come back,
        // giving lengths 1 and 2.
        AudioDeviceInfo[] filtered = (AudioDeviceInfo[]) Host.call(AudioManager.class, "getDevices", manager, AudioManager.GET_DEVICES_INPUTS);
        XposedModule.remotePreferences("module_prefs").edit().putBoolean("block_35mm_mic", false).commit();
        AudioDeviceInfo[] all = (AudioDeviceInfo[]) Host.call(AudioManager.class, "getDevices", manager, AudioManager.GET_DEVICES_INPUTS);
        assertEquals(List.of(1, 2), List.of(filtered.length, all.length));
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_MIC, filtered[0].getType());
    }

    @Test
    public void recorderPreferringTheHeadsetMicGetsTheBuiltInMic() throws Throwable {
        MainHook module = Host.load();
        AudioManager manager = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        AudioDeviceInfo builtIn = device(AudioDeviceInfo.TYPE_BUILTIN_MIC);
        AudioDeviceInfo headset = device(AudioDeviceInfo.TYPE_WIRED_HEADSET);
        AudioDeviceInfo bluetooth = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
        shadowOf(manager).setInputDevices(List.of(builtIn, headset, bluetooth));
        List<Object> seen = reach(module, MediaRecorder.class, "setPreferredDevice");
        MediaRecorder recorder = new MediaRecorder(RuntimeEnvironment.getApplication());
        // The recorder is told to prefer the headset, but the recorded argument is expected to
        // carry the built-in mic's type.
        Host.call(MediaRecorder.class, "setPreferredDevice", recorder, headset);
        // Bluetooth mics are kept while Bluetooth mic blocking is off.
        Host.call(MediaRecorder.class, "setPreferredDevice", recorder, bluetooth);
        assertEquals(List.of(AudioDeviceInfo.TYPE_BUILTIN_MIC, AudioDeviceInfo.TYPE_BLUETOOTH_SCO),
                List.of(((AudioDeviceInfo) seen.get(0)).getType(), ((AudioDeviceInfo) seen.get(1)).getType()));
    }

    @Test
    public void scoStartIsSkippedOnlyWhileKeepingA2dp() throws Throwable {
        MainHook module = Host.load();
        Class<?> broker = Class.forName("com.android.server.audio.AudioDeviceBroker");
        List<Object> started = reach(module, broker, "startBluetoothScoForClient");
        List<Object> routed = reach(module, broker, "setCommunicationDevice");
        Object instance = Host.allocate(broker);
        // With both preferences on, the start call is expected never to reach the recorder, and
        // only the non-SCO route passes.
        XposedModule.remotePreferences("module_prefs").edit().putBoolean("block_bt_mic", true).putBoolean("block_bt_sco_keep_a2dp", true).commit();
        Host.call(broker, "startBluetoothScoForClient", instance, null, 1, 0, false, "call");
        Host.call(broker, "setCommunicationDevice", instance, null, 1, device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO), false, "sco");
        Host.call(broker, "setCommunicationDevice", instance, null, 1, device(AudioDeviceInfo.TYPE_BUILTIN_MIC), false, "mic");
        // Each setCommunicationDevice call adds five arguments, so size/5 counts calls that got
        // through. The SCO route is dropped and the mic route passes, giving 1, while started
        // stays empty.
        assertEquals(List.of(0, 1), List.of(started.size(), routed.size() / 5));
        XposedModule.remotePreferences("module_prefs").edit().putBoolean("block_bt_sco_keep_a2dp", false).commit();
        Host.call(broker, "startBluetoothScoForClient", instance, null, 1, 0, false, "call");
        // Index 4 is the fifth argument of the one recorded start call, the "call" tag. This shows
        // the start went through once keep-A2DP is off.
        assertEquals("call", started.get(4));
    }

    @Test
    public void a2dpConnectionLeavesACodecSnapshotUntilItDisconnects() throws Throwable {
        Host.load();
        Method connect = AudioSystem.class.getDeclaredMethod("setDeviceConnectionState", AudioDeviceAttributes.class, int.class, int.class);
        AudioDeviceAttributes buds = new AudioDeviceAttributes(AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP, "00:11:22:33:44:55", "Buds");
        // The snapshot is read between the call with state 1 and the call with state 0. The
        // asserts expect the first to leave a connected snapshot with the name, codec and
        // transport label, and the second to clear the connected flag.
        XposedModule.invoke(connect, null, buds, 1, 0x23000000);
        BluetoothCodecSnapshot connected = BluetoothAudioHook.INSTANCE.queryLatestCodecSnapshot();
        XposedModule.invoke(connect, null, buds, 0, 0x23000000);
        assertEquals(List.of(true, "Buds", "LDAC", "A2DP"), List.of(connected.getConnected(), connected.getDeviceName(), connected.getCodecName(), connected.getTransportLabel()));
        assertFalse(BluetoothAudioHook.INSTANCE.queryLatestCodecSnapshot().getConnected());
    }

    @Test
    public void bleHeadsetMicIsBlockedAsBluetoothUnderItsOwnLabel() throws Throwable {
        Host.load();
        XposedModule.remotePreferences("module_prefs").edit().putBoolean("block_bt_mic", true).commit();
        Method connect = AudioSystem.class.getDeclaredMethod("setDeviceConnectionState", AudioDeviceAttributes.class, int.class, int.class);
        // With block_bt_mic on, the asserts expect status 0 from the call. They also expect the
        // newest HookDiagnostics log line to report the device as blocked under the IN_BLE_HEADSET
        // label with its address.
        Object status = XposedModule.invoke(connect, null, new AudioDeviceAttributes(0xA0000000, "00:11:22:33:44:66"), 1, 0);
        List<String> logs = HookDiagnostics.INSTANCE.toStatusBundle(List.of()).getStringArrayList("logs");
        assertEquals(0, status);
        assertTrue(logs.get(logs.size() - 1).contains("BLOCKED IN_BLE_HEADSET(addr='00:11:22:33:44:66'"));
    }

    @Test
    public void alsaCardKeysIgnoreTheDeviceAndFallBackToTheText() {
        AudioDeviceConstants constants = AudioDeviceConstants.INSTANCE;
        // "card=1;device=0" keeps only the card part, "pcm card1 d3" also gives "card=1", and "
        // usb:0 ", which has no card number, falls back to its trimmed text. Blank input gives
        // null.
        assertEquals(List.of("card=1", "card=1", "usb:0"),
                List.of(constants.extractAlsaCardKey("card=1;device=0"), constants.extractAlsaCardKey("pcm card1 d3"), constants.extractAlsaCardKey(" usb:0 ")));
        assertEquals(null, constants.extractAlsaCardKey("  "));
    }

    /** An input device: the builder makes a port with no role and an output type code. */
    private static AudioDeviceInfo device(int type) {
        // mPort, mRole and mType are private fields reached by reflection.
        // convertDeviceTypeToInternalInputDevice maps the public type, e.g. TYPE_WIRED_HEADSET, to
        // its input-side internal code.
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(port, "mRole", AudioPort.ROLE_SOURCE);
        ReflectionHelpers.setField(port, "mType", AudioDeviceInfo.convertDeviceTypeToInternalInputDevice(type));
        return info;
    }
}
