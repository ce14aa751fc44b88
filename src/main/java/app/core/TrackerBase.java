/*
 * Base for trackers: keeps enable and debug flags set from string options, where only the exact
 * value "true" turns a flag on, and logs only while debug is on.
 */
package app.core;

import android.util.Log;

public abstract class TrackerBase {
    public boolean enabled = false;

    public boolean debug = false;

    public void log (String msg) {
        if (debug) {
            Log.d(getClass().getName(), msg);
        }
    }

    public void setOption(String key, String value) {
        if (key.equals("enable")) {
            enabled = "true".equals(value);
        }

        if (key.equals("debug")) {
            debug = "true".equals(value);
        }
    }

    public abstract String getName();
}
