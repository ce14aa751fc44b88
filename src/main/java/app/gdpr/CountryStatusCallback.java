/*
 * Turns a finished country lookup into a yes/no answer on the given AsyncStatusCallback, using
 * MRGSGDPRImpl.isGdprCountry.
 */
package app.gdpr;

import app.country.CountryListenerHolder;

import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.data.Country;
import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

/**
 * Reports isGdprCountry(country) through onAsyncStatus and also stores the country in the
 * country field.
 */
public class CountryStatusCallback implements CountryListenerHolder.CountryListener {

    public final MRGSGDPRImpl gdprImpl;
    public final MRGSGDPR.AsyncStatusCallback callback;

    public CountryStatusCallback(MRGSGDPRImpl gdprImpl, MRGSGDPR.AsyncStatusCallback callback) {
        this.gdprImpl = gdprImpl;
        this.callback = callback;
    }

    @Override
    public void onCountryReceived(Country country) {
        if (country != null) {
            gdprImpl.country = country.country;
            callback.onAsyncStatus(gdprImpl.isGdprCountry(country.country));
        } else {
            // With no country the answer defaults to true and the country field is left as it was.
            callback.onAsyncStatus(true);
        }
    }
}
