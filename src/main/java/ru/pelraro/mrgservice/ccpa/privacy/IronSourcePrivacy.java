/*
 * Switches IronSource data sharing by passing the do_not_sell key to a_2.A0. The value is the
 * string "false" to allow and "true" to prevent, the reverse of the method names. Any Throwable is
 * logged through BasePrivacy.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import c.e.a.a.a.g.a_2;

public class IronSourcePrivacy extends BasePrivacy {

    /**
     * PrivacyMediator checks this class first and, when it is present, uses it to decide which
     * other SDKs to skip.
     */
    private static final String LIBRARY_CLASS = "com.ironsource.mediationsdk.IronSource";
    private static final String DO_NOT_SELL = "do_not_sell";

    public IronSourcePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            a_2.A0(DO_NOT_SELL, "false");
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            a_2.A0(DO_NOT_SELL, "true");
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
