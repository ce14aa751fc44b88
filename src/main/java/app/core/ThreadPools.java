package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared pool for background work. Core and max size are both the processor count, so tasks beyond
 * that wait in a 25-slot queue.
 */
public class ThreadPools {
    public static final int corePoolSize = Runtime.getRuntime().availableProcessors();
    public static ThreadPoolExecutor executor = null;
    public static final int maxPoolSize = corePoolSize;

    /**
     * Creates the pool on first use. If creation fails or the queue has no free slot, the task is
     * dropped with an error log and is not handed to the executor. Callers take turns, so one pool
     * is made and a free slot seen is still free when the task is handed on.
     */
    public static synchronized void execute(final Runnable r) {
        boolean canExecute = true;
        if (executor == null) {
            canExecute = false;
            try {
                executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 5, TimeUnit.SECONDS, new ArrayBlockingQueue(25));
                new Handler(Looper.getMainLooper());
                canExecute = true;
            } catch (Throwable t) {
                MrgLog.logErrorWithCause("[ThreadPool] Thread pool Init failed", t);
                canExecute = false;
            }
        }
        if (!canExecute || executor.getQueue().remainingCapacity() <= 0) {
            MrgLog.logError("[ThreadPool] Thread pool blocking queue is full. Something went wrong...");
            canExecute = false;
        }
        if (canExecute) {
            executor.execute(r);
            MrgLog.logVerbose(String.format("[ThreadPool] Current size: %d. Active threads count: %d. Blocking queue remaining capacity: %d", new Object[]{Integer.valueOf(executor.getPoolSize()), Integer.valueOf(executor.getActiveCount()), Integer.valueOf(executor.getQueue().remainingCapacity())}));
        }
    }

    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
