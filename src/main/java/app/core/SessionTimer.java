package app.core;

import java.util.concurrent.TimeUnit;

public class SessionTimer {

    /**
     * Five minutes, which is 300 seconds.
     */
    public static final long sessionTimeoutSeconds = TimeUnit.MINUTES.toSeconds(5);

    /**
     * Taken from Prefs.now() when the timer is created.
     */
    public int startTime;

    public SessionTimer() {
        this.startTime = Prefs.now();
    }

    /**
     * Records the stop time as the app's last active time.
     */
    public void onStop() {
        AppInfo.getInstance().lastActiveTime = Prefs.now();
    }

}
