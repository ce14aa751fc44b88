/*
 * Handles an activity start for MRGService once the service is initialized and the activity is not
 * already on top of service.activityRegistry. An accepted start puts the activity at the front of
 * that registry, and if service.activitiesCount is still 0 it also does the app-start work. That
 * work resets StatsSender's session state, may regenerate Prefs.sessionId, rolls the daily
 * counter, queues an AppInfoUpdate, calls each module's onAppStart and runs InitSessionTask on
 * ThreadPools. Every accepted start then calls each module's onStart, may track a launch through
 * service.myTracker, and increments service.activitiesCount. The session-expiry check compares
 * against AppInfo.lastActiveTime, which SessionTimer.onStop writes.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

import app.lifecycle.ActivityTracker;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.MRGService;

/**
 * Runs on each activity start. The first accepted start while service.activitiesCount is 0 also
 * runs the app-start work.
 */
public class ActivityStartHandler implements ActivityTracker.TrackerListener {
    /**
     * The MRGService whose registry, activity counter, lifecycle modules and tracker each accepted
     * start reads and changes.
     */
    public final MRGService service;

    public ActivityStartHandler(MRGService service) {
        this.service = service;
    }

    public void handleStart(Activity activity) {
        MRGService service = this.service;
        // The returned instance is discarded; the call is made so that the LazyInstance singleton
        // exists before any work runs.
        LazyInstance.getInstance();
        MrgLog.logVerbose("MRGService.onStart() called for: " + activity.getClass().getName());
        // Nothing is tracked until MRGService.initialized is set; until then only an error is logged.
        if (MRGService.initialized) {
            ActivityStack stack = service.activityRegistry;
            Activity topActivity;
            // Index 0 holds the most recent accepted start, because new activities are inserted at
            // the front; an empty registry means there is no top activity.
            if (stack.activities.size() == 0) {
                topActivity = null;
            } else {
                topActivity = stack.activities.get(0);
            }
            // A repeated start for the activity already on top is ignored, so
            // service.activitiesCount is not incremented twice for it.
            if (topActivity != null && topActivity.equals(activity)) {
                MrgLog.logVerbose("MRGService.onStart() trying to call onStart for previous Activity");
            } else {
                long startMillis = System.currentTimeMillis();
                ActivityStack activityStack = service.activityRegistry;
                // The contains check stops an activity from appearing twice when it restarts while
                // not on top; in that case it stays at its old position instead of moving to the
                // front.
                if (!activityStack.activities.contains(activity)) {
                    activityStack.activities.add(0, activity);
                }
                // service.activitiesCount is incremented at the end of every accepted start, so
                // this branch runs only while it is still 0.
                if (service.activitiesCount == 0) {
                    MrgLog.logVerbose("App is starting");
                    // Clearing sendNow and lastSessionTime gives StatsSender fresh sending state
                    // for the new app session.
                    StatsSender.sendNow = false;
                    StatsSender.lastSessionTime = 0L;
                    AppInfo info = AppInfo.getInstance();
                    // A new session id is generated once the app has been away for at least 300 time units
                    if ((info.sessionStartTime = Prefs.now()) - info.lastActiveTime >= SessionTimer.sessionTimeoutSeconds) {
                        Context context = MRGService.appContext;
                        // Without an app context no new id is made, so the previous session id
                        // survives the timeout.
                        if (context != null) {
                            String androidId;
                            try {
                                // Falls back to the System table and then to an empty string, so a
                                // failed lookup never stops id generation.
                                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                            } catch (Exception e) {
                                try {
                                    androidId = Settings.System.getString(context.getContentResolver(), "android_id");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    androidId = "";
                                }
                            }
                            UUID uuid = UUID.randomUUID();
                            // The random UUID halves, the current time and the Android ID are
                            // joined and hashed, so two sessions started in the same second on one
                            // device still get different ids.
                            byte[] leastBytes = Prefs.longToBytes(uuid.getLeastSignificantBits());
                            byte[] mostBytes = Prefs.longToBytes(uuid.getMostSignificantBits());
                            // ISO-8859-1 keeps every byte as its own char.
                            String least = new String(leastBytes, Charset.forName("ISO-8859-1"));
                            String most = new String(mostBytes, Charset.forName("ISO-8859-1"));
                            Prefs.sessionId = Prefs.hash(new StringBuilder().append(least).append(Prefs.now())
                                    .append(most).append(androidId).toString());
                            MrgLog.logVerbose(new StringBuilder().append("generateNewSessionId: ")
                                    .append(Prefs.sessionId).toString());
                        }
                    }
                    // On a new day the new day is written to both info.currentDay and prefs, and
                    // the today-session count restarts at 0; on the same day info.currentDay keeps
                    // the stored value.
                    if ((info.currentDay = Prefs.getInt("currentDayKey", 0)) != Prefs.currentDay()) {
                        Prefs.putInt("currentDayKey", info.currentDay = Prefs.currentDay());
                        Prefs.putInt("todaySessionKey", 0);
                    }
                    AppInfoUpdate update = new AppInfoUpdate(info);
                    TaskQueue queue = TaskQueue.getInstance();
                    // The update is wrapped in a QueuedTask bound to the same queue, so the info
                    // refresh runs on TaskQueue and not inside this call.
                    queue.post(new QueuedTask(queue, update));
                    // The call only makes sure the LocationTracker singleton exists; its own
                    // trackingEnabled check runs on first creation only.
                    if (service.trackingEnabled) {
                        LocationTracker.getInstance();
                    }
                    // onAppStart runs for every module before the per-activity onStart loop, so on
                    // the first start each module sees the app start first.
                    for (AppLifecycleListener listener : service.lifecycleListeners.modules) {
                        listener.onAppStart(activity);
                    }
                    MrgLog.logVerbose("diffTime = " + (Prefs.now() - 0L));
                    // Login reporting runs on a pool thread so it doesn't block the start; the
                    // task decides its metric from service.loginReported.
                    ThreadPools.execute(new InitSessionTask(service));
                }
                for (AppLifecycleListener listener : service.lifecycleListeners.modules) {
                    listener.onStart(activity);
                }
                MRGSMyTracker tracker = service.myTracker;
                if (tracker.isEnabled()) {
                    tracker.trackLaunchManually(activity);
                }
                // Counts only accepted starts, so the app-start branch above runs again only once
                // this counter is back at 0.
                service.activitiesCount++;
                MrgLog.logVerbose(new StringBuilder().append("MRGService.onStart() activitiesCount: ")
                        .append(service.activitiesCount).toString());
                MrgLog.logVerbose("[TIMING] MRGS.onStart() took "
                        + String.valueOf(System.currentTimeMillis() - startMillis) + " ms");
            }
        } else {
            MrgLog.logError("MRGService.OnStart called before service init!");
        }
    }
}
