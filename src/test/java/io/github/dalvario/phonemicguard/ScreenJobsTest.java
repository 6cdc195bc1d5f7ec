/*
 * Exercises the app's screens under Robolectric. Covered are the diagnostics report and its copy
 * button, the no-reply timeout, the audio monitor's device lists, codec card, level meter,
 * recording and export, the sub-screen back buttons and the app bar's accessibility scroll
 * actions. Devices come from the ShadowAudioManager returned by audio(), and status replies arrive
 * as plain broadcasts in the test application. Posted work runs only when a test idles the main
 * looper, so each check after a broadcast, device change or timeout follows an idleMainLooper
 * call.
 */
package io.github.dalvario.phonemicguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.dalvario.phonemicguard.hook.BluetoothCodecSnapshot;
import io.github.dalvario.phonemicguard.hook.HookDiagnostics;
import io.github.dalvario.phonemicguard.ui.AdvancedSettingsActivity;
import io.github.dalvario.phonemicguard.ui.AudioMonitorActivity;
import io.github.dalvario.phonemicguard.ui.DiagnosticsActivity;
import io.github.dalvario.phonemicguard.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    /**
     * Devices added through this shadow of the application's AudioManager are expected to appear
     * in the screens' lists and reports.
     */
    private static ShadowAudioManager audio() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
    }

    private static String firstTitle(LinearLayout list) {
        // An empty device list still has a first row, holding the placeholder text the monitor
        // test checks, so getChildAt(0) is never null in these tests.
        return ((TextView) list.getChildAt(0).findViewById(R.id.title_view)).getText().toString();
    }

    @Test
    public void diagnosticsProbeReportsTheModuleAndCopiesIt() throws Throwable {
        Host.load();
        Host.systemReady();
        // An error logged before the screen opens is expected in the report as the "ERR[probe]:
        // IllegalStateException: boom" line.
        HookDiagnostics.INSTANCE.logError("probe", new IllegalStateException("boom"));
        // Passing false skips audio device callbacks, which no screen has registered yet. The
        // report's "  [IN] " line shows the device was listed.
        audio().addInputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), false);
        DiagnosticsActivity diagnostics = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        String report = diagnostics.statusText;
        assertTrue(report, report.contains("状态: ACTIVE (system_server)"));
        assertTrue(report, report.contains("ERR[probe]: IllegalStateException: boom"));
        assertTrue(report, report.contains("  [IN] "));
        // The copy button is expected to put exactly statusText on the clipboard as the primary
        // clip's first item.
        diagnostics.binding.copyButton.performClick();
        ClipboardManager clipboard = diagnostics.getSystemService(ClipboardManager.class);
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void diagnosticsWithoutReplyTimesOutToInactive() {
        DiagnosticsActivity diagnostics = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
        // Without Host.load no reply can come, so the text stays empty until the timeout fires.
        assertEquals("", diagnostics.statusText);
        // Advancing the looper clock by 1200 ms is enough for the timeout to run. With no devices
        // added, the input section lists the "(无)" line.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertTrue(diagnostics.statusText.contains("状态: INACTIVE (no reply)"));
        assertTrue(diagnostics.statusText.contains("--- 当前系统输入设备 ---\n  (无)\n"));
    }

    @Test
    public void monitorListsDevicesAndFollowsChanges() {
        AudioMonitorActivity monitor = Robolectric.buildActivity(AudioMonitorActivity.class).setup().get();
        assertEquals("未检测到输入设备", firstTitle(monitor.binding.inputDeviceList));
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // Passing true notifies callbacks, so the open monitor refreshes both lists once the
        // looper is idled. The same applies to the removal below.
        audio().addInputDevice(headset, true);
        audio().addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_HEADSET).build(), true);
        ShadowLooper.idleMainLooper();
        assertEquals("3.5mm 耳机麦克风", firstTitle(monitor.binding.inputDeviceList));
        assertEquals("Type-C 数字耳机", firstTitle(monitor.binding.outputDeviceList));
        audio().removeInputDevice(headset, true);
        ShadowLooper.idleMainLooper();
        assertEquals("未检测到输入设备", firstTitle(monitor.binding.inputDeviceList));
    }

    @Test
    public void monitorShowsTheCodecFromTheStatusReply() {
        AudioMonitorActivity monitor = Robolectric.buildActivity(AudioMonitorActivity.class).setup().get();
        assertEquals("未连接", monitor.binding.statusChip.getText().toString());
        Bundle status = new Bundle();
        // The snapshot gives rate 96000, shown as "96 kHz", and depth 24. The asserts expect these
        // to set the title with the device name, the quality chip and the bit-depth label.
        status.putBundle("bt_codec_bundle", new BluetoothCodecSnapshot(true, "Buds", "LDAC", 96000, 24, "Stereo", "990 kbps", "A2DP").toBundle());
        monitor.sendBroadcast(new Intent("io.github.dalvario.phonemicguard.ACTION_STATUS_REPLY").putExtra("status_bundle", status));
        ShadowLooper.idleMainLooper();
        assertEquals("蓝牙音频规格 · Buds", monitor.binding.bluetoothSpecTitle.getText().toString());
        assertEquals("高清音质", monitor.binding.statusChip.getText().toString());
        assertEquals("96 kHz", monitor.binding.sampleRateValue.getText().toString());
        assertEquals("位深 · 高解析", monitor.binding.bitDepthLabel.getText().toString());
    }

    @Test
    public void monitorAsksForTheMicThenMetersRecordsAndExports() throws Exception {
        AudioMonitorActivity monitor = Robolectric.buildActivity(AudioMonitorActivity.class).setup().get();
        // RECORD_AUDIO is not granted yet, so this first click only requests the permission.
        monitor.binding.monitorButton.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(monitor).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A full-scale signal read at the pace of a real microphone: 0.0 dBFS.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Short.MIN_VALUE is the largest magnitude a 16-bit sample holds, so every buffer
                // is full scale. This is why the asserts expect 0.0 dBFS and progress 100.
                for (int i = 0; i < size; i++) buffer[offset + i] = Short.MIN_VALUE;
                SystemClock.sleep(20);
                return size;
            }
        });
        monitor.binding.monitorButton.performClick();
        try {
            assertFalse(monitor.binding.recordButton.isEnabled());
            // The meter reads on its own thread, so real time must pass for its readings to be
            // posted. idleMainLooper then applies them.
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            assertEquals("0.0 dBFS", monitor.binding.levelText.getText().toString());
            assertEquals(100, monitor.binding.levelIndicator.getProgress());
        } finally {
            // Clicking in finally stops the meter even when an assertion fails, so its thread does
            // not keep reading into later tests.
            monitor.binding.monitorButton.performClick();
        }
        // The meter thread's last reading arrives after stop and must not reach the screen.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertTrue(monitor.binding.recordButton.isEnabled());
        assertEquals("--.- dBFS", monitor.binding.levelText.getText().toString());

        monitor.binding.recordButton.performClick();
        assertFalse(monitor.binding.monitorButton.isEnabled());
        // Recording disables the monitor button until it ends. Five seconds of looper clock is
        // enough for it to finish and enable the button again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(monitor.binding.monitorButton.isEnabled());

        monitor.binding.exportButton.performClick();
        // No device was added in this test, so the exported input section is expected to hold the
        // empty-list placeholder.
        String log = new String(Files.readAllBytes(new File(monitor.getFilesDir(), "audio_monitor_log.txt").toPath()), "UTF-8");
        assertTrue(log, log.contains("输入设备：\n  未检测到输入设备\n"));
    }

    @Test
    public void subScreenToolbarBackButtonFinishesTheScreen() {
        for (Class<? extends Activity> screen : Arrays.asList(AdvancedSettingsActivity.class, DiagnosticsActivity.class, AudioMonitorActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ArrayList<View> back = new ArrayList<>();
            // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches the toolbar's navigation button by its
            // description "返回". Exactly one match is expected on each sub-screen.
            activity.findViewById(R.id.toolbar).findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertEquals(screen.getSimpleName(), 1, back.size());
            back.get(0).performClick();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void appBarActionsCollapseAndExpand() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.appbar);
        // Idling lets layout run, so the bar has a real height before its actions are read.
        ShadowLooper.idleMainLooper();
        assertTrue(bar.getHeight() > 0);
        AccessibilityNodeInfo expanded = bar.createAccessibilityNodeInfo();
        assertTrue(expanded.getActionList().contains(AccessibilityAction.ACTION_SCROLL_FORWARD));
        assertFalse(expanded.getActionList().contains(AccessibilityAction.ACTION_SCROLL_BACKWARD));

        assertTrue(bar.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        // Collapsing moves the bar up by its full height, e.g. a 200 px bar ends at translationY
        // -200.
        assertEquals(-bar.getHeight(), (int) bar.getTranslationY());
        AccessibilityNodeInfo collapsed = bar.createAccessibilityNodeInfo();
        assertFalse(collapsed.getActionList().contains(AccessibilityAction.ACTION_SCROLL_FORWARD));
        assertTrue(collapsed.getActionList().contains(AccessibilityAction.ACTION_SCROLL_BACKWARD));

        assertTrue(bar.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
        assertEquals(0, (int) bar.getTranslationY());
        // The bar is already expanded, so a second backward scroll is refused and returns false.
        assertFalse(bar.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
    }
}
