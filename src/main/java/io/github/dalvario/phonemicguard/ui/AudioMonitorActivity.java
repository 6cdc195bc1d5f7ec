/*
 * Shows the phone's audio inputs and outputs, the Bluetooth codec details and a live microphone
 * level, and connects buttons and a status broadcast to that screen. onCreate binds every view,
 * loads the module config and registers a status-reply receiver. It then fills the screen through
 * refresh, which redraws the codec card via updateCodecInfo and rebuilds both device lists via
 * populateDeviceList. onStart and onStop pair the audio-device callback registration, onStart
 * reloads the config, and onStop and onDestroy clear a shared running flag. updateLevel,
 * setMonitoring and setPrimaryButton are not called within this class; they update the meter, mic
 * label and buttons and need binding set by onCreate.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.dalvario.phonemicguard.config.UiPrefsStore;
import io.github.dalvario.phonemicguard.hook.AudioDeviceConstants;
import io.github.dalvario.phonemicguard.hook.BluetoothCodecSnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.ActivityAudioMonitorBinding;
import unnamed.ActivityRegistry;
import unnamed.AudioDeviceWatcher;
import unnamed.AudioMonitorClickListener;
import unnamed.BaseActivity;
import unnamed.CodecFormatter;
import unnamed.CodecInfo;
import unnamed.CollectionJoiner;
import unnamed.DeviceDisplay;
import unnamed.DeviceLabelKt;
import unnamed.DeviceRowBinding;
import unnamed.LifecycleContainer;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.MicrophoneLabel;
import unnamed.ObserverWrapper;
import unnamed.RegisteredLauncher;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.RunningFlag;
import unnamed.StatusCache;
import unnamed.StatusReceiver;
import unnamed.StatusRefresher;
import unnamed.ViewUtilsKt;

/**
 * Relies on resultRegistry, lifecycleRegistry and requestCounter, which the constructor uses but
 * this class does not declare.
 */
public final class AudioMonitorActivity extends BaseActivity implements StatusRefresher {
    public static final int DEFAULT_INDEX = 0;

    public StatusCache statusCache;
    /**
     * Read by updateCodecInfo on every call through CodecFormatter.buildInfo; no method in this
     * class assigns it.
     */
    public BluetoothCodecSnapshot codecSnapshot;
    public ActivityAudioMonitorBinding binding;
    public AudioManager audioManager;
    /**
     * Wraps an AtomicBoolean; onStop and onDestroy set it to false, and no method in this class
     * sets it to true.
     */
    public final RunningFlag runningState = new RunningFlag();
    /**
     * Passed to registerAudioDeviceCallback so device callbacks are delivered on the main looper's
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts with every boolean flag false until onCreate loads the saved config;
     * populateDeviceList and updateCodecInfo read its enabled and Bluetooth-mic flags, so the
     * initial values only matter if they run before that load.
     */
    public ModuleConfig moduleConfig = new ModuleConfig();
    /**
     * Built from the same registry, key and contract as the observer registered in the
     * constructor.
     */
    public final RegisteredLauncher resultLauncher;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the
     * activity is stopped.
     */
    public final StatusReceiver statusReceiver;
    /**
     * Registered in onStart and removed in onStop, so it only fires between those two calls.
     */
    public final AudioDeviceWatcher deviceCallback;

    /**
     * Registers a result observer under a fresh key from an incrementing counter; for example,
     * counter value 3 gives "activity_rq#3" and leaves 4 for the next registration. Doing this in
     * the constructor keeps the lifecycle below STARTED, as the check requires. An existing
     * container for the key is reused, otherwise one is made around this activity's lifecycle. The
     * observer is added both to that lifecycle and to the container's list before the container is
     * stored back in the map.
     */
    public AudioMonitorActivity() {
        ResultContract contract = new ResultContract(1);
        ResultCallback callback = new ResultCallback(this);
        ActivityRegistry registry = this.resultRegistry;
        String key = "activity_rq#" + requestCounter.getAndIncrement();
        HashMap containers = registry.keyToLifecycleContainers;
        LifecycleRegistry lifecycle = this.lifecycleRegistry;
        // Result callbacks have to be registered before the activity reaches STARTED.
        if (lifecycle.state.compareTo(LifecycleState.STARTED) >= 0) {
            throw new IllegalStateException("LifecycleOwner " + this
                    + " is attempting to register while current state is " + lifecycle.state
                    + ". LifecycleOwners must call register before they are STARTED.");
        }
        registry.registerKey(key);
        LifecycleContainer container = (LifecycleContainer) containers.get(key);
        if (container == null) {
            container = new LifecycleContainer(lifecycle);
        }
        ObserverWrapper observer = new ObserverWrapper(registry, key, callback, contract);
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        containers.put(key, container);
        // The launcher is created only after the observer is attached, so it refers to a key the
        // registry already knows.
        resultLauncher = new RegisteredLauncher(registry, key, contract);
        statusReceiver = new StatusReceiver(0, this);
        deviceCallback = new AudioDeviceWatcher(this, 0);
    }

    /**
     * Inflates the layout unattached and checks each required child in a fixed order before
     * building the binding. A complete pass returns from inside the nest. Otherwise control falls
     * through to the throw at the end with the id of the first view that was not found.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131427357, null, false);
        // Tracks the id being looked up so a missing view can be reported by name.
        int missingId = 2131230825;
        MaterialButton recordButton = (MaterialButton) ViewBindings.findChildViewById(view, 2131230825);
        if (recordButton != null) {
            missingId = 2131230826;
            MaterialButton exportButton = (MaterialButton) ViewBindings.findChildViewById(view, 2131230826);
            if (exportButton != null) {
                missingId = 2131230827;
                MaterialButton monitorButton = (MaterialButton) ViewBindings.findChildViewById(view, 2131230827);
                if (monitorButton != null) {
                    missingId = 2131230832;
                    // The card is only checked for presence; it is not kept in the binding.
                    if ((MaterialCardView) ViewBindings.findChildViewById(view, 2131230832) != null) {
                        missingId = 2131230858;
                        LinearLayout inputDeviceList = (LinearLayout) ViewBindings.findChildViewById(view, 2131230858);
                        if (inputDeviceList != null) {
                            missingId = 2131230859;
                            LinearLayout outputDeviceList = (LinearLayout) ViewBindings.findChildViewById(view, 2131230859);
                            if (outputDeviceList != null) {
                                missingId = 2131231103;
                                LinearProgressIndicator levelIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(view, 2131231103);
                                if (levelIndicator != null) {
                                    missingId = 2131231136;
                                    NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(view, 2131231136);
                                    if (scrollView != null) {
                                        missingId = 2131231238;
                                        MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, 2131231238);
                                        if (toolbar != null) {
                                            missingId = 2131231253;
                                            TextView bluetoothSpecTitle = (TextView) ViewBindings.findChildViewById(view, 2131231253);
                                            if (bluetoothSpecTitle != null) {
                                                missingId = 2131231254;
                                                TextView bluetoothSpecSubtitle = (TextView) ViewBindings.findChildViewById(view, 2131231254);
                                                if (bluetoothSpecSubtitle != null) {
                                                    missingId = 2131231255;
                                                    TextView statusChip = (TextView) ViewBindings.findChildViewById(view, 2131231255);
                                                    if (statusChip != null) {
                                                        missingId = 2131231256;
                                                        TextView codecLabel = (TextView) ViewBindings.findChildViewById(view, 2131231256);
                                                        if (codecLabel != null) {
                                                            missingId = 2131231257;
                                                            TextView bitDepthValue = (TextView) ViewBindings.findChildViewById(view, 2131231257);
                                                            if (bitDepthValue != null) {
                                                                missingId = 2131231258;
                                                                TextView bitDepthLabel = (TextView) ViewBindings.findChildViewById(view, 2131231258);
                                                                if (bitDepthLabel != null) {
                                                                    missingId = 2131231259;
                                                                    TextView sampleRateValue = (TextView) ViewBindings.findChildViewById(view, 2131231259);
                                                                    if (sampleRateValue != null) {
                                                                        missingId = 2131231260;
                                                                        TextView channelValue = (TextView) ViewBindings.findChildViewById(view, 2131231260);
                                                                        if (channelValue != null) {
                                                                            missingId = 2131231275;
                                                                            TextView levelText = (TextView) ViewBindings.findChildViewById(view, 2131231275);
                                                                            if (levelText != null) {
                                                                                missingId = 2131231277;
                                                                                TextView routeText = (TextView) ViewBindings.findChildViewById(view, 2131231277);
                                                                                if (routeText != null) {
                                                                                    missingId = 2131231278;
                                                                                    TextView micLabel = (TextView) ViewBindings.findChildViewById(view, 2131231278);
                                                                                    if (micLabel != null) {
                                                                                        // The root must be a CoordinatorLayout, or this cast
                                                                                        // fails after all the lookups have succeeded.
                                                                                        CoordinatorLayout rootView = (CoordinatorLayout) view;
                                                                                        this.binding = new ActivityAudioMonitorBinding(rootView,
                                                                                                recordButton, exportButton, monitorButton, inputDeviceList,
                                                                                                outputDeviceList, levelIndicator, scrollView, toolbar,
                                                                                                bluetoothSpecTitle, bluetoothSpecSubtitle, statusChip, codecLabel, bitDepthValue,
                                                                                                bitDepthLabel, sampleRateValue, channelValue, levelText, routeText,
                                                                                                micLabel);
                                                                                        setContentView(rootView);
                                                                                        ActivityAudioMonitorBinding activityBinding = this.binding;
                                                                                        if (activityBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        ViewUtilsKt.applyWindowInsets(this, activityBinding.scrollView);
                                                                                        // Set before refresh below, because refresh throws
                                                                                        // through throwUninitializedPropertyAccessException while audioManager is
                                                                                        // still null.
                                                                                        Object systemService = getSystemService(Context.AUDIO_SERVICE);
                                                                                        this.audioManager = (AudioManager)systemService;
                                                                                        // The saved config replaces the all-false initial
                                                                                        // one before refresh, so the first lists and codec
                                                                                        // card already reflect the stored Bluetooth-mic
                                                                                        // settings.
                                                                                        moduleConfig = UiPrefsStore.INSTANCE.load(this);
                                                                                        ActivityAudioMonitorBinding activityBinding2 = this.binding;
                                                                                        if (activityBinding2 == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        // One AudioMonitorClickListener class serves all four buttons,
                                                                                        // told apart by index: 0 for toolbar navigation, 1
                                                                                        // for monitor, 2 for record, 3 for export.
                                                                                        activityBinding2.toolbar.setNavigationOnClickListener(new AudioMonitorClickListener(this, 0));
                                                                                        ActivityAudioMonitorBinding activityBinding3 = this.binding;
                                                                                        if (activityBinding3 == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        activityBinding3.monitorButton.setOnClickListener(new AudioMonitorClickListener(this, 1));
                                                                                        ActivityAudioMonitorBinding activityBinding4 = this.binding;
                                                                                        if (activityBinding4 == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        activityBinding4.recordButton.setOnClickListener(new AudioMonitorClickListener(this, 2));
                                                                                        ActivityAudioMonitorBinding activityBinding5 = this.binding;
                                                                                        if (activityBinding5 == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        activityBinding5.exportButton.setOnClickListener(new AudioMonitorClickListener(this, 3));
                                                                                        // The receiver is registered before
                                                                                        // ModuleStatus.requestStatus below, so it is already
                                                                                        // in place when the request goes out.
                                                                                        IntentFilter intentFilter = new IntentFilter("io.github.dalvario.phonemicguard.ACTION_STATUS_REPLY");
                                                                                        // From API 33 the overload that takes a flags
                                                                                        // argument is used; earlier releases get the
                                                                                        // two-argument form.
                                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                                                            registerReceiver(this.statusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                                                                                        } else {
                                                                                            registerReceiver(this.statusReceiver, intentFilter);
                                                                                        }
                                                                                        // onStart follows onCreate and repeats both refresh
                                                                                        // and requestStatus, so on first launch each runs
                                                                                        // twice.
                                                                                        refresh();
                                                                                        ModuleStatus.sendStatusQuery(this);
                                                                                        return;
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup above returned null; getResourceName turns the id into a
        // readable name for the message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Any Throwable from unregisterReceiver is swallowed, so the running flag is still cleared
     * even when unregistering fails.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(this.statusReceiver);
        } catch (Throwable unused) {
        }
        ((AtomicBoolean)this.runningState.flag).set(false);
    }

    /**
     * Reloads the config every time the activity starts, so settings changed while it was stopped
     * show up in the lists and codec card redrawn by refresh. The device callback is registered
     * before refresh, so device changes after this point reach the callback.
     */
    @Override
    public final void onStart() {
        super.onStart();
        this.moduleConfig = UiPrefsStore.INSTANCE.load(this);
        AudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            audioManager.registerAudioDeviceCallback(this.deviceCallback, this.mainHandler);
            refresh();
            ModuleStatus.sendStatusQuery(this);
            return;
        }
        // Reached only when audioManager was never set by onCreate.
        Intrinsics.throwUninitializedPropertyAccessException("audioManager");
        throw null;
    }

    /**
     * Undoes onStart's callback registration and clears the running flag, so whatever checks that
     * flag sees it false once the activity is stopped.
     */
    @Override
    public final void onStop() {
        super.onStop();
        AudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            audioManager.unregisterAudioDeviceCallback(this.deviceCallback);
            ((AtomicBoolean)this.runningState.flag).set(false);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("audioManager");
        throw null;
    }

    /**
     * level goes to the progress indicator with animation. dbfs is printed with one decimal under
     * Locale.US so the separator is always a dot; for example, -23.456 gives "-23.5 dBFS". With a
     * null device only the meter and its text change, and the mic label and route line keep their
     * previous content.
     */
    public final void updateLevel(int level, double dbfs, AudioDeviceInfo audioDeviceInfo) {
        // binding is only assigned in onCreate, so each read of it in this class is checked and
        // ends in throwUninitializedPropertyAccessException("binding") if the method runs earlier.
        ActivityAudioMonitorBinding activityBinding = this.binding;
        if (activityBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding.levelIndicator.setProgressCompat(level, true);
        ActivityAudioMonitorBinding activityBinding2 = this.binding;
        if (activityBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding2.levelText.setText(String.format(Locale.US, "%.1f dBFS", Arrays.copyOf(new Object[]{Double.valueOf(dbfs)}, 1)));
        if (audioDeviceInfo != null) {
            MicrophoneLabel microphoneLabel;
            // Three labels only: the built-in-mic type, any type AudioDeviceConstants treats as
            // public Bluetooth, and everything else under the wired/USB label. Each label brings
            // its own background and text colour resources, applied below.
            if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                microphoneLabel = new MicrophoneLabel("手机内置麦克风", Integer.valueOf(2131034898), Integer.valueOf(2131034899));
            } else if (AudioDeviceConstants.INSTANCE.isBluetoothPublicType(audioDeviceInfo.getType())) {
                microphoneLabel = new MicrophoneLabel("蓝牙耳机麦克风", Integer.valueOf(2131034893), Integer.valueOf(2131034894));
            } else {
                microphoneLabel = new MicrophoneLabel("外接有线/USB 麦", Integer.valueOf(2131034902), Integer.valueOf(2131034903));
            }
            MicrophoneLabel label = microphoneLabel;
            int backgroundColor = label.colorRes.intValue();
            int textColor = label.tintRes.intValue();
            ActivityAudioMonitorBinding activityBinding3 = this.binding;
            if (activityBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding3.micLabel.setText(label.text);
            ActivityAudioMonitorBinding activityBinding4 = this.binding;
            if (activityBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding4.micLabel.setBackgroundTintList(ColorStateList.valueOf(getColor(backgroundColor)));
            ActivityAudioMonitorBinding activityBinding5 = this.binding;
            if (activityBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding5.micLabel.setTextColor(getColor(textColor));
            ActivityAudioMonitorBinding activityBinding6 = this.binding;
            if (activityBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Appends the text DeviceLabelKt.deviceLabel gives for the device to a fixed
            // routing-hardware prefix.
            activityBinding6.routeText.setText("实际路由硬件：".concat(DeviceLabelKt.deviceLabel(audioDeviceInfo)));
        }
    }

    /**
     * Switches the monitor button between two strings and disables record while running. Only the
     * stop path resets the meter to 0, the text to "--.- dBFS", the mic label to a neutral string
     * and colours, and the route line to a hint. The start path leaves those to later updateLevel
     * calls.
     */
    public final void setMonitoring(boolean running) {
        ActivityAudioMonitorBinding activityBinding = this.binding;
        if (activityBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding.monitorButton.setText(getString(running ? 2131689514 : 2131689513));
        ActivityAudioMonitorBinding activityBinding2 = this.binding;
        if (activityBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // setPrimaryButton also writes this enabled state, so whichever of the two runs last
        // decides it.
        activityBinding2.recordButton.setEnabled(!running);
        if (!running) {
            ActivityAudioMonitorBinding activityBinding3 = this.binding;
            if (activityBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding3.levelIndicator.setProgressCompat(0, true);
            ActivityAudioMonitorBinding activityBinding4 = this.binding;
            if (activityBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding4.levelText.setText("--.- dBFS");
            ActivityAudioMonitorBinding activityBinding5 = this.binding;
            if (activityBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding5.micLabel.setText(getString(2131689591));
            ActivityAudioMonitorBinding activityBinding6 = this.binding;
            if (activityBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding6.micLabel.setBackgroundTintList(ColorStateList.valueOf(getColor(2131034819)));
            ActivityAudioMonitorBinding activityBinding7 = this.binding;
            if (activityBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding7.micLabel.setTextColor(getColor(2131034821));
            ActivityAudioMonitorBinding activityBinding8 = this.binding;
            if (activityBinding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding8.routeText.setText("实际路由硬件：开始监测或录音后自动识别");
        }
    }

    /**
     * Sets the record button text and enables or disables both buttons together. For example,
     * setMonitoring(true) followed by setPrimaryButton(text, false) leaves record enabled while
     * monitoring runs.
     */
    public final void setPrimaryButton(String text, boolean disabled) {
        ActivityAudioMonitorBinding activityBinding = this.binding;
        if (activityBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding.recordButton.setText(text);
        ActivityAudioMonitorBinding activityBinding2 = this.binding;
        if (activityBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding2.recordButton.setEnabled(!disabled);
        ActivityAudioMonitorBinding activityBinding3 = this.binding;
        if (activityBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding3.monitorButton.setEnabled(!disabled);
    }

    /**
     * Rebuilds one list from scratch: clears the container, then adds one inflated row per device
     * in array order with dividers between rows. isInput changes title, chip text and colours for
     * types that can be either direction, and the Bluetooth-mic block flag affects input lists
     * only.
     */
    public final void populateDeviceList(LinearLayout container, AudioDeviceInfo[] devices, boolean isInput) {
        DeviceDisplay deviceDisplay;
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        // An empty array yields exactly one row, whose title says no input or no output device was
        // found, with subtitle and chip hidden.
        if (devices.length == 0) {
            DeviceRowBinding binding = DeviceRowBinding.inflate(inflater, container);
            TextView title = binding.titleView;
            title.setText(isInput ? "未检测到输入设备" : "未检测到输出设备");
            TextView subtitleView = binding.subtitleView;
            subtitleView.setVisibility(View.GONE);
            TextView chipView = binding.chipView;
            chipView.setVisibility(View.GONE);
            container.addView(binding.root);
            return;
        }
        int index = 0;
        for (AudioDeviceInfo device : devices) {
            int itemIndex = index + 1;
            DeviceRowBinding binding2 = DeviceRowBinding.inflate(inflater, container);
            TextView subtitleView = binding2.subtitleView;
            ImageView iconView = binding2.iconView;
            TextView chipView = binding2.chipView;
            CharSequence productName = device.getProductName();
            // A null product name or address becomes an empty string after trimming, so a device
            // with neither gets an empty subtitle, which is hidden further down.
            String name = productName == null ? null : StringsKt.trim(productName.toString()).toString();
            if (name == null) {
                name = "";
            }
            String address = device.getAddress();
            String trimmedAddress = address == null ? null : StringsKt.trim(address).toString();
            String addressText = trimmedAddress == null ? "" : trimmedAddress;
            ArrayList<String> labels = new ArrayList<>(10);
            // A product name equal to Build.MODEL, ignoring case, is left out so the phone's own
            // model is not repeated. For example, name "Mic A" and address "x1" join to "Mic A ·
            // x1", and name only gives "Mic A".
            if ((name.length() > 0) && !name.equalsIgnoreCase(Build.MODEL)) {
                labels.add(name);
            }
            if (addressText.length() > 0) {
                labels.add(addressText);
            }
            String subtitleText = CollectionJoiner.joinToString(labels, " · ", null, null, null, 62);
            // For the built-in-mic type an empty subtitle is replaced by fixed primary/secondary
            // mic text, so rows of this type always show a subtitle.
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                if (subtitleText.length() == 0) {
                    subtitleText = "主麦克风 / 副麦克风";
                }
                deviceDisplay = new DeviceDisplay("手机内置麦克风", subtitleText, "内置麦", 2131165343, 2131034898, 2131034899);
            } else if (AudioDeviceConstants.INSTANCE.isBluetoothPublicType(device.getType())) {
                int type = device.getType();
                // The title is picked by exact type: two LE Audio titles, a call headset title and
                // a media headset title. Any other type that passes isBluetoothPublicType gets the
                // generic Bluetooth title.
                String bluetoothTitle = type != AudioDeviceInfo.TYPE_BLE_HEADSET ? type != AudioDeviceInfo.TYPE_BLUETOOTH_SCO ? type != AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ? type != AudioDeviceInfo.TYPE_BLE_SPEAKER ? "蓝牙音频设备" : "蓝牙 LE Audio 扬声器" : "蓝牙媒体耳机" : "蓝牙通话耳机" : "蓝牙 LE Audio 耳机";
                // micBlocked needs an input list plus both the enabled and blockBluetoothMic
                // flags. Outputs therefore always get the playback chip and the unblocked colour
                // pair.
                boolean micBlocked = isInput && this.moduleConfig.getEnabled() && this.moduleConfig.getBlockBluetoothMic();
                deviceDisplay = new DeviceDisplay(bluetoothTitle, subtitleText, !isInput ? "蓝牙放音" : micBlocked ? "蓝牙麦在线" : "蓝牙保留", 2131165323, micBlocked ? 2131034902 : 2131034893, micBlocked ? 2131034903 : 2131034894);
            } else if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                // From here each branch matches one or two exact type values, checked in order.
                // Any type none of them matches falls to the final branch.
                deviceDisplay = new DeviceDisplay(isInput ? "3.5mm 耳机麦克风" : "3.5mm 有线耳机", subtitleText, isInput ? "有线麦在线" : "有线放音", 2131165336, isInput ? 2131034902 : 2131034898, isInput ? 2131034903 : 2131034899);
            } else if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                deviceDisplay = new DeviceDisplay("3.5mm 无麦耳机", subtitleText, "有线放音", 2131165336, 2131034898, 2131034899);
            } else if (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                deviceDisplay = new DeviceDisplay(isInput ? "Type-C 数字耳机麦" : "Type-C 数字耳机", subtitleText, isInput ? "USB麦在线" : "Type-C放音", 2131165353, isInput ? 2131034902 : 2131034898, isInput ? 2131034903 : 2131034899);
            } else if (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE || device.getType() == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
                deviceDisplay = new DeviceDisplay(isInput ? "USB 外置麦克风 / 声卡" : "Type-C / USB 音频输出", subtitleText, isInput ? "USB输入" : "USB放音", 2131165353, isInput ? 2131034900 : 2131034898, isInput ? 2131034901 : 2131034899);
            } else if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                deviceDisplay = new DeviceDisplay("手机扬声器", subtitleText, "内置放音", 2131165335, 2131034900, 2131034901);
            } else if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                deviceDisplay = new DeviceDisplay("手机听筒", subtitleText, "内置听筒", 2131165335, 2131034900, 2131034901);
            } else if (device.getType() == AudioDeviceInfo.TYPE_TELEPHONY) {
                deviceDisplay = new DeviceDisplay("通话基带通道", subtitleText, "系统通道", 2131165343, 2131034900, 2131034901);
            } else if (device.getType() == AudioDeviceInfo.TYPE_REMOTE_SUBMIX) {
                deviceDisplay = new DeviceDisplay("系统内录通道", subtitleText, "系统通道", 2131165335, 2131034900, 2131034901);
            } else {
                // Unmatched types show their raw number in the title, for example "(type=N)", with
                // a chip that only names the direction.
                String otherTitle = "其他音频设备 (type=" + device.getType() + ')';
                String direction = "输入";
                if (!isInput) {
                    direction = "输出";
                }
                deviceDisplay = new DeviceDisplay(otherTitle, subtitleText, direction, 2131165343, 2131034900, 2131034901);
            }
            // The icon frame and chip share the background colour and the icon and chip text share
            // the tint, so each row uses a single colour pair from its DeviceDisplay.
            iconView.setImageResource(deviceDisplay.iconRes);
            FrameLayout frameLayout = binding2.iconFrame;
            int iconColor = deviceDisplay.chipColorRes;
            frameLayout.setBackgroundTintList(ColorStateList.valueOf(getColor(iconColor)));
            int iconTint = deviceDisplay.chipTintRes;
            iconView.setImageTintList(ColorStateList.valueOf(getColor(iconTint)));
            TextView titleView = binding2.titleView;
            titleView.setText(deviceDisplay.title);
            String subtitle = deviceDisplay.subtitle;
            // Empty subtitles are hidden rather than shown blank, which collapses the row to title
            // and chip.
            if (subtitle.length() > 0) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            chipView.setText(deviceDisplay.chip);
            chipView.setBackgroundTintList(ColorStateList.valueOf(getColor(iconColor)));
            chipView.setTextColor(getColor(iconTint));
            container.addView(binding2.root);
            // Dividers go only between rows: with three devices, after rows 0 and 1 but not after
            // the last.
            if (index < devices.length - 1) {
                // Divider between rows, at least 1px high and indented past the icon.
                View view = new View(this);
                // Width -1 fills the parent. Height is the density truncated to int with a floor
                // of 1 px; for example, density 2.75 gives 2 px and density 0.75 gives 1 px.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ((int) view.getResources().getDisplayMetrics().density < 1 ? 1 : (int) view.getResources().getDisplayMetrics().density));
                // Margins scale with density; for example, density 3 gives 192 px at the start and
                // 48 px at the end.
                layoutParams.setMarginStart((int)(64 * view.getResources().getDisplayMetrics().density));
                layoutParams.setMarginEnd((int)(16 * view.getResources().getDisplayMetrics().density));
                view.setLayoutParams(layoutParams);
                view.setBackgroundColor(view.getContext().getColor(2131034812));
                container.addView(view);
            }
            index = itemIndex;
        }
    }

    /**
     * Redraws the codec card first, then asks AudioManager for the current input and output
     * devices and rebuilds both lists. Each call therefore shows the device set at that moment. It
     * needs both audioManager and binding from onCreate.
     */
    public final void refresh() {
        updateCodecInfo();
        AudioManager audioManager = this.audioManager;
        if (audioManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audioManager");
            throw null;
        }
        AudioDeviceInfo[] inputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        AudioManager audioManager2 = this.audioManager;
        if (audioManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("audioManager");
            throw null;
        }
        AudioDeviceInfo[] outputDevices = audioManager2.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        ActivityAudioMonitorBinding activityBinding = this.binding;
        if (activityBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        populateDeviceList(activityBinding.inputDeviceList, inputDevices, true);
        ActivityAudioMonitorBinding activityBinding2 = this.binding;
        if (activityBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        populateDeviceList(activityBinding2.outputDeviceList, outputDevices, false);
    }

    /**
     * Builds a CodecInfo from codecSnapshot and fills the Bluetooth card from it. When not
     * connected, values show "--", the labels return to their plain forms, and the chip gets the
     * same neutral colours setMonitoring uses for the idle mic label. Otherwise the card shows the
     * info's own texts.
     */
    public final void updateCodecInfo() {
        CodecInfo codecInfo = CodecFormatter.format(this, this.codecSnapshot);
        String bitDepthDetail = codecInfo.bitDepthDetail;
        String codecDetail = codecInfo.codecDetail;
        boolean connected = codecInfo.connected;
        ActivityAudioMonitorBinding activityBinding = this.binding;
        if (!connected) {
            if (activityBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding.bluetoothSpecTitle.setText("蓝牙音频规格（未连接）");
            ActivityAudioMonitorBinding activityBinding2 = this.binding;
            if (activityBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding2.bluetoothSpecSubtitle.setText("连接蓝牙耳机后可实时查看编码、采样率与位深");
            ActivityAudioMonitorBinding activityBinding3 = this.binding;
            if (activityBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding3.statusChip.setText("未连接");
            ActivityAudioMonitorBinding activityBinding4 = this.binding;
            if (activityBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding4.statusChip.setBackgroundTintList(ColorStateList.valueOf(getColor(2131034819)));
            ActivityAudioMonitorBinding activityBinding5 = this.binding;
            if (activityBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding5.statusChip.setTextColor(getColor(2131034821));
            ActivityAudioMonitorBinding activityBinding6 = this.binding;
            if (activityBinding6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding6.sampleRateValue.setText("--");
            ActivityAudioMonitorBinding activityBinding7 = this.binding;
            if (activityBinding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding7.codecLabel.setText("编码格式");
            ActivityAudioMonitorBinding activityBinding8 = this.binding;
            if (activityBinding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding8.channelValue.setText("--");
            ActivityAudioMonitorBinding activityBinding9 = this.binding;
            if (activityBinding9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding9.bitDepthValue.setText("--");
            ActivityAudioMonitorBinding activityBinding10 = this.binding;
            if (activityBinding10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            activityBinding10.bitDepthLabel.setText("位深");
            return;
        }
        if (activityBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding.bluetoothSpecTitle.setText(codecInfo.specTitle);
        ActivityAudioMonitorBinding activityBinding11 = this.binding;
        if (activityBinding11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The connected subtitle does not come from the codec info; it reports the module setting.
        // It shows the unblocked text unless enabled and blockBluetoothMic are both set, and then
        // one of two blocked texts chosen by blockBluetoothScoKeepA2dp.
        String subtitle = "蓝牙麦未屏蔽（默认保留蓝牙麦克风）";
        if (this.moduleConfig.getEnabled() && this.moduleConfig.getBlockBluetoothMic()) {
            subtitle = this.moduleConfig.getBlockBluetoothScoKeepA2dp() ? "蓝牙麦已屏蔽 · 游戏防降音质模式运行中" : "蓝牙麦已屏蔽 · 手机内置麦负责收音";
        }
        activityBinding11.bluetoothSpecSubtitle.setText(subtitle);
        ActivityAudioMonitorBinding activityBinding12 = this.binding;
        if (activityBinding12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding12.statusChip.setText(codecInfo.statusText);
        // highQuality selects the colour pair populateDeviceList gives blocked Bluetooth mics;
        // otherwise the chip uses the pair of ordinary Bluetooth rows.
        Pair colors = codecInfo.highQuality ? new Pair(Integer.valueOf(2131034902), Integer.valueOf(2131034903)) : new Pair(Integer.valueOf(2131034893), Integer.valueOf(2131034894));
        int backgroundColor = ((Number)colors.getFirst()).intValue();
        int textColor = ((Number)colors.getSecond()).intValue();
        ActivityAudioMonitorBinding activityBinding13 = this.binding;
        if (activityBinding13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding13.statusChip.setBackgroundTintList(ColorStateList.valueOf(getColor(backgroundColor)));
        ActivityAudioMonitorBinding activityBinding14 = this.binding;
        if (activityBinding14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding14.statusChip.setTextColor(getColor(textColor));
        ActivityAudioMonitorBinding activityBinding15 = this.binding;
        if (activityBinding15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding15.sampleRateValue.setText(codecInfo.sampleRateText);
        ActivityAudioMonitorBinding activityBinding16 = this.binding;
        if (activityBinding16 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The label gets a " · detail" suffix only for a non-empty detail; for example, detail "X"
        // gives "编码 · X", and an empty detail keeps the bare label.
        activityBinding16.codecLabel.setText(codecDetail.length() > 0 ? "编码 · ".concat(codecDetail) : "编码格式");
        ActivityAudioMonitorBinding activityBinding17 = this.binding;
        if (activityBinding17 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding17.channelValue.setText(codecInfo.channelText);
        ActivityAudioMonitorBinding activityBinding18 = this.binding;
        if (activityBinding18 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityBinding18.bitDepthValue.setText(codecInfo.bitDepthText);
        ActivityAudioMonitorBinding activityBinding19 = this.binding;
        if (activityBinding19 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Same rule as the codec label: bit-depth detail is appended with " · " only when it is
        // non-empty.
        activityBinding19.bitDepthLabel.setText(bitDepthDetail.length() > 0 ? "位深 · ".concat(bitDepthDetail) : "位深");
    }

}
