/*
 * Collects integer codes for audio devices in two schemes, an internal DEVICE_* code and a public
 * TYPE_* code, plus routing, mode and status values, and turns them into yes/no checks and log
 * text. Each check is a plain lookup that returns true when either supplied code is in its list,
 * so a caller that knows only one code can pass a value that matches nothing for the other. Codec
 * names, sound-card keys from uevent text and readable labels for internal codes come from the
 * same constants. The class keeps no mutable state; the only shared object is the compiled card
 * pattern used by extractAlsaCardKey.
 */
package io.github.dalvario.phonemicguard.hook;

import java.util.regex.Matcher;

import kotlin.text.StringsKt;

import unnamed.AlsaCardRegex;
import unnamed.MatchGroups;
import unnamed.RegexMatch;

public final class AudioDeviceConstants {
    /**
     * Single shared instance; the private constructor keeps callers on it, and every method reads
     * only constants, so calls need no ordering.
     */
    public static final AudioDeviceConstants INSTANCE = new AudioDeviceConstants();

    private AudioDeviceConstants() {
    }

    public static final int DEVICE_OUT_WIRED_HEADSET = 0x0000004;
    public static final int DEVICE_OUT_WIRED_HEADPHONE = 0x0000008;
    public static final int DEVICE_OUT_BLUETOOTH_SCO = 0x0000010;
    public static final int DEVICE_OUT_BLUETOOTH_SCO_HEADSET = 0x0000020;
    public static final int DEVICE_OUT_BLUETOOTH_SCO_CARKIT = 0x0000040;
    public static final int DEVICE_OUT_BLUETOOTH_A2DP = 0x0000080;
    public static final int DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES = 0x0000100;
    public static final int DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER = 0x0000200;
    public static final int DEVICE_OUT_HEARING_AID = 0x8000000;
    public static final int DEVICE_OUT_USB_ACCESSORY = 0x2000;
    public static final int DEVICE_OUT_USB_DEVICE = 0x4000;
    public static final int DEVICE_OUT_USB_HEADSET = 0x4000000;
    public static final int DEVICE_OUT_BLE_HEADSET = 0x20000000;
    public static final int DEVICE_OUT_BLE_SPEAKER = 0x20000001;
    public static final int DEVICE_OUT_BLE_BROADCAST = 0x20000002;

    /**
     * DEVICE_BIT_IN is the int sign bit, so every DEVICE_IN_* value below is negative in Java and
     * prints as an eight-digit hex string.
     */
    public static final int DEVICE_BIT_IN = 0x80000000;
    public static final int DEVICE_IN_BLUETOOTH_SCO_HEADSET = DEVICE_BIT_IN | 0x00000008;
    public static final int DEVICE_IN_BLUETOOTH_A2DP = DEVICE_BIT_IN | 0x00020000;
    public static final int DEVICE_IN_BLUETOOTH_BLE = DEVICE_BIT_IN | 0x04000000;
    public static final int DEVICE_IN_WIRED_HEADSET = DEVICE_BIT_IN | 0x00000010;
    public static final int DEVICE_IN_USB_HEADSET = DEVICE_BIT_IN | 0x02000000;
    public static final int DEVICE_IN_USB_DEVICE = DEVICE_BIT_IN | 0x00001000;
    public static final int DEVICE_IN_USB_ACCESSORY = DEVICE_BIT_IN | 0x00000800;
    public static final int DEVICE_IN_BLE_HEADSET = DEVICE_BIT_IN | 0x20000000;

    /**
     * Force-use, mode and status values are separate small enumerations that reuse the same
     * numbers; FOR_COMMUNICATION, FORCE_NONE, MODE_NORMAL and AUDIO_STATUS_OK are all 0, so a
     * value only means something in the call it is passed to.
     */
    public static final int FOR_COMMUNICATION = 0;
    public static final int FOR_RECORD = 2;
    public static final int FORCE_NONE = 0;
    public static final int FORCE_BT_SCO = 3;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_RINGTONE = 1;
    public static final int MODE_IN_CALL = 2;
    public static final int MODE_IN_COMMUNICATION = 3;
    public static final int AUDIO_STATUS_OK = 0;
    public static final int AUDIO_STATUS_ERROR = -1;

    /**
     * Public TYPE_* values overlap some internal codes numerically (TYPE_WIRED_HEADPHONES and
     * DEVICE_OUT_WIRED_HEADSET are both 4), so each argument of a check must come from its own
     * scheme.
     */
    public static final int TYPE_WIRED_HEADSET = 3;
    public static final int TYPE_WIRED_HEADPHONES = 4;
    public static final int TYPE_BLUETOOTH_SCO = 7;
    public static final int TYPE_BLUETOOTH_A2DP = 8;
    public static final int TYPE_USB_DEVICE = 11;
    public static final int TYPE_USB_ACCESSORY = 12;
    public static final int TYPE_USB_HEADSET = 22;
    public static final int TYPE_HEARING_AID = 23;
    public static final int TYPE_BLE_HEADSET = 26;
    public static final int TYPE_BLE_SPEAKER = 27;
    public static final int TYPE_BLE_BROADCAST = 30;
    public static final int TYPE_BUILTIN_MIC = 15;

    public static final int DEVICE_STATE_UNAVAILABLE = 0;
    public static final int DEVICE_STATE_AVAILABLE = 1;

    public static final int ROLE_UNKNOWN = 0;
    public static final int ROLE_INPUT = 1;
    public static final int ROLE_OUTPUT = 2;

    public static final int BIT_HEADSET = 1;
    public static final int BIT_HEADSET_NO_MIC = 2;

    /**
     * Compiled once when the class loads and shared by all extractAlsaCardKey calls, which read
     * its first capturing group.
     */
    private static final AlsaCardRegex CARD_REGEX = new AlsaCardRegex();

    /**
     * Matches either BLE input internal code or public TYPE_BLE_HEADSET; isBluetoothBleOutput also
     * accepts that public type, so for publicType 26 both return true and the public code alone
     * does not tell direction.
     */
    public final boolean isBleInput(final int internalType, final int publicType) {
        return internalType == DEVICE_IN_BLE_HEADSET
                || internalType == DEVICE_IN_BLUETOOTH_BLE
                || publicType == TYPE_BLE_HEADSET;
    }

    /**
     * Three A2DP output internal codes or public TYPE_BLUETOOTH_A2DP; (0x100, 0) matches on the
     * internal code and (0, 8) on the public one.
     */
    public final boolean isBluetoothA2dpOutput(final int internalType, final int publicType) {
        return internalType == DEVICE_OUT_BLUETOOTH_A2DP
                || internalType == DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES
                || internalType == DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER
                || publicType == TYPE_BLUETOOTH_A2DP;
    }

    /**
     * Broadcast counts by internal code but TYPE_BLE_BROADCAST is not in the public list, so
     * (0x20000002, 0) returns true while (0, 30) returns false.
     */
    public final boolean isBluetoothBleOutput(final int internalType, final int publicType) {
        return internalType == DEVICE_OUT_BLE_HEADSET
                || internalType == DEVICE_OUT_BLE_SPEAKER
                || internalType == DEVICE_OUT_BLE_BROADCAST
                || publicType == TYPE_BLE_HEADSET
                || publicType == TYPE_BLE_SPEAKER;
    }

    /**
     * Direction-independent: lists Bluetooth input and output internal codes together, and also
     * counts DEVICE_OUT_HEARING_AID.
     */
    public final boolean isBluetoothInternalType(final int internalType) {
        return internalType == DEVICE_IN_BLUETOOTH_SCO_HEADSET
                || internalType == DEVICE_IN_BLUETOOTH_A2DP
                || internalType == DEVICE_IN_BLUETOOTH_BLE
                || internalType == DEVICE_IN_BLE_HEADSET
                || internalType == DEVICE_OUT_BLUETOOTH_SCO
                || internalType == DEVICE_OUT_BLUETOOTH_SCO_HEADSET
                || internalType == DEVICE_OUT_BLUETOOTH_SCO_CARKIT
                || internalType == DEVICE_OUT_BLUETOOTH_A2DP
                || internalType == DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES
                || internalType == DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER
                || internalType == DEVICE_OUT_HEARING_AID
                || internalType == DEVICE_OUT_BLE_HEADSET
                || internalType == DEVICE_OUT_BLE_SPEAKER
                || internalType == DEVICE_OUT_BLE_BROADCAST;
    }

    /**
     * Public-scheme counterpart, which also counts the hearing-aid and BLE broadcast types.
     */
    public final boolean isBluetoothPublicType(final int publicType) {
        return publicType == TYPE_BLUETOOTH_SCO
                || publicType == TYPE_BLUETOOTH_A2DP
                || publicType == TYPE_HEARING_AID
                || publicType == TYPE_BLE_HEADSET
                || publicType == TYPE_BLE_SPEAKER
                || publicType == TYPE_BLE_BROADCAST;
    }

    /**
     * Output codes only; the DEVICE_IN_USB_* codes do not match here.
     */
    public final boolean isUsbOutputInternalType(final int internalType) {
        return internalType == DEVICE_OUT_USB_HEADSET
                || internalType == DEVICE_OUT_USB_DEVICE
                || internalType == DEVICE_OUT_USB_ACCESSORY;
    }

    public final boolean isUsbOutputPublicType(final int publicType) {
        return publicType == TYPE_USB_HEADSET
                || publicType == TYPE_USB_DEVICE
                || publicType == TYPE_USB_ACCESSORY;
    }

    /**
     * Several codes share a name (three give "AAC", three give "LHDC"), and any unlisted code
     * gives null, which callers have to handle.
     */
    public final String audioFormatToCodecName(final int audioFormat) {
        switch (audioFormat) {
            case 0x4000000: return "AAC";
            case 0x4000001: return "AAC";
            case 0x4000002: return "AAC";
            case 0x1F000000: return "SBC";
            case 0x20000000: return "aptX";
            case 0x21000000: return "aptX HD";
            case 0x23000000: return "LDAC";
            case 0x24000000: return "aptX Adaptive";
            case 0x25000000: return "CELT";
            case 0x27000000: return "aptX TWS+";
            case 0x28000000: return "LHDC";
            case 0x29000000: return "LHDC";
            case 0x2A000000: return "LHDC";
            case 0x2B000000: return "LC3";
            case 0x2C000000: return "Opus";
            default:         return null;
        }
    }

    /**
     * Builds a sound-card key from uevent text: if the card pattern matches anywhere, the key is
     * "card=" plus its first group, so a captured "1" gives "card=1"; otherwise the whole text,
     * trimmed, is the key. Null or blank input returns null before any matching.
     */
    public final String extractAlsaCardKey(final String uevent) {
        if (uevent == null || StringsKt.isBlank(uevent)) return null;
        final Matcher matcher = CARD_REGEX.pattern.matcher(uevent);
        // find(0) resets the matcher and searches from the start; only the first match is used.
        final RegexMatch m = matcher.find(0) ? new RegexMatch(matcher, uevent) : null;
        if (m != null) {
            // group values are created lazily on first access
            if (m.groupValues == null) {
                m.groupValues = new MatchGroups(m);
            }
            final MatchGroups groups = (MatchGroups) m.groupValues;
            return "card=" + groups.get(1);
        }
        // The fallback keys on the full trimmed text, so two uevents that differ only in
        // surrounding whitespace give the same key; an empty result becomes null.
        final String trimmed = StringsKt.trim(uevent).toString();
        return trimmed.length() > 0 ? trimmed : null;
    }

    /**
     * Only some codes have labels; the rest print as unsigned hex without padding, so
     * DEVICE_OUT_BLUETOOTH_SCO (0x10) gives "0x10" and DEVICE_BIT_IN | 4 gives "0x80000004".
     */
    public final String formatInternalType(final int internalType) {
        switch (internalType) {
            case DEVICE_OUT_WIRED_HEADSET: return "OUT_WIRED_HEADSET";
            case DEVICE_OUT_WIRED_HEADPHONE: return "OUT_WIRED_HEADPHONE";
            case DEVICE_OUT_BLUETOOTH_SCO_HEADSET: return "OUT_BT_SCO";
            case DEVICE_OUT_BLUETOOTH_A2DP: return "OUT_BT_A2DP";
            case DEVICE_OUT_USB_DEVICE: return "OUT_USB_DEVICE";
            case DEVICE_OUT_USB_HEADSET: return "OUT_USB_HEADSET";
            case DEVICE_OUT_BLE_HEADSET: return "OUT_BLE_HEADSET";
            case DEVICE_IN_BLUETOOTH_SCO_HEADSET: return "IN_BT_SCO";
            case DEVICE_IN_BLUETOOTH_A2DP: return "IN_BT_A2DP";
            case DEVICE_IN_BLUETOOTH_BLE: return "IN_BT_BLE";
            case DEVICE_IN_WIRED_HEADSET: return "IN_WIRED_HEADSET(3.5mm)";
            case DEVICE_IN_USB_HEADSET: return "IN_USB_HEADSET(Type-C)";
            case DEVICE_IN_USB_DEVICE: return "IN_USB_DEVICE(USB)";
            case DEVICE_IN_USB_ACCESSORY: return "IN_USB_ACCESSORY(USB)";
            case DEVICE_IN_BLE_HEADSET: return "IN_BLE_HEADSET";
            default: return "0x" + Integer.toHexString(internalType);
        }
    }
}
