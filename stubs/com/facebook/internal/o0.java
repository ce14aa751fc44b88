/* Stand-in for the Facebook argument check. */
package com.facebook.internal;

public class o0 {
    public static void f(Object arg, String name) {
        if (arg == null)
            throw new NullPointerException("Argument '" + name + "' cannot be null");
    }
}
