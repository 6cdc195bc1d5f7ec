/* The audio monitor screen's views. */
package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ActivityAudioMonitorBinding {
    public final CoordinatorLayout root;
    public final MaterialButton recordButton;
    public final MaterialButton exportButton;
    public final MaterialButton monitorButton;
    public final LinearLayout inputDeviceList;
    public final LinearLayout outputDeviceList;
    public final LinearProgressIndicator levelIndicator;
    public final NestedScrollView scrollView;
    public final MaterialToolbar toolbar;
    public final TextView bluetoothSpecTitle;
    public final TextView bluetoothSpecSubtitle;
    public final TextView statusChip;
    public final TextView codecLabel;
    public final TextView bitDepthValue;
    public final TextView bitDepthLabel;
    public final TextView sampleRateValue;
    public final TextView channelValue;
    public final TextView levelText;
    public final TextView routeText;
    public final TextView micLabel;

    public ActivityAudioMonitorBinding(CoordinatorLayout root,
            MaterialButton recordButton,
            MaterialButton exportButton,
            MaterialButton monitorButton,
            LinearLayout inputDeviceList,
            LinearLayout outputDeviceList,
            LinearProgressIndicator levelIndicator,
            NestedScrollView scrollView,
            MaterialToolbar toolbar,
            TextView bluetoothSpecTitle,
            TextView bluetoothSpecSubtitle,
            TextView statusChip,
            TextView codecLabel,
            TextView bitDepthValue,
            TextView bitDepthLabel,
            TextView sampleRateValue,
            TextView channelValue,
            TextView levelText,
            TextView routeText,
            TextView micLabel) {
        this.root = root;
        this.recordButton = recordButton;
        this.exportButton = exportButton;
        this.monitorButton = monitorButton;
        this.inputDeviceList = inputDeviceList;
        this.outputDeviceList = outputDeviceList;
        this.levelIndicator = levelIndicator;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
        this.bluetoothSpecTitle = bluetoothSpecTitle;
        this.bluetoothSpecSubtitle = bluetoothSpecSubtitle;
        this.statusChip = statusChip;
        this.codecLabel = codecLabel;
        this.bitDepthValue = bitDepthValue;
        this.bitDepthLabel = bitDepthLabel;
        this.sampleRateValue = sampleRateValue;
        this.channelValue = channelValue;
        this.levelText = levelText;
        this.routeText = routeText;
        this.micLabel = micLabel;
    }
}
