/* Stand-in for Chartboost's data use consent: a privacy standard and its value. */
package com.chartboost.sdk.privacy.model;

public class DataUseConsent {

    public final String privacyStandard;
    public final Object consent;

    public DataUseConsent(String privacyStandard, Object consent) {
        this.privacyStandard = privacyStandard;
        this.consent = consent;
    }
}
