/* Diagnostics clicks: 0 back, 1 probe again, 2 copy the report to the clipboard. */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import io.github.dalvario.phonemicguard.ui.DiagnosticsActivity;

/**
 * One class serves all three buttons. The kind fixed at construction picks the action.
 */
public final class DiagnosticsClickListener implements View.OnClickListener {
    public final int kind;
    public final DiagnosticsActivity activity;

    public DiagnosticsClickListener(int kind, DiagnosticsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.finish();
        } else if (kind == 1) {
            activity.startProbing();
        } else {
            ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
            // This copies whatever statusText holds at click time. TimeoutRunnable stores the
            // built report there, so after a timeout this is the "no reply" report.
            clipboard.setPrimaryClip(ClipData.newPlainText("PhoneMicGuard", activity.statusText));
            Toast.makeText(activity, "诊断报告已复制", Toast.LENGTH_SHORT).show();
        }
    }
}
