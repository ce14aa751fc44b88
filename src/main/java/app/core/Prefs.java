package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

/**
 * The SDK's stored settings (the preferences of MRGService.appContext) and the small helpers the send
 * pipeline shares: time, ids, digests, the stored-file cipher and query strings.
 */
public class Prefs {
    public static final String PREFS_NAME = "MRGService";

    /**
     * The current session id; regenerated when the app starts after 300 s away.
     */
    public static String sessionId = "";

    public static SharedPreferences prefs() {
        return MRGService.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Wall-clock time in whole seconds.
     */
    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * The local calendar day as a day number, so it changes at local midnight.
     */
    public static int currentDay() {
        long millis = System.currentTimeMillis();
        return (int) ((millis + TimeZone.getDefault().getOffset(millis)) / (24L * 3600 * 1000));
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            MrgLog.logErrorWithCause("hash failed", e);
            return "";
        }
    }

    /**
     * XOR with the repeated key; applying it twice gives the data back. Null data gives null.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return encrypt(data, key);
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static byte[] longToBytes(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    public static String getAppId() {
        return AppInfo.getInstance().appId;
    }

    /**
     * URL-encoded "k=v&k2=v2". Nested maps and lists become "k[sub]=v" and "k[0]=v"; prefix, when
     * given, wraps every key the same way. A null value is sent empty.
     */
    public static String buildQuery(Map<Object, Object> map, String prefix) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            appendQuery(sb, prefix == null ? String.valueOf(entry.getKey()) : prefix + "[" + entry.getKey() + "]", entry.getValue());
        }
        return sb.toString();
    }

    private static void appendQuery(StringBuilder sb, String key, Object value) {
        if (value instanceof MRGSMap) {
            for (Map.Entry<Object, Object> entry : ((MRGSMap) value).entrySet()) {
                appendQuery(sb, key + "[" + entry.getKey() + "]", entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                appendQuery(sb, key + "[" + i + "]", list.get(i));
            }
        } else {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(key)).append('=').append(encode(value == null ? "" : String.valueOf(value)));
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
