/* Stand-in for the helper that names a Play services status code (`m`). */
package com.facebook.login;

public final class p {

    public static String m(int statusCode) {
        switch (statusCode) {
            case 0:
                return "SUCCESS";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 8:
                return "INTERNAL_ERROR";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
