/*
 * Result registry of an activity: each registered key gets a request code, launching asks for the
 * permission with it, and the activity's permission result is handed to that key's observers.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActivityRegistry {
    public final HashMap<String, LifecycleContainer> keyToLifecycleContainers = new HashMap<>();
    private final ArrayList<String> keys = new ArrayList<>();
    private final Activity activity;

    public ActivityRegistry(Activity activity) {
        this.activity = activity;
    }

    public void registerKey(String key) {
        if (!keys.contains(key)) keys.add(key);
    }

    public void launch(String key, ResultContract contract, Object input) {
        activity.requestPermissions(contract.createRequest(input), keys.indexOf(key));
    }

    public void dispatchResult(int requestCode, int[] grantResults) {
        if (requestCode < 0 || requestCode >= keys.size()) return;
        LifecycleContainer container = keyToLifecycleContainers.get(keys.get(requestCode));
        if (container == null) return;
        for (ObserverWrapper observer : container.observers) observer.deliver(grantResults);
    }
}
