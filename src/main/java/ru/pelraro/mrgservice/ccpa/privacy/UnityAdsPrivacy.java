/*
 * Records the sharing choice in Unity Ads metadata built on the activity, under the
 * "privacy.consent" key: true to allow, false to prevent.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.unity3d.ads.metadata.MetaData;

public class UnityAdsPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.unity3d.ads.metadata.MetaData";

    public UnityAdsPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            MetaData metaData = new MetaData(activity);
            metaData.set("privacy.consent", true);
            // Commit comes after set. A throw in either step skips the success log and reports the
            // failure instead.
            metaData.commit();
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MetaData metaData = new MetaData(activity);
            metaData.set("privacy.consent", false);
            metaData.commit();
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
