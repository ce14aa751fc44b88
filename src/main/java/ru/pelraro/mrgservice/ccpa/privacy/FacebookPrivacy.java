/*
 * Switches Facebook data sharing through the static call n.m. Allowing passes an empty array and
 * two zeros; preventing passes a one-element "LDU" array with 1 and 1000. Each call is wrapped so
 * that any Throwable is logged instead of propagating.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import c.c.n;

public class FacebookPrivacy extends BasePrivacy {

    private final static String LIBRARY_CLASS = "com.facebook.FacebookSdk";

    public FacebookPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            n.m(new String[]{}, 0, 0);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            n.m(new String[]{"LDU"}, 1, 1000);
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
