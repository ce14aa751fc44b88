/*
 * Passes the service's lifecycle and event calls to the MyTracker SDK. init stores this module on
 * the service and reads the "MyTracker" bundle. Only when that bundle's "enable" string is exactly
 * "true" does it init the SDK with app_id and set enabled; from then on the start, stop, event,
 * purchase, registration and login calls are forwarded. The constructor puts the latest instance
 * in the static field that getInstance returns.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import com.my.tracker.MyTracker;

import java.util.Map;

import app.core.AppLifecycleListener;
import app.core.UserManager;

/**
 * The MyTracker module: inited from the "MyTracker" options of MRGService.xml, it hands the
 * service's events to MyTracker while enabled.
 */
public class MRGSMyTracker implements AppLifecycleListener {
    public static MRGSMyTracker instance;
    public boolean enabled;

    public MRGSMyTracker() {
        instance = this;
    }

    public static MRGSMyTracker getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean init(MRGService service, Bundle options, Bundle sdkBundle) {
        // This is set before the enable check, so the service holds this module even when init
        // returns false.
        service.myTracker = this;
        Bundle tracker = sdkBundle.getBundle("MyTracker");
        // A missing bundle, a missing key or any other value, such as "TRUE", leaves the module
        // disabled and returns false.
        if (tracker == null || !"true".equals(tracker.getString("enable"))) {
            return false;
        }
        // Uses the static application context that MRGService.setAppContext keeps.
        MyTracker.initTracker(tracker.getString("app_id"), MRGService.appContext);
        enabled = true;
        return true;
    }

    @Override
    public String getName() {
        return "MRGSMyTracker";
    }

    @Override
    public String getVersionString() {
        return "4.5.2";
    }

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
        if (enabled) {
            MyTracker.onStartActivity(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (enabled) {
            MyTracker.onStopActivity(activity);
        }
    }

    @Override
    public void onAppStop(Activity activity) {
    }

    public void trackEvent(String name, Map<String, String> values) {
        if (enabled) {
            MyTracker.trackEvent(name, values);
        }
    }

    /**
     * Forwarded whether or not init enabled the module; flush works the same way.
     */
    public void trackLaunchManually(Activity activity) {
        MyTracker.trackLaunchManually(activity);
    }

    /**
     * A store purchase: its signed data, signature and SKU details.
     */
    public void trackPurchase(String signedData, String signature, String skuDetails) {
        if (enabled) {
            // The SDK takes the SKU details first, then the signed data and signature, the reverse
            // of this method's order.
            MyTracker.trackPurchaseEvent(skuDetails, signedData, signature);
        }
    }

    public void flush() {
        MyTracker.flush();
    }

    public void trackRegistrationEvent() {
        if (enabled) {
            // With no current user, the id sent is the empty string.
            MyTracker.trackRegistrationEvent(UserManager.getInstance().currentUserId().orElse(""));
        }
    }

    public void trackLoginEvent() {
        if (enabled) {
            MyTracker.trackLoginEvent(UserManager.getInstance().currentUserId().orElse(""));
        }
    }
}
