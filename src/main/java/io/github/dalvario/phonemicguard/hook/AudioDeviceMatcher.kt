/*
 * Classifies audio devices and decides whether the module config lets an input connection through.
 * Devices come either from an attributes object read by reflection or from a legacy integer plus
 * address and name, and both paths yield a ParsedAudioDevice. evaluateInputConnection runs a fixed
 * order of checks and returns the first matching FilterDecision.
 */
package io.github.dalvario.phonemicguard.hook

import io.github.dalvario.phonemicguard.config.ModuleConfig

object AudioDeviceMatcher {
  // Bluetooth inputs report success (0), everything else an error (-1)
  fun blockedReturnStatusFor(device: ParsedAudioDevice): Int =
    if (device.isBluetooth) {
      0
    } else {
      -1
    }

  /**
   * Bluetooth returns before any type-code check, so a Bluetooth input never reaches the wired or
   * USB branches. A device matching several codes takes the first branch that fits.
   */
  fun evaluateInputConnection(
    device: ParsedAudioDevice,
    config: ModuleConfig,
    registry: UsbAudioCardRegistry,
    inCellularCall: Boolean = false,
  ): FilterDecision {
    if (!device.isInput) {
      return FilterDecision.ALLOW_OUTPUT
    }
    if (!config.enabled) {
      return FilterDecision.ALLOW_DISABLED
    }

    if (device.isBluetooth) {
      if (!config.blockBluetoothMic) {
        return FilterDecision.ALLOW_BLUETOOTH
      }
      if (inCellularCall && config.allowBluetoothMicInCellularCall) {
        return FilterDecision.ALLOW_BT_CELLULAR_CALL
      }
      // With Bluetooth blocking on and no cellular-call exception, every Bluetooth input is
      // blocked; BLE versus SCO only picks the label.
      return if (AudioDeviceConstants.INSTANCE.isBleInput(device.internalType, device.publicType)) {
        FilterDecision.BLOCK_BT_BLE
      } else {
        FilterDecision.BLOCK_BT_SCO
      }
    }

    // Wired headset: internal 0x80000010, public type 3
    if (
      device.internalType == AudioDeviceConstants.DEVICE_IN_WIRED_HEADSET ||
      device.publicType == AudioDeviceConstants.TYPE_WIRED_HEADSET
    ) {
      return if (config.block35mmMic) {
        FilterDecision.BLOCK_35MM
      } else {
        FilterDecision.ALLOW_35MM_DISABLED
      }
    }

    // USB headset: internal 0x82000000, public type 22
    if (
      device.internalType == AudioDeviceConstants.DEVICE_IN_USB_HEADSET ||
      device.publicType == AudioDeviceConstants.TYPE_USB_HEADSET
    ) {
      return if (config.blockUsbHeadsetMic) {
        FilterDecision.BLOCK_USB_HEADSET
      } else {
        FilterDecision.ALLOW_USB_DISABLED
      }
    }

    // USB device / accessory: internal 0x80001000 / 0x80000800, public types 11 / 12
    if (
      device.internalType == AudioDeviceConstants.DEVICE_IN_USB_DEVICE ||
      device.internalType == AudioDeviceConstants.DEVICE_IN_USB_ACCESSORY ||
      device.publicType == AudioDeviceConstants.TYPE_USB_DEVICE ||
      device.publicType == AudioDeviceConstants.TYPE_USB_ACCESSORY
    ) {
      // blockPureUsbMic takes precedence. Otherwise the device is blocked only when USB headset
      // blocking is on and the registry holds an output at the same address.
      return when {
        config.blockPureUsbMic -> FilterDecision.BLOCK_PURE_USB_MIC
        config.blockUsbHeadsetMic && registry.hasOutputForAddress(device.address) ->
          FilterDecision.BLOCK_USB_COMBO_DEVICE
        else -> FilterDecision.ALLOW_PURE_USB_MIC
      }
    }

    return FilterDecision.ALLOW_OTHER_INPUT
  }

  /**
   * Uses the same codes as the branches of evaluateInputConnection and must stay in step with
   * them.
   */
  fun isTrackableManagedInput(device: ParsedAudioDevice): Boolean =
    device.isInput &&
      (device.isBluetooth ||
        device.internalType == AudioDeviceConstants.DEVICE_IN_WIRED_HEADSET ||
        device.internalType == AudioDeviceConstants.DEVICE_IN_USB_HEADSET ||
        device.internalType == AudioDeviceConstants.DEVICE_IN_USB_DEVICE ||
        device.internalType == AudioDeviceConstants.DEVICE_IN_USB_ACCESSORY ||
        device.publicType == AudioDeviceConstants.TYPE_WIRED_HEADSET ||
        device.publicType == AudioDeviceConstants.TYPE_USB_HEADSET ||
        device.publicType == AudioDeviceConstants.TYPE_USB_DEVICE ||
        device.publicType == AudioDeviceConstants.TYPE_USB_ACCESSORY)

  fun parseFromAttributes(attributes: Any): ParsedAudioDevice {
    // A getter result that is null or of the wrong type falls back to 0 or an empty string.
    val role = (ReflectUtil.INSTANCE.callNoArg(attributes, "getRole") as? Int) ?: 0
    val type = (ReflectUtil.INSTANCE.callNoArg(attributes, "getType") as? Int) ?: 0
    val internalType = (ReflectUtil.INSTANCE.callNoArg(attributes, "getInternalType") as? Int) ?: 0
    val address = (ReflectUtil.INSTANCE.callNoArg(attributes, "getAddress") as? String).orEmpty()
    val name = (ReflectUtil.INSTANCE.callNoArg(attributes, "getName") as? String).orEmpty()
    return ParsedAudioDevice(
      internalType,
      role,
      type,
      address,
      name,
    )
  }

  fun parseFromLegacyInt(device: Int, address: String?, name: String?): ParsedAudioDevice {
    // High bit marks an input device
    val isInput = (device and Int.MIN_VALUE) != 0
    // The legacy integer becomes the internal type and the public type stays 0, so public-type
    // checks never match. For example, -2147483632 has the high bit set, giving role 1.
    return ParsedAudioDevice(
      device,
      if (isInput) 1 else 2,
      0,
      address.orEmpty(),
      name.orEmpty(),
    )
  }
}
