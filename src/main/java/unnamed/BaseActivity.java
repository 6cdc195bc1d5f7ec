/*
 * Base of the app's screens: a result registry for permission requests, the lifecycle state that
 * LifecycleCallbacks keeps, and a saved-state bundle from StateBundleProvider.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseActivity extends Activity {
    public final ActivityRegistry resultRegistry = new ActivityRegistry(this);
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry();
    public final AtomicInteger requestCounter = new AtomicInteger();

    public LifecycleState getState() {
        return lifecycleRegistry.state;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("state", new StateBundleProvider(this).createBundle());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        resultRegistry.dispatchResult(requestCode, grantResults);
    }
}
