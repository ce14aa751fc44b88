/*
 * Process-wide tracker singleton, created lazily with double-checked locking. getInstance builds a
 * DeferredActivityTracker, and setListener is the only abstract hook.
 */
package app.lifecycle;

abstract public class ActivityTracker
{
    public interface TrackerListener
    {

    }

    public static ActivityTracker getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (ActivityTracker.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new DeferredActivityTracker();
                }
            }
        }

        return INSTANCE;
    }

    abstract public void setListener(ActivityTracker.TrackerListener listener);

    public static           ActivityTracker INSTANCE;
}
