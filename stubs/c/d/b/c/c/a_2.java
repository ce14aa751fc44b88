/* Stand-in for Play services' task and package helpers (`c3`, `L`, `K`, `N`, `e`). */
package c.d.b.c.c;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import c.d.b.c.e.j.b_2;
import c.d.b.c.e.j.n.n;
import c.d.b.c.e.j.n.p;
import c.d.b.c.o.b0;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class a_2 {

    /** A task API call for the remote call. */
    public static <TResult> p<TResult> c3(n<TResult> call) {
        return new p<>(call);
    }

    /** A task completed with the result. */
    public static <TResult> Task<TResult> L(TResult result) {
        b0<TResult> task = new b0<>();
        task.setResult(result);
        return task;
    }

    /** A task failed with the exception. */
    public static <TResult> Task<TResult> K(Exception e) {
        b0<TResult> task = new b0<>();
        task.setException(e);
        return task;
    }

    /** The ApiException for the status. */
    public static b_2 N(Status status) {
        return new b_2(status);
    }

    /** Sets the component's enabled state, without killing the app. */
    public static void e(PackageManager packageManager, ComponentName component, int state) {
        packageManager.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
    }
}
