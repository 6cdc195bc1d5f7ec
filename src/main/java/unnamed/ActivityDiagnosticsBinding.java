/* The diagnostics screen's views, filled in one by one by DiagnosticsActivity. */
package unnamed;

import android.view.View;

public final class ActivityDiagnosticsBinding {
    public View copyButton;
    public View probeButton;
    public View statusCard;
    public View scrollView;
    public View toolbar;
    public View deviceText;
    public View statusText;
    public View hookText;
    public View inputText;
    public View outputText;
    public View logText;
    public View footerText;

    public ActivityDiagnosticsBinding(int unused) {
    }
}
