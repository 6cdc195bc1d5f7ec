/* Told of each module config read back from changed remote preferences. */
package unnamed;

import io.github.dalvario.phonemicguard.config.ModuleConfig;

@FunctionalInterface
public interface OnConfigChangedListener {
    Object onConfigChanged(ModuleConfig config);
}
