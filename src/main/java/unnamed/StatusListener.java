/* Kind 1: redraws the main screen's status card when the framework connection changes. */
package unnamed;

import io.github.dalvario.phonemicguard.ui.MainActivity;

public final class StatusListener implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public StatusListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshStatusCard();
    }
}
