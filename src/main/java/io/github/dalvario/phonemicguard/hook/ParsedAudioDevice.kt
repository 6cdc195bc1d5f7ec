/*
 * Holds one parsed audio device record and derives its kind from the internal type, the public
 * type and the role. It reports whether the device is Bluetooth, input, output or USB output. It
 * also builds two strings: a readable summary for display and a key for matching the same device
 * again.
 */
package io.github.dalvario.phonemicguard.hook

data class ParsedAudioDevice(
    val internalType: Int,
    val role: Int,
    val publicType: Int,
    val address: String,
    val name: String
) {
    val isBluetooth: Boolean
        get() = AudioDeviceConstants.INSTANCE.isBluetoothInternalType(internalType) || AudioDeviceConstants.INSTANCE.isBluetoothPublicType(publicType)

    // The sign bit of the internal type marks input devices.
    val isInput: Boolean
        get() = role == 1 || internalType != 0 && (internalType and Int.MIN_VALUE) != 0

    /**
     * When the internal type is 0, only role 2 counts as output; otherwise any nonzero type
     * without the sign bit does.
     */
    val isOutput: Boolean
        get() = role == 2 || internalType != 0 && (internalType and Int.MIN_VALUE) == 0

    val isUsbOutput: Boolean
        get() = isOutput && (AudioDeviceConstants.INSTANCE.isUsbOutputInternalType(internalType) || AudioDeviceConstants.INSTANCE.isUsbOutputPublicType(publicType))

    fun summary(): String {
        val kindText = if (internalType != 0) AudioDeviceConstants.INSTANCE.formatInternalType(internalType) else "type=$publicType,role=$role"
        return "$kindText(addr='$address',name='$name')"
    }

    fun stableKey(): String {
        // A nonzero internal type wins: type 0x4 with address " AA " gives "0x4|AA"; otherwise the
        // key uses the public type and role, such as "t3:r2|AA".
        val type = if (internalType != 0) "0x" + Integer.toHexString(internalType) else "t$publicType:r$role"
        return "$type|${address.trim()}"
    }
}
