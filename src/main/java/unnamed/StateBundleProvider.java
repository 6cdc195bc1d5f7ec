/*
 * Returns a new Bundle on each createBundle call, after calling getState() on the host activity it
 * was given.
 */
package unnamed;

import android.os.Bundle;

public final class StateBundleProvider implements BundleSource {
   public final BaseActivity host;

   public StateBundleProvider(BaseActivity host) {
      this.host = host;
   }

   @Override
   public final Bundle createBundle() {
      Bundle bundle = new Bundle();
      this.host.getState();
      return bundle;
   }
}
