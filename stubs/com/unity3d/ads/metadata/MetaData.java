/* Stand-in for Unity Ads' metadata: keeps the values set and, on commit, adds them to committed. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetaData {

    public static final List<Map<String, Object>> committed = new CopyOnWriteArrayList<>();

    public final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        committed.add(new HashMap<>(values));
    }
}
