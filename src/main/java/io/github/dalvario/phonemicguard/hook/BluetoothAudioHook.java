/*
 * Hooks the Android audio server so that recording and communication routes are kept off Bluetooth
 * SCO unless a cellular call is active and the config allows it, and keeps a cached snapshot of
 * the active Bluetooth codec. install registers three groups of hooks. AudioSystem.setPhoneState
 * hooks track call state and ask AudioSystemHook to reconcile when a call starts and ends.
 * AudioSystem.setForceUse and AudioDeviceBroker hooks rewrite or skip SCO requests. BtHelper hooks
 * capture weak references to the helper and its mA2dp proxy. Codec data reaches
 * cachedCodecSnapshot from refreshCodecFromProxy, Bluetooth broadcasts and output connection
 * events, and queryLatestCodecSnapshot reads it back. All state lives in volatile static fields,
 * and phoneStateLock guards each call-state transition.
 */
package io.github.dalvario.phonemicguard.hook;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import io.github.dalvario.phonemicguard.config.HookConfigStore;
import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.libxposed.api.XposedInterface;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.collections.SetsKt;

/**
 * Stateless singleton reached through INSTANCE; every mutable value it uses is a static field
 * shared across hooks and threads.
 */
public final class BluetoothAudioHook {

    public static final BluetoothAudioHook INSTANCE = new BluetoothAudioHook();

    /**
     * Serializes the read-compare-write of currentPhoneState, so two concurrent setPhoneState
     * calls cannot both see the same old state and both trigger, or both miss, a reconcile.
     */
    private static final Object phoneStateLock = new Object();
    /**
     * Set by install so applyHotForceUseReset can call the original setForceUse through the module
     * invoker; it stays null before install.
     */
    private static volatile XposedInterface moduleRef;
    /**
     * Held weakly so the module does not keep system audio objects alive; each reader has to
     * handle get() returning null.
     */
    private static volatile WeakReference<Object> btHelperRef;
    /**
     * A2DP proxy, taken either from the profile service listener or from BtHelper.mA2dp;
     * refreshCodecFromProxy tries it before the helper.
     */
    private static volatile WeakReference<Object> a2dpProxyRef;
    /**
     * The first setForceUse(int, int, ...) seen during install; while it is null,
     * applyHotForceUseReset returns without doing anything.
     */
    private static volatile Method setForceUseMethod;

    /**
     * Last state passed to setPhoneState. It starts as idle, so a call already running when the
     * hooks go in is only seen after the next setPhoneState.
     */
    private static volatile int currentPhoneState = TelephonyManager.CALL_STATE_IDLE;

    private BluetoothAudioHook() {
    }

    /**
     * Each installer returns quietly if its class cannot be found. The first installer also fills
     * setForceUseMethod, which the hot reset needs.
     */
    public void install(XposedInterface module, ClassLoader classLoader) {
        moduleRef = module;
        installAudioSystemForceUseAndPhoneState(module, classLoader);
        installAudioDeviceBrokerScoGuard(module, classLoader);
        installBtHelperObserver(module, classLoader);
    }

    /**
     * True while the last reported state is OFFHOOK or RINGING.
     */
    public boolean isInCellularCall() {
        return isCellularCallState(currentPhoneState);
    }

    /**
     * Re-applies the blocking rules to the live routing right after a runtime config change,
     * instead of waiting for the system's next setForceUse. It requires the module, Bluetooth-mic
     * blocking and hot toggle to be on; any failure is logged and swallowed.
     */
    public void applyHotForceUseReset(ModuleConfig config) {
        if (!config.getEnabled() || !config.getBlockBluetoothMic() || !config.getHotToggleEnabled()) return;
        var method = setForceUseMethod;
        if (method == null) return;
        try {
            var module = moduleRef;

            // Record forcing is reset to FORCE_NONE, except when the in-call exception is allowed
            // and a call is active; in that case record routing is left alone.
            if (!config.getAllowBluetoothMicInCellularCall() || !isInCellularCall()) {
                if (module != null) {
                    // The ORIGIN invoker runs the original method and skips this class's own
                    // interceptor, so the reset is not rewritten again or counted as a block.
                    module.getInvoker(method).setType(XposedInterface.Invoker.Type.ORIGIN).invoke(null, 2, 0);
                } else {
                    // Without a module reference the reflective call goes through the hooked
                    // method, so the interceptor sees these arguments too.
                    method.setAccessible(true);
                    method.invoke(null, 2, 0);
                }
            }

            // Communication forcing is cleared only outside a call, whatever the in-call exception
            // says, so an active call keeps its SCO route.
            if (config.getBlockBluetoothScoKeepA2dp() && !isInCellularCall()) {
                if (module != null) {
                    module.getInvoker(method).setType(XposedInterface.Invoker.Type.ORIGIN).invoke(null, 0, 0);
                } else {
                    method.invoke(null, 0, 0);
                }
            }
        } catch (final Throwable t) {
            HookDiagnostics.INSTANCE.logError("applyHotForceUseReset", t);
        }
    }

    /**
     * Prefers a fresh read from the proxy and falls back to the cache when no proxy, device or
     * codec status is available. The result is never null, because the cache is only ever assigned
     * non-null snapshots.
     */
    public BluetoothCodecSnapshot queryLatestCodecSnapshot() {
        var snap = refreshCodecFromProxy();
        if (snap != null) return snap;
        return cachedCodecSnapshot;
    }

    /**
     * 尝试主动获取系统动态 A2DP 代理对象并注入缓存
     */
    public void initSystemA2dpProxy(final Context context) {
        // The whole registration sits in a try; any failure leaves a2dpProxyRef as it was.
        try {
            var adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) return;
            // The listener is called later; until onServiceConnected runs, a2dpProxyRef keeps
            // whatever the BtHelper hooks captured, or null.
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.A2DP) {
                        // Replaces any proxy captured earlier from BtHelper.mA2dp.
                        a2dpProxyRef = new WeakReference<>(proxy);
                        // 建立连接后立刻推送一次真正的动静态解码状态
                        refreshCodecFromProxy();
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.A2DP) {
                        // Once this is cleared, refreshCodecFromProxy reads mA2dp from the
                        // captured BtHelper instead.
                        a2dpProxyRef = null;
                    }
                }
            }, BluetoothProfile.A2DP);
        } catch (final Throwable ignored) {
            // 无权限或非系统蓝牙容器忽略
        }
    }

    private void installAudioSystemForceUseAndPhoneState(final XposedInterface module, final ClassLoader classLoader) {
        // Looks up the class with the target loader first, then retries with a null loader; with
        // neither, no AudioSystem hooks are installed.
        Class<?> cls = ReflectUtil.INSTANCE.findClassOrNull("android.media.AudioSystem", classLoader);
        if (cls == null) {
            cls = ReflectUtil.INSTANCE.findClassOrNull("android.media.AudioSystem", null);
            if (cls == null) return;
        }

        // Every non-abstract setPhoneState overload whose first parameter is int is hooked and
        // records its own hook point.
        for (final Method method : cls.getDeclaredMethods()) {
            if (!method.getName().equals("setPhoneState")) continue;
            if (Modifier.isAbstract(method.getModifiers())) continue;
            final Class<?>[] params = method.getParameterTypes();
            if (params.length == 0 || !params[0].equals(int.class)) continue;
            try {
                module.hook(method)
                        .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                        .intercept(chain -> {
                            // Track call state transitions; reconcile before entering a call and after leaving it
                            boolean restore = false;
                            // restore is worked out before the original runs but used after it;
                            // since it is set to false first, a failure in this block means no
                            // restore.
                            try {
                                final List<Object> args = chain.getArgs();
                                final Object first = args.isEmpty() ? null : args.get(0);
                                if (first instanceof Integer) {
                                    final int newState = (Integer) first;
                                    final boolean shouldReconcile;

                                    // Worked transitions: IDLE to RINGING sets shouldReconcile;
                                    // RINGING to OFFHOOK changes neither flag, since both are call
                                    // states; OFFHOOK to IDLE sets restore. A repeated state
                                    // changes nothing.
                                    synchronized (phoneStateLock) {
                                        final int oldState = currentPhoneState;
                                        if (oldState != newState) {
                                            final boolean oldCellular = isCellularCallState(oldState);
                                            final boolean newCellular = isCellularCallState(newState);
                                            currentPhoneState = newState;
                                            shouldReconcile = !oldCellular && newCellular;
                                            restore = oldCellular && !newCellular;
                                        } else {
                                            shouldReconcile = false;
                                            restore = false;
                                        }
                                    }

                                    // The enter-call reconcile runs before the original
                                    // setPhoneState receives the new state.
                                    if (shouldReconcile) {
                                        AudioSystemHook.INSTANCE.reconcileBluetoothForCallState(true);
                                    }
                                }
                            } catch (final Throwable t) {
                                HookDiagnostics.INSTANCE.logError("AudioSystem.setPhoneState(before)", t);
                            }

                            // The original always runs with its arguments unchanged, even if the
                            // tracking above threw.
                            final Object result = chain.proceed();

                            // The leave-call reconcile runs only after the original has processed
                            // the exit from the call.
                            if (restore) {
                                try {
                                    AudioSystemHook.INSTANCE.reconcileBluetoothForCallState(false);
                                } catch (final Throwable t) {
                                    HookDiagnostics.INSTANCE.logError("AudioSystem.setPhoneState(after)", t);
                                }
                            }
                            return result;
                        });
                // The label carries the parameter simple names, so a two-int overload is recorded
                // as "AudioSystem.setPhoneState(int,int)".
                HookDiagnostics.INSTANCE.recordHookPoint("AudioSystem.setPhoneState(" + Arrays.stream(params).map(Class::getSimpleName).collect(Collectors.joining(",")) + ")");
            } catch (final Throwable t) {
                HookDiagnostics.INSTANCE.logError("hook AudioSystem.setPhoneState", t);
            }
        }

        // Second pass over the same declared methods, this time for setForceUse overloads whose
        // first two parameters are int.
        for (final Method method : cls.getDeclaredMethods()) {
            if (!method.getName().equals("setForceUse")) continue;
            if (Modifier.isAbstract(method.getModifiers())) continue;
            final Class<?>[] params = method.getParameterTypes();
            if (params.length < 2 || !params[0].equals(int.class) || !params[1].equals(int.class)) continue;
            // Only the first match is kept for the hot reset; getDeclaredMethods gives no fixed
            // order, so with several overloads the chosen one is not fixed. Every match is still
            // hooked.
            if (setForceUseMethod == null) setForceUseMethod = method;
            try {
                module.hook(method)
                        .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                        .intercept(chain -> {
                            // Stays null unless a value was rewritten, so the call proceeds with
                            // the caller's own arguments.
                            Object[] newArgs = null;
                            try {
                                final ModuleConfig config = HookConfigStore.INSTANCE.current();
                                if (config.getEnabled() && config.getBlockBluetoothMic()) {
                                    // Rewrites go into a fresh array from toArray, not into the
                                    // chain's argument list.
                                    final Object[] args = chain.getArgs().toArray(new Object[0]);
                                    if (args.length >= 2 && args[0] instanceof Integer && args[1] instanceof Integer) {
                                        final int usage = (Integer) args[0];
                                        final int forceConfig = (Integer) args[1];
                                        // Example: setForceUse(2, 3) outside a call proceeds as
                                        // setForceUse(2, 0); during a call with the in-call
                                        // exception allowed it passes unchanged.
                                        if (usage == AudioDeviceConstants.FOR_RECORD && forceConfig == AudioDeviceConstants.FORCE_BT_SCO) {
                                            if (!config.getAllowBluetoothMicInCellularCall() || !isInCellularCall()) {
                                                args[1] = AudioDeviceConstants.FORCE_NONE;
                                                HookDiagnostics.INSTANCE.incrementBtBlocked();
                                                HookDiagnostics.INSTANCE.logInfo("setForceUse(FOR_RECORD, BT_SCO -> NONE)", true);
                                                newArgs = args;
                                            }
                                        } else if (config.getBlockBluetoothScoKeepA2dp() && usage == AudioDeviceConstants.FOR_COMMUNICATION) {
                                            if (forceConfig == AudioDeviceConstants.FORCE_BT_SCO && !isInCellularCall()) {
                                                args[1] = AudioDeviceConstants.FORCE_NONE;
                                                HookDiagnostics.INSTANCE.incrementBtScoPrevented();
                                                HookDiagnostics.INSTANCE.logInfo("setForceUse(FOR_COMMUNICATION, BT_SCO -> NONE, keep A2DP stereo)", true);
                                                newArgs = args;
                                            }
                                        }
                                    }
                                }
                            } catch (final Throwable t) {
                                // On any failure a partly built rewrite is dropped and the
                                // original arguments are used.
                                newArgs = null;
                                HookDiagnostics.INSTANCE.logError("AudioSystem.setForceUse", t);
                            }
                            return newArgs != null ? chain.proceed(newArgs) : chain.proceed();
                        });
                HookDiagnostics.INSTANCE.recordHookPoint("AudioSystem.setForceUse(" + Arrays.stream(params).map(Class::getSimpleName).collect(Collectors.joining(",")) + ")");
            } catch (final Throwable t) {
                HookDiagnostics.INSTANCE.logError("hook AudioSystem.setForceUse", t);
            }
        }
    }

    /**
     * Hooks the broker methods that start SCO or pick the communication device; with no
     * AudioDeviceBroker class, nothing is hooked.
     */
    private void installAudioDeviceBrokerScoGuard(final XposedInterface module, final ClassLoader classLoader) {
        final Class<?> cls = ReflectUtil.INSTANCE.findClassOrNull("com.android.server.audio.AudioDeviceBroker", classLoader);
        if (cls == null) return;
        for (final Method method : cls.getDeclaredMethods()) {
            if (Modifier.isAbstract(method.getModifiers())) continue;
            // Names are matched exactly, so every overload of either name is hooked.
            if (method.getName().equals("startBluetoothScoForClient") || method.getName().equals("startBluetoothSco")) {
                try {
                    module.hook(method)
                            .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                            .intercept(chain -> {
                                // When prevention applies, the original never runs and the caller
                                // gets the type's default value.
                                if (shouldPreventClassicScoActivation()) {
                                    HookDiagnostics.INSTANCE.incrementBtScoPrevented();
                                    HookDiagnostics.INSTANCE.logInfo("AudioDeviceBroker." + method.getName() + ": prevented SCO (keep A2DP)", true);
                                    return defaultValueFor(method.getReturnType());
                                }
                                return chain.proceed();
                            });
                    final Class<?>[] params = method.getParameterTypes();
                    HookDiagnostics.INSTANCE.recordHookPoint("AudioDeviceBroker." + method.getName() + "(" + Arrays.stream(params).map(Class::getSimpleName).collect(Collectors.joining(",")) + ")");
                } catch (final Throwable t) {
                    HookDiagnostics.INSTANCE.logError("hook AudioDeviceBroker." + method.getName(), t);
                }
            }
            // Unlike the SCO starters, this hook blocks only when the arguments describe an SCO
            // device; any other device goes through.
            if (method.getName().equals("setCommunicationDevice")) {
                try {
                    module.hook(method)
                            .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                            .intercept(chain -> {
                                if (shouldPreventClassicScoActivation()) {
                                    final List<Object> args = chain.getArgs();
                                    // Arguments are only inspected while prevention is active, to
                                    // keep the normal path cheap.
                                    if (isRequestingClassicBtSco(args)) {
                                        HookDiagnostics.INSTANCE.incrementBtScoPrevented();
                                        HookDiagnostics.INSTANCE.logInfo("AudioDeviceBroker.setCommunicationDevice: prevented BT_SCO (keep A2DP)", true);
                                        return defaultValueFor(method.getReturnType());
                                    }
                                }
                                return chain.proceed();
                            });
                    final Class<?>[] params = method.getParameterTypes();
                    HookDiagnostics.INSTANCE.recordHookPoint("AudioDeviceBroker.setCommunicationDevice(" + Arrays.stream(params).map(Class::getSimpleName).collect(Collectors.joining(",")) + ")");
                } catch (final Throwable t) {
                    HookDiagnostics.INSTANCE.logError("hook AudioDeviceBroker.setCommunicationDevice", t);
                }
            }
        }
    }

    /**
     * Captures the live BtHelper and its mA2dp proxy so codec data can be read later without a
     * Bluetooth profile connection.
     */
    private void installBtHelperObserver(final XposedInterface module, final ClassLoader classLoader) {
        final Class<?> cls = ReflectUtil.INSTANCE.findClassOrNull("com.android.server.audio.BtHelper", classLoader);
        if (cls == null) return;

        // Every declared constructor is hooked; a hook that fails to install is skipped silently.
        for (final Constructor<?> ctor : cls.getDeclaredConstructors()) {
            try {
                module.hook(ctor)
                        .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                        .intercept(chain -> {
                            // The original constructor runs first, so the stored reference points
                            // to a fully built object.
                            final Object result = chain.proceed();
                            final Object thisObj = chain.getThisObject();
                            if (thisObj != null) {
                                btHelperRef = new WeakReference<>(thisObj);
                            }
                            return result;
                        });
            } catch (final Throwable ignored) {
            }
        }

        // Callbacks after which the helper's mA2dp is read again, since these are the moments it
        // may have changed.
        final Set<String> methodsToCapture = SetsKt.setOf(
                "onBtProfileConnected",
                "onSetBtScoActiveDevice",
                "receiveBtEvent",
                "getCodecWithFallback"
        );

        for (final Method m : cls.getDeclaredMethods()) {
            if (!methodsToCapture.contains(m.getName())) continue;
            if (Modifier.isAbstract(m.getModifiers())) continue;

            try {
                module.hook(m)
                        .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                        .intercept(chain -> {
                            // The original runs first so the mA2dp read sees the callback's
                            // effects, for example after onBtProfileConnected.
                            final Object result = chain.proceed();
                            try {
                                final Object thisObj = chain.getThisObject();
                                if (thisObj != null) {
                                    btHelperRef = new WeakReference<>(thisObj);
                                    // 直接从 BtHelper 实例中氢取隐式 mA2dp 成员变量并缓存
                                    final Object capturedProxy = ReflectUtil.INSTANCE.getFieldValue(thisObj, "mA2dp");
                                    // A null mA2dp keeps the previously captured proxy instead of
                                    // clearing it.
                                    if (capturedProxy != null) {
                                        a2dpProxyRef = new WeakReference<>(capturedProxy);
                                    }
                                }
                            } catch (final Throwable ignored) {
                            }
                            return result;
                        });
            } catch (final Throwable ignored) {
            }
        }
    }

    /**
     * Only OFFHOOK and RINGING count; IDLE and any other value mean no call.
     */
    private boolean isCellularCallState(final int state) {
        return state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING;
    }

    /**
     * All four must hold: module enabled, Bluetooth-mic blocking, the keep-A2DP option, and no
     * active call.
     */
    private boolean shouldPreventClassicScoActivation() {
        final ModuleConfig config = HookConfigStore.INSTANCE.current();
        return config.getEnabled() && config.getBlockBluetoothMic() && config.getBlockBluetoothScoKeepA2dp() && !isInCellularCall();
    }

    /**
     * Checks each argument and returns true at the first SCO match. AudioDeviceInfo is checked by
     * public type; AudioDeviceAttributes is matched by class name and parsed through
     * AudioDeviceMatcher. Nulls and other types are skipped, and no match gives false.
     */
    private boolean isRequestingClassicBtSco(final List<?> args) {
        for (final Object arg : args) {
            if (arg == null) continue;
            if (arg instanceof AudioDeviceInfo) {
                if (((AudioDeviceInfo) arg).getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) return true;
            } else if (arg.getClass().getName().equals("android.media.AudioDeviceAttributes")) {
                final ParsedAudioDevice parsed = AudioDeviceMatcher.INSTANCE.parseFromAttributes(arg);
                if (parsed.getPublicType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || parsed.getInternalType() == AudioDeviceConstants.DEVICE_OUT_BLUETOOTH_SCO || parsed.getInternalType() == AudioDeviceConstants.DEVICE_OUT_BLUETOOTH_SCO_HEADSET || parsed.getInternalType() == AudioDeviceConstants.DEVICE_OUT_BLUETOOTH_SCO_CARKIT) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Value handed back for a skipped call: false for boolean, 0 for int, 0L for long, and null
     * for anything else, including void.
     */
    private Object defaultValueFor(final Class<?> returnType) {
        if (returnType.equals(boolean.class)) return false;
        if (returnType.equals(int.class)) return 0;
        if (returnType.equals(long.class)) return 0L;
        return null;
    }

    /**
     * 从系统 Profile 代理对象或 BtHelper 实例中提取物理真实帧参
     */
    @SuppressLint("MissingPermission")
    private BluetoothCodecSnapshot refreshCodecFromProxy() {
        try {
            // Source order: the a2dpProxyRef proxy if it is still alive, otherwise the captured
            // BtHelper.
            final var proxy = a2dpProxyRef != null ? a2dpProxyRef.get() : null;
            // Despite its name, btHelper holds the proxy whenever one is alive.
            final var btHelper = proxy != null ? proxy : (btHelperRef != null ? btHelperRef.get() : null);
            if (btHelper == null) return null;
            // A live proxy is used directly; otherwise mA2dp is read from the helper.
            final var proxyObj = proxy != null ? proxy : ReflectUtil.INSTANCE.getFieldValue(btHelper, "mA2dp");
            if (proxyObj == null) return null;
            // Uses the active device first, then the first connected device; with neither, there
            // is no snapshot.
            final var activeDeviceRaw = ReflectUtil.INSTANCE.callNoArg(proxyObj, "getActiveDevice");
            BluetoothDevice device = activeDeviceRaw instanceof BluetoothDevice ? (BluetoothDevice) activeDeviceRaw : null;
            if (device == null) {
                final var connectedRaw = ReflectUtil.INSTANCE.callNoArg(proxyObj, "getConnectedDevices");
                final var devices = connectedRaw instanceof List ? (List<?>) connectedRaw : null;
                final Object firstDevice = devices != null && !devices.isEmpty() ? devices.get(0) : null;
                device = firstDevice instanceof BluetoothDevice ? (BluetoothDevice) firstDevice : null;
            }
            if (device == null) return null;
            String deviceName;
            try {
                // A failed name lookup still yields a snapshot, named with an empty string.
                deviceName = device.getName();
            } catch (final Throwable ignored) {
                deviceName = null;
            }
            if (deviceName == null) deviceName = "";
            Method getCodecStatusMethod = null;
            // getCodecStatus is found by name and one-parameter arity among public methods,
            // inherited ones included; the first match is used.
            for (final Method m : proxyObj.getClass().getMethods()) {
                if (m.getName().equals("getCodecStatus") && m.getParameterTypes().length == 1) {
                    getCodecStatusMethod = m;
                    break;
                }
            }
            if (getCodecStatusMethod == null) return null;
            final var codecStatusRaw = getCodecStatusMethod.invoke(proxyObj, device);
            if (codecStatusRaw == null) return null;
            // Only a non-null snapshot replaces the cache; otherwise null goes back and callers
            // fall back to the cache.
            final var snapshot = BluetoothCodecSnapshot.Companion.fromCodecStatus(codecStatusRaw, deviceName, "A2DP");
            if (snapshot != null) {
                cachedCodecSnapshot = snapshot;
            }
            return snapshot;
        } catch (final Throwable ignored) {
        }
        // Any exception gives null and leaves the cache untouched.
        return null;
    }

    /**
     * Updates the cache from the three Bluetooth broadcasts below; a null or other action is
     * ignored, and any exception is swallowed.
     */
    public void onBluetoothBroadcast(final Intent intent) {
        try {
            final String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED": {
                    // On SDK 33 and later the typed getParcelableExtra overload is used; on older
                    // releases, the untyped one.
                    final BluetoothCodecStatus status = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? intent.getParcelableExtra(BluetoothCodecStatus.EXTRA_CODEC_STATUS, BluetoothCodecStatus.class) : intent.getParcelableExtra(BluetoothCodecStatus.EXTRA_CODEC_STATUS);
                    final BluetoothDevice device = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class) : intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceName = null;
                    if (device != null) {
                        try {
                            deviceName = device.getName();
                        } catch (final Throwable ignored) {
                            deviceName = null;
                        }
                    }
                    if (deviceName == null) deviceName = "";
                    // The cache is replaced only when fromCodecStatus returns a snapshot.
                    final var snapshot = BluetoothCodecSnapshot.Companion.fromCodecStatus(status, deviceName, "A2DP");
                    if (snapshot != null) {
                        cachedCodecSnapshot = snapshot;
                    }
                    break;
                }
                case "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED": {
                    final BluetoothDevice device = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class) : intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) {
                        // With no active device the cache is reset to a disconnected snapshot;
                        // with one, the proxy is queried.
                        cachedCodecSnapshot = new BluetoothCodecSnapshot();
                    } else {
                        refreshCodecFromProxy();
                    }
                    break;
                }
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED: {
                    // A missing extra gives -1, which matches neither case below.
                    final int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    // Only connected and disconnected act; intermediate states such as connecting
                    // are ignored.
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            refreshCodecFromProxy();
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            cachedCodecSnapshot = new BluetoothCodecSnapshot();
                            break;
                    }
                    break;
                }
            }
        } catch (final Throwable ignored) {
        }
    }

    /**
     * connectState 1 is handled as a connect and 0 as a disconnect; other values, and outputs that
     * are neither A2DP nor LE Audio, leave the cache as it is.
     */
    public void onBluetoothOutputConnectionEvent(final ParsedAudioDevice device, final int connectState, final int audioFormatId) {
        if (AudioDeviceConstants.INSTANCE.isBluetoothA2dpOutput(device.getInternalType(), device.getPublicType())) {
            switch (connectState) {
                case 1:
                    final var snapshot = refreshCodecFromProxy();
                    // Fallback used when the proxy gives nothing or gives no detailed metrics. The
                    // codec name comes from the audio format, and sample rate, bits, channel mode
                    // and bitrate hint are carried over from the previous cache.
                    if (snapshot == null || !snapshot.hasDetailedMetrics()) {
                        final String resolvedCodec = AudioDeviceConstants.INSTANCE.audioFormatToCodecName(audioFormatId);
                        final String codec = resolvedCodec != null ? resolvedCodec : "";
                        final String deviceName = device.getName();
                        // Example: an unresolved format gives an empty string here, so the cached
                        // codec name is kept.
                        final String finalCodec = codec.isEmpty() ? cachedCodecSnapshot.getCodecName() : codec;
                        cachedCodecSnapshot = new BluetoothCodecSnapshot(true, deviceName, finalCodec, cachedCodecSnapshot.getSampleRateHz(), cachedCodecSnapshot.getBitsPerSample(), cachedCodecSnapshot.getChannelMode(), cachedCodecSnapshot.getBitrateHint(), "A2DP");
                    }
                    break;
                case 0:
                    // A disconnect clears the cache only if it describes A2DP, so an LE Audio
                    // snapshot survives an A2DP disconnect.
                    if (Objects.equals(cachedCodecSnapshot.getTransportLabel(), "A2DP")) {
                        cachedCodecSnapshot = new BluetoothCodecSnapshot();
                    }
                    break;
            }
        } else if (AudioDeviceConstants.INSTANCE.isBluetoothBleOutput(device.getInternalType(), device.getPublicType())) {
            switch (connectState) {
                case 1:
                    final String resolved = AudioDeviceConstants.INSTANCE.audioFormatToCodecName(audioFormatId);
                    // LE Audio defaults to LC3; the rate, bit depth and channel label below are
                    // fixed values, not read from the device.
                    final String codec = resolved != null ? resolved : "LC3";
                    cachedCodecSnapshot = new BluetoothCodecSnapshot(true, device.getName(), codec, 48000, 24, "立体声", "", "LE Audio");
                    break;
                case 0:
                    // Like the A2DP case, this clears only a snapshot labelled LE Audio.
                    if (Objects.equals(cachedCodecSnapshot.getTransportLabel(), "LE Audio")) {
                        cachedCodecSnapshot = new BluetoothCodecSnapshot();
                    }
                    break;
            }
        }
    }

    /**
     * Never assigned null. Its initial value differs from the reset snapshot used on disconnect in
     * one constructor argument.
     */
    private static volatile BluetoothCodecSnapshot cachedCodecSnapshot = new BluetoothCodecSnapshot();

}
