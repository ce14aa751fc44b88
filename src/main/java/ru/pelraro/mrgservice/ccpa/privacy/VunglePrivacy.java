/*
 * Updates the Vungle CCPA status with the SDK's Consent enum: OPTED_IN to allow sharing, OPTED_OUT
 * to prevent it, logging each result.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.vungle.warren.Vungle;

public class VunglePrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.vungle.warren.Vungle";

    public VunglePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // Any Throwable from the static call, linkage errors included, is caught and reported
            // through logFailedCall with false.
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);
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
