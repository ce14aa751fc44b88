/* Stand-in for the Facebook utility that reads the app id. */
package com.facebook.internal;

import android.content.Context;

public class m0 {
    /** The Facebook app id; a test may set another, or null for none. */
    public static String applicationId = "standin-app-id";

    public static String n(Context context) {
        return applicationId;
    }
}
