/* Joins an array's items, each through the given transform, with a separator. */
package unnamed;

import java.util.Arrays;
import java.util.function.Function;

public final class CollectionJoinKt {
    private CollectionJoinKt() {}

    public static String join(Object[] items, String separator, Function<Object, ? extends CharSequence> transform) {
        return CollectionJoiner.joinToString(Arrays.asList(items), separator, null, null, transform, 0);
    }
}
