package app.core;

/**
 * The app info to report with the next applicationRun request.
 */
public class AppInfoUpdate implements DeviceInfo.ReadyCallback {
    public final AppInfo application;

    public AppInfoUpdate(AppInfo application) {
        this.application = application;
    }
}
