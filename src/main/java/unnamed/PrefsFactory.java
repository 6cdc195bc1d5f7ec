/* Opens a remote preferences file through the framework service. */
package unnamed;

import java.util.function.Function;

public final class PrefsFactory implements Function<String, Object> {
    public final HookRegistry service;

    public PrefsFactory(HookRegistry service) {
        this.service = service;
    }

    @Override
    public Object apply(String name) {
        return service.remotePrefs.apply(name);
    }
}
