/* Stand-in for AppsFlyer's properties holder: keeps what it is given. */
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();
    public final Map<String, Object> values = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public void set(String key, boolean value) {
        values.put(key, value);
    }

    public void set(String key, int value) {
        values.put(key, value);
    }
}
