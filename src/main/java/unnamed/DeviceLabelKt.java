/* A device's display label: its product name, type and id. */
package unnamed;

import android.media.AudioDeviceInfo;

public final class DeviceLabelKt {
    private DeviceLabelKt() {}

    public static String deviceLabel(AudioDeviceInfo device) {
        CharSequence name = device.getProductName();
        return (name == null ? "" : name + " ") + "(type=" + device.getType() + ", id=" + device.getId() + ")";
    }
}
