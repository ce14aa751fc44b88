package app.gdpr;

import android.app.Activity;

import app.core.MrgLog;
import app.core.ThreadPools;
import app.country.CountryListenerHolder;
import app.country.CountryLoader;

import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

/**
 * Decides whether the agreement must be shown for an activity. Missing activity or file name goes
 * to delegate.errorShowingAgreement instead.
 */
public class AgreementRunnable implements Runnable {

    public final MRGSGDPRImpl gdprImpl;
    public final Activity activity;
    public final String language;
    public final String fileName;

    public AgreementRunnable(MRGSGDPRImpl gdprImpl, Activity activity,
                             String language, String fileName) {
        this.gdprImpl = gdprImpl;
        this.activity = activity;
        this.language = language;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        MRGSGDPRImpl gdpr = gdprImpl;
        Activity activity = this.activity;
        String language = this.language;
        String fileName = this.fileName;

        // The language is stored first, even on the error paths.
        gdpr.language = language;
        if (activity == null) {
            MrgLog.logError("showDefaultAgreementAtActivity activity is null");
            // The delegate is optional; when it is null, nobody hears about the error.
            MRGSGDPR.Delegate delegate = gdpr.delegate;
            if (delegate != null) {
                delegate.errorShowingAgreement();
            }
        } else {
            gdpr.activity = activity;
            if (fileName == null) {
                MrgLog.logError("showDefaultAgreementAtActivity filename is null");
                MRGSGDPR.Delegate delegate = gdpr.delegate;
                if (delegate != null) {
                    delegate.errorShowingAgreement();
                }
            } else {
                {
                    // The CCPA country fetch is requested whether or not the agreement ends up
                    // shown.
                    MRGSCCPA ccpa = MRGSCCPA.getInstance(activity);
                    ccpa.fetchCountyIfNeeded();
                }

                // When no agreement is needed, the delegate gets the stored flag wasAlreadyAccepted
                // instead of a dialog.
                if (!gdpr.needsAgreement(activity)) {
                    MrgLog.logDebug("showAgreementAtActivity no need to show agreement");

                    MRGSGDPR.Delegate delegate = gdpr.delegate;
                    if (delegate != null) {
                        delegate.userHasAcceptedGDPR(gdpr.wasAlreadyAccepted);
                    }
                } else {
                    gdpr.country = gdpr.deviceCountry();

                    // The country check applies only when checkCountry is set and
                    // hasAcceptedBefore(activity) is false. Otherwise the agreement is shown directly.
                    if (gdpr.checkCountry && !gdpr.hasAcceptedBefore(activity)) {
                        // A known country that passes isGdprCountry skips the lookup. Otherwise the
                        // lookup runs on the thread pool and CountryCallback decides.
                        if (gdpr.isGdprCountry(gdpr.country)) {
                            gdpr.showAgreement(activity, fileName);
                        } else {
                            // Resolve the country first, then decide whether to show the agreement
                            CountryListenerHolder holder =
                                    new CountryListenerHolder(new CountryCallback(gdpr, activity, fileName));
                            ThreadPools.execute(new CountryLoader(holder));
                        }
                    } else {
                        gdpr.showAgreement(activity, fileName);
                    }
                }
            }
        }
    }
}
