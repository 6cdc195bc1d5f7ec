/*
 * Diagnostics screen that asks the hooked side for its status by broadcast and builds a text
 * report. onCreate binds the views, gets the AudioManager and wires the toolbar and two buttons.
 * It then registers statusReceiver for status replies and calls startProbing. startProbing sends a
 * status query through ModuleStatus and schedules timeoutRunnable on the main-thread handler for
 * 1200 ms; both the receiver and the runnable hold this activity. buildReport combines the status
 * text passed in with the current audio input and output devices, and onDestroy cancels the
 * timeout and unregisters the receiver.
 */
package io.github.dalvario.phonemicguard.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import unnamed.ActivityDiagnosticsBinding;
import unnamed.BaseActivity;
import unnamed.CollectionJoinKt;
import unnamed.DiagnosticsClickListener;
import unnamed.NameFormatter;
import unnamed.StatusReceiver;
import unnamed.TimeoutRunnable;
import unnamed.ViewUtilsKt;

public final class DiagnosticsActivity extends BaseActivity {
    public static final int $stable;
    public ActivityDiagnosticsBinding binding;
    public AudioManager audioManager;
    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread and can touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset to false at the start of every probe.
     */
    public boolean probing;
    public String statusText = "";

    /**
     * Handles the status-reply action; it is registered in onCreate and unregistered in onDestroy.
     */
    public final StatusReceiver statusReceiver = new StatusReceiver(1, this);

    /**
     * Posted by startProbing with a 1200 ms delay and removed in onDestroy.
     */
    public final TimeoutRunnable timeoutRunnable = new TimeoutRunnable(3, this);

    static {
        $stable = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = getLayoutInflater().inflate(2131427358, null, false);
        // id tracks the next lookup, so the exception at the end names the first missing view.
        int id = 2131230822;
        MaterialButton btnCopy = (MaterialButton) ViewBindings.findChildViewById(v, 2131230822);
        if (btnCopy != null) {
            id = 2131230824;
            MaterialButton btnProbe = (MaterialButton) ViewBindings.findChildViewById(v, 2131230824);
            if (btnProbe != null) {
                id = 2131230833;
                MaterialCardView cardStatus = (MaterialCardView) ViewBindings.findChildViewById(v, 2131230833);
                if (cardStatus != null) {
                    id = 2131231136;
                    NestedScrollView sv = (NestedScrollView) ViewBindings.findChildViewById(v, 2131231136);
                    if (sv != null) {
                        id = 2131231238;
                        MaterialToolbar tb = (MaterialToolbar) ViewBindings.findChildViewById(v, 2131231238);
                        if (tb != null) {
                            id = 2131231264;
                            TextView tvDevice = (TextView) ViewBindings.findChildViewById(v, 2131231264);
                            if (tvDevice != null) {
                                id = 2131231265;
                                TextView tvStatus = (TextView) ViewBindings.findChildViewById(v, 2131231265);
                                if (tvStatus != null) {
                                    id = 2131231266;
                                    TextView tvHook = (TextView) ViewBindings.findChildViewById(v, 2131231266);
                                    if (tvHook != null) {
                                        id = 2131231274;
                                        TextView tvInput = (TextView) ViewBindings.findChildViewById(v, 2131231274);
                                        if (tvInput != null) {
                                            id = 2131231279;
                                            TextView tvOutput = (TextView) ViewBindings.findChildViewById(v, 2131231279);
                                            if (tvOutput != null) {
                                                id = 2131231280;
                                                TextView tvLog = (TextView) ViewBindings.findChildViewById(v, 2131231280);
                                                if (tvLog != null) {
                                                    // The footer lookup runs before its id is recorded;
                                                    // id is set to it only in the failure branch below,
                                                    // so the message still names the footer.
                                                    TextView tvFooter = (TextView) ViewBindings.findChildViewById(v, 2131231281);
                                                    if (tvFooter != null) {
                                                        CoordinatorLayout layout = (CoordinatorLayout) v;
                                                        // The binding is created empty and filled field by
                                                        // field, then stored before any listener that might
                                                        // read it is attached.
                                                        ActivityDiagnosticsBinding b = new ActivityDiagnosticsBinding(0);
                                                        b.copyButton = btnCopy;
                                                        b.probeButton = btnProbe;
                                                        b.statusCard = cardStatus;
                                                        b.scrollView = sv;
                                                        b.toolbar = tb;
                                                        b.deviceText = tvDevice;
                                                        b.statusText = tvStatus;
                                                        b.hookText = tvHook;
                                                        b.inputText = tvInput;
                                                        b.outputText = tvOutput;
                                                        b.logText = tvLog;
                                                        b.footerText = tvFooter;
                                                        this.binding = b;
                                                        setContentView(layout);
                                                        ViewUtilsKt.applyWindowInsets(this, (NestedScrollView) binding.scrollView);

                                                        Object audioService = getSystemService(Context.AUDIO_SERVICE);
                                                        // Throws NullPointerException if no audio service is
                                                        // returned, before the cast.
                                                        audioService.getClass();
                                                        audioManager = (AudioManager) audioService;

                                                        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new DiagnosticsClickListener(0, this));
                                                        ((MaterialButton) binding.probeButton).setOnClickListener(new DiagnosticsClickListener(1, this));
                                                        ((MaterialButton) binding.copyButton).setOnClickListener(new DiagnosticsClickListener(2, this));

                                                        IntentFilter filter = new IntentFilter("io.github.dalvario.phonemicguard.ACTION_STATUS_REPLY");
                                                        // On API 33 and later, the overload that takes flags
                                                        // is used with flag 2, Context.RECEIVER_EXPORTED, so
                                                        // broadcasts from other apps can reach this
                                                        // receiver; older releases use the overload without
                                                        // flags.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                            registerReceiver(statusReceiver, filter, Context.RECEIVER_EXPORTED);
                                                        } else {
                                                            registerReceiver(statusReceiver, filter);
                                                        }

                                                        // Probing starts only after the receiver is
                                                        // registered, so a fast reply is not missed.
                                                        startProbing();
                                                        return;
                                                    }
                                                    id = 2131231281;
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
        String message = "Missing required view with ID: ".concat(v.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout so it cannot run against a destroyed activity.
        handler.removeCallbacks(timeoutRunnable);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; any failure here is swallowed so destruction completes.
            unregisterReceiver(statusReceiver);
        } catch (Throwable ignored) {
            // Ignore
        }
    }

    public final void startProbing() {
        // Clears the flag and shows a probing message plus the device model and Android release
        // before sending the query.
        probing = false;
        ((TextView) binding.statusText).setText("正在探测系统框架…");
        ((TextView) binding.deviceText).setText(Build.MANUFACTURER + " " + Build.MODEL + " · Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        // The query goes out first; the reply, if any, arrives later through statusReceiver, and
        // otherwise the timeout fires.
        ModuleStatus.sendStatusQuery(this);
        // Removing any earlier timeout first keeps only one pending whenever probing is started
        // again.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 1200L);
    }

    public final String buildReport(
            String isHooked,
            String fwInfo,
            String statistics,
            String hookedMethods,
            String logs
    ) {
        // Flag 1 is AudioManager.GET_DEVICES_INPUTS; each device is formatted by NameFormatter(5),
        // one per line.
        AudioDeviceInfo[] inputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        inputDevices.getClass();
        String inputStr = CollectionJoinKt.join(inputDevices, "\n", new NameFormatter(5));

        // Flag 2 is AudioManager.GET_DEVICES_OUTPUTS, formatted the same way with
        // NameFormatter(6).
        AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        outputDevices.getClass();
        String outputStr = CollectionJoinKt.join(outputDevices, "\n", new NameFormatter(6));

        // Sections always appear in this order: status, device, statistics, hook points, input
        // devices, output devices, then the event log. An empty device list is shown as an
        // indented "none" marker rather than a blank line.
        return "=== PhoneMicGuard v1.3.1 诊断报告 ===\n" +
                "状态: ".concat(isHooked) + "\n" +
                "设备: ".concat(fwInfo) + "\n" +
                "统计: ".concat(statistics) + "\n" +
                "--- 挂载与追踪 ---\n" +
                hookedMethods + "\n" +
                "--- 当前系统输入设备 ---\n" +
                (inputStr.length() == 0 ? "  (无)" : inputStr) + "\n" +
                "--- 当前系统输出设备 ---\n" +
                (outputStr.length() == 0 ? "  (无)" : outputStr) + "\n" +
                "--- 拦截事件日志 ---\n" +
                logs + "\n";
    }
}
