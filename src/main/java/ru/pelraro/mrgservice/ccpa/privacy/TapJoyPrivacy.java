/*
 * Passes the inherited OPT_IN or OPT_OUT US privacy string to Tapjoy's privacy policy object.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.tapjoy.Tapjoy;

public class TapJoyPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.tapjoy.Tapjoy";

    public TapJoyPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The policy object is fetched inside the try, so any error from getting or setting it
            // is logged as a failed call with the direction flag.
            Tapjoy.getPrivacyPolicy().setUSPrivacy(OPT_IN);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Tapjoy.getPrivacyPolicy().setUSPrivacy(OPT_OUT);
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
