/*
 * Receives the result of the country lookup that AgreementRunnable starts on the thread pool and
 * finishes the agreement decision on the shared MRGSGDPRImpl, either showing the agreement or
 * reporting a decline to the delegate.
 */
package app.gdpr;

import android.app.Activity;

import app.country.CountryListenerHolder;

import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.data.Country;
import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

/**
 * Stores the looked-up country in the country field. If isGdprCountry accepts it, the agreement
 * is shown; otherwise the delegate gets userHasAcceptedGDPR(false) without any dialog.
 */
public class CountryCallback implements CountryListenerHolder.CountryListener {

    public final MRGSGDPRImpl gdprImpl;
    public final Activity activity;
    public final String fileName;

    public CountryCallback(MRGSGDPRImpl gdprImpl, Activity activity, String fileName) {
        this.gdprImpl = gdprImpl;
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void onCountryReceived(Country country) {
        if (country != null) {
            gdprImpl.country = country.country;
            if (gdprImpl.isGdprCountry(country.country)) {
                gdprImpl.showAgreement(activity, fileName);
            } else {
                MRGSGDPR.Delegate delegate = gdprImpl.delegate;
                if (delegate != null) {
                    delegate.userHasAcceptedGDPR(false);
                }
            }
        } else {
            // A null country means the lookup gave no answer, so the agreement is shown anyway and
            // the country field keeps the value set earlier from deviceCountry.
            gdprImpl.showAgreement(activity, fileName);
        }
    }
}
