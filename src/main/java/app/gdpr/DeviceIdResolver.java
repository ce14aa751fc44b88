/*
 * Settles on a device ID and passes it to the wrapped callback, trying in turn the incoming ID,
 * the stored "OpenUdid" preference, the Android ID, then a random value; this method does not
 * store the result.
 */
package app.gdpr;

import android.util.Log;

import app.core.DeviceInfo;
import app.core.DeviceInfo.IdCallback;
import app.core.Prefs;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class DeviceIdResolver implements IdCallback {

    public final IdCallback callback;

    public DeviceIdResolver(IdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onId(String openUdid) {
        String deviceId = openUdid;
        // check OpenUdid
        if(deviceId == null || deviceId.equals("")) {
            deviceId = Prefs.getString("OpenUdid", null);
            if(deviceId == null ) {
                deviceId = DeviceInfo.getInstance().getAndroidId();
                    // The Android ID is rejected when null, equal to the one listed value, or
                    // under 15 characters.
                    if (deviceId == null || deviceId.equals("9774d56d682e549c") ||
                            deviceId.length() < 15) {
                        // Generate generic ID
                        SecureRandom random = new SecureRandom();
                        // 64 random bits printed in hex give at most 16 digits; leading zeros are
                        // dropped, so a value of 255 would print as ff.
                        deviceId = new BigInteger(64, random).toString(16);
                    }
                }
        }
        Log.v("MRGSGDPR", "generateMrgsDeviceId: " + deviceId);
        callback.onId(deviceId);
    }
}
