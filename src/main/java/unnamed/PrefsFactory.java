/* Opens a remote preferences file through the framework service. */
package unnamed;

import io.github.libxposed.service.XposedService;

import java.util.function.Function;

public final class PrefsFactory implements Function<String, Object> {
    public final XposedService service;

    public PrefsFactory(XposedService service) {
        this.service = service;
    }

    @Override
    public Object apply(String name) {
        return service.remotePrefs.apply(name);
    }
}
