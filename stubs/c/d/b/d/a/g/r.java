/* Stand-in for Play Core's task implementation: completes once, then calls its listeners. */
package c.d.b.d.a.g;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class r<T> extends Task<T> {
    public final Listeners<T> b = new Listeners<>();
    private boolean complete;
    private T result;
    private Exception failure;

    public static class Listeners<T> {
        final List<g_2<T>> pending = new ArrayList<>();

        public synchronized void b(g_2<T> listener) {
            pending.add(listener);
        }
    }

    synchronized void complete(T value, Exception exception) {
        result = value;
        failure = exception;
        complete = true;
        j();
    }

    /**
     * Once complete, hands the task to every listener registered so far.
     */
    public void j() {
        List<g_2<T>> ready;
        synchronized (this) {
            if (!complete) {
                return;
            }
            synchronized (b) {
                ready = new ArrayList<>(b.pending);
                b.pending.clear();
            }
        }
        for (g_2<T> listener : ready) {
            listener.c(this);
        }
    }

    @Override
    public synchronized boolean g() {
        return complete && failure == null;
    }

    @Override
    public synchronized T e() {
        return result;
    }

    @Override
    public synchronized Exception d() {
        return failure;
    }

    @Override
    public Task<T> a(a_2<T> listener) {
        b.b(new g_2<>(e_2.a, listener));
        j();
        return this;
    }
}
