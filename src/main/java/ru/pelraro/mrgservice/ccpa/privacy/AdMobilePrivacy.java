/*
 * Switches the ads SDK's data sharing by writing the inherited OPT_IN or OPT_OUT string under
 * IABUSPrivacy_String in the activity's default shared preferences. Each call logs success or, on
 * any Throwable, failure.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;
import android.preference.PreferenceManager;

public class AdMobilePrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.google.android.gms.ads.MobileAds";

    public AdMobilePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        // Catching Throwable rather than Exception also turns linkage errors into a logged
        // failure.
        try {
            // The ads SDK reads the IAB US privacy string from the default preferences.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABUSPrivacy_String", OPT_IN).apply();
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABUSPrivacy_String", OPT_OUT).apply();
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
