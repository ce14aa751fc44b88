/* Stand-in for Play Core's task completion listener. */
package c.d.b.d.a.g;

import com.google.android.play.core.tasks.Task;

public interface a_2<T> {
    void onComplete(Task<T> task);
}
