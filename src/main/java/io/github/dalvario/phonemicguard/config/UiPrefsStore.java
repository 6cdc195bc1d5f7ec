/*
 * Reads and writes the module's twelve boolean settings from the app side. It uses two stores: the
 * private local "module_prefs" file and, when ForceMicApp.xposedService is set, a remote store
 * cached in the service's prefsCache. load prefers a non-empty remote store. save writes the local
 * store first and then the remote one. syncInitialToRemoteIfEmpty seeds an empty remote store from
 * the local one. readFromPrefs and writeToPrefs share one key set, and HookConfigStore also parses
 * with readFromPrefs.
 */
package io.github.dalvario.phonemicguard.config;

import android.content.Context;
import android.content.SharedPreferences;

import io.github.dalvario.phonemicguard.ForceMicApp;
import io.github.libxposed.service.XposedService;

import java.util.Map;

import unnamed.PrefsFactory;

/**
 * UI 进程读写配置。
 */
public final class UiPrefsStore {

    public static final UiPrefsStore INSTANCE = new UiPrefsStore();

    private UiPrefsStore() { }

    private SharedPreferences localPrefs(Context context) {
        return context.getSharedPreferences("module_prefs", Context.MODE_PRIVATE);
    }

    private SharedPreferences remotePrefs() {
        try {
            XposedService service = ForceMicApp.xposedService;
            if (service == null) {
                return null;
            }
            // The lookup holds the service's monitor, and computeIfAbsent creates the remote store
            // through PrefsFactory only when no entry exists yet. Any Throwable, including one
            // from the factory, yields null, the same result as having no service.
            synchronized (service) {
                return (SharedPreferences) service.prefsCache.computeIfAbsent("module_prefs", new PrefsFactory(service));
            }
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean isRemotePrefsReady() {
        return remotePrefs() != null;
    }

    public ModuleConfig load(Context context) {
        SharedPreferences prefs = remotePrefs();
        // An empty remote store falls back to the local file. If the local file is empty too,
        // readFromPrefs returns all the defaults.
        if (prefs == null || prefs.getAll().isEmpty()) {
            prefs = localPrefs(context);
        }
        return readFromPrefs(prefs);
    }

    public boolean save(Context context, ModuleConfig config) {
        SharedPreferences localPrefs = localPrefs(context);
        // The local file is always written, so settings persist even with no service. apply()
        // commits asynchronously.
        writeToPrefs(localPrefs, config);

        SharedPreferences remote = remotePrefs();
        if (remote != null) {
            try {
                writeToPrefs(remote, config);
            } catch (Throwable e) {
                // 错误抑制尝试
            }
            // True only means a remote store was found. A write that threw still returns true, and
            // false is returned only when there is no remote store.
            return true;
        }
        return false;
    }

    public void syncInitialToRemoteIfEmpty(Context context) {
        SharedPreferences remote = remotePrefs();
        if (remote == null) return;
        try {
            // Copying happens only into a completely empty remote store, so values already there
            // are never overwritten.
            if (remote.getAll().isEmpty()) {
                SharedPreferences local = localPrefs(context);
                Map<String, ?> all = local.getAll();
                if (!all.isEmpty()) {
                    // The copy goes through ModuleConfig, so only the twelve known keys are
                    // copied, and any key missing locally is written with its default.
                    writeToPrefs(remote, readFromPrefs(local));
                }
            }
        } catch (Throwable e) {
            // 错误抑制尝试
        }
    }

    private void writeToPrefs(SharedPreferences prefs, ModuleConfig config) {
        // All keys go out in one editor batch. Each key string must match readFromPrefs exactly,
        // or the value reads back as its default.
        prefs.edit()
            .putBoolean("enabled",                         config.getEnabled())
            .putBoolean("block_35mm_mic",                  config.getBlock35mmMic())
            .putBoolean("downgrade_35mm_headset",          config.getDowngrade35mmHeadsetToHeadphone())
            .putBoolean("block_usb_headset_mic",           config.getBlockUsbHeadsetMic())
            .putBoolean("block_pure_usb_mic",              config.getBlockPureUsbMic())
            .putBoolean("block_bt_mic",                    config.getBlockBluetoothMic())
            .putBoolean("block_bt_sco_keep_a2dp",          config.getBlockBluetoothScoKeepA2dp())
            .putBoolean("allow_bt_mic_in_cellular_call",   config.getAllowBluetoothMicInCellularCall())
            .putBoolean("hot_toggle_enabled",              config.getHotToggleEnabled())
            .putBoolean("app_fallback_enabled",            config.getAppFallbackEnabled())
            .putBoolean("app_fallback_filter_list",        config.getAppFallbackFilterDeviceList())
            .putBoolean("verbose_log",                     config.getVerboseLog())
            .apply();
    }

    public ModuleConfig readFromPrefs(SharedPreferences prefs) {
        // The arguments are positional and must follow the ModuleConfig constructor order. Seven
        // settings default to true and five to false, and the false ones include all the Bluetooth
        // options, pure USB blocking and verbose logging.
        return new ModuleConfig(
            prefs.getBoolean("enabled",                        true),
            prefs.getBoolean("block_35mm_mic",                 true),
            prefs.getBoolean("downgrade_35mm_headset",         true),  // 默认开启降级
            prefs.getBoolean("block_usb_headset_mic",          true),
            prefs.getBoolean("block_pure_usb_mic",             false),
            prefs.getBoolean("block_bt_mic",                   false),
            prefs.getBoolean("block_bt_sco_keep_a2dp",         false),
            prefs.getBoolean("allow_bt_mic_in_cellular_call",  false),
            prefs.getBoolean("hot_toggle_enabled",             true),
            prefs.getBoolean("app_fallback_enabled",           true),
            prefs.getBoolean("app_fallback_filter_list",       true),
            prefs.getBoolean("verbose_log",                    false)
        );
    }
}
