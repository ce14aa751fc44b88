/*
 * Sets the AppLovin do-not-sell flag for the activity. Allowing sharing passes false and
 * preventing it passes true, and each outcome is logged with the direction as a boolean.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;

public class AppLovinPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.applovin.sdk.AppLovinPrivacySettings";

    public AppLovinPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        // Any Throwable, linkage errors included, is logged instead of reaching the caller.
        try {
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            AppLovinPrivacySettings.setDoNotSell(true, activity);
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
