/*
 * Controls which partners receive AppsFlyer data through the partner sharing filter of the SDK
 * singleton, logging each switch as a success or a failure.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.appsflyer.AppsFlyerLib";

    public AppsFlyerPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // "none" lifts the sharing filter, "all" keeps data from every partner.
            AppsFlyerLib.getInstance().setSharingFilterForPartners("none");
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // getInstance sits inside the try, so a missing SDK class is caught and logged as a
            // failed prevent call.
            AppsFlyerLib.getInstance().setSharingFilterForPartners("all");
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
