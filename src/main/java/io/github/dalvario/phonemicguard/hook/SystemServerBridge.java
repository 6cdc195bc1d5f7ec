/*
 * The module's link between system_server and the app. Once AudioService is ready it registers a
 * receiver on the system context that answers the app's status query with a status reply
 * broadcast, applies a config sync to the live module config, and hands the Bluetooth A2DP codec,
 * active-device and connection broadcasts to BluetoothAudioHook. Query and sync are taken only
 * with an auth_token PendingIntent created by this module's own app.
 */
package io.github.dalvario.phonemicguard.hook;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.github.dalvario.phonemicguard.config.HookConfigStore;
import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.libxposed.api.XposedInterface;

public final class SystemServerBridge {

    public static final SystemServerBridge INSTANCE = new SystemServerBridge();

    static final String[] BLUETOOTH_ACTIONS = {
            "android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED",
            "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED",
            "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED",
    };

    private SystemServerBridge() {}

    public void install(XposedInterface module, ClassLoader classLoader) throws Exception {
        Class<?> cls = ReflectUtil.INSTANCE.findClassOrNull("com.android.server.audio.AudioService", classLoader);
        if (cls == null) return;
        module.hook(cls.getDeclaredMethod("systemReady"))
                .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                .intercept(chain -> {
                    Object result = chain.proceed();
                    register((Context) ReflectUtil.INSTANCE.getFieldValue(chain.getThisObject(), "mContext"));
                    return result;
                });
        HookDiagnostics.INSTANCE.recordHookPoint("AudioService.systemReady() bridge");
    }

    void register(Context context) {
        IntentFilter filter = new IntentFilter(ModuleConfig.ACTION_QUERY_STATUS);
        filter.addAction(ModuleConfig.ACTION_SYNC_CONFIG);
        for (String action : BLUETOOTH_ACTIONS) filter.addAction(action);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onBroadcast(ctx, intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);
        BluetoothAudioHook.INSTANCE.initSystemA2dpProxy(context);
        HookDiagnostics.INSTANCE.logInfo("SystemServerBridge registered", true);
    }

    void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        boolean query = ModuleConfig.ACTION_QUERY_STATUS.equals(action);
        if (!query && !ModuleConfig.ACTION_SYNC_CONFIG.equals(action)) {
            if (action != null) BluetoothAudioHook.INSTANCE.onBluetoothBroadcast(intent);
        } else if (!isFromModuleApp(intent)) {
            return;
        } else if (query) {
            context.sendBroadcast(new Intent(ModuleConfig.ACTION_STATUS_REPLY)
                    .setPackage(ModuleConfig.PACKAGE_NAME)
                    .putExtra(ModuleConfig.EXTRA_STATUS_BUNDLE,
                            HookDiagnostics.INSTANCE.toStatusBundle(AudioSystemHook.INSTANCE.snapshotTrackedInputs())));
        } else {
            ModuleConfig config = ModuleConfig.Companion.fromBundle(intent.getBundleExtra(ModuleConfig.EXTRA_CONFIG_BUNDLE));
            HookConfigStore.INSTANCE.updateLiveConfig(config);
            AudioSystemHook.INSTANCE.reconcileHotToggle(config);
            HookDiagnostics.INSTANCE.logInfo("Config synced by broadcast", true);
        }
    }

    static boolean isFromModuleApp(Intent intent) {
        PendingIntent token = intent.getParcelableExtra(ModuleConfig.EXTRA_AUTH_TOKEN, PendingIntent.class);
        return token != null && ModuleConfig.PACKAGE_NAME.equals(token.getCreatorPackage());
    }
}
