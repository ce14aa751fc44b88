/* Stand-in for Play services' availability check (`d` the instance, `c` the code, `e` the dialog). */
package c.d.b.c.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class c_2 {

    /** Test setting: the availability code; 0 means Play services are available. */
    public static int availability = 0;

    public static final c_2 d = new c_2();

    public int c(Context context) {
        return availability;
    }

    /** A dialog telling of the code, or null for 0. */
    public Dialog e(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == 0) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (code " + errorCode + ")")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
