/* Stand-in for myTarget's privacy settings: keeps the CCPA consent it is given. */
package com.my.target.common;

public class MyTargetPrivacy {

    public static volatile Boolean ccpaUserConsent;

    public static void setCcpaUserConsent(boolean consent) {
        ccpaUserConsent = consent;
    }
}
