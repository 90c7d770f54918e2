// Stand-in for the host platform's thread pool: fixed daemon threads; the host can wait for what was started.
package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPool {
    private static final List<Future<?>> STARTED = new ArrayList<>();
    private final ExecutorService executor;

    ThreadPool(String poolName, int size) {
        executor = Executors.newFixedThreadPool(size, task -> {
            Thread thread = new Thread(task, poolName);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(Runnable task) {
        synchronized (STARTED) {
            STARTED.add(executor.submit(task));
        }
    }

    /** Waits for every task started so far, in all pools; a failed one is thrown. */
    public static void awaitAll() throws Exception {
        List<Future<?>> started;
        synchronized (STARTED) {
            started = new ArrayList<>(STARTED);
            STARTED.clear();
        }
        for (Future<?> future : started) {
            future.get();
        }
    }
}
