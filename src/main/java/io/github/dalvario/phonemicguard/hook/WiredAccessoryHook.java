/*
 * Installs two framework hooks, through the Xposed API, that stop a wired 3.5 mm headset's
 * microphone from being reported. install runs both installers in turn. Each installer finds its
 * target class with the given loader, returns quietly when that class is absent, and hooks every
 * non-abstract method whose name and leading parameter types match. Each interceptor rereads
 * HookConfigStore on every call, so config changes apply without reinstalling, and it rewrites
 * arguments only when its flags are on. Failures in hooking or inside an interceptor are logged
 * through HookDiagnostics, and the original method still runs.
 */
package io.github.dalvario.phonemicguard.hook;

import io.github.dalvario.phonemicguard.config.HookConfigStore;
import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import unnamed.CollectionJoinKt;
import unnamed.ErrorResult;
import unnamed.ResultUtils;

public final class WiredAccessoryHook {
    public static final WiredAccessoryHook INSTANCE = new WiredAccessoryHook();

    private WiredAccessoryHook() {
    }

    /**
     * Order does not matter here: the two installers share no state, and a missing class in one
     * leaves the other unaffected.
     */
    public final void install(XposedInterface xi, ClassLoader loader) {
        installWiredAccessoryManager(xi, loader);
        installInventoryIntentFix(xi, loader);
    }

    private void installWiredAccessoryManager(XposedInterface xi, ClassLoader loader) {
        // findClassOrNull lets this hook be skipped when the class cannot be loaded, instead of
        // throwing.
        Class<?> cls = ReflectUtil.INSTANCE.findClassOrNull("com.android.server.WiredAccessoryManager", loader);
        if (cls == null)
            return;

        // Both names are accepted and every qualifying overload of either is hooked, so zero, one
        // or several hooks may be installed.
        Set<String> names = new HashSet<>(Arrays.asList("updateLocked", "updateStateLocked"));
        for (Method m : cls.getDeclaredMethods()) {
            if (!names.contains(m.getName()) || Modifier.isAbstract(m.getModifiers())) continue;
            Class<?>[] p = m.getParameterTypes();
            // Only signatures starting (String, int, ...) qualify; the interceptor relies on this
            // to read the name at index 0 and the int mask at index 1.
            if (p.length < 2 || p[0] != String.class || p[1] != int.class) continue;

            // Holds Unit on success or an ErrorResult with the failure, and is checked once
            // the try ends.
            Object result;
            try {
                xi.hook(m)
                        .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                        .intercept((chain) -> {
                            // Throws NullPointerException if chain is null.
                            chain.getClass();
                            // inner decides how the call proceeds: null means the original
                            // arguments, an Object[] means that edited copy, and an ErrorResult
                            // means log it and use the original arguments.
                            Object inner;
                            try {
                                ModuleConfig cfg = HookConfigStore.INSTANCE.current();
                                // All three flags must be on; if any one is off, the call passes
                                // through unchanged.
                                if (!cfg.getEnabled() || !cfg.getBlock35mmMic() || !cfg.getDowngrade35mmHeadsetToHeadphone()) {
                                    inner = null;
                                } else {
                                    Object[] argArray = chain.getArgs().toArray(new Object[0]);
                                    inner = argArray;
                                    // The boxed int at index 1 is read defensively; a non-Integer
                                    // value leaves the call untouched.
                                    Integer mask = (argArray[1] instanceof Integer) ? (Integer) argArray[1] : null;
                                    if (mask != null) {
                                        int curMask = mask;
                                        // Bit 0 is the one the log calls BIT_HEADSET; masks
                                        // without it are not changed.
                                        if ((curMask & AudioDeviceConstants.BIT_HEADSET) != 0) {
                                            // Report the headset as headphones without a microphone
                                            int newMask = (curMask & ~AudioDeviceConstants.BIT_HEADSET) | AudioDeviceConstants.BIT_HEADSET_NO_MIC;
                                            argArray[1] = newMask;
                                            // The counter and log entry are recorded for every
                                            // rewritten call, with no verbose-mode check.
                                            HookDiagnostics.INSTANCE.incrementDowngraded();
                                            HookDiagnostics.INSTANCE.logInfo(
                                                    "WiredAccessory." + m.getName() + ": BIT_HEADSET -> BIT_HEADSET_NO_MIC (name=" + argArray[0] + ")",
                                                    true);
                                        } else {
                                            inner = null;
                                        }
                                    } else {
                                        inner = null;
                                    }
                                }
                            } catch (Throwable t) {
                                // A failure while reading config or arguments is captured rather
                                // than thrown, so the framework method still runs.
                                inner = new ErrorResult(t);
                            }
                            Throwable err = ResultUtils.exceptionOrNull(inner);
                            if (err != null)
                                HookDiagnostics.INSTANCE.logError("WiredAccessoryManager." + m.getName(), err);

                            // An ErrorResult becomes null here, so a failed interception falls
                            // back to the original arguments.
                            Object[] passArgs = (Object[]) ((inner instanceof ErrorResult) ? null : inner);
                            return (passArgs != null) ? chain.proceed(passArgs) : chain.proceed();
                        });

                // Builds a readable signature, e.g. "String,int" for a two-parameter overload, for
                // the recorded hook point.
                String params = CollectionJoinKt.join(p, ",", (type) -> simpleNameForWired((Class<?>) type));
                HookDiagnostics.INSTANCE.recordHookPoint("WiredAccessoryManager." + m.getName() + "(" + params + ")");
                result = Unit.INSTANCE;
            } catch (Throwable t) {
                // A failure to hook one method is logged, and the loop goes on to the remaining
                // candidates.
                result = new ErrorResult(t);
            }
            Throwable e = ResultUtils.exceptionOrNull(result);
            if (e != null) {
                HookDiagnostics.INSTANCE.logError("hook WiredAccessoryManager." + m.getName(), e);
            }
        }
    }

    /**
     * Hooks sendDeviceConnectionIntent so that a connected wired headset is announced as wired
     * headphones. Unlike the first hook, this one needs only the enabled and block-mic flags, not
     * the downgrade flag.
     */
    private void installInventoryIntentFix(XposedInterface xi, ClassLoader loader) {
        Class<?> cls = ReflectUtil.INSTANCE.findClassOrNull(
                "com.android.server.audio.AudioDeviceInventory", loader);
        if (cls == null)
            return;

        for (Method m : cls.getDeclaredMethods()) {
            if (!m.getName().equals("sendDeviceConnectionIntent") || Modifier.isAbstract(m.getModifiers()))
                continue;
            Class<?>[] p = m.getParameterTypes();
            // Only signatures starting (int, int, ...) match; index 0 is read as the device and
            // index 1 as its state.
            if (p.length < 2 || p[0] != int.class || p[1] != int.class)
                continue;

            Object rResult;
            try {
                xi.hook(m)
                        .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                        .intercept((chain) -> {
                            chain.getClass();
                            Object inner;
                            try {
                                ModuleConfig cfg = HookConfigStore.INSTANCE.current();
                                if (!cfg.getEnabled() || !cfg.getBlock35mmMic()) {
                                    inner = null;
                                } else {
                                    Object[] args = chain.getArgs().toArray(new Object[0]);
                                    inner = args;
                                    // Each argument must be a boxed Integer; anything else leaves
                                    // the call unchanged.
                                    Integer deviceIntObj = args[0] instanceof Integer ? (Integer) args[0] : null;
                                    if (deviceIntObj == null) {
                                        inner = null;
                                    } else {
                                        int deviceInt = deviceIntObj.intValue();
                                        Integer stateIntObj = args[1] instanceof Integer ? (Integer) args[1] : null;
                                        if (stateIntObj == null) {
                                            inner = null;
                                        } else {
                                            int stateInt = stateIntObj.intValue();
                                            // Only device 4 with state 1 is rewritten, to device
                                            // 8. Any other state, such as a disconnect, or any
                                            // other device passes through untouched.
                                            if (deviceInt == AudioDeviceConstants.DEVICE_OUT_WIRED_HEADSET && stateInt == AudioDeviceConstants.DEVICE_STATE_AVAILABLE) {
                                                // Announce a connected wired headset as wired headphones
                                                args[0] = AudioDeviceConstants.DEVICE_OUT_WIRED_HEADPHONE;
                                                // Logging here depends on the verbose flag, and no
                                                // counter is incremented, unlike the headset
                                                // downgrade.
                                                if (cfg.getVerboseLog()) {
                                                    HookDiagnostics.INSTANCE.logInfo(
                                                            "AudioDeviceInventory.sendDeviceConnectionIntent: microphone=0 fix applied",
                                                            true);
                                                }
                                            } else {
                                                inner = null;
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                inner = new ErrorResult(t);
                            }

                            Throwable err = ResultUtils.exceptionOrNull(inner);
                            if (err != null) {
                                HookDiagnostics.INSTANCE.logError("AudioDeviceInventory.sendDeviceConnectionIntent", err);
                            }
                            // As in the first hook, an error or a null inner makes the call
                            // proceed with its original arguments.
                            Object[] passArgs = (inner instanceof ErrorResult) ? null : (Object[]) inner;
                            if (passArgs != null) {
                                return chain.proceed(passArgs);
                            } else {
                                return chain.proceed();
                            }
                        });

                String params = CollectionJoinKt.join(p, ",", (type) -> simpleNameForInventory((Class<?>) type));
                HookDiagnostics.INSTANCE.recordHookPoint("AudioDeviceInventory.sendDeviceConnectionIntent(" + params + ")");

                rResult = Unit.INSTANCE;
            } catch (Throwable t) {
                rResult = new ErrorResult(t);
            }

            Throwable err = ResultUtils.exceptionOrNull(rResult);
            if (err != null) {
                HookDiagnostics.INSTANCE.logError("hook AudioDeviceInventory.sendDeviceConnectionIntent", err);
            }
        }
    }

    /**
     * Both helpers return the simple class name and serve as the join formatters for the two
     * recorded signatures.
     */
    private static final CharSequence simpleNameForWired(Class<?> c) {
        return c.getSimpleName();
    }

    private static final CharSequence simpleNameForInventory(Class<?> c) {
        return c.getSimpleName();
    }
}
