/* Keeps each BaseActivity's lifecycle state in step with the platform's callbacks. */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Pause steps back to STARTED and stop steps back to CREATED, so the state walks down the
 * LifecycleState order the same way it walked up.
 */
public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static void set(Activity activity, LifecycleState state) {
        // Activities that are not a BaseActivity are ignored, since only BaseActivity has a
        // lifecycleRegistry.
        if (activity instanceof BaseActivity) ((BaseActivity) activity).lifecycleRegistry.state = state;
    }

    @Override public void onActivityCreated(Activity a, Bundle b) { set(a, LifecycleState.CREATED); }
    @Override public void onActivityStarted(Activity a) { set(a, LifecycleState.STARTED); }
    @Override public void onActivityResumed(Activity a) { set(a, LifecycleState.RESUMED); }
    @Override public void onActivityPaused(Activity a) { set(a, LifecycleState.STARTED); }
    @Override public void onActivityStopped(Activity a) { set(a, LifecycleState.CREATED); }
    /**
     * Saving state leaves the lifecycle state as it is.
     */
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    @Override public void onActivityDestroyed(Activity a) { set(a, LifecycleState.DESTROYED); }
}
