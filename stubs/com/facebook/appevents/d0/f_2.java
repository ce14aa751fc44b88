/* Stand-in for the Facebook switch for automatic purchase logging (off unless a test sets it). */
package com.facebook.appevents.d0;

public class f_2 {
    public static boolean enabled;

    public static boolean a() {
        return enabled;
    }
}
