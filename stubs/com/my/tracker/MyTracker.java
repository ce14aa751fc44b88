/* Stand-in for the MyTracker SDK: keeps every tracked event so a test can read it. */
package com.my.tracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyTracker {
    public static String trackerId;
    public static MyTrackerParams params;
    /** Each entry: event name, then its values. */
    public static final List<Object[]> events = new ArrayList<>();
    public static int flushCount;

    public static void initTracker(String id, Context context) {
        trackerId = id;
        params = new MyTrackerParams();
    }

    public static MyTrackerParams getTrackerParams() {
        return params;
    }

    public static void trackEvent(String name, Map<String, String> values) {
        events.add(new Object[]{name, values});
    }

    public static void trackLaunchManually(Activity activity) {
        events.add(new Object[]{"launch", activity.getClass().getName()});
    }

    public static void onStartActivity(Activity activity) {
        events.add(new Object[]{"startActivity", activity.getClass().getName()});
    }

    public static void onStopActivity(Activity activity) {
        events.add(new Object[]{"stopActivity", activity.getClass().getName()});
    }

    public static void trackPurchaseEvent(String skuDetails, String purchaseData, String signature) {
        events.add(new Object[]{"purchase", skuDetails, purchaseData, signature});
    }

    public static void trackRegistrationEvent(String userId) {
        events.add(new Object[]{"registration", userId});
    }

    public static void trackLoginEvent(String userId) {
        events.add(new Object[]{"login", userId});
    }

    public static void flush() {
        flushCount++;
    }
}
