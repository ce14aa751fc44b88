/* Stand-in for the Facebook profile tracker: tracks from construction until stopTracking. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    /** The trackers that are started; Profile.setCurrent tells them of a change. */
    public static final List<ProfileTracker> tracking = new ArrayList<>();

    public ProfileTracker() {
        tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    public abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
