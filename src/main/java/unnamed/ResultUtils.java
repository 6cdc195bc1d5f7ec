/* Reads a step's outcome: the throwable of an ErrorResult, null for any other value. */
package unnamed;

public final class ResultUtils {
    private ResultUtils() {}

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof ErrorResult ? ((ErrorResult) result).exception : null;
    }
}
