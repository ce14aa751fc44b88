/* Stand-in for Play services' ApiException: a failed call with its Status (`a`). */
package c.d.b.c.e.j;

import com.google.android.gms.common.api.Status;

public class b_2 extends Exception {
    public final Status a;

    public b_2(Status status) {
        super("status code " + status.b);
        a = status;
    }
}
