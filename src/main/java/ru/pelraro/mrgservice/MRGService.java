package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.core.ActivityStack;
import app.core.AppInfo;
import app.core.AppsFlyerTracker;
import app.core.GoogleConversionTracker;
import app.core.ModuleRegistry;
import app.core.Prefs;
import app.core.ServiceConfig;
import app.core.SessionTimer;
import app.core.StatsSender;
import app.core.ThreadPools;
import app.core.TrackerBase;
import app.lifecycle.ActivityLifecycleTracker;
import app.lifecycle.ActivityTracker;
import app.lifecycle.DeferredActivityTracker;

/**
 * The analytics service: one instance per process, started by MRGSActivity once consent is
 * given. Activity starts and stops reach it through the ActivityLifecycleTracker that
 * setAppContext registers.
 */
public class MRGService {
    public static MRGService instance;
    /** The application context. */
    public static Context appContext;
    /** Set once the start has checked the dependencies; nothing is tracked before. */
    public static boolean initialized;
    /** The start ran once in this process. */
    public static boolean initCalled;
    /** Debug log. */
    public static boolean debug;
    public static Delegate delegate;

    public interface Delegate {
        void a(MRGSMap map);

        void b(MRGSMap map);
    }

    public int activitiesCount;
    public final ActivityStack activityRegistry = new ActivityStack();
    /** Set after the first session report of this process. */
    public Object loginReported;
    public MRGSMyTracker myTracker;
    public Activity activity;
    public Handler handler;
    public boolean trackingEnabled;
    /** Test device. */
    public boolean testDevice;
    /** Log crashes of the sender thread. */
    public boolean crashReports;
    /** The app's own install source. */
    public String utmSource;
    public ServiceConfig config;
    public final ModuleRegistry lifecycleListeners = new ModuleRegistry();
    public final SessionTimer sessionManager = new SessionTimer();
    public final AppsFlyerTracker appsFlyer = new AppsFlyerTracker();
    public final GoogleConversionTracker googleConversion = new GoogleConversionTracker();

    public static synchronized MRGService getInstance() {
        if (instance == null) {
            instance = new MRGService();
        }
        return instance;
    }

    /**
     * Keeps the application context; a new application gets the activity callbacks registered.
     */
    public static void setAppContext(Context context) {
        Context application = context.getApplicationContext();
        if (appContext != application) {
            appContext = application;
            ((Application) application).registerActivityLifecycleCallbacks(
                    new ActivityLifecycleTracker((DeferredActivityTracker) ActivityTracker.getInstance()));
        }
    }

    /**
     * Applies the service options, then gives each tracker the options of its SDK. AppsFlyer asks
     * for the device id at once, so its init runs on the main thread after the start, once the
     * start has made the advertising-id provider.
     */
    public void applyOptions(Bundle options) {
        debug = "true".equals(options.getString("debug"));
        testDevice = "true".equals(options.getString("test_device"));
        crashReports = "true".equals(options.getString("crash_reports"));
        trackingEnabled = "true".equals(options.getString("locations"));
        utmSource = options.getString("utm_source");
        for (TrackerBase tracker : new TrackerBase[]{appsFlyer, googleConversion}) {
            Bundle sdk = config.sdkBundle.getBundle(tracker.getName());
            if (sdk != null) {
                for (String key : sdk.keySet()) {
                    tracker.setOption(key, sdk.getString(key));
                }
            }
        }
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                appsFlyer.init(appContext);
            }
        });
    }

    /**
     * True while no activity is started.
     */
    public boolean isInBackground() {
        return activitiesCount == 0;
    }

    public void onStart() {
        StatsSender.paused = false;
    }

    public void onStop() {
        StatsSender.paused = true;
    }
}
