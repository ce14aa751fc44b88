/* Stand-in for Tapjoy's entry class: one privacy policy. */
package com.tapjoy;

public class Tapjoy {

    public static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }
}
