/* Stand-in for the AppsFlyer SDK: keeps the key, listener, customer id and logged events. */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public String appKey;
    public AppsFlyerConversionListener listener;
    public boolean collectOaid;
    public String customerUserId;
    public String[] sharingFilter;
    public final List<Object[]> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        this.appKey = key;
        this.listener = listener;
        return this;
    }

    public void setCollectOaid(boolean collect) {
        this.collectOaid = collect;
    }

    public void setCustomerUserId(String id) {
        this.customerUserId = id;
    }

    public void setSharingFilterForPartners(String... partners) {
        this.sharingFilter = partners;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        // Only records the name and values, where the AppsFlyer SDK sends the event.
        events.add(new Object[]{name, values});
    }
}
