/* The main screen's views, looked up by MainActivity. */
package unnamed;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ActivityMainBinding {
    public final CoordinatorLayout root;
    public final MaterialCardView statusCard;
    public final FrameLayout statusCardAccent;
    public final LinearLayout footerLink;
    public final LinearLayout diagnosticsLink;
    public final LinearLayout activationLink;
    public final ImageView statusIcon;
    public final ImageView bluetoothIcon;
    public final ImageView wiredIcon;
    public final LinearLayout deviceDetailRow;
    public final TextView codecDetailText;
    public final TextView codecLineText;
    public final TextView codecSampleRateText;
    public final LinearLayout enabledRow;
    public final LinearLayout block35mmRow;
    public final LinearLayout bluetoothCellularRow;
    public final LinearLayout scoKeepRow;
    public final LinearLayout blockBluetoothRow;
    public final LinearLayout hotToggleRow;
    public final LinearLayout blockPureUsbRow;
    public final LinearLayout blockUsbHeadsetRow;
    public final NestedScrollView scrollView;
    public final MaterialSwitch block35mmSwitch;
    public final MaterialSwitch downgradeSwitch;
    public final MaterialSwitch allowCellularSwitch;
    public final MaterialSwitch scoKeepSwitch;
    public final MaterialSwitch blockBluetoothSwitch;
    public final MaterialSwitch hotToggleSwitch;
    public final MaterialSwitch enabledSwitch;
    public final MaterialSwitch blockPureUsbSwitch;
    public final MaterialSwitch blockUsbHeadsetSwitch;
    public final LinearLayout hookGuideLink;
    public final LinearLayout statusActionButton;
    public final TextView versionText;
    public final TextView statusFooterText;
    public final TextView statusBodyText;
    public final TextView statusDetailText;
    public final TextView statusTitleText;
    public final TextView codecBitrateText;
    public final TextView codecNameText;
    public final TextView headerText;
    public final TextView bluetoothDeviceText;
    public final TextView bluetoothStatusText;
    public final TextView wiredDescText;
    public final TextView wiredStatusText;

    public ActivityMainBinding(CoordinatorLayout root,
            MaterialCardView statusCard,
            FrameLayout statusCardAccent,
            LinearLayout footerLink,
            LinearLayout diagnosticsLink,
            LinearLayout activationLink,
            ImageView statusIcon,
            ImageView bluetoothIcon,
            ImageView wiredIcon,
            LinearLayout deviceDetailRow,
            TextView codecDetailText,
            TextView codecLineText,
            TextView codecSampleRateText,
            LinearLayout enabledRow,
            LinearLayout block35mmRow,
            LinearLayout bluetoothCellularRow,
            LinearLayout scoKeepRow,
            LinearLayout blockBluetoothRow,
            LinearLayout hotToggleRow,
            LinearLayout blockPureUsbRow,
            LinearLayout blockUsbHeadsetRow,
            NestedScrollView scrollView,
            MaterialSwitch block35mmSwitch,
            MaterialSwitch downgradeSwitch,
            MaterialSwitch allowCellularSwitch,
            MaterialSwitch scoKeepSwitch,
            MaterialSwitch blockBluetoothSwitch,
            MaterialSwitch hotToggleSwitch,
            MaterialSwitch enabledSwitch,
            MaterialSwitch blockPureUsbSwitch,
            MaterialSwitch blockUsbHeadsetSwitch,
            LinearLayout hookGuideLink,
            LinearLayout statusActionButton,
            TextView versionText,
            TextView statusFooterText,
            TextView statusBodyText,
            TextView statusDetailText,
            TextView statusTitleText,
            TextView codecBitrateText,
            TextView codecNameText,
            TextView headerText,
            TextView bluetoothDeviceText,
            TextView bluetoothStatusText,
            TextView wiredDescText,
            TextView wiredStatusText) {
        this.root = root;
        this.statusCard = statusCard;
        this.statusCardAccent = statusCardAccent;
        this.footerLink = footerLink;
        this.diagnosticsLink = diagnosticsLink;
        this.activationLink = activationLink;
        this.statusIcon = statusIcon;
        this.bluetoothIcon = bluetoothIcon;
        this.wiredIcon = wiredIcon;
        this.deviceDetailRow = deviceDetailRow;
        this.codecDetailText = codecDetailText;
        this.codecLineText = codecLineText;
        this.codecSampleRateText = codecSampleRateText;
        this.enabledRow = enabledRow;
        this.block35mmRow = block35mmRow;
        this.bluetoothCellularRow = bluetoothCellularRow;
        this.scoKeepRow = scoKeepRow;
        this.blockBluetoothRow = blockBluetoothRow;
        this.hotToggleRow = hotToggleRow;
        this.blockPureUsbRow = blockPureUsbRow;
        this.blockUsbHeadsetRow = blockUsbHeadsetRow;
        this.scrollView = scrollView;
        this.block35mmSwitch = block35mmSwitch;
        this.downgradeSwitch = downgradeSwitch;
        this.allowCellularSwitch = allowCellularSwitch;
        this.scoKeepSwitch = scoKeepSwitch;
        this.blockBluetoothSwitch = blockBluetoothSwitch;
        this.hotToggleSwitch = hotToggleSwitch;
        this.enabledSwitch = enabledSwitch;
        this.blockPureUsbSwitch = blockPureUsbSwitch;
        this.blockUsbHeadsetSwitch = blockUsbHeadsetSwitch;
        this.hookGuideLink = hookGuideLink;
        this.statusActionButton = statusActionButton;
        this.versionText = versionText;
        this.statusFooterText = statusFooterText;
        this.statusBodyText = statusBodyText;
        this.statusDetailText = statusDetailText;
        this.statusTitleText = statusTitleText;
        this.codecBitrateText = codecBitrateText;
        this.codecNameText = codecNameText;
        this.headerText = headerText;
        this.bluetoothDeviceText = bluetoothDeviceText;
        this.bluetoothStatusText = bluetoothStatusText;
        this.wiredDescText = wiredDescText;
        this.wiredStatusText = wiredStatusText;
    }
}
