/*
 * Entry point driven by the libxposed framework callbacks. onModuleLoaded first attaches the
 * diagnostics logger and the config store to this module instance. onPackageReady hooks the
 * module's own app and ordinary apps, and does nothing for the framework, phone and system UI
 * packages. onSystemServerStarting registers a config-change callback, then installs five
 * system_server hooks one after another, each in its own try block, so one failing install is
 * logged and the later ones still run.
 */
package io.github.dalvario.phonemicguard.hook;

import io.github.dalvario.phonemicguard.config.HookConfigStore;
import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import kotlin.Unit;

import unnamed.ErrorResult;
import unnamed.ResultUtils;

public final class MainHook extends XposedModule {

    @Override
    public void onModuleLoaded(final XposedModuleInterface.ModuleLoadedParam param) {
        HookDiagnostics.INSTANCE.attachFramework(this);
        HookConfigStore.INSTANCE.attachModule(this);
    }

    @Override
    public void onPackageReady(final XposedModuleInterface.PackageReadyParam pp) {
        switch (pp.getPackageName()) {
            case "android":
                break;
            case "io.github.dalvario.phonemicguard":
                hookSelfActivation(pp.getClassLoader());
                break;
            case "com.android.phone":
                break;
            case "com.android.systemui":
                break;
            default:
                try {
                    // Errors here are swallowed without logging, so a failing install never throws
                    // out of onPackageReady for that app.
                    AppFallbackHook.INSTANCE.install(this, pp.getPackageName(), pp.getClassLoader());
                } catch (Throwable e) {}
        }
    }

    @Override
    public void onSystemServerStarting(final XposedModuleInterface.SystemServerStartingParam param) {
        final ClassLoader classLoader = param.getClassLoader();
        String framework;
        try {
            // If any framework getter throws, the label falls back to "libxposed" and the start-up
            // log line is still written.
            framework = getFrameworkName() + " " + getFrameworkVersion() + " (API " + getApiVersion() + ")";
        } catch (Throwable e) {
            framework = "libxposed";
        }

        HookDiagnostics.INSTANCE.logInfo("Initializing system_server hooks on " + framework + "…", true);

        // Registered before any hook is installed; an exception from reconcileHotToggle is wrapped
        // and logged instead of escaping into the config store, and the callback returns Unit
        // in every case.
        HookConfigStore.INSTANCE.setOnRemoteConfigChanged((ModuleConfig config) -> {
            Object toggleResult;
            try {
                toggleResult = AudioSystemHook.INSTANCE.reconcileHotToggle(config);
            } catch (Throwable e) {
                toggleResult = new ErrorResult(e);
            }
            // Null unless the step produced an ErrorResult; the same success-or-error pattern
            // repeats for each install below.
            final Throwable toggleError = ResultUtils.exceptionOrNull(toggleResult);
            if (toggleError != null) {
                HookDiagnostics.INSTANCE.logError("remotePrefs hotToggle", toggleError);
            }
            return Unit.INSTANCE;
        });

        Object audioResult;
        try {
            AudioSystemHook.INSTANCE.install(this, classLoader);
            audioResult = Unit.INSTANCE;
        } catch (Throwable e) {
            audioResult = new ErrorResult(e);
        }
        final Throwable audioError = ResultUtils.exceptionOrNull(audioResult);
        if (audioError != null) {
            HookDiagnostics.INSTANCE.logError("init AudioSystemHook", audioError);
        }

        Object bluetoothResult;
        try {
            BluetoothAudioHook.INSTANCE.install(this, classLoader);
            bluetoothResult = Unit.INSTANCE;
        } catch (Throwable e) {
            bluetoothResult = new ErrorResult(e);
        }
        final Throwable bluetoothError = ResultUtils.exceptionOrNull(bluetoothResult);
        if (bluetoothError != null) {
            HookDiagnostics.INSTANCE.logError("init BluetoothAudioHook", bluetoothError);
        }

        Object usbResult;
        try {
            UsbAlsaHook.INSTANCE.install(this, classLoader);
            usbResult = Unit.INSTANCE;
        } catch (Throwable e) {
            usbResult = new ErrorResult(e);
        }
        final Throwable usbError = ResultUtils.exceptionOrNull(usbResult);
        if (usbError != null) {
            HookDiagnostics.INSTANCE.logError("init UsbAlsaHook", usbError);
        }

        Object wiredResult;
        try {
            WiredAccessoryHook.INSTANCE.install(this, classLoader);
            wiredResult = Unit.INSTANCE;
        } catch (Throwable e) {
            wiredResult = new ErrorResult(e);
        }
        final Throwable wiredError = ResultUtils.exceptionOrNull(wiredResult);
        if (wiredError != null) {
            HookDiagnostics.INSTANCE.logError("init WiredAccessoryHook", wiredError);
        }

        // Preset to success before the try, which ends the same way as the other blocks that
        // assign success after a clean install.
        Object bridgeResult = Unit.INSTANCE;
        try {
            SystemServerBridge.INSTANCE.install(this, classLoader);
        } catch (Throwable e) {
            bridgeResult = new ErrorResult(e);
        }
        final Throwable bridgeError = ResultUtils.exceptionOrNull(bridgeResult);
        if (bridgeError != null) {
            HookDiagnostics.INSTANCE.logError("init SystemServerBridge", bridgeError);
        }
    }

    /**
     * Looks the class up in the module app's own class loader without initializing it and replaces
     * isSelfModuleHooked so it returns true. It quietly gives up if the class or method is missing
     * or hooking fails.
     */
    private final void hookSelfActivation(final ClassLoader cl) {
        try {
            final Class<?> cls = ReflectUtil.INSTANCE.findClassOrNull("io.github.dalvario.phonemicguard.ui.ModuleStatus", cl);
            if (cls == null) return;
            // Makes the module's own status check report that it is hooked
            hook(cls.getDeclaredMethod("isSelfModuleHooked", new Class<?>[0]))
                    .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                    .intercept(chain -> Boolean.TRUE);
        } catch (Throwable e) {}
    }
}
