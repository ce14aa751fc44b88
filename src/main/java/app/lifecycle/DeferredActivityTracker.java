/*
 * Stores the tracker listener. When one is set and a start arrived earlier, the pending activity
 * is passed to the listener's handleStart and then cleared, so the start is replayed only once.
 */
package app.lifecycle;

import android.app.Activity;
import android.util.Log;

import app.core.ActivityStartHandler;

public class DeferredActivityTracker extends ActivityTracker
{
    public static final String TAG = "c";
    public TrackerListener listener;
    public Activity pendingActivity;

    @Override
    public void setListener(TrackerListener listener)
    {
        this.listener = listener;
        if (this.pendingActivity != null)
        {
            Log.v(TAG, "sendMissedEvents() with activity: " + pendingActivity);

            ((ActivityStartHandler)this.listener).handleStart(this.pendingActivity);

            this.pendingActivity = null;
        }
    }
}
