/* Stand-in for Play services' GooglePlayServicesUtil: the error dialog for an availability code. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return c.d.b.c.e.c_2.d.e(activity, errorCode, requestCode, null);
    }
}
