/* Something that contributes a bundle to saved state. */
package unnamed;

import android.os.Bundle;

public interface BundleSource {
    Bundle createBundle();
}
