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
    interface a_2 {
        void onAsyncStatus(boolean shouldShowGDPR);
    }

    /**
     * Hears the outcome of showing the agreement.
     */
    interface b_2 {
        void errorShowingAgreement();

        void userHasAcceptedGDPR(boolean wasAlreadyAccepted);
    }

    /**
     * Records an accepted agreement (the current version and the agreement event) when
     * userAccepted is true.
     */
    void a(Context context, boolean advertising, boolean userAccepted, String appId);

    /**
     * Whether the country is checked before the agreement is shown.
     */
    void b(boolean checkCountry);

    void c(b_2 delegate);

    /**
     * Shows the default agreement from the assets, if it is needed.
     */
    void d(Activity activity, String appId);

    void e(boolean value);

    /**
     * The accepted agreement version, 0 when none was accepted.
     */
    int f(Context context);

    /**
     * Stores the CCPA preference (0 sharing allowed, 1 not).
     */
    void g(Activity activity, int preference);

    /**
     * Decides asynchronously whether the agreement must be shown and answers through callback.
     */
    void h(Context context, String appId, boolean checkCountry, a_2 callback);

    int i(Activity activity);

    /**
     * Whether the user is under CCPA.
     */
    boolean j(Activity activity);
}
