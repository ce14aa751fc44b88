/*
 * Maps the sharing choice onto the do-not-track status of the SDK object from MBridgeSDKFactory,
 * so tracking is off (true) when sharing is prevented.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.mbridge.msdk.out.MBridgeSDKFactory;

public class MintegralPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.mbridge.msdk.out.MBridgeSDKFactory";

    public MintegralPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The SDK object is fetched inside the try on each call, so a failure to get it is
            // logged like a failed setter.
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(false);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(true);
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
