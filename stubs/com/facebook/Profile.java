/* Stand-in for the Facebook profile: a test sets the current one (none by default). */
package com.facebook;

import java.util.ArrayList;

public class Profile {
    public static Profile current;

    public final String a;
    public final String f;

    public Profile(String id, String name) {
        this.a = id;
        this.f = name;
    }

    public static Profile c() {
        return current;
    }

    /** Sets the current profile and tells the started trackers when it changes. */
    public static void setCurrent(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.tracking)) {
                tracker.onCurrentProfileChanged(old, profile);
            }
        }
    }
}
