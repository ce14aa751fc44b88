package ru.pelraro.mrgservice;

import java.util.HashMap;

import app.core.JsonUtils;

/**
 * The SDK's dictionary: a HashMap with chaining adders, typed lookups and JSON output.
 */
public class MRGSMap extends HashMap<Object, Object> {

    public MRGSMap() {
    }

    public MRGSMap(Object key, Object value) {
        put(key, value);
    }

    public MRGSMap addObject(Object key, Object value) {
        put(key, value);
        return this;
    }

    public void setObject(Object key, Object value) {
        put(key, value);
    }

    public Object objectForKey(Object key) {
        return get(key);
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public Object get(Object key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Follows the keys through nested maps; null as soon as a step is missing or not a map.
     */
    public Object getFromPath(String... path) {
        Object value = this;
        for (String key : path) {
            if (!(value instanceof MRGSMap)) {
                return null;
            }
            value = ((MRGSMap) value).get(key);
        }
        return value;
    }

    public String asJsonString() {
        return JsonUtils.mapToJsonString(this);
    }
}
