/*
 * Intercepts recording and device-listing calls inside an app process so that, when configured
 * blocked external microphones are connected, recorders are pointed at the input device of type 15
 * instead. install reads the current ModuleConfig and, if app fallback is on, hooks AudioRecord
 * and MediaRecorder start and setPreferredDevice calls and AudioManager.getDevices, each through
 * an InterceptorAdapter carrying a small integer id. Every interceptor re-reads the config when it
 * runs, so toggling enabled or appFallbackEnabled afterwards takes effect without reinstalling.
 * The helpers query devices through getRawDevices, which raises a thread-local guard so the
 * getDevices filter hands this class the real list while the app sees blocked inputs removed.
 */
package io.github.dalvario.phonemicguard.hook;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import io.github.dalvario.phonemicguard.config.HookConfigStore;
import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import unnamed.InterceptorAdapter;

/**
 * Hooks in the app process that steer recording to the built-in microphone and
 * hide blocked input devices from AudioManager.getDevices.
 */
public final class AppFallbackHook {

    /**
     * Single shared instance; the constructor is private, so every InterceptorAdapter created here
     * is bound to this object.
     */
    public static final AppFallbackHook INSTANCE = new AppFallbackHook();

    // Set while this class queries devices itself, so the getDevices filter passes those calls through.
    private static final ThreadLocal<Boolean> internalAudioQueryGuard = new ThreadLocal<Boolean>() {
        @Override
        public Boolean initialValue() {
            // Starts as FALSE, so any thread that is not inside getRawDevices gets filtered
            // getDevices results.
            return Boolean.FALSE;
        }
    };

    private AppFallbackHook() {}

    /**
     * The appFallbackEnabled check happens only once, at install time; if it is off here, no hooks
     * exist and enabling it later in this process has no effect. Each hook step swallows its own
     * failures, so a missing class or method does not stop the remaining hooks.
     */
    public void install(XposedInterface xi, String processName, ClassLoader classLoader) {
        ModuleConfig config = HookConfigStore.INSTANCE.current();
        if (!config.getAppFallbackEnabled()) {
            return;
        }
        hookAudioRecord(xi, classLoader);
        hookMediaRecorder(xi, classLoader);
        hookAudioManagerDevices(xi, classLoader);
        // Logging is guarded separately so a logging failure cannot escape install after the hooks
        // are already in place.
        if (config.getVerboseLog()) {
            try {
                xi.log(4, "ForcePhoneMic", "[AppFallback] Installed in " + processName);
            } catch (Throwable ignored) {}
        }
    }

    // ---- Chain interceptors ----

    public static Object interceptAudioRecordStart(AppFallbackHook hook, XposedInterface.Chain c) {
        return applyAudioRecordBuiltInMic(hook, c);
    }

    public static Object interceptAudioRecordSetPreferredDevice(AppFallbackHook hook, XposedInterface.Chain c) {
        return redirectAudioRecordDevice(hook, c);
    }

    public static Object interceptMediaRecorderStart(AppFallbackHook hook, XposedInterface.Chain c) {
        return applyMediaRecorderBuiltInMic(hook, c);
    }

    public static Object interceptMediaRecorderSetPreferredDevice(AppFallbackHook hook, XposedInterface.Chain c) {
        return redirectMediaRecorderDevice(hook, c);
    }

    public static Object interceptAudioManagerDevices(AppFallbackHook hook, XposedInterface.Chain c) {
        return filterAudioManagerDevices(hook, c);
    }

    // ---- AudioRecord ----

    private void hookAudioRecord(XposedInterface xi, ClassLoader classLoader) {
        // A null class means the lookup failed in this class loader, and the AudioRecord hooks are
        // skipped silently.
        Class<?> recordClass = ReflectUtil.INSTANCE.findClassOrNull("android.media.AudioRecord", classLoader);
        if (recordClass == null) {
            return;
        }
        // Scans all declared methods by name rather than calling getDeclaredMethod, so every
        // startRecording overload gets the same interceptor regardless of its parameters.
        for (Method startRecording : recordClass.getDeclaredMethods()) {
            String name = startRecording.getName();
            if (!"startRecording".equals(name)) {
                continue;
            }
            try {
                xi.hook(startRecording)
                        .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                        .intercept(new InterceptorAdapter(this, 2));
            } catch (Throwable ignored) {}
        }
        try {
            // Only the single-argument AudioDeviceInfo overload is hooked; if it cannot be found,
            // the exception is swallowed and the start hooks remain active.
            xi.hook(recordClass.getDeclaredMethod("setPreferredDevice", new Class<?>[]{AudioDeviceInfo.class}))
                    .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                    .intercept(new InterceptorAdapter(this, 3));
        } catch (Throwable ignored) {}
    }

    /**
     * Runs before the real start: it may set a preferred device on the recorder, then always
     * proceeds with the original arguments.
     */
    private static Object applyAudioRecordBuiltInMic(AppFallbackHook hook, XposedInterface.Chain chain) {
        try {
            Object t = chain.getThisObject();
            AudioRecord record = t instanceof AudioRecord ? (AudioRecord) t : null;
            if (record != null) {
                ModuleConfig config = HookConfigStore.INSTANCE.current();
                if (config.getEnabled() && config.getAppFallbackEnabled()) {
                    AudioDeviceInfo preferred = record.getPreferredDevice();
                    // An app's own Bluetooth preference is kept only while blockBluetoothMic is
                    // off. For example, a preferred Bluetooth device with blocking off skips
                    // everything; a null preference or a wired one goes on to the device check.
                    if (preferred == null
                            || config.getBlockBluetoothMic()
                            || !AudioDeviceConstants.INSTANCE.isBluetoothPublicType(preferred.getType())) {
                        AudioManager am = hook.getAudioManager();
                        // The decision rests on the devices currently connected, not on which
                        // device this recorder would actually use.
                        if (am != null && hook.shouldForceBuiltInMic(am, config)) {
                            AudioDeviceInfo builtIn = hook.findBuiltInMic(am);
                            if (builtIn != null) {
                                // This call passes through the hooked setPreferredDevice; a type
                                // 15 device is not among the types isBlockedInputDeviceInfo
                                // blocks, so that hook lets it through unchanged.
                                record.setPreferredDevice(builtIn);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        // proceed sits outside the try, so the real start still runs when the setup above throws,
        // and exceptions from start itself reach the caller.
        return chain.proceed();
    }

    /**
     * Swaps the requested device for the type 15 input only when the requested device is blocked;
     * a null argument, which clears the preference, passes through untouched.
     */
    private static Object redirectAudioRecordDevice(AppFallbackHook hook, XposedInterface.Chain chain) {
        AudioDeviceInfo deviceInfo;
        try {
            ModuleConfig config = HookConfigStore.INSTANCE.current();
            if (!config.getEnabled() || !config.getAppFallbackEnabled()) {
                deviceInfo = null;
            } else {
                Object arg0 = CollectionsKt.firstOrNull(chain.getArgs());
                AudioDeviceInfo device = arg0 instanceof AudioDeviceInfo ? (AudioDeviceInfo) arg0 : null;
                if (device == null) {
                    deviceInfo = null;
                } else if (!config.getBlockBluetoothMic()
                        && AudioDeviceConstants.INSTANCE.isBluetoothPublicType(device.getType())) {
                    deviceInfo = null;
                } else {
                    AudioManager am = hook.getAudioManager();
                    // Trace: blockBluetoothMic off, SCO on, and the app requests type 22 with
                    // blockUsbHeadsetMic on. isBlockedInputDeviceInfo is true, but the Bluetooth
                    // clause is false, so the call proceeds unchanged.
                    if (am != null
                            && hook.isBlockedInputDeviceInfo(device, am, config)
                            && (config.getBlockBluetoothMic() || !hook.isBluetoothMicActive(am))) {
                        // If no type 15 input exists, this is null and the original argument is
                        // used.
                        deviceInfo = hook.findBuiltInMic(am);
                    } else {
                        deviceInfo = null;
                    }
                }
            }
        } catch (Throwable e) {
            deviceInfo = null;
        }
        if (deviceInfo != null) {
            // The new one-element array replaces the whole argument list for the real
            // setPreferredDevice.
            return chain.proceed(new AudioDeviceInfo[]{deviceInfo});
        }
        return chain.proceed();
    }

    // ---- MediaRecorder ----

    private void hookMediaRecorder(XposedInterface xi, ClassLoader classLoader) {
        Class<?> recorderClass = ReflectUtil.INSTANCE.findClassOrNull("android.media.MediaRecorder", classLoader);
        if (recorderClass == null) {
            return;
        }
        // Both prepare and start use the same interceptor, so a preferred device can be applied
        // before prepare and applied again before start.
        for (String methodName : ArraysKt.asList(new String[]{"prepare", "start"})) {
            try {
                xi.hook(recorderClass.getDeclaredMethod(methodName, new Class<?>[0]))
                        .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                        .intercept(new InterceptorAdapter(this, 0));
            } catch (Throwable ignored) {}
        }
        try {
            xi.hook(recorderClass.getDeclaredMethod("setPreferredDevice", new Class<?>[]{AudioDeviceInfo.class}))
                    .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                    .intercept(new InterceptorAdapter(this, 1));
        } catch (Throwable ignored) {}
    }

    /**
     * Same decision path as the AudioRecord redirect, applied to MediaRecorder.setPreferredDevice.
     */
    private static Object redirectMediaRecorderDevice(AppFallbackHook hook, XposedInterface.Chain chain) {
        AudioDeviceInfo deviceInfo;
        try {
            ModuleConfig config = HookConfigStore.INSTANCE.current();
            if (!config.getEnabled() || !config.getAppFallbackEnabled()) {
                deviceInfo = null;
            } else {
                Object arg0 = CollectionsKt.firstOrNull(chain.getArgs());
                AudioDeviceInfo device = arg0 instanceof AudioDeviceInfo ? (AudioDeviceInfo) arg0 : null;
                if (device == null) {
                    deviceInfo = null;
                } else if (!config.getBlockBluetoothMic()
                        && AudioDeviceConstants.INSTANCE.isBluetoothPublicType(device.getType())) {
                    deviceInfo = null;
                } else {
                    AudioManager am = hook.getAudioManager();
                    if (am != null
                            && hook.isBlockedInputDeviceInfo(device, am, config)
                            && (config.getBlockBluetoothMic() || !hook.isBluetoothMicActive(am))) {
                        deviceInfo = hook.findBuiltInMic(am);
                    } else {
                        deviceInfo = null;
                    }
                }
            }
        } catch (Throwable e) {
            deviceInfo = null;
        }
        if (deviceInfo != null) {
            return chain.proceed(new AudioDeviceInfo[]{deviceInfo});
        }
        return chain.proceed();
    }

    /**
     * Same checks as the AudioRecord start path. Because it runs for both prepare and start,
     * setPreferredDevice may be called twice in one recording, the second time with the same
     * device.
     */
    private static Object applyMediaRecorderBuiltInMic(AppFallbackHook hook, XposedInterface.Chain chain) {
        try {
            Object t = chain.getThisObject();
            MediaRecorder recorder = t instanceof MediaRecorder ? (MediaRecorder) t : null;
            if (recorder != null) {
                ModuleConfig config = HookConfigStore.INSTANCE.current();
                if (config.getEnabled() && config.getAppFallbackEnabled()) {
                    AudioDeviceInfo preferred = recorder.getPreferredDevice();
                    if (preferred == null
                            || config.getBlockBluetoothMic()
                            || !AudioDeviceConstants.INSTANCE.isBluetoothPublicType(preferred.getType())) {
                        AudioManager am = hook.getAudioManager();
                        if (am != null && hook.shouldForceBuiltInMic(am, config)) {
                            AudioDeviceInfo builtIn = hook.findBuiltInMic(am);
                            if (builtIn != null) {
                                recorder.setPreferredDevice(builtIn);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return chain.proceed();
    }

    // ---- AudioManager.getDevices ----

    private void hookAudioManagerDevices(XposedInterface xi, ClassLoader classLoader) {
        Class<?> audioManagerClass = ReflectUtil.INSTANCE.findClassOrNull("android.media.AudioManager", classLoader);
        if (audioManagerClass == null) {
            return;
        }
        try {
            xi.hook(audioManagerClass.getDeclaredMethod("getDevices", new Class<?>[]{Integer.TYPE}))
                    .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                    .intercept(new InterceptorAdapter(this, 4));
        } catch (Throwable ignored) {}
    }

    /**
     * The real call runs first so its result can be returned untouched; calls made while the guard
     * is set, coming from getRawDevices, skip filtering entirely.
     */
    private static Object filterAudioManagerDevices(AppFallbackHook hook, XposedInterface.Chain chain) {
        Object result = chain.proceed();
        if (Boolean.TRUE.equals(internalAudioQueryGuard.get())) {
            return result;
        }
        try {
            ModuleConfig config = HookConfigStore.INSTANCE.current();
            // Filtering additionally needs appFallbackFilterDeviceList, which is separate from the
            // recorder redirects.
            if (!config.getEnabled() || !config.getAppFallbackEnabled() || !config.getAppFallbackFilterDeviceList()) {
                return result;
            }

            Object firstArg = CollectionsKt.firstOrNull(chain.getArgs());
            Integer flags = firstArg instanceof Integer ? (Integer) firstArg : null;
            // Only queries whose flags include the inputs bit are filtered. A query for both
            // inputs and outputs qualifies, but its output entries survive because only sources
            // are tested below.
            if (flags == null || (flags.intValue() & AudioManager.GET_DEVICES_INPUTS) == 0) {
                return result;
            }
            if (!(result instanceof Object[])) {
                return result;
            }

            ArrayList<Object> infoList = new ArrayList<>();
            for (Object deviceObj : (Object[]) result) {
                if (deviceObj instanceof AudioDeviceInfo) {
                    infoList.add(deviceObj);
                }
            }
            // A result with no AudioDeviceInfo entries is returned as is.
            if (infoList.isEmpty()) {
                return result;
            }

            Object thisObject = chain.getThisObject();
            AudioManager manager = thisObject instanceof AudioManager ? (AudioManager) thisObject : null;
            // Falls back to the application's AudioManager when the hooked receiver is not an
            // AudioManager.
            if (manager == null) {
                manager = hook.getAudioManager();
            }
            if (manager == null) {
                return result;
            }

            ArrayList<Object> filtered = new ArrayList<>();
            for (Object deviceObj : infoList) {
                AudioDeviceInfo deviceInfo = (AudioDeviceInfo) deviceObj;
                // Only source devices of a blocked type are dropped; sinks of the same type stay
                // visible.
                if (deviceInfo.isSource() && hook.isBlockedInputDeviceInfo(deviceInfo, manager, config)) {
                    continue;
                }
                filtered.add(deviceObj);
            }
            // A new AudioDeviceInfo array, matching getDevices' declared type, is built only when
            // something was removed; otherwise the original array is returned.
            if (filtered.size() != infoList.size()) {
                return filtered.toArray(new AudioDeviceInfo[0]);
            }
            return result;
        } catch (Throwable ignored) {
            // Any failure while filtering yields the unfiltered list.
            return result;
        }
    }

    // ---- Shared helpers ----

    private boolean isBlockedInputDeviceInfo(AudioDeviceInfo deviceInfo, AudioManager audioManager, ModuleConfig config) {
        // Bluetooth types are checked first, so they are judged only by blockBluetoothMic.
        if (AudioDeviceConstants.INSTANCE.isBluetoothPublicType(deviceInfo.getType())) {
            return config.getBlockBluetoothMic();
        }
        // Mapping: type 3 follows block35mmMic; type 22 follows blockUsbHeadsetMic; type 11 or 12
        // is blocked by blockPureUsbMic, or by blockUsbHeadsetMic when any USB output is
        // connected. All other types are never blocked. Example: type 11 with pure-USB blocking
        // off, headset blocking on, and a USB output present returns true.
        int type = deviceInfo.getType();
        if (type != AudioDeviceInfo.TYPE_WIRED_HEADSET) {
            if (type != AudioDeviceInfo.TYPE_USB_HEADSET) {
                if (type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
                    if (config.getBlockPureUsbMic()) {
                        return true;
                    }
                    if (config.getBlockUsbHeadsetMic()) {
                        // getRawDevices is used so this internal query is not itself filtered.
                        for (AudioDeviceInfo outputInfo : getRawDevices(audioManager, AudioManager.GET_DEVICES_OUTPUTS)) {
                            if (AudioDeviceConstants.INSTANCE.isUsbOutputPublicType(outputInfo.getType())) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
                return false;
            }
            return config.getBlockUsbHeadsetMic();
        }
        return config.getBlock35mmMic();
    }

    /**
     * True when at least one category the config blocks is connected, unless a Bluetooth mic is
     * active and Bluetooth is not blocked. It checks the category as a whole, not whether the
     * app's own device is the blocked one.
     */
    private boolean shouldForceBuiltInMic(AudioManager manager, ModuleConfig config) {
        if (!config.getBlockBluetoothMic() && isBluetoothMicActive(manager)) {
            return false;
        }
        // Both lists are fetched once and reused by every scan below.
        AudioDeviceInfo[] rawOutputs = getRawDevices(manager, AudioManager.GET_DEVICES_OUTPUTS);
        AudioDeviceInfo[] rawInputs = getRawDevices(manager, AudioManager.GET_DEVICES_INPUTS);

        boolean block35mm = false;
        if (config.getBlock35mmMic()) {
            scan35mmOutputs:
            for (AudioDeviceInfo outputInfo : rawOutputs) {
                // Outputs of type 3 or 4 trigger the 3.5 mm block, while among inputs only type 3
                // does.
                if (outputInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || outputInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    block35mm = true;
                    break scan35mmOutputs;
                }
            }
            scan35mmInputs:
            for (AudioDeviceInfo inputInfo : rawInputs) {
                if (inputInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    block35mm = true;
                    break scan35mmInputs;
                }
            }
        }

        boolean blockUsbHeadset = false;
        // Computed even when blockUsbHeadsetMic is off; only read inside the branch below.
        boolean usbOutputExists = false;
        scanUsbOutputs:
        for (AudioDeviceInfo outputInfo : rawOutputs) {
            if (AudioDeviceConstants.INSTANCE.isUsbOutputPublicType(outputInfo.getType())) {
                usbOutputExists = true;
                break scanUsbOutputs;
            }
        }
        if (config.getBlockUsbHeadsetMic()) {
            // A USB output alone is enough; without one, an input of type 22 is required. Inputs
            // of type 11 or 12 do not count here.
            if (usbOutputExists) {
                blockUsbHeadset = true;
            } else {
                scanUsbInputs:
                for (AudioDeviceInfo inputInfo : rawInputs) {
                    if (inputInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                        blockUsbHeadset = true;
                        break scanUsbInputs;
                    }
                }
            }
        }

        boolean blockPureUsb = false;
        if (config.getBlockPureUsbMic()) {
            scanPureUsb:
            for (AudioDeviceInfo inputInfo : rawInputs) {
                if (inputInfo.getType() == AudioDeviceInfo.TYPE_USB_DEVICE || inputInfo.getType() == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
                    blockPureUsb = true;
                    break scanPureUsb;
                }
            }
        }

        boolean blockBluetooth = false;
        // A Bluetooth device on either the output or the input side triggers the block.
        if (config.getBlockBluetoothMic()) {
            scanBtOutputs:
            for (AudioDeviceInfo outputInfo : rawOutputs) {
                if (AudioDeviceConstants.INSTANCE.isBluetoothPublicType(outputInfo.getType())) {
                    blockBluetooth = true;
                    break scanBtOutputs;
                }
            }
            scanBtInputs:
            for (AudioDeviceInfo inputInfo : rawInputs) {
                if (AudioDeviceConstants.INSTANCE.isBluetoothPublicType(inputInfo.getType())) {
                    blockBluetooth = true;
                    break scanBtInputs;
                }
            }
        }

        // Example: only blockPureUsbMic on and inputs containing type 12 gives blockPureUsb true,
        // so the whole result is true.
        return block35mm || blockUsbHeadset || blockPureUsb || blockBluetooth;
    }

    /**
     * Reports an active Bluetooth mic when SCO is on or, on API 31 and later, when the
     * communication device is a Bluetooth type; a call that throws counts as inactive.
     */
    private boolean isBluetoothMicActive(AudioManager manager) {
        boolean scoOn;
        try {
            scoOn = manager.isBluetoothScoOn();
        } catch (Throwable e) {
            scoOn = false;
        }
        if (scoOn) {
            return true;
        }
        // getCommunicationDevice exists only from API 31, so older releases rely on the SCO check
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo device;
            try {
                device = manager.getCommunicationDevice();
            } catch (Throwable e) {
                device = null;
            }
            return device != null && AudioDeviceConstants.INSTANCE.isBluetoothPublicType(device.getType());
        }
        return false;
    }

    /**
     * Returns the first input of type 15 in getDevices order, or null when there is none.
     */
    private AudioDeviceInfo findBuiltInMic(AudioManager am) {
        for (AudioDeviceInfo d : getRawDevices(am, AudioManager.GET_DEVICES_INPUTS)) {
            if (d.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                return d;
            }
        }
        return null;
    }

    private AudioDeviceInfo[] getRawDevices(AudioManager manager, int flags) {
        // The guard is per thread, so getDevices calls from other threads running at the same time
        // are still filtered.
        internalAudioQueryGuard.set(Boolean.TRUE);
        try {
            return manager.getDevices(flags);
        } finally {
            // Reset in finally so an exception from getDevices does not leave this thread's
            // app-facing queries unfiltered.
            internalAudioQueryGuard.set(Boolean.FALSE);
        }
    }

    /**
     * Returns null when currentApplication gives no context or the audio service is not an
     * AudioManager; callers treat null as "do nothing".
     */
    private AudioManager getAudioManager() {
        Context ctx = ReflectUtil.INSTANCE.currentApplication();
        if (ctx == null) {
            return null;
        }
        Object svc = ctx.getSystemService(Context.AUDIO_SERVICE);
        return svc instanceof AudioManager ? (AudioManager) svc : null;
    }
}
