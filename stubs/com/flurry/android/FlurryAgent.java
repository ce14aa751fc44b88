/* Stand-in for the Flurry analytics SDK: keeps the session key, events and payments it is given. */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
    public static String apiKey;
    public static String userId;
    public static int sessions;
    public static boolean dataSaleOptOut;
    public static final List<Object[]> events = new ArrayList<>();
    public static final List<Object[]> payments = new ArrayList<>();

    public static void logEvent(String event) {
        events.add(new Object[]{event, null});
    }

    public static void logEvent(String event, Map<String, String> params) {
        events.add(new Object[]{event, params});
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Drops params and sends nothing, unlike Flurry, which reports the payment.
     */
    public static void logPayment(String productName, String productId, int quantity, double price,
                                  String currency, String transactionId, Map<String, String> params) {
        payments.add(new Object[]{productName, productId, quantity, price, currency, transactionId});
    }

    public static void setDataSaleOptOut(boolean optOut) {
        dataSaleOptOut = optOut;
    }

    public static void onStartSession(Context context) {
        sessions++;
    }

    public static void onEndSession(Context context) {
        sessions--;
    }

    public static class Builder {
        public boolean logEnabled;
        public boolean captureUncaughtExceptions;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            captureUncaughtExceptions = capture;
            return this;
        }

        /**
         * Only keeps the key, unlike Flurry, whose build starts the SDK with the builder's flags.
         */
        public void build(Context context, String key) {
            apiKey = key;
        }
    }
}
