/*
 * Sets Flurry's data-sale opt-out flag, which is the inverse of sharing: allowShareData passes
 * false and preventShareData passes true.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class FlurryPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.flurry.android.FlurryAgent";

    public FlurryPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // Errors of any kind from the static call, linkage errors included, end in
            // logFailedCall instead of propagating.
            FlurryAgent.setDataSaleOptOut(false);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            FlurryAgent.setDataSaleOptOut(true);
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
