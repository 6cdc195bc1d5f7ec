/* An activity's current lifecycle state and the result observers bound to it. */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleRegistry {
    public LifecycleState state = LifecycleState.INITIALIZED;
    public final List<ObserverWrapper> observers = new ArrayList<>();

    public void addObserver(ObserverWrapper observer) {
        observers.add(observer);
    }
}
