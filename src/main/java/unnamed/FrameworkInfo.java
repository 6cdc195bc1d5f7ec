/* What the app knows of the Xposed framework service it is connected to, or null without one. */
package unnamed;

import io.github.dalvario.phonemicguard.ForceMicApp;
import io.github.libxposed.service.XposedService;

public final class FrameworkInfo {
    public final int kind;

    public FrameworkInfo(int kind) {
        this.kind = kind;
    }

    public static String describe() {
        XposedService service = ForceMicApp.xposedService;
        return service == null ? null : service.frameworkSummary;
    }

    public static String resolve() {
        return describe();
    }
}
