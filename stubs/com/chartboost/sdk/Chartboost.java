/* Stand-in for Chartboost's entry class: keeps the data use consents it is given. */
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.privacy.model.DataUseConsent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Chartboost {

    public static final List<DataUseConsent> consents = new CopyOnWriteArrayList<>();

    public static void addDataUseConsent(Context context, DataUseConsent consent) {
        consents.add(consent);
    }
}
