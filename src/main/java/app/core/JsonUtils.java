/*
 * Converts org.json trees to and from MRGSMap and MRGSList recursively, copies and reads streams,
 * and queues purchase and metric events for StatsSender, mirroring them to MRGSMyTracker.
 * jsonStringToMap returns null for empty input, and both string wrappers log a JSONException and
 * return null.
 */
package app.core;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.MRGSPurchaseEvent;

public class JsonUtils {

    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    static public MRGSMap jsonStringToMap(String jsonString) {
        if (isNullOrEmpty(jsonString)) {
            return null;
        }
        MRGSMap map = null;
        try {
            map = jsonObjectToMap(new JSONObject(jsonString));
        } catch (JSONException e) {
            Log.e("MRGService", e.getMessage(), e);
        }
        return map;
    }

    static public String mapToJsonString(MRGSMap map) {
        String jsonString = null;
        try {
            jsonString = toJsonValue(map).toString();
        } catch (JSONException e) {
            MrgLog.logError("Error create JSON string");
            Log.e("MRGService", e.getMessage(), e);
        }
        return jsonString;
    }
    
    /**
     * Each value goes through fromJsonValue, so nested objects and arrays become MRGSMap and
     * MRGSList at every depth.
     */
    static public MRGSMap jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        MRGSMap map = new MRGSMap();
        for (Iterator<?> iterator = jsonObject.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            Object value = jsonObject.get(key);
            map.put(key, fromJsonValue(value));
        }
        return map;
    }

    static public MRGSList jsonArrayToList(JSONArray jsonArray) throws JSONException {
        MRGSList list = new MRGSList();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            list.add(fromJsonValue(value));
        }
        return list;
    }

    static public Object fromJsonValue(Object jsonValue) throws JSONException {
        // JSONObject.NULL becomes Java null; strings, numbers and booleans come back as the
        // objects org.json produced.
        if (jsonValue == JSONObject.NULL) {
            return null;
        } else if (jsonValue instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) jsonValue);
        } else if (jsonValue instanceof JSONArray) {
            return jsonArrayToList((JSONArray) jsonValue);
        }
        return jsonValue;
    }
    
    /**
     * The inverse walk: maps become JSONObject with keys converted through toString, lists become
     * JSONArray, and other values pass through unchanged, e.g. a map a mapped to a list of 1 and 2
     * becomes {"a":[1,2]}.
     */
    static public Object toJsonValue(Object value) throws JSONException {
        if (value instanceof MRGSMap) {
            JSONObject object = new JSONObject();
            MRGSMap map = (MRGSMap) value;
            for (Object key : map.keySet()) {
                Object subValue = toJsonValue(map.get(key));
                object.put(key.toString(), subValue);
            }
            return object;
        } else if (value instanceof MRGSList) {
            JSONArray array = new JSONArray();
            for (Object subValue : (MRGSList) value) {
                array.put(toJsonValue(subValue));
            }
            return array;
        }
        return value;
    }

    public static <T> T checkNotNull(T reference) throws IllegalArgumentException {
        if (reference == null) {
            throw new IllegalArgumentException("The value is null");
        }
        return reference;
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Reads up to 1024 bytes per pass and writes only the bytes actually read. A read of 0
        // writes nothing and loops again, and the loop ends only when read returns -1. Neither
        // stream is closed; only the output is flushed.
        byte[] buffer = new byte[1024];
        int bytesRead;
        do {
            Arrays.fill(buffer, (byte) 0);
            bytesRead = is.read(buffer);
            if (bytesRead > 0) {
                os.write(buffer, 0, bytesRead);
            }
        } while (bytesRead >= 0);
        os.flush();
    }

    public static String readStreamToString(InputStream stream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copyStream(new BufferedInputStream(stream), byteArrayOutputStream);
        byteArrayOutputStream.flush();
        // The bytes are decoded as UTF-8 only after the whole stream is collected, so multibyte
        // characters split across 1024-byte reads stay intact.
        return new String(byteArrayOutputStream.toByteArray(), Charset.forName("utf-8"));
    }

    @Deprecated
    public static void addPurchase(final String signedData, final String signature, String skuDetails) {
        MrgLog.logCallerTrace();
        // All three strings must be non-empty; otherwise nothing happens beyond the trace log.
        if (!isNullOrEmpty(signedData) && !isNullOrEmpty(signature) && !isNullOrEmpty(skuDetails)) {
            MRGSPurchaseEvent mrgsPurchaseEvent = MRGSPurchaseEvent.google(signedData, signature, skuDetails);
            MrgLog.logCallerTrace();
            LazyInstance.getInstance();
            try {
                // Only the Google subtype is sent to MRGSMyTracker, while every event is converted
                // and queued. A Throwable from tracking skips the enqueue and is logged, never
                // rethrown.
                if (mrgsPurchaseEvent instanceof MRGSPurchaseEvent.Google) {
                    MRGSPurchaseEvent.Google googleEvent = (MRGSPurchaseEvent.Google) mrgsPurchaseEvent;
                    MRGSMyTracker.getInstance().trackPurchase(googleEvent.signedData, googleEvent.signature,
                            googleEvent.skuDetails);
                }
                PurchaseData purchaseData = mrgsPurchaseEvent.toPurchaseData();
                StatsSender.enqueue(purchaseData.toParams());
            } catch (Throwable e) {
                MrgLog.logError("MRGSMetrics.addPurchase(), exception: " + e);
            }
        }
    }

    /**
     * The metric is always enqueued. The MRGSMyTracker event is sent only when that tracker exists
     * and it is enabled.
     */
    public static void addMetric(final int metricID, final int metricValue, final int metricLevel, final int metricObjectID) {
        MrgLog.logVerbose(new StringBuilder().append("[METRICS] ").append(String.format(Locale.US, "addMetric(%d, %d, %d, %d)", metricID, metricValue, metricLevel, metricObjectID)).toString());
        MRGSMap params = new MRGSMap();
        MRGSMap get = new MRGSMap();
        get.addObject("action", "addMetric");
        get.addObject("metricId", metricID);
        get.addObject("metricLevel", metricLevel);
        get.addObject("metricObjectId", metricObjectID);
        get.addObject("metricValue", metricValue);
        // The request holds a GET map with the action and the four values and an empty POST map;
        // e.g. addMetric(-1, 1, 0, 3) queues GET action=addMetric, metricId=-1, metricLevel=0,
        // metricObjectId=3, metricValue=1.
        params.put("GET", get);
        params.put("POST", new MRGSMap());
        StatsSender.enqueue(params);
        if (MRGSMyTracker.getInstance() != null && MRGSMyTracker.getInstance().enabled) {
            String eventName = String.valueOf(metricID);
            // The tracker event name is the metric id as text, e.g. "-1". Its value, level and
            // objectId are string params in a TreeMap, so they stay sorted by key.
            TreeMap<String, String> eventParams = new TreeMap<>();
            eventParams.put("value", String.valueOf(metricValue));
            eventParams.put("level", String.valueOf(metricLevel));
            eventParams.put("objectId", String.valueOf(metricObjectID));
            MRGSMyTracker.getInstance().trackEvent(eventName, eventParams);
        }
    }
}
