/*
 * Keeps the current ModuleConfig for the hooked process. attachModule fetches the remote
 * "module_prefs" and registers a change listener. onPrefsChanged then rebuilds the cache and
 * forwards it to the callback set through setOnRemoteConfigChanged. current() rereads the remote
 * store on each call whenever it is non-empty. All state is static and volatile, behind the single
 * INSTANCE.
 */
package io.github.dalvario.phonemicguard.config;

import android.content.SharedPreferences;

import io.github.libxposed.api.XposedInterface;

import java.util.Map;

import unnamed.OnConfigChangedListener;
import unnamed.PrefChangeListener;

/**
 * Hook 进程缓存 + SharedPreferences 监听。
 */
public final class HookConfigStore {

    public static final HookConfigStore INSTANCE = new HookConfigStore();

    private static volatile SharedPreferences remotePrefs;
    private static volatile ModuleConfig cachedConfig = new ModuleConfig();
    private static volatile OnConfigChangedListener remoteChangeCallback;

    // 远程配置变更时刷新缓存并通知回调
    private static final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new PrefChangeListener();

    private HookConfigStore() { }

    public static void onPrefsChanged(SharedPreferences prefs, String key) {
        try {
            // The cache is replaced before the callback runs. If the callback throws, the new
            // cache stays in place and the error is swallowed.
            ModuleConfig config = cachedConfig = UiPrefsStore.INSTANCE.readFromPrefs(prefs);
            OnConfigChangedListener callback = remoteChangeCallback;
            if (callback != null) {
                callback.onConfigChanged(config);
            }
        } catch (Throwable e) {
            // 错误抑制尝试
        }
    }

    public void attachModule(XposedInterface xposedInterface) {
        SharedPreferences prefs;
        try {
            prefs = xposedInterface.getRemotePreferences("module_prefs");
        } catch (Throwable e) {
            // Any failure counts as no remote store, which leaves remotePrefs unset, so current()
            // serves only the cache.
            prefs = null;
        }
        if (prefs != null) {
            remotePrefs = prefs;
            try {
                // 初次连接时加载远程配置数据
                Map<String, ?> all = prefs.getAll();
                // An empty store keeps whatever the cache already holds, either the default config
                // or a value from updateLiveConfig.
                if (!all.isEmpty()) {
                    cachedConfig = UiPrefsStore.INSTANCE.readFromPrefs(prefs);
                }
                // The listener is registered even when the store is empty, so the first write
                // still reaches onPrefsChanged.
                prefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
            } catch (Throwable e) {
                // 错误抑制尝试
            }
        }
    }

    public ModuleConfig current() {
        SharedPreferences prefs = remotePrefs;
        if (prefs != null) {
            try {
                Map<String, ?> all = prefs.getAll();
                if (!all.isEmpty()) {
                    // Each read of a non-empty store overwrites the cache, so a value from
                    // updateLiveConfig survives only while the remote store is absent or empty.
                    return cachedConfig = UiPrefsStore.INSTANCE.readFromPrefs(prefs);
                }
            } catch (Throwable e) {
                // 错误抑制尝试
            }
        }
        return cachedConfig;
    }

    public void setOnRemoteConfigChanged(OnConfigChangedListener callback) {
        remoteChangeCallback = callback;
    }

    public void updateLiveConfig(ModuleConfig config) {
        cachedConfig = config;
    }
}
