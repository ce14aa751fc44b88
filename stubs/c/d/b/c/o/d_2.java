/* Stand-in for Play services' task completion listener. */
package c.d.b.c.o;

import com.google.android.gms.tasks.Task;

public interface d_2<TResult> {
    void onComplete(Task<TResult> task);
}
