/* Stand-in for Firebase Analytics' entry class: one instance holding the measurement client. */
package com.google.firebase.analytics;

import android.content.Context;

import c.d.b.c.j.k.h0;

public class FirebaseAnalytics {

    public static FirebaseAnalytics instance;

    public final h0 a = new h0();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
