/*
 * Sets the CCPA user consent of the myTarget SDK directly: true when sharing is allowed, false
 * when it is prevented, logging the outcome.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

public class MyTargetPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.my.target.common.MyTargetPrivacy";

    public MyTargetPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The call is fully qualified because this class has the same simple name as the SDK
            // class, and the plain name would resolve to this class.
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(true);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(false);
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
