/* Stand-in for Firebase's push token source: answers the token a test sets (none by default). */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    public static String token = null;
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
