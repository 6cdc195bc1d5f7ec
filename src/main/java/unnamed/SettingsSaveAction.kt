/*
 * Runs one of three actions on the activity it holds, chosen by kind when it is invoked. Both save
 * paths follow the same order: copy the config with the switch states, refresh the UI from it,
 * persist it with UiPrefsStore, sync it through ModuleStatus, then show a short toast. Nothing
 * happens while the activity is setting its switches from code.
 */
package unnamed

import android.widget.Toast
import io.github.dalvario.phonemicguard.config.UiPrefsStore
import io.github.dalvario.phonemicguard.ui.AdvancedSettingsActivity
import io.github.dalvario.phonemicguard.ui.MainActivity
import io.github.dalvario.phonemicguard.ui.ModuleStatus

// kind 0: save advanced settings, 1: report fully drawn, otherwise: save main settings
class SettingsSaveAction(
    private val target: BaseActivity,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if kind 0 is paired with any activity other
                // than AdvancedSettingsActivity; the else branch has the same rule for
                // MainActivity.
                val activity = target as AdvancedSettingsActivity
                if (!activity.updatingViews) {
                    // copy keeps every other config field, so only the three switches' flags change
                    // here.
                    activity.config = activity.config.copy(
                        appFallbackEnabled = activity.binding.fallbackSwitch.isChecked,
                        appFallbackFilterDeviceList = activity.binding.filterSwitch.isChecked,
                        verboseLog = activity.binding.verboseSwitch.isChecked,
                    )
                    // The UI is refreshed from the new config before it is saved and synced.
                    activity.updateDependentViews()
                    UiPrefsStore.INSTANCE.save(activity, activity.config)
                    ModuleStatus.sendSyncConfig(activity, activity.config)
                    Toast.makeText(activity, "\u8bbe\u7f6e\u5df2\u4fdd\u5b58\u5e76\u540c\u6b65", Toast.LENGTH_SHORT).show()
                }
                // The save paths return Unit, while kind 1 returns null.
                return Unit
            }
            1 -> {
                target.reportFullyDrawn()
                return null
            }
            else -> {
                val activity = target as MainActivity
                if (!activity.updatingSwitches) {
                    activity.config = activity.config.copy(
                        enabled = activity.binding.enabledSwitch.isChecked,
                        block35mmMic = activity.binding.block35mmSwitch.isChecked,
                        downgrade35mmHeadsetToHeadphone = activity.binding.downgradeSwitch.isChecked,
                        blockUsbHeadsetMic = activity.binding.blockUsbHeadsetSwitch.isChecked,
                        blockPureUsbMic = activity.binding.blockPureUsbSwitch.isChecked,
                        blockBluetoothMic = activity.binding.blockBluetoothSwitch.isChecked,
                        allowBluetoothMicInCellularCall = activity.binding.allowCellularSwitch.isChecked,
                        blockBluetoothScoKeepA2dp = activity.binding.scoKeepSwitch.isChecked,
                        hotToggleEnabled = activity.binding.hotToggleSwitch.isChecked,
                    )
                    // The controls, status and hints are redrawn from the updated config before it
                    // is stored and synced.
                    activity.updateSwitchEnabledStates()
                    activity.refreshStatusCard()
                    activity.refreshDeviceStatus()
                    UiPrefsStore.INSTANCE.save(activity, activity.config)
                    ModuleStatus.sendSyncConfig(activity, activity.config)
                    // The toast's text depends on hotToggleEnabled.
                    run {
                        Toast.makeText(
                            activity,
                            if (activity.config.hotToggleEnabled) "\u5df2\u5b9e\u65f6\u540c\u6b65\u81f3\u7cfb\u7edf\u6846\u67b6"
                            else "\u5df2\u4fdd\u5b58\uff0c\u91cd\u65b0\u63d2\u62d4\u6216\u91cd\u8fde\u751f\u6548",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // A DelayedUiTask with kind 1 is posted on the activity's handler 250 ms after
                    // each save, whether or not a toast was shown.
                    activity.handler.postDelayed(DelayedUiTask(activity, 1), 250L)
                }
                return Unit
            }
        }
    }
}
