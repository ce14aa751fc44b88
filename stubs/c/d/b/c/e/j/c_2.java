/* Stand-in for Play services' API client base: `c(kind, call)` runs the call as a task. */
package c.d.b.c.e.j;

import c.d.b.c.o.b0;

import com.google.android.gms.tasks.Task;

public class c_2 {

    public <TResult> Task<TResult> c(int kind, c.d.b.c.e.j.n.p<TResult> call) {
        return b0.run(call.remote::a);
    }
}
