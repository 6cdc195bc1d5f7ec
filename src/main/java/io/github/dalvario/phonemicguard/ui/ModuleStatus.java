/*
 * Sends the two broadcasts the UI uses to reach the hooked side: a status query, and a config sync
 * that carries ModuleConfig.toBundle(). Both put under auth_token an immutable PendingIntent for a
 * broadcast limited to this app's own package. Both use the same request code and the same inner
 * intent, so repeated calls get back the same PendingIntent instead of creating new ones. Both are
 * limited to the package "android", the system server that holds the receiver, so no other app
 * gets the token.
 */
package io.github.dalvario.phonemicguard.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.github.dalvario.phonemicguard.config.ModuleConfig;

public final class ModuleStatus {
    public static final boolean isSelfModuleHooked() {
        return false;
    }

    public static void sendStatusQuery(Context context) {
        // Throws NullPointerException for a null context.
        context.getClass();
        // The PendingIntent identifies this app to the receiving side
        Intent intent = new Intent("io.github.dalvario.phonemicguard.ACTION_QUERY_STATUS")
                .putExtra("auth_token",
                        PendingIntent.getBroadcast(context, 0,
                                new Intent("io.github.dalvario.phonemicguard.AUTH_TOKEN")
                                        .setPackage(context.getPackageName()),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                )
                .setPackage("android");

        context.sendBroadcast(intent);
    }

    public static void sendSyncConfig(Context context, ModuleConfig cfg) {
        // Throws NullPointerException for a null config before anything is sent.
        cfg.getClass();
        Intent intent = new Intent("io.github.dalvario.phonemicguard.ACTION_SYNC_CONFIG")
                .putExtra("auth_token",
                        PendingIntent.getBroadcast(context, 0,
                                new Intent("io.github.dalvario.phonemicguard.AUTH_TOKEN")
                                        .setPackage(context.getPackageName()),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                )
                .putExtra("config_bundle", cfg.toBundle())
                .setPackage("android");

        context.sendBroadcast(intent);
    }
}
