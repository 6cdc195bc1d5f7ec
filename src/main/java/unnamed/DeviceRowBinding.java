/* One row of the audio monitor's device lists (layout device_row). */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.dalvario.phonemicguard.R;

/**
 * Holds the views of one inflated device_row, looked up once so callers use the fields directly.
 */
public final class DeviceRowBinding {
    public final LinearLayout root;
    public final FrameLayout iconFrame;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView chipView;

    /**
     * Each child is found by id under this row's root, so rows in the same list never share views.
     */
    private DeviceRowBinding(LinearLayout root) {
        this.root = root;
        this.iconFrame = root.findViewById(R.id.icon_frame);
        this.iconView = root.findViewById(R.id.icon_view);
        this.titleView = root.findViewById(R.id.title_view);
        this.subtitleView = root.findViewById(R.id.subtitle_view);
        this.chipView = root.findViewById(R.id.chip_view);
    }

    /**
     * Inflates without attaching: the parent only supplies layout params, and the caller must add
     * root itself. The cast needs the layout's root to be a LinearLayout.
     */
    public static DeviceRowBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new DeviceRowBinding((LinearLayout) inflater.inflate(R.layout.device_row, parent, false));
    }
}
