/*
 * App start work (kind 15): once the framework service is connected, seeds its empty remote
 * preferences from the local ones, then tells the status listeners on the main thread.
 */
package unnamed;

import io.github.dalvario.phonemicguard.ForceMicApp;
import io.github.dalvario.phonemicguard.config.UiPrefsStore;

public final class StartupTask implements Runnable {
    public final int kind;
    public final ForceMicApp app;

    public StartupTask(int kind, ForceMicApp app) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public void run() {
        UiPrefsStore.INSTANCE.syncInitialToRemoteIfEmpty(app);
        for (Runnable listener : ForceMicApp.listeners) ForceMicApp.mainHandler.post(listener);
    }
}
