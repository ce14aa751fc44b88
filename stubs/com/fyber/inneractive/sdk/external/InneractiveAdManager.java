/* Stand-in for Fyber's ad manager: keeps the US privacy string it is given. */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {

    public static volatile String usPrivacyString;

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }
}
