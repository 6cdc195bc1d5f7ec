/*
 * Main settings and status screen for a microphone-blocking module. onCreate inflates the layout
 * into a binding, loads the stored config into the switches and only then attaches listeners; it
 * also joins the status broadcast and shared listener list and queries the module, scheduling
 * refreshTask 1.1 s later. The public status fields (cachedStatus, frameworkConnected,
 * moduleActive, counts, codecSnapshot) and config are the shared state read by refreshStatusCard
 * and refreshDeviceStatus, which redraw the status card and the wired/Bluetooth panels. Lifecycle
 * callbacks pair each registration with its removal: receiver and listener in onCreate/onDestroy,
 * audio device callback in onStart/onStop.
 */
package io.github.dalvario.phonemicguard.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

import io.github.dalvario.phonemicguard.ForceMicApp;
import io.github.dalvario.phonemicguard.R;
import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.dalvario.phonemicguard.config.UiPrefsStore;
import io.github.dalvario.phonemicguard.hook.AudioDeviceConstants;
import io.github.dalvario.phonemicguard.hook.BluetoothCodecSnapshot;

import unnamed.ActivityMainBinding;
import unnamed.AudioDeviceWatcher;
import unnamed.BaseActivity;
import unnamed.ClickActionListener;
import unnamed.CodecFormatter;
import unnamed.CodecInfo;
import unnamed.FrameworkInfo;
import unnamed.RefreshRunnable;
import unnamed.SettingsSaveAction;
import unnamed.StatusListener;
import unnamed.StatusReceiver;
import unnamed.StringUtils;
import unnamed.SwitchListener;
import unnamed.ViewUtilsKt;

public final class MainActivity extends BaseActivity {

    /**
     * Bound to the main looper, so refreshTask and the audio device callbacks registered with it
     * run on the UI thread and may touch views directly.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Replaced by a freshly loaded copy in onCreate and onResume; every enable/disable and status
     * decision below reads this object.
     */
    public ModuleConfig config = new ModuleConfig();

    /**
     * Preferred API label in refreshStatusCard when non-empty; the default empty string makes it
     * fall back to FrameworkInfo.resolve() or "API 102".
     */
    public String cachedStatus = "";
    /**
     * With moduleActive also false (the initial state), refreshStatusCard shows the loading card.
     */
    public boolean frameworkConnected = false;
    public boolean moduleActive = false;
    public int hookPointCount = 0;
    public int interceptCount = 0;
    /**
     * Passed to CodecFormatter.format on each device refresh; starts null before any snapshot is
     * assigned.
     */
    public BluetoothCodecSnapshot codecSnapshot = null;
    /**
     * True only while bindConfigToSwitches pushes config values into the switches, marking those
     * changes as coming from the stored config rather than from the user.
     */
    public boolean updatingSwitches = false;
    public AudioManager audioManager;

    public final StatusListener statusListener = new StatusListener(1, this);

    public final StatusReceiver statusReplyReceiver = new StatusReceiver(2, this);

    public final AudioDeviceWatcher audioDeviceCallback = new AudioDeviceWatcher(this, 1);

    public final RefreshRunnable refreshTask = new RefreshRunnable(this, 0);

    public ActivityMainBinding binding;

    // 查找布局中的必需视图，缺失时抛出带资源名的异常
    private static View requireView(View root, int id) {
        View view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            String resourceName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(2131427359, null, false);
        // Checked for presence only; the view itself is not kept.
        requireView(root, 2131230801);
        MaterialCardView statusCard = (MaterialCardView) requireView(root, 2131230834);
        FrameLayout statusCardAccent = (FrameLayout) requireView(root, 2131230945);
        LinearLayout footerLink = (LinearLayout) requireView(root, 2131230966);
        LinearLayout diagnosticsLink = (LinearLayout) requireView(root, 2131230967);
        LinearLayout activationLink = (LinearLayout) requireView(root, 2131230968);
        ImageView statusIcon = (ImageView) requireView(root, 2131230971);
        ImageView bluetoothIcon = (ImageView) requireView(root, 2131230972);
        ImageView wiredIcon = (ImageView) requireView(root, 2131230973);
        LinearLayout deviceDetailRow = (LinearLayout) requireView(root, 2131230978);
        TextView codecDetailText = (TextView) requireView(root, 2131231096);
        TextView codecLineText = (TextView) requireView(root, 2131231097);
        TextView codecSampleRateText = (TextView) requireView(root, 2131231098);
        LinearLayout enabledRow = (LinearLayout) requireView(root, 2131231116);
        LinearLayout block35mmRow = (LinearLayout) requireView(root, 2131231117);
        LinearLayout bluetoothCellularRow = (LinearLayout) requireView(root, 2131231120);
        LinearLayout scoKeepRow = (LinearLayout) requireView(root, 2131231121);
        LinearLayout blockBluetoothRow = (LinearLayout) requireView(root, 2131231122);
        LinearLayout hotToggleRow = (LinearLayout) requireView(root, 2131231123);
        LinearLayout blockPureUsbRow = (LinearLayout) requireView(root, 2131231124);
        LinearLayout blockUsbHeadsetRow = (LinearLayout) requireView(root, 2131231125);
        NestedScrollView scrollView = (NestedScrollView) requireView(root, 2131231136);
        MaterialSwitch block35mmSwitch = (MaterialSwitch) requireView(root, 2131231189);
        MaterialSwitch downgradeSwitch = (MaterialSwitch) requireView(root, 2131231190);
        MaterialSwitch allowCellularSwitch = (MaterialSwitch) requireView(root, 2131231193);
        MaterialSwitch scoKeepSwitch = (MaterialSwitch) requireView(root, 2131231194);
        MaterialSwitch blockBluetoothSwitch = (MaterialSwitch) requireView(root, 2131231195);
        MaterialSwitch hotToggleSwitch = (MaterialSwitch) requireView(root, 2131231196);
        MaterialSwitch enabledSwitch = (MaterialSwitch) requireView(root, 2131231197);
        MaterialSwitch blockPureUsbSwitch = (MaterialSwitch) requireView(root, 2131231198);
        MaterialSwitch blockUsbHeadsetSwitch = (MaterialSwitch) requireView(root, 2131231199);
        LinearLayout hookGuideLink = (LinearLayout) requireView(root, 2131231231);
        LinearLayout statusActionButton = (LinearLayout) requireView(root, 2131231232);
        requireView(root, 2131231238);
        TextView versionText = (TextView) requireView(root, 2131231267);
        TextView statusFooterText = (TextView) requireView(root, 2131231268);
        TextView statusBodyText = (TextView) requireView(root, 2131231269);
        TextView statusDetailText = (TextView) requireView(root, 2131231270);
        TextView statusTitleText = (TextView) requireView(root, 2131231271);
        TextView codecBitrateText = (TextView) requireView(root, 2131231272);
        TextView codecNameText = (TextView) requireView(root, 2131231273);
        TextView headerText = (TextView) requireView(root, 2131231276);
        TextView bluetoothDeviceText = (TextView) requireView(root, 2131231282);
        TextView bluetoothStatusText = (TextView) requireView(root, 2131231283);
        TextView wiredDescText = (TextView) requireView(root, 2131231284);
        TextView wiredStatusText = (TextView) requireView(root, 2131231285);
        CoordinatorLayout rootLayout = (CoordinatorLayout) root;
        // The binding keeps every looked-up view; all later methods reach views only through this
        // field.
        binding = new ActivityMainBinding(rootLayout,
                statusCard, statusCardAccent, footerLink, diagnosticsLink,
                activationLink, statusIcon, bluetoothIcon, wiredIcon, deviceDetailRow,
                codecDetailText, codecLineText, codecSampleRateText, enabledRow, block35mmRow,
                bluetoothCellularRow, scoKeepRow, blockBluetoothRow, hotToggleRow,
                blockPureUsbRow, blockUsbHeadsetRow, scrollView, block35mmSwitch, downgradeSwitch, allowCellularSwitch,
                scoKeepSwitch, blockBluetoothSwitch, hotToggleSwitch, enabledSwitch, blockPureUsbSwitch, blockUsbHeadsetSwitch, hookGuideLink,
                statusActionButton, versionText, statusFooterText, statusBodyText, statusDetailText,
                statusTitleText, codecBitrateText, codecNameText, headerText, bluetoothDeviceText,
                bluetoothStatusText, wiredDescText, wiredStatusText);
        setContentView(rootLayout);
        ViewUtilsKt.applyWindowInsets(this, binding.scrollView);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        binding.versionText.setText("PhoneMicGuard v1.3.1 · Modern Xposed API 101/102");

        // Switches are filled from the stored config before any listener is attached, so these
        // initial setChecked calls reach no change listener.
        config = UiPrefsStore.INSTANCE.load(this);
        bindConfigToSwitches();

        // One save action is shared by all nine switches; each SwitchListener gets its own index
        // from 0 to 8.
        SettingsSaveAction saveAll = new SettingsSaveAction(this, 2);

        binding.enabledSwitch.setOnCheckedChangeListener(new SwitchListener(saveAll, 0));
        binding.block35mmSwitch.setOnCheckedChangeListener(new SwitchListener(saveAll, 1));
        binding.downgradeSwitch.setOnCheckedChangeListener(new SwitchListener(saveAll, 2));
        binding.blockUsbHeadsetSwitch.setOnCheckedChangeListener(new SwitchListener(saveAll, 3));
        binding.blockPureUsbSwitch.setOnCheckedChangeListener(new SwitchListener(saveAll, 4));
        binding.blockBluetoothSwitch.setOnCheckedChangeListener(new SwitchListener(saveAll, 5));
        binding.allowCellularSwitch.setOnCheckedChangeListener(new SwitchListener(saveAll, 6));
        binding.scoKeepSwitch.setOnCheckedChangeListener(new SwitchListener(saveAll, 7));
        binding.hotToggleSwitch.setOnCheckedChangeListener(new SwitchListener(saveAll, 8));

        // Each row and link gets its own ClickActionListener bound to this activity and a distinct
        // index.
        binding.enabledRow.setOnClickListener(new ClickActionListener(this, 8));
        binding.block35mmRow.setOnClickListener(new ClickActionListener(this, 9));
        binding.blockUsbHeadsetRow.setOnClickListener(new ClickActionListener(this, 10));
        binding.blockPureUsbRow.setOnClickListener(new ClickActionListener(this, 11));
        binding.blockBluetoothRow.setOnClickListener(new ClickActionListener(this, 12));
        binding.bluetoothCellularRow.setOnClickListener(new ClickActionListener(this, 13));
        binding.scoKeepRow.setOnClickListener(new ClickActionListener(this, 14));
        binding.hotToggleRow.setOnClickListener(new ClickActionListener(this, 0));

        binding.statusCard.setOnClickListener(new ClickActionListener(this, 1));
        binding.statusActionButton.setOnClickListener(new ClickActionListener(this, 2));
        binding.hookGuideLink.setOnClickListener(new ClickActionListener(this, 3));
        binding.deviceDetailRow.setOnClickListener(new ClickActionListener(this, 4));
        binding.diagnosticsLink.setOnClickListener(new ClickActionListener(this, 5));
        binding.activationLink.setOnClickListener(new ClickActionListener(this, 6));
        binding.footerLink.setOnClickListener(new ClickActionListener(this, 7));

        // 接收状态回复广播
        IntentFilter filter = new IntentFilter("io.github.dalvario.phonemicguard.ACTION_STATUS_REPLY");
        // The flag overload of registerReceiver exists from API 33; RECEIVER_EXPORTED lets
        // broadcasts from other processes reach this receiver, and older releases use the
        // two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReplyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(statusReplyReceiver, filter);
        }

        // 注册到 ForceMicApp 的监听器列表，用于接收状态更新
        ForceMicApp.listeners.add(statusListener);

        refreshDeviceStatus();

        // The reply arrives asynchronously through statusReplyReceiver or statusListener;
        // refreshTask runs 1100 ms later as a follow-up.
        ModuleStatus.sendStatusQuery(this);
        // Removing any pending copy first keeps at most one refreshTask queued; at launch onCreate
        // and onResume both post it, yet only one run stays pending.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1100);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops a pending refreshTask so it cannot run against a destroyed activity.
        handler.removeCallbacks(refreshTask);
        // 移除状态监听器
        ForceMicApp.listeners.remove(statusListener);
        // 注销状态回复广播接收器，失败时忽略异常
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching Throwable keeps teardown from crashing in that case.
            unregisterReceiver(statusReplyReceiver);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 每次界面回到前台时，重新从配置存储加载最新配置并刷新开关
        config = UiPrefsStore.INSTANCE.load(this);
        // Listeners are already attached here, so a switch whose value changed fires its listener;
        // updatingSwitches is raised for that window.
        bindConfigToSwitches();
        // The status card is first drawn here rather than in onCreate, because onResume always
        // follows onCreate.
        refreshStatusCard();
        refreshDeviceStatus();
        // 发送状态查询
        ModuleStatus.sendStatusQuery(this);
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1100);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Audio device add/remove events are only received while the activity is visible; onStop
        // removes the same callback.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, handler);
    }

    @Override
    public final void onStop() {
        super.onStop();
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
    }

    /**
     * Sets all nine switches from config, then recomputes which switches are enabled, all inside
     * the updatingSwitches window.
     */
    public final void bindConfigToSwitches() {
        updatingSwitches = true;
        binding.enabledSwitch.setChecked(config.getEnabled());
        binding.block35mmSwitch.setChecked(config.getBlock35mmMic());
        binding.downgradeSwitch.setChecked(config.getDowngrade35mmHeadsetToHeadphone());
        binding.blockUsbHeadsetSwitch.setChecked(config.getBlockUsbHeadsetMic());
        binding.blockPureUsbSwitch.setChecked(config.getBlockPureUsbMic());
        binding.blockBluetoothSwitch.setChecked(config.getBlockBluetoothMic());
        binding.allowCellularSwitch.setChecked(config.getAllowBluetoothMicInCellularCall());
        binding.scoKeepSwitch.setChecked(config.getBlockBluetoothScoKeepA2dp());
        binding.hotToggleSwitch.setChecked(config.getHotToggleEnabled());
        updateSwitchEnabledStates();
        updatingSwitches = false;
    }

    /**
     * Rebuilds the wired and Bluetooth panels from the current audio device lists, the codec
     * snapshot and config; it reads state only and changes nothing outside the views.
     */
    public final void refreshDeviceStatus() {
        AudioDeviceInfo[] inputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        AudioDeviceInfo[] outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        boolean hasUsbHeadset = false;
        for (AudioDeviceInfo info : outputs) {
            // Any output whose type AudioDeviceConstants counts as USB marks a Type-C device as
            // connected.
            if (AudioDeviceConstants.INSTANCE.isUsbOutputPublicType(info.getType())) {
                hasUsbHeadset = true;
                break;
            }
        }

        boolean hasWired35mm = false;
        for (AudioDeviceInfo info : outputs) {
            if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                hasWired35mm = true;
                break;
            }
        }

        boolean wiredMicPresent = false;
        // A wired-headset or USB-headset input means the headset microphone is still listed by the
        // system, i.e. it was not hidden.
        for (AudioDeviceInfo info : inputs) {
            if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || info.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                wiredMicPresent = true;
                break;
            }
        }

        if (hasUsbHeadset || hasWired35mm) {
            // Example: outputs hold only TYPE_WIRED_HEADPHONES and inputs have no headset mic,
            // giving the 3.5mm label plus the phone-mic suffix, the ic_cable icon and the
            // status_safe tint; with a USB output and a headset input the icon becomes ic_usb and
            // the tint status_error.
            String output = (hasUsbHeadset && hasWired35mm) ? "3.5mm + Type-C" : (hasUsbHeadset ? "Type-C 已连接" : "3.5mm 已连接");
            binding.wiredStatusText.setText(output + (wiredMicPresent ? " · 麦在线" : " · 手机麦"));
            binding.wiredDescText.setText(wiredMicPresent ? "耳机麦未被屏蔽" : "已接管为内置麦克风");
            int iconTint = wiredMicPresent ? R.color.status_error : R.color.status_safe;
            binding.wiredIcon.setImageResource(hasUsbHeadset ? R.drawable.ic_usb : R.drawable.ic_cable);
            binding.wiredIcon.setImageTintList(ColorStateList.valueOf(getColor(iconTint)));
            binding.wiredStatusText.setTextColor(getColor(iconTint));
        } else {
            binding.wiredIcon.setImageResource(R.drawable.ic_cable);
            binding.wiredIcon.setImageTintList(ColorStateList.valueOf(getColor(2131034821)));
            binding.wiredStatusText.setText("未连接");
            binding.wiredStatusText.setTextColor(getColor(R.color.status_bad));
            binding.wiredDescText.setText("3.5mm / Type-C 待接入");
        }

        // codec.connected, not the input scan, decides whether the Bluetooth panel shows as
        // connected; the input scan only picks the status wording.
        CodecInfo codec = CodecFormatter.format(this, codecSnapshot);
        String codecLabel = codec.label;
        boolean hasBluetoothInput = false;
        for (AudioDeviceInfo info : inputs) {
            if (AudioDeviceConstants.INSTANCE.isBluetoothPublicType(info.getType())) {
                hasBluetoothInput = true;
                break;
            }
        }
        if (codec.connected) {
            binding.bluetoothIcon.setImageTintList(ColorStateList.valueOf(getColor(R.color.status_ok)));
            String status;
            // Branches are tested in order, so the keep-stereo wording wins whenever enabled,
            // Bluetooth-mic blocking and SCO-keep are all on, whatever the inputs are. Example:
            // enabled and blocking on, SCO-keep off, a Bluetooth input present, giving the third
            // branch.
            if (config.getEnabled() && config.getBlockBluetoothMic() && config.getBlockBluetoothScoKeepA2dp()) {
                status = "已连接 · 强保立体声";
            } else if (config.getEnabled() && config.getBlockBluetoothMic() && !hasBluetoothInput) {
                status = "已连接 · 麦已屏蔽";
            } else if (config.getEnabled() && config.getBlockBluetoothMic()) {
                status = "已连接 · 蓝牙麦在线";
            } else {
                status = "已连接 · 零影响";
            }
            binding.bluetoothStatusText.setText(status);
            binding.bluetoothStatusText.setTextColor(getColor(R.color.status_ok));
            String bluetoothName = codec.deviceName;
            // An empty device name falls back to the codec label so the line is never blank.
            binding.bluetoothDeviceText.setText(bluetoothName.length() == 0 ? codecLabel : bluetoothName);
            binding.deviceDetailRow.setVisibility(View.VISIBLE);
            binding.codecNameText.setText(codecLabel);
            binding.codecBitrateText.setText(codec.bitrate);
            // Without extra details the line is a prefix plus the codec name; with them it reads
            // codecName · extra.
            binding.codecLineText.setText(
                    codec.extra.isEmpty() ? "编码 " + codec.codecName
                            : codec.codecName + " · " + codec.extra
            );
            binding.codecSampleRateText.setText(codec.sampleRateText);
            binding.codecDetailText.setText(codec.channelText);
        } else {
            binding.bluetoothIcon.setImageTintList(ColorStateList.valueOf(getColor(2131034821)));
            binding.bluetoothStatusText.setTextColor(getColor(R.color.status_bad));
            binding.bluetoothStatusText.setText("未连接");
            binding.bluetoothDeviceText.setText(
                    config.getEnabled() && config.getBlockBluetoothMic() ? "已开启蓝牙麦屏蔽" : "当前默认不屏蔽蓝牙麦"
            );
            // The codec detail row is only shown while a Bluetooth device is connected.
            binding.deviceDetailRow.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses one of four card states from frameworkConnected, moduleActive and
     * config.getEnabled(): loading, active, paused, or not activated (framework connected but
     * module inactive).
     */
    public final void refreshStatusCard() {
        String status = FrameworkInfo.resolve();
        // Label precedence: non-empty cachedStatus, then the FrameworkInfo result, then the
        // literal "API 102".
        String api = !StringUtils.isEmptyString(this.cachedStatus)
                ? this.cachedStatus
                : status != null ? status : "API 102";

        // The loading branch leaves headerText unchanged; the other three branches rewrite it.
        if (!this.frameworkConnected && !this.moduleActive) {
            setStatusCard(R.color.status_warning_container, R.color.status_warning, R.drawable.ic_block,
                    getString(R.string.status_title_loading),
                    getString(R.string.status_subtitle_loading),
                    getString(R.string.status_detail_active),
                    "正在连接系统框架…");
        } else if (this.moduleActive && this.config.getEnabled()) {
            String detail;
            if (this.config.getBlockBluetoothMic() && this.config.getBlockBluetoothScoKeepA2dp()) {
                detail = "有线 + 蓝牙麦已拦截 · 强保立体声";
            } else if (this.config.getBlockBluetoothMic()) {
                detail = "有线 + 蓝牙麦均由手机麦接管";
            } else {
                detail = getString(R.string.status_detail_active);
            }
            setStatusCard(R.color.status_safe_container, R.color.status_safe, R.drawable.ic_check,
                    getString(R.string.status_title_active),
                    api + " · 已拦截 " + this.interceptCount + " 次",
                    detail,
                    "点此查看系统诊断 · 点下方状态卡可实测");
            // Example: api "API 102", hookPointCount 12, interceptCount 5 gives "API 102 · 12 个挂载点
            // · 已拦截 5 次".
            binding.headerText.setText(api + " · " + this.hookPointCount + " 个挂载点 · 已拦截 " + this.interceptCount + " 次");
        } else if (this.moduleActive && !this.config.getEnabled()) {
            setStatusCard(R.color.status_warning_container, R.color.status_warning, R.drawable.ic_block,
                    getString(R.string.status_title_paused),
                    api + " · 保护已关闭",
                    getString(R.string.status_detail_paused),
                    "打开右上角开关立即恢复");
            binding.headerText.setText(api + " · 当前已暂停拦截");
        } else {
            // Reached only when the framework side replied but moduleActive is false.
            boolean selfCheckOk = ModuleStatus.isSelfModuleHooked();
            boolean hasFrameworkHint = status != null;
            String title;
            // A non-null FrameworkInfo result overrides the self-check and leads to the reboot
            // prompt; the same string fills subtitle and detail.
            if (hasFrameworkHint) {
                title = "请重启或软重启以激活系统框架";
            } else {
                title = selfCheckOk ? getString(R.string.status_title_hook_scope) : getString(R.string.status_title_not_hooked);
            }
            String subtitle = status != null ? status : (selfCheckOk ? "请检查系统框架作用域" : "未检测到系统框架 Hook");
            String detail;
            if (hasFrameworkHint) {
                detail = "已连接 " + status + "，请确认勾选「系统框架」后重启（临时 Root 请软重启）";
            } else {
                detail = getString(selfCheckOk ? R.string.status_detail_hook_scope : R.string.status_detail_not_hooked);
            }
            setStatusCard(R.color.status_error_container, R.color.status_error, R.drawable.ic_disk_not_mounted,
                    title, subtitle, detail, "点此查看激活指引");
            binding.headerText.setText(getString(R.string.status_detail_waiting));
        }
    }

    /**
     * Applies one palette to the whole card: the container color fills the card, and the accent
     * tints the icon and all four texts.
     */
    public final void setStatusCard(int containerColor, int accentColor, int iconRes, String title, String subtitle, String detail, String footer) {
        int container = getColor(containerColor);
        int accent = getColor(accentColor);
        binding.statusCard.setCardBackgroundColor(container);
        // The accent strip always uses status_card_accent, independent of the accentColor
        // argument.
        binding.statusCardAccent.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.status_card_accent)));

        binding.statusIcon.setImageResource(iconRes);
        binding.statusIcon.setImageTintList(ColorStateList.valueOf(accent));
        binding.statusTitleText.setTextColor(accent);
        binding.statusTitleText.setText(title);
        binding.statusBodyText.setTextColor(accent);
        binding.statusBodyText.setText(subtitle);
        binding.statusDetailText.setTextColor(accent);
        binding.statusDetailText.setText(detail);
        binding.statusFooterText.setTextColor(accent);
        binding.statusFooterText.setText(footer);
    }

    /**
     * Derives each switch's enabled state and each row's alpha from config, so dependent options
     * can only be changed while their parent options are on.
     */
    public final void updateSwitchEnabledStates() {
        boolean isEnabled = config.getEnabled();

        // 降级链耳机开关：只有 总开关 + 降级总开关 均开启时才可触发
        boolean can35mmDowngrade = isEnabled && config.getBlock35mmMic();
        binding.block35mmSwitch.setEnabled(isEnabled);
        binding.enabledRow.setAlpha(isEnabled ? 1.0f : 0.48f);

        binding.downgradeSwitch.setEnabled(can35mmDowngrade);
        binding.block35mmRow.setAlpha(can35mmDowngrade ? 1.0f : 0.45f);

        // USB 有线耳机麦克风屏蔽开关：只有 总开关 开启时才可触发
        binding.blockUsbHeadsetSwitch.setEnabled(isEnabled);
        binding.blockUsbHeadsetRow.setAlpha(isEnabled ? 1.0f : 0.48f);

        // USB 纯有线麦克风屏蔽开关：跟随总防护开关
        binding.blockPureUsbSwitch.setEnabled(isEnabled);
        binding.blockPureUsbRow.setAlpha(isEnabled ? 1.0f : 0.48f);

        // 蓝牙麦克风屏蔽开关：跟随总防护开关
        binding.blockBluetoothSwitch.setEnabled(isEnabled);
        binding.blockBluetoothRow.setAlpha(isEnabled ? 1.0f : 0.48f);

        // 放行蓝牙麦克风通话：严格跟随【总开关】与【蓝牙麦克风屏蔽】
        boolean canEnableBluetoothMic = isEnabled && config.getBlockBluetoothMic();
        binding.allowCellularSwitch.setEnabled(canEnableBluetoothMic);
        binding.bluetoothCellularRow.setAlpha(canEnableBluetoothMic ? 1.0f : 0.45f);

        // SCO 保持立体声：同上跟随
        binding.scoKeepSwitch.setEnabled(canEnableBluetoothMic);
        binding.scoKeepRow.setAlpha(canEnableBluetoothMic ? 1.0f : 0.45f);

        // 快速接管：跟随总开关
        binding.hotToggleSwitch.setEnabled(isEnabled);
        binding.hotToggleRow.setAlpha(isEnabled ? 1.0f : 0.48f);
    }
}
