/*
 * Stand-in for the libxposed service library's XposedService (no registry serves it). The app's
 * connection to the Xposed framework service: the framework's summary, the scopes the module is
 * granted (points), and the remote preferences it serves, opened once per name into prefsCache.
 * The framework hands it in when it binds; until then ForceMicApp.xposedService is null.
 */
package io.github.libxposed.service;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class XposedService {
    public final Map<String, Object> prefsCache = new ConcurrentHashMap<>();
    public final String frameworkSummary;
    private final List<String> scope;
    public final Function<String, SharedPreferences> remotePrefs;

    public XposedService(String frameworkSummary, List<String> scope, Function<String, SharedPreferences> remotePrefs) {
        this.frameworkSummary = frameworkSummary;
        this.scope = scope;
        this.remotePrefs = remotePrefs;
    }

    public ArrayList<String> points() {
        return new ArrayList<>(scope);
    }
}
