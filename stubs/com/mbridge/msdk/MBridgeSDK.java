/* Stand-in for Mintegral's SDK object: keeps the do-not-track status it is given. */
package com.mbridge.msdk;

public class MBridgeSDK {

    public volatile Boolean doNotTrackStatus;

    public void setDoNotTrackStatus(boolean status) {
        doNotTrackStatus = status;
    }
}
