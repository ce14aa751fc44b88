/*
 * CCPA controller that keeps the saved state and the privacy mediator in step. The constructor
 * applies the stored preference to the mediator. fetchCountyIfNeeded asks CountryFetcher for the
 * location only while the user is not yet marked under CCPA. The callback marks the user under
 * CCPA when the country is US and the region is CA. Setting the preference saves it and applies it
 * again.
 */
package ru.pelraro.mrgservice.ccpa;

import android.app.Activity;
import android.util.Log;

import ru.pelraro.mrgservice.ccpa.privacy.PrivacyMediator;
import ru.pelraro.mrgservice.data.Country;

public class MRGSCCPAImpl extends MRGSCCPA implements CountryFetcher.OnCountryChangedListener
{
    private static final String CCPA_REQUIRED_COUNTRY = "US";
    private static final String CCPA_REQUIRED_REGION  = "CA";

    private final CountryFetcher   countryFetcher;
    private final MRGSCCPAState    state;
    private final PrivacyMediator  mediator;

    public MRGSCCPAImpl(Activity activity)
    {
        super();
        this.state          = new MRGSCCPAState(activity);
        this.mediator       = new PrivacyMediator(activity);
        this.countryFetcher = new CountryFetcher(this);

        updateMediator();
    }

    private boolean isCalifornia(Country country)
    {
        // The match ignores case, so "us" and "ca" also count. A null field gives false, because
        // the method is called on the constant.
        return CCPA_REQUIRED_COUNTRY.equalsIgnoreCase(country.country) && CCPA_REQUIRED_REGION.equalsIgnoreCase(country.region);
    }

    private void updateMediator()
    {
        // Preference 1 stops data sharing. Any other value turns sharing back on only if an
        // earlier opt-out was recorded, so with the default 0 the mediator is not called each
        // time.
        if (getCCPAUserPreference() == 1)
        {
            Log.v("MRGSGDPR", "Disabling all external SDKs CCPA settings");
            state.setDisabledExternalSDKs(true);
            mediator.preventShareData();
        }
        else if (state.hasDisabledExternalSDKs())
        {
            Log.v("MRGSGDPR", "Enabling all external SDKs CCPA settings");
            state.setDisabledExternalSDKs(false);
            mediator.allowShareData();
        }
    }

    @Override
    public void fetchCountyIfNeeded()
    {
        if (!isUnderCCPA())
        {
            countryFetcher.fetchCountry();
        }
        else
        {
            Log.v("MRGSGDPR", "Skip fetch a country cause: User already under CCPA");
        }
    }

    @Override
    public int getCCPAUserPreference()
    {
        return state.getCCPAPreference();
    }

    @Override
    public boolean isUnderCCPA()
    {
        return state.isUnderCCPA();
    }

    @Override
    public void onCountryChanged(Country country)
    {
        // A null country from a failed fetch leaves the stored flag as it was.
        if (country != null)
        {
            Log.v("MRGSGDPR", String.format("Received country and region info for CCPA - country: %s, region: %s", country.country, country.region));

            // Any other location stores false; for example, country US with region NY is not under
            // CCPA.
            state.setUnderCCPA(isCalifornia(country));
        }
    }

    @Override
    public void setCCPAUserPreference(int preference)
    {
        // The state class stores any value outside 0 to 1 as 0 before the mediator is updated.
        state.setCCPAPreference(preference);
        updateMediator();
    }


}
