/*
 * Holds twelve boolean switches as an immutable value and converts them to and from an Android
 * Bundle, using the string keys declared in the companion. toBundle writes every field, and
 * fromBundle reads each one back with the constructor's default, so a round trip gives an equal
 * object and a missing key falls back to that default. The companion also declares a preferences
 * file name, three action strings built by prefixing PACKAGE_NAME, and three extra keys.
 */
package io.github.dalvario.phonemicguard.config

import android.os.Bundle

/**
 * As a data class, two configs are equal exactly when all twelve flags match, and copy(...)
 * changes single flags while keeping the others.
 */
data class ModuleConfig(
    val enabled: Boolean = true,
    val block35mmMic: Boolean = true,
    val downgrade35mmHeadsetToHeadphone: Boolean = true,
    val blockUsbHeadsetMic: Boolean = true,
    val blockPureUsbMic: Boolean = false,
    val blockBluetoothMic: Boolean = false,
    val blockBluetoothScoKeepA2dp: Boolean = false,
    val allowBluetoothMicInCellularCall: Boolean = false,
    val hotToggleEnabled: Boolean = true,
    val appFallbackEnabled: Boolean = true,
    val appFallbackFilterDeviceList: Boolean = true,
    val verboseLog: Boolean = false
) {
    /**
     * Every field is written with putBoolean. A field added to the constructor also needs a key
     * here and in fromBundle, or it is lost in the round trip.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putBoolean(KEY_ENABLED, enabled)
        putBoolean(KEY_BLOCK_35MM_MIC, block35mmMic)
        putBoolean(KEY_DOWNGRADE_35MM, downgrade35mmHeadsetToHeadphone)
        putBoolean(KEY_BLOCK_USB_HEADSET_MIC, blockUsbHeadsetMic)
        putBoolean(KEY_BLOCK_PURE_USB_MIC, blockPureUsbMic)
        putBoolean(KEY_BLOCK_BT_MIC, blockBluetoothMic)
        putBoolean(KEY_BLOCK_BT_SCO_KEEP_A2DP, blockBluetoothScoKeepA2dp)
        putBoolean(KEY_ALLOW_BT_MIC_IN_CALL, allowBluetoothMicInCellularCall)
        putBoolean(KEY_HOT_TOGGLE, hotToggleEnabled)
        putBoolean(KEY_APP_FALLBACK, appFallbackEnabled)
        putBoolean(KEY_APP_FALLBACK_FILTER_LIST, appFallbackFilterDeviceList)
        putBoolean(KEY_VERBOSE_LOG, verboseLog)
    }

    companion object {
        const val PACKAGE_NAME = "io.github.dalvario.phonemicguard"
        const val PREFS_NAME = "module_prefs"
        const val KEY_ENABLED = "enabled"
        const val KEY_BLOCK_35MM_MIC = "block_35mm_mic"
        const val KEY_DOWNGRADE_35MM = "downgrade_35mm_headset"
        const val KEY_BLOCK_USB_HEADSET_MIC = "block_usb_headset_mic"
        const val KEY_BLOCK_PURE_USB_MIC = "block_pure_usb_mic"
        const val KEY_BLOCK_BT_MIC = "block_bt_mic"
        const val KEY_BLOCK_BT_SCO_KEEP_A2DP = "block_bt_sco_keep_a2dp"
        const val KEY_ALLOW_BT_MIC_IN_CALL = "allow_bt_mic_in_cellular_call"
        const val KEY_HOT_TOGGLE = "hot_toggle_enabled"
        const val KEY_APP_FALLBACK = "app_fallback_enabled"
        const val KEY_APP_FALLBACK_FILTER_LIST = "app_fallback_filter_list"
        const val KEY_VERBOSE_LOG = "verbose_log"

        /**
         * These strings are built at compile time as PACKAGE_NAME plus a suffix, so changing
         * PACKAGE_NAME changes all three.
         */
        const val ACTION_SYNC_CONFIG = "$PACKAGE_NAME.ACTION_SYNC_CONFIG"
        const val ACTION_QUERY_STATUS = "$PACKAGE_NAME.ACTION_QUERY_STATUS"
        const val ACTION_STATUS_REPLY = "$PACKAGE_NAME.ACTION_STATUS_REPLY"
        const val EXTRA_CONFIG_BUNDLE = "config_bundle"
        const val EXTRA_STATUS_BUNDLE = "status_bundle"
        const val EXTRA_AUTH_TOKEN = "auth_token"

        /**
         * A null bundle gives the all-default config. Otherwise each missing key, or a key holding
         * a non-boolean value, falls back to the second getBoolean argument. For example, a bundle
         * holding only block_bt_mic=true gives blockBluetoothMic true and leaves the other eleven
         * fields at their defaults. These fallbacks repeat the constructor defaults and must be
         * kept in step with them.
         */
        fun fromBundle(bundle: Bundle?): ModuleConfig {
            if (bundle == null) return ModuleConfig()
            return ModuleConfig(
                enabled = bundle.getBoolean(KEY_ENABLED, true),
                block35mmMic = bundle.getBoolean(KEY_BLOCK_35MM_MIC, true),
                downgrade35mmHeadsetToHeadphone = bundle.getBoolean(KEY_DOWNGRADE_35MM, true),
                blockUsbHeadsetMic = bundle.getBoolean(KEY_BLOCK_USB_HEADSET_MIC, true),
                blockPureUsbMic = bundle.getBoolean(KEY_BLOCK_PURE_USB_MIC, false),
                blockBluetoothMic = bundle.getBoolean(KEY_BLOCK_BT_MIC, false),
                blockBluetoothScoKeepA2dp = bundle.getBoolean(KEY_BLOCK_BT_SCO_KEEP_A2DP, false),
                allowBluetoothMicInCellularCall = bundle.getBoolean(KEY_ALLOW_BT_MIC_IN_CALL, false),
                hotToggleEnabled = bundle.getBoolean(KEY_HOT_TOGGLE, true),
                appFallbackEnabled = bundle.getBoolean(KEY_APP_FALLBACK, true),
                appFallbackFilterDeviceList = bundle.getBoolean(KEY_APP_FALLBACK_FILTER_LIST, true),
                verboseLog = bundle.getBoolean(KEY_VERBOSE_LOG, false),
            )
        }
    }
}
