/* Stand-in for the Facebook access token: a test sets the current one (none by default). */
package com.facebook;

public class AccessToken {
    public static AccessToken current;

    public final String f;
    public boolean expired;

    public AccessToken(String token) {
        this.f = token;
    }

    public static AccessToken c() {
        return current;
    }

    /** True while the current token is there and not expired. */
    public static boolean e() {
        return current != null && !current.expired;
    }
}
