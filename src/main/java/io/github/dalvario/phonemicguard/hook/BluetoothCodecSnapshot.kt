/*
 * Turns a Bluetooth codec status object into a flat record for display and carries that record
 * across a Bundle. fromCodecStatus reads the codec config through ReflectUtil getters, then runs
 * each bitmask or type code through the decode helpers and resolveCodecName. The format methods
 * render the stored values. toBundle and fromBundle share one set of string keys, so a key renamed
 * on one side breaks the round trip.
 */
package io.github.dalvario.phonemicguard.hook

import android.bluetooth.BluetoothCodecConfig
import android.bluetooth.BluetoothCodecStatus
import android.os.Build
import android.os.Bundle
import java.util.Locale

/**
 * The defaults describe a disconnected state with no metrics. Throughout the formatters, zero and
 * an empty string mean "unknown".
 */
data class BluetoothCodecSnapshot(
    val connected: Boolean = false,
    val deviceName: String = "",
    val codecName: String = "",
    val sampleRateHz: Int = 0,
    val bitsPerSample: Int = 0,
    val channelMode: String = "",
    val bitrateHint: String = "",
    val transportLabel: String = ""
) {
    /**
     * Neither connected nor deviceName is considered, so a snapshot can report metrics without
     * being connected.
     */
    fun hasDetailedMetrics(): Boolean = codecName.isNotEmpty() || sampleRateHz > 0 || bitsPerSample > 0

    fun formatSampleRate(): String = when {
        sampleRateHz <= 0 -> "--"
        // Whole kilohertz values print without decimals, so 48000 gives "48 kHz". 44100 falls
        // through to the one-decimal branch as "44.1 kHz", and Locale.US keeps the decimal
        // separator a dot.
        sampleRateHz % 1000 == 0 -> "${sampleRateHz / 1000} kHz"
        else -> "%.1f kHz".format(Locale.US, sampleRateHz / 1000.0)
    }

    fun formatBitDepth(): String = if (bitsPerSample > 0) "$bitsPerSample-bit" else "--"

    /**
     * Only known parts are joined, using a middle dot. LDAC with hint "990 kbps", 96000 Hz and 24
     * bits gives "LDAC (990 kbps) · 96 kHz · 24-bit". The bitrate hint appears only when a codec
     * name is present, and with nothing known the result is an empty string.
     */
    fun compactSummary(): String {
        val parts = ArrayList<String>(10)
        if (codecName.isNotEmpty()) {
            parts += if (bitrateHint.isNotEmpty()) "$codecName ($bitrateHint)" else codecName
        }
        if (sampleRateHz > 0) parts += formatSampleRate()
        if (bitsPerSample > 0) parts += formatBitDepth()
        return parts.joinToString(" · ")
    }

    fun toBundle(): Bundle = Bundle().apply {
        putBoolean("connected", connected)
        putString("device_name", deviceName)
        putString("codec_name", codecName)
        putInt("sample_rate_hz", sampleRateHz)
        putInt("bits_per_sample", bitsPerSample)
        putString("channel_mode", channelMode)
        putString("bitrate_hint", bitrateHint)
        putString("transport_label", transportLabel)
    }

    companion object {
        /**
         * A null bundle yields null. Missing keys fall back to false, 0 or an empty string, so a
         * partly filled bundle still produces a snapshot.
         */
        fun fromBundle(bundle: Bundle?): BluetoothCodecSnapshot? {
            bundle ?: return null
            return BluetoothCodecSnapshot(
                connected = bundle.getBoolean("connected", false),
                deviceName = bundle.getString("device_name").orEmpty(),
                codecName = bundle.getString("codec_name").orEmpty(),
                sampleRateHz = bundle.getInt("sample_rate_hz", 0),
                bitsPerSample = bundle.getInt("bits_per_sample", 0),
                channelMode = bundle.getString("channel_mode").orEmpty(),
                bitrateHint = bundle.getString("bitrate_hint").orEmpty(),
                transportLabel = bundle.getString("transport_label").orEmpty()
            )
        }

        /**
         * Returns null when the status or its codec config is absent, and otherwise always marks
         * the snapshot as connected. A status of any type other than BluetoothCodecStatus is read
         * by calling getCodecConfig reflectively.
         */
        fun fromCodecStatus(
            status: Any?,
            deviceName: String = "",
            transportLabel: String = "A2DP"
        ): BluetoothCodecSnapshot? {
            status ?: return null
            val config = if (status is BluetoothCodecStatus) {
                status.codecConfig
            } else {
                ReflectUtil.INSTANCE.callNoArg(status, "getCodecConfig")
            } ?: return null

            // Each getter falls back when its result is not the expected boxed type: codec type
            // becomes -1, the masks become 0 and codecSpecific1 becomes 0L.
            val codecType = ReflectUtil.INSTANCE.callNoArg(config, "getCodecType") as? Int ?: -1
            val sampleRate = ReflectUtil.INSTANCE.callNoArg(config, "getSampleRate") as? Int ?: 0
            val bitsPerSample = ReflectUtil.INSTANCE.callNoArg(config, "getBitsPerSample") as? Int ?: 0
            val channelMode = ReflectUtil.INSTANCE.callNoArg(config, "getChannelMode") as? Int ?: 0
            val codecSpecific1 = ReflectUtil.INSTANCE.callNoArg(config, "getCodecSpecific1") as? Long ?: 0L
            val codecName = resolveCodecName(config, codecType)
            val bitrateHint = decodeBitrateHint(codecName, codecType, codecSpecific1)

            return BluetoothCodecSnapshot(
                connected = true,
                deviceName = deviceName,
                codecName = codecName,
                sampleRateHz = decodeSampleRate(sampleRate),
                bitsPerSample = decodeBitsPerSample(bitsPerSample),
                channelMode = decodeChannelMode(channelMode),
                bitrateHint = bitrateHint,
                transportLabel = transportLabel
            )
        }

        /**
         * When several bits are set, the highest rate wins, so a mask of 0x03 decodes to 48000,
         * not 44100. A zero mask gives 0, which formatSampleRate shows as "--".
         */
        fun decodeSampleRate(mask: Int): Int = when {
            mask and BluetoothCodecConfig.SAMPLE_RATE_192000 != 0 -> 192000
            mask and BluetoothCodecConfig.SAMPLE_RATE_176400 != 0 -> 176400
            mask and BluetoothCodecConfig.SAMPLE_RATE_96000 != 0 -> 96000
            mask and BluetoothCodecConfig.SAMPLE_RATE_88200 != 0 -> 88200
            mask and BluetoothCodecConfig.SAMPLE_RATE_48000 != 0 -> 48000
            mask and BluetoothCodecConfig.SAMPLE_RATE_44100 != 0 -> 44100
            else -> 0
        }

        /**
         * The same highest-bit-first rule applies here, so 0x03 gives 24 and 0x06 gives 32.
         */
        fun decodeBitsPerSample(mask: Int): Int = when {
            mask and BluetoothCodecConfig.BITS_PER_SAMPLE_32 != 0 -> 32
            mask and BluetoothCodecConfig.BITS_PER_SAMPLE_24 != 0 -> 24
            mask and BluetoothCodecConfig.BITS_PER_SAMPLE_16 != 0 -> 16
            else -> 0
        }

        /**
         * 0x02 is checked first, so a mask with both bits set gets the 0x02 label. A mask with
         * neither bit yields an empty string.
         */
        fun decodeChannelMode(mask: Int): String = when {
            mask and BluetoothCodecConfig.CHANNEL_MODE_STEREO != 0 -> "立体声"
            mask and BluetoothCodecConfig.CHANNEL_MODE_MONO != 0 -> "单声道"
            else -> ""
        }

        /**
         * A hint is produced only for type 4 or a name reading LDAC in any case. Any other codec,
         * or a codecSpecific1 value outside the four listed, yields an empty hint.
         */
        fun decodeBitrateHint(codecName: String, codecType: Int, codecSpecific1: Long): String {
            if (codecType != BluetoothCodecConfig.SOURCE_CODEC_TYPE_LDAC && !codecName.equals("LDAC", ignoreCase = true)) return ""
            return when (codecSpecific1) {
                1000L -> "990 kbps"
                1001L -> "660 kbps"
                1002L -> "330 kbps"
                1003L -> "自适应"
                else -> ""
            }
        }

        /**
         * Three sources are tried in order: first the extended codec type's name on SDK 34 and
         * above, then the config's own getCodecName, then the fixed table keyed by codecType.
         * Blank or "UNKNOWN" names are skipped so the next source gets a chance.
         */
        private fun resolveCodecName(config: Any, codecType: Int): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ReflectUtil.INSTANCE.callNoArg(config, "getExtendedCodecType")
                    ?.let { ReflectUtil.INSTANCE.callNoArg(it, "getCodecName") }
                    ?.let { it as? String }
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() && !it.equals("UNKNOWN", ignoreCase = true) }
                    ?.let { return it }
            }

            (ReflectUtil.INSTANCE.callNoArg(config, "getCodecName") as? String)
                ?.trim()
                ?.takeIf { it.isNotEmpty() && !it.equals("UNKNOWN", ignoreCase = true) }
                ?.let { return it }

            // If the regex finds nothing, for example for type -1 from a failed getter, the result
            // is "Codec #-1".
            return when (codecType) {
                BluetoothCodecConfig.SOURCE_CODEC_TYPE_SBC -> "SBC"
                BluetoothCodecConfig.SOURCE_CODEC_TYPE_AAC -> "AAC"
                BluetoothCodecConfig.SOURCE_CODEC_TYPE_APTX -> "aptX"
                BluetoothCodecConfig.SOURCE_CODEC_TYPE_APTX_HD -> "aptX HD"
                BluetoothCodecConfig.SOURCE_CODEC_TYPE_LDAC -> "LDAC"
                BluetoothCodecConfig.SOURCE_CODEC_TYPE_LC3 -> "LC3"
                BluetoothCodecConfig.SOURCE_CODEC_TYPE_OPUS -> "Opus"
                // Unknown type: try to read the codec type from the config's string form
                else -> config.toString()
                    .let { raw ->
                        Regex("mCodecType\\s*:\\s*([A-Za-z0-9_+\\- ]+)").find(raw)?.groups?.get(1)?.value?.trim()
                    }
                    ?.takeIf { it.isNotEmpty() }
                    ?: "Codec #$codecType"
            }
        }
    }
}
