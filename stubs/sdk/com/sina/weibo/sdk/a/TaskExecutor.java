/* Stand-in for the Weibo SDK's runner of its background tasks (not served on Maven Central); runs the SDK's own c tasks. */
package com.sina.weibo.sdk.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a c task: its l() on a background thread, then its onPostExecute on the main thread (c
 * posts the result there itself). The task's state moves from c.b.U to c.b.V here, and c sets
 * c.b.W once onPostExecute has run.
 */
public final class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "weibo-sdk-task");
        // Daemon threads, so an idle pool never keeps the process alive.
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    /** Starts the task. A task runs at most once; a second call throws IllegalStateException. */
    public static void execute(c<?, ?, ?> task) {
        synchronized (task) {
            if (task.L != c.b.U) {
                throw new IllegalStateException("The task has already been executed.");
            }
            task.L = c.b.V;
        }
        EXECUTOR.execute(task.N);
    }
}
