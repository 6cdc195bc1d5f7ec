/*
 * Collection helper: joining items into one string with a separator, an
 * optional prefix, postfix and item transform (null takes "", "" and String.valueOf). The last
 * argument is the caller's mask of defaulted arguments; the nulls already say which.
 */
package unnamed;

import java.util.function.Function;

public final class CollectionJoiner {
    private CollectionJoiner() {}

    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
                                      CharSequence postfix, Function<Object, ? extends CharSequence> transform, int defaults) {
        StringBuilder out = new StringBuilder(prefix == null ? "" : prefix);
        boolean firstItem = true;
        for (Object item : items) {
            if (!firstItem) out.append(separator);
            out.append(transform == null ? String.valueOf(item) : transform.apply(item));
            firstItem = false;
        }
        return out.append(postfix == null ? "" : postfix).toString();
    }
}
