/* Text helpers: blank test, empty test and whitespace trim. */
package unnamed;

public final class StringUtils {
    private StringUtils() {}

    public static boolean isBlank(CharSequence text) {
        return text.toString().isBlank();
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }

    public static CharSequence trim(CharSequence text) {
        return text.toString().strip();
    }
}
