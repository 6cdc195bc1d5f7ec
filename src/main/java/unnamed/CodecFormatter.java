/*
 * Formats a BluetoothCodecSnapshot for display. Null or disconnected gives the disconnected card.
 * LDAC, aptX HD / Adaptive, LHDC and 24-bit or deeper audio count as high quality.
 */
package unnamed;

import android.content.Context;

import io.github.dalvario.phonemicguard.hook.BluetoothCodecSnapshot;


/**
 * Stateless holder for the static format method; the private constructor prevents instances.
 */
public final class CodecFormatter {
    private CodecFormatter() {}

    /**
     * Builds a new CodecInfo on each call. A null or disconnected snapshot returns it untouched,
     * so every field keeps its declared default: connected false, status "未连接" and "--"
     * placeholders.
     */
    public static CodecInfo format(Context context, BluetoothCodecSnapshot snapshot) {
        CodecInfo info = new CodecInfo();
        if (snapshot == null || !snapshot.getConnected()) return info;
        String codec = snapshot.getCodecName();
        info.connected = true;
        info.deviceName = snapshot.getDeviceName();
        // An empty codec name is shown as "未知", while codecDetail below keeps the raw, possibly
        // empty, name.
        info.codecName = codec.isEmpty() ? "未知" : codec;
        info.label = snapshot.compactSummary();
        info.fallback = snapshot.getTransportLabel();
        // The bitrate field gets "--" when there is no hint; extra keeps the raw hint, which may
        // be "".
        info.bitrate = snapshot.getBitrateHint().isEmpty() ? "--" : snapshot.getBitrateHint();
        info.extra = snapshot.getBitrateHint();
        info.sampleRateText = snapshot.formatSampleRate();
        info.channelText = snapshot.getChannelMode().isEmpty() ? "--" : snapshot.getChannelMode();
        info.bitDepthText = snapshot.formatBitDepth();
        info.bitDepthDetail = snapshot.getBitsPerSample() >= 24 ? "高解析" : "";
        info.codecDetail = codec;
        // With no device name the title uses the transport label instead.
        info.specTitle = "蓝牙音频规格 · " + (info.deviceName.isEmpty() ? info.fallback : info.deviceName);
        // Prefix tests accept any LDAC or LHDC variant, but aptX needs an exact name, so plain
        // "aptX" counts only at 24 bits or more.
        info.highQuality = snapshot.getBitsPerSample() >= 24 || codec.startsWith("LDAC") || codec.startsWith("LHDC")
                || codec.equals("aptX HD") || codec.equals("aptX Adaptive");
        // Without detailed metrics the status says only connected, even when highQuality is true.
        info.statusText = !snapshot.hasDetailedMetrics() ? "已连接" : info.highQuality ? "高清音质" : "标准音质";
        return info;
    }
}
