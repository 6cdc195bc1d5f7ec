/* Kind 3: the diagnostics probe's timeout; with no reply it reports the module as not active. */
package unnamed;

import android.widget.TextView;

import io.github.dalvario.phonemicguard.ui.DiagnosticsActivity;

/**
 * Shared state with DiagnosticsActivity goes through its binding and its statusText field.
 */
public final class TimeoutRunnable implements Runnable {
    public final int kind;
    public final DiagnosticsActivity activity;

    public TimeoutRunnable(int kind, DiagnosticsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null summary means no framework service is connected. That case reads as "module not
        // active"; otherwise it reads as "connected but the framework did not reply".
        String summary = FrameworkInfo.describe();
        String status = summary == null ? "未收到系统框架回复：模块未激活" : "已连接 " + summary + "，系统框架未回复";
        ((TextView) activity.binding.statusText).setText(status);
        ((TextView) activity.binding.hookText).setText("已生效 Hook 节点：无回复");
        // The device line is passed in as the screen currently shows it, so the report matches the
        // visible text.
        String report = activity.buildReport("INACTIVE (no reply)", ((TextView) activity.binding.deviceText).getText().toString(), "-", "(无回复)", "(无)");
        ((TextView) activity.binding.logText).setText("暂无拦截记录。");
        // Stored so the copy button (DiagnosticsClickListener kind 2) copies this report.
        activity.statusText = report;
    }
}
