/* Runs background work on one shared worker thread. */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskRunner() {}

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
