/* Text helper: empty test. */
package unnamed;

public final class StringUtils {
    private StringUtils() {}

    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }
}
