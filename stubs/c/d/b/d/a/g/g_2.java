/* Stand-in for Play Core's registered listener: calls it on its executor. */
package c.d.b.d.a.g;

import com.google.android.play.core.tasks.Task;

import java.util.concurrent.Executor;

public class g_2<T> {
    public final Executor a;
    public final a_2<T> b;

    public g_2(Executor executor, a_2<T> listener) {
        this.a = executor;
        this.b = listener;
    }

    public void c(final Task<T> task) {
        a.execute(() -> b.onComplete(task));
    }
}
