/* Stand-in for Play services' resolvable ApiException: `a(activity, code)` starts its resolution. */
package c.d.b.c.e.j;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class j extends b_2 {

    /** Action of the resolution intent; its extra "statusCode" holds the status code. */
    public static final String ACTION_RESOLVE = "standin.gms.RESOLVE";

    public j(Status status) {
        super(status);
    }

    public void a(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_RESOLVE).putExtra("statusCode", a.b), requestCode);
    }
}
