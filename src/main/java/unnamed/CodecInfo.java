/* A Bluetooth codec snapshot turned into display text for the status and codec cards. */
package unnamed;

public final class CodecInfo {
    public boolean connected;
    public String deviceName = "";
    public String codecName = "";
    /** Codec with bitrate, sample rate and bit depth, or "" without metrics. */
    public String label = "";
    /** Shown when label is empty: the transport, e.g. "A2DP". */
    public String fallback = "";
    public String bitrate = "--";
    public String extra = "";
    public String sampleRateText = "--";
    public String channelText = "--";
    public String bitDepthText = "--";
    public String bitDepthDetail = "";
    public String codecDetail = "";
    public String specTitle = "";
    public String statusText = "未连接";
    public boolean highQuality;
}
