/*
 * Switches Fyber data sharing by handing InneractiveAdManager one of the two privacy strings from
 * BasePrivacy: OPT_IN to allow and OPT_OUT to prevent. Any Throwable is caught and logged through
 * the base helpers.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public class FyberPrivacy extends BasePrivacy {

    /**
     * isLibraryExists looks up this name, so PrivacyMediator registers Fyber only when this class
     * is on the classpath.
     */
    private static final String LIBRARY_CLASS = "com.fyber.fairbid.user.UserInfo";

    public FyberPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            InneractiveAdManager.setUSPrivacyString(OPT_IN);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            InneractiveAdManager.setUSPrivacyString(OPT_OUT);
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
