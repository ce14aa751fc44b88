/* Stand-in for Tapjoy's privacy policy: keeps the US privacy string it is given. */
package com.tapjoy;

public class TJPrivacyPolicy {

    public volatile String usPrivacy;

    public void setUSPrivacy(String privacy) {
        usPrivacy = privacy;
    }
}
