package app.core;

/**
 * Marks the device as rooted when an su binary is found in one of the usual folders.
 */
public class JailbreakCheckTask implements Runnable {
    public static final String[] SU_DIRS = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
            "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
    public final DeviceInfo deviceInfo;

    public JailbreakCheckTask(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        deviceInfo.jailbreak = DeviceInfo.hasSuBinary(SU_DIRS);
    }
}
