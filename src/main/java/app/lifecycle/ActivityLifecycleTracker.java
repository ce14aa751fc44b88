package app.lifecycle;

import android.app.Activity;
import android.util.Log;

import app.core.ActivityStartHandler;
import app.core.AppLifecycleListener;
import app.service.core.AppUtils;
import app.core.BufferSaver;
import app.core.DeviceInfo;
import app.service.core.EventSender;
import app.service.core.SdkLog;
import app.service.core.ServiceStatus;
import app.service.core.SessionInfo;
import app.core.ThreadPools;
import app.service.core.TrackingManager;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

/**
 * Forwards activity callbacks to the tracker's listener. Starts without a listener are parked for
 * replay; stops without one are dropped.
 */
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
        if (this.tracker.listener != null)
        {
            Log.v(DeferredActivityTracker.TAG, "onActivityStarted with activity: " + activity);

            ((ActivityStartHandler)this.tracker.listener).handleStart(activity);
        }
        else
        {
            Log.v(DeferredActivityTracker.TAG, "onActivityStarted and the listener is null, activity: " + activity);

            // Overwrites any earlier parked activity, so only the latest start is replayed.
            this.tracker.pendingActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        if (this.tracker.listener != null)
        {
            Log.v(DeferredActivityTracker.TAG, "onActivityStopped with activity: " + activity);

            // The listener must be an ActivityStartHandler, or this cast fails.
            final MRGService service = ((ActivityStartHandler)this.tracker.listener).service;

            ServiceStatus.getInstance();
            SdkLog.logVerbose("MRGService.onStop() called for: " + activity.getClass().getName());

            // A stop before init is only logged, so the activity count is left unchanged.
            if (MRGService.initialized)
            {
                // Removed before listeners run, so they already see the registry without this
                // activity.
                service.activityRegistry.activities.remove(activity);

                for (AppLifecycleListener lifecycleListener : service.lifecycleListeners.listeners)
                {
                    lifecycleListener.onStop(activity);
                }

                service.sessionManager.onStop();
                // When this reaches zero, the stop is treated as the whole app closing.
                service.activitiesCount--;

                SdkLog.logVerbose("MRGService.onStop() activitiesCount: " + service.activitiesCount);

                if (service.activitiesCount == 0)
                {
                    SdkLog.logVerbose("App is closing");

                    final DeviceInfo deviceInfo = DeviceInfo.getInstance();
                    // No activity remains visible, so the device info drops its reference.
                    deviceInfo.activity = null;
                    deviceInfo.stopTracking();

                    // Add the finished session's duration to the stored totals
                    final SessionInfo sessionInfo = SessionInfo.getInstance();
                    // Example: a session start of 1000 and now of 1600 adds 600 to both stored
                    // totals.
                    final int now = AppUtils.currentTime();
                    final int sessionDuration = now - sessionInfo.sessionStart;
                    sessionInfo.sessionEnd = now;
                    // The totals are reloaded from preferences before adding, so the stored values
                    // are the base, not the in-memory ones.
                    sessionInfo.allSessions = AppUtils.getIntPref("allSessionKey", 0);
                    sessionInfo.todaySessions = AppUtils.getIntPref("todaySessionKey", 0);
                    sessionInfo.allSessions += sessionDuration;
                    sessionInfo.todaySessions += sessionDuration;
                    AppUtils.putIntPref("allSessionKey", sessionInfo.allSessions);
                    AppUtils.putIntPref("todaySessionKey", sessionInfo.todaySessions);

                    final MRGSMap request = new MRGSMap();
                    // The exit request is queued before buffered events are collected and saved
                    // below.
                    request.put("GET", new MRGSMap("action", "applicationExit"));

                    final MRGSMap postParams = new MRGSMap();
                    postParams.addObject("session", sessionDuration);
                    postParams.addObject("allSession", sessionInfo.allSessions);
                    postParams.addObject("todaySession", sessionInfo.todaySessions);
                    postParams.addObject("application", sessionInfo.getApplicationInfo());
                    request.put("POST", postParams);

                    EventSender.addRequest(request);
                    EventSender.appStopped = true;
                    EventSender.stopTime = AppUtils.currentTime();

                    final MRGSMap bufferedEvents = EventSender.collectBufferedEvents();
                    // Only a non-empty buffer is sent.
                    if (bufferedEvents.size() > 0)
                    {
                        EventSender.sendBufferedEvents(bufferedEvents);
                    }

                    synchronized (EventSender.lock)
                    {
                        AppUtils.currentTime();
                    }

                    // Saving runs on a pool thread, so the stop callback does not block on it.
                    ThreadPools.execute(new BufferSaver());

                    // onAppStop runs only after the session totals are stored and the exit request
                    // is queued.
                    for (AppLifecycleListener lifecycleListener : service.lifecycleListeners.listeners)
                    {
                        lifecycleListener.onAppStop(activity);
                    }

                    if (service.trackingEnabled)
                    {
                        TrackingManager.getInstance();
                    }
                }
            }
            else
            {
                SdkLog.logError("MRGService.OnStop called before service init!");
            }
        }
        else
        {
            Log.v(DeferredActivityTracker.TAG, "onActivityStopped and the listener is null");
        }
    }
}
