/*
 * A cached thread pool, typed as ThreadPoolExecutor so that its active count and queue can be
 * read.
 */
package core;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the SDK's background work off the main thread.
 */
public final class TaskRunner {
    public static final ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    /**
     * An exception thrown by a task is kept in the returned Future rather than thrown.
     */
    public static Future<?> submit(Runnable task) {
        return pool.submit(task);
    }
}
