/* Stand-in for Play services' task implementation: completes once, then runs its listeners. */
package c.d.b.c.o;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Where its stored exception is not of the type asked for, l wraps it in a plain RuntimeException,
 * whereas Play services' getResult throws a RuntimeExecutionException.
 */
public class b0<TResult> extends Task<TResult> {

    /**
     * Test setting. False: the stand-in services' tasks complete at once. True: they complete
     * later, in a post to the main looper.
     */
    public static boolean completeLater = false;

    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    /** A task completed by the work's result or exception, now or later (see completeLater). */
    public static <T> b0<T> run(final Callable<T> work) {
        final b0<T> task = new b0<>();
        Runnable step = new Runnable() {
            @Override
            public void run() {
                try {
                    task.setResult(work.call());
                } catch (Exception e) {
                    task.setException(e);
                }
            }
        };
        if (completeLater) {
            new Handler(Looper.getMainLooper()).post(step);
        } else {
            step.run();
        }
        return task;
    }

    public void setResult(TResult value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(TResult value, Exception e) {
        List<Runnable> calls;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            calls = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable call : calls) {
            call.run();
        }
    }

    @Override
    public synchronized boolean o() {
        return complete;
    }

    @Override
    public synchronized <X extends Throwable> TResult l(Class<X> type) throws X {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            if (type.isInstance(exception)) {
                throw type.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    @Override
    public Task<TResult> b(d_2<TResult> listener) {
        return c(i.a, listener);
    }

    /** Calls the listener through the executor once the task is complete. */
    public Task<TResult> c(final Executor executor, final d_2<TResult> listener) {
        final Runnable call = new Runnable() {
            @Override
            public void run() {
                listener.onComplete(b0.this);
            }
        };
        Runnable handOver = new Runnable() {
            @Override
            public void run() {
                executor.execute(call);
            }
        };
        synchronized (this) {
            if (!complete) {
                waiting.add(handOver);
                return this;
            }
        }
        handOver.run();
        return this;
    }
}
