/* Kind 1: after a save, asks the module for its status again so the card shows the new state. */
package unnamed;

import io.github.dalvario.phonemicguard.ui.MainActivity;
import io.github.dalvario.phonemicguard.ui.ModuleStatus;

public final class DelayedUiTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public DelayedUiTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        ModuleStatus.sendStatusQuery(activity);
        activity.handler.removeCallbacks(activity.refreshTask);
        activity.handler.postDelayed(activity.refreshTask, 1100);
    }
}
