/*
 * Kind 0: the main screen's status timeout. No reply came from the system framework in time, so
 * the screen stops showing "loading" and shows the module as not active.
 */
package unnamed;

import io.github.dalvario.phonemicguard.ui.MainActivity;

public final class RefreshRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public RefreshRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.frameworkConnected = true;
        activity.moduleActive = false;
        activity.refreshStatusCard();
        activity.refreshDeviceStatus();
    }
}
