/*
 * Base for per-SDK CCPA data-sharing switches. Each subclass names a class whose presence marks
 * its SDK as available. It shares the Activity passed to the constructor and two verbose log
 * helpers, under the MRGSGDPR tag, that report each switch attempt.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;
import android.util.Log;

import app.core.Reflection;

public abstract class BasePrivacy implements PrivacyLibrary {

    public static final String OPT_OUT = "1YY-";
    public static final String OPT_IN = "1YN-";

    public Activity activity;

    public BasePrivacy(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isLibraryExists() {
        return Reflection.classExists(getLibraryName());
    }

    public abstract String getLibraryName();

    public void logSuccessCall(boolean enable) {
        // For example, logSuccessCall(true) on FacebookPrivacy logs "<OK> Enabled CCPA sharing for
        // SDK - com.facebook.FacebookSdk".
        Log.v("MRGSGDPR", String.format("<OK> %s CCPA sharing for SDK - %s", enable ? "Enabled" : "Disabled", getLibraryName()));
    }

    public void logFailedCall(boolean enable, Throwable t) {
        // A throwable with no message is written as "null" by String.format.
        Log.v("MRGSGDPR", String.format("<ERROR> Failed to %s CCPA sharing for SDK - %s cause: \n %s", enable ? "Enabled" : "Disabled", getLibraryName(), t.getMessage()));
    }
}
