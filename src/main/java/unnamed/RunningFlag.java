/* Whether the audio monitor's level meter is running. */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RunningFlag {
    public final AtomicBoolean flag = new AtomicBoolean();
}
