/* Stand-in for AppLovin's privacy settings: keeps the do-not-sell flag it is given. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    public static volatile Boolean doNotSell;

    public static void setDoNotSell(boolean isDoNotSell, Context context) {
        doNotSell = isDoNotSell;
    }
}
