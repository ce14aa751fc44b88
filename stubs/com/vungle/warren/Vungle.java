/* Stand-in for Vungle's entry class: keeps the CCPA status it is given. */
package com.vungle.warren;

public class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    public static volatile Consent ccpaStatus;

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }
}
