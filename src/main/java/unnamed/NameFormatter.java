/* One report line per audio device: kind 5 for inputs, 6 for outputs. */
package unnamed;

import android.media.AudioDeviceInfo;

import java.util.function.Function;

public final class NameFormatter implements Function<Object, String> {
    public final int kind;

    public NameFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Object item) {
        AudioDeviceInfo device = (AudioDeviceInfo) item;
        return "  " + (kind == 5 ? "[IN] " : "[OUT] ") + DeviceLabelKt.deviceLabel(device) + " addr=" + device.getAddress();
    }
}
