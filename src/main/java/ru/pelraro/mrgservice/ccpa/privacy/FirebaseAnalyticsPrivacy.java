/*
 * Sets the allow_personalized_ads property on the Firebase Analytics instance obtained from the
 * Activity. Allowing also queues a g_2 task carrying TRUE on the measurement client's c_4
 * executor, while preventing only sets the property. Failures on either path are caught and logged
 * rather than thrown.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import c.d.b.c.j.k.g_2;
import c.d.b.c.j.k.h0;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.google.firebase.analytics.FirebaseAnalytics";

    public FirebaseAnalyticsPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The property value is the string "true"; the boolean TRUE goes only to the task
            // built below.
            FirebaseAnalytics.getInstance(activity).a.i(null, "allow_personalized_ads", "true", false);
            // Passes TRUE to the measurement client through its internal task on the client's executor
            h0 measurement = FirebaseAnalytics.getInstance(activity).a;
            g_2 task = new g_2(measurement, Boolean.TRUE);
            // Success is logged once execute returns, which does not show that the task itself has
            // finished.
            measurement.c_4.execute(task);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // Only the property is set here, and no task is queued.
            FirebaseAnalytics.getInstance(activity).a.i(null, "allow_personalized_ads", "false", false);
            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
