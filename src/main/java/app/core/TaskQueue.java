package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background queue: posted tasks run one after another, in order.
 */
public class TaskQueue {
    public static TaskQueue instance;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }
}
