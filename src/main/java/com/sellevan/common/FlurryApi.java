/*
 * Wraps FlurryAgent: static helpers log events and the user ID, and an instance keeps the API key
 * that onActivityCreate passes when it configures the agent, while onStart and onStop open and end
 * a session for the activity.
 */
package com.sellevan.common;

import com.GHL.Log;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryApi {
    private String app_key;

    /**
     * Null params use the overload without parameters; any exception is logged, not thrown.
     */
    static public void logEvent(String event, HashMap<String, String> params) {
        try {
            if (params != null)
                FlurryAgent.logEvent(event, params);
            else
                FlurryAgent.logEvent(event);
        } catch (Exception e) {
            Log.w("flurry", "FlurryAgent.logEvent failed: " + e.toString());
        }
    }

    static public void setUserID(String userId) {
        FlurryAgent.setUserId(userId);
    }

    /**
     * Does nothing if either argument is null. Price comes from micros, so 1990000 becomes 1.99;
     * quantity is always 1 and the parameter map is empty.
     */
    public void logPayment(Purchase purchase, SkuDetails skuDetails) {
        if (skuDetails == null || purchase == null)
            return;
        HashMap<String, String> params = new HashMap<String, String>();
        String productName = skuDetails.getTitle();
        double price = (double) skuDetails.getPriceAmountMicros();
        price /= 1e6;
        String currency = skuDetails.getPriceCurrencyCode();
        String transactionId = purchase.getOrderId();
        String productId = purchase.getSku();
        int quantity = 1;
        FlurryAgent.logPayment(productName, productId, quantity, price, currency, transactionId, params);
    }

    public FlurryApi(String key) {
        app_key = key;
    }

    /**
     * Agent logging and capture of uncaught exceptions are both turned off.
     */
    public void onActivityCreate(GPActivity activity) {
        // configure Flurry
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withCaptureUncaughtExceptions(false)
                .build(activity, app_key);
    }

    public void onStart(GPActivity activity) {
        FlurryAgent.onStartSession(activity);
    }

    public void onStop(GPActivity activity) {
        FlurryAgent.onEndSession(activity);
    }
}
