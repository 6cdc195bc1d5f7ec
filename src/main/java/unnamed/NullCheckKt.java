/* Null-safe equality, the uninitialized-field failure, and a device's display label. */
package unnamed;

import android.media.AudioDeviceInfo;

public final class NullCheckKt {
    private NullCheckKt() {}

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static String deviceLabel(AudioDeviceInfo device) {
        CharSequence name = device.getProductName();
        return (name == null ? "" : name + " ") + "(type=" + device.getType() + ", id=" + device.getId() + ")";
    }
}
