/* Switch table over FilterDecision, built when the class is first touched. */
package unnamed;

import io.github.dalvario.phonemicguard.hook.FilterDecision;

public final class HookTables {
    public static final int[] values = new int[FilterDecision.values().length];

    static {
        for (FilterDecision decision : FilterDecision.values()) {
            values[decision.ordinal()] = decision.ordinal() + 1;
        }
    }

    private HookTables() {}
}
