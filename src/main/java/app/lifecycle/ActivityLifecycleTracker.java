/*
 * Activity callback adapter that forwards start and stop events to the service through the
 * DeferredActivityTracker's listener. A start that arrives before a listener is set is kept in
 * pendingActivity to be replayed later; a stop in that case is only logged. When the service is
 * initialized, each stop removes the activity, notifies the lifecycle modules and the session
 * manager, and decrements the activity count. When the count reaches zero the app is treated as
 * closing: session totals are saved, an applicationExit stats request is queued, buffered metrics
 * are flushed, the buffer is saved in the background, and the modules get onAppStop.
 */
package app.lifecycle;

import android.app.Activity;
import android.util.Log;

import app.core.ActivityStartHandler;
import app.core.AppLifecycleListener;
import app.core.BufferSaver;
import app.core.DeviceInfo;
import app.core.AppInfo;
import app.core.LazyInstance;
import app.core.LocationTracker;
import app.core.MrgLog;
import app.core.Prefs;
import app.core.StatsSender;
import app.core.ThreadPools;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

public class ActivityLifecycleTracker extends ActivityLifecycleAdapter
{
    public final DeferredActivityTracker tracker;

    public ActivityLifecycleTracker(DeferredActivityTracker tracker)
    {
        super();
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // The listener is cast to ActivityStartHandler, so whatever listener is set must be that
        // type or a ClassCastException is thrown.
        if (this.tracker.listener != null)
        {
            Log.v(DeferredActivityTracker.TAG, "onActivityStarted with activity: " + activity);

            ((ActivityStartHandler)this.tracker.listener).handleStart(activity);
        }
        else
        {
            Log.v(DeferredActivityTracker.TAG, "onActivityStarted and the listener is null, activity: " + activity);

            // Only the most recent start is kept; an earlier pending activity is overwritten and
            // never replayed.
            this.tracker.pendingActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        if (this.tracker.listener != null)
        {
            Log.v(DeferredActivityTracker.TAG, "onActivityStopped with activity: " + activity);

            final MRGService service = ((ActivityStartHandler)this.tracker.listener).service;

            LazyInstance.getInstance();
            MrgLog.logVerbose("MRGService.onStop() called for: " + activity.getClass().getName());

            // Before initialization no bookkeeping is done, so activitiesCount is left unchanged.
            if (MRGService.initialized)
            {
                service.activityRegistry.activities.remove(activity);

                for (AppLifecycleListener lifecycleListener : service.lifecycleListeners.modules)
                {
                    lifecycleListener.onStop(activity);
                }

                service.sessionManager.onStop();
                service.activitiesCount--;

                MrgLog.logVerbose("MRGService.onStop() activitiesCount: " + service.activitiesCount);

                // Zero open activities is taken as the app closing, so the exit steps below run
                // only for the last stop.
                if (service.activitiesCount == 0)
                {
                    MrgLog.logVerbose("App is closing");

                    final DeviceInfo deviceInfo = DeviceInfo.getInstance();

                    // Add the finished session's duration to the stored totals
                    final AppInfo sessionInfo = AppInfo.getInstance();
                    final int now = Prefs.now();
                    // Duration is the current time from Prefs.now minus the session start; for
                    // example, a start at 1000 and now at 1120 gives 120, which is added to both
                    // stored totals.
                    final int sessionDuration = now - sessionInfo.sessionStartTime;
                    sessionInfo.lastActiveTime = now;
                    // Both totals are reloaded from prefs before the duration is added, so the
                    // persisted values are the base, not the ones in memory.
                    sessionInfo.allSessionTime = Prefs.getInt("allSessionKey", 0);
                    sessionInfo.todaySessionTime = Prefs.getInt("todaySessionKey", 0);
                    sessionInfo.allSessionTime += sessionDuration;
                    sessionInfo.todaySessionTime += sessionDuration;
                    Prefs.putInt("allSessionKey", sessionInfo.allSessionTime);
                    Prefs.putInt("todaySessionKey", sessionInfo.todaySessionTime);

                    final MRGSMap request = new MRGSMap();
                    // The request splits its parameters under "GET" and "POST" keys, the same
                    // split that Event uses.
                    request.put("GET", new MRGSMap("action", "applicationExit"));

                    final MRGSMap postParams = new MRGSMap();
                    postParams.addObject("session", sessionDuration);
                    postParams.addObject("allSession", sessionInfo.allSessionTime);
                    postParams.addObject("todaySession", sessionInfo.todaySessionTime);
                    postParams.addObject("application", sessionInfo.getAppInfoMap());
                    request.put("POST", postParams);

                    StatsSender.enqueue(request);
                    // The exit request is marked for immediate sending, and the time of the exit
                    // is recorded.
                    StatsSender.sendNow = true;
                    StatsSender.lastSessionTime = Prefs.now();

                    // Buffered metrics are drained and sent only when there is at least one.
                    final MRGSMap bufferedEvents = StatsSender.drainMetrics();
                    if (bufferedEvents.size() > 0)
                    {
                        StatsSender.send(bufferedEvents);
                    }

                    synchronized (StatsSender.stateLock)
                    {
                        Prefs.now();
                    }

                    // The buffer is saved on the thread pool, so the main thread does not wait for
                    // it.
                    ThreadPools.execute(new BufferSaver());

                    // Modules get onAppStop only on the last stop, after the per-activity onStop
                    // calls earlier in this method.
                    for (AppLifecycleListener lifecycleListener : service.lifecycleListeners.modules)
                    {
                        lifecycleListener.onAppStop(activity);
                    }

                    if (service.trackingEnabled)
                    {
                        LocationTracker.getInstance();
                    }
                }
            }
            else
            {
                MrgLog.logError("MRGService.OnStop called before service init!");
            }
        }
        else
        {
            Log.v(DeferredActivityTracker.TAG, "onActivityStopped and the listener is null");
        }
    }
}
