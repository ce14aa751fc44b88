package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;

/**
 * The consent part as the activity sees it: whether the agreement must be shown, showing it, the
 * accepted version and the CCPA preference.
 */
public interface MRGSGDPR {

    /**
     * Answers whether the agreement must still be shown.
     */
    interface AsyncStatusCallback {
        void onAsyncStatus(boolean shouldShowGDPR);
    }

    /**
     * Hears the outcome of showing the agreement.
     */
    interface Delegate {
        void errorShowingAgreement();

        void userHasAcceptedGDPR(boolean wasAlreadyAccepted);
    }

    /**
     * Records an accepted agreement (the current version and the agreement event) when
     * userAccepted is true.
     */
    void recordAgreement(Context context, boolean advertising, boolean userAccepted, String appId);

    /**
     * Whether the country is checked before the agreement is shown.
     */
    void setCheckCountry(boolean checkCountry);

    void setDelegate(Delegate delegate);

    /**
     * Shows the default agreement from the assets, if it is needed.
     */
    void showDefaultAgreement(Activity activity, String appId);

    void setWasAlreadyAccepted(boolean value);

    /**
     * The accepted agreement version, 0 when none was accepted.
     */
    int getAcceptedVersion(Context context);

    /**
     * Stores the CCPA preference (0 sharing allowed, 1 not).
     */
    void setCCPAUserPreference(Activity activity, int preference);

    /**
     * Decides asynchronously whether the agreement must be shown and answers through callback.
     */
    void checkAgreementStatus(Context context, String appId, boolean checkCountry,
                              AsyncStatusCallback callback);

    int getCCPAUserPreference(Activity activity);

    /**
     * Whether the user is under CCPA.
     */
    boolean isUnderCCPA(Activity activity);
}
