/*
 * Wraps another IdCallback so that a null or empty id is replaced by a fallback, passed to
 * GdprHolder.storeDeviceId, logged and then forwarded.
 */
package app.core;

import app.gdpr.GdprHolder;

public class DeviceIdCallback implements DeviceInfo.IdCallback {
    public final DeviceInfo.IdCallback callback;
    public final DeviceInfo deviceInfo;

    public DeviceIdCallback(DeviceInfo deviceInfo, String storedGDPRvalue, DeviceInfo.IdCallback callback) {
        this.deviceInfo = deviceInfo;
        this.callback = callback;
    }

    @Override
    public void onId(String id) {
        if (id == null || id.equals("")) {
            // A set openUdid wins; otherwise getUdid returns the persisted id or creates one.
            id = this.deviceInfo.openUdid != null ? this.deviceInfo.openUdid : DeviceInfo.getUdid(this.deviceInfo);
        }
        GdprHolder.storeDeviceId(id);
        MrgLog.logVerbose("generateMrgsDeviceId: " + id);
        this.callback.onId(id);
    }
}
