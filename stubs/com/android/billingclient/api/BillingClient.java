/*
 * Stand-in for the Play Billing client: the store's catalogue and the user's purchases. It holds
 * no purchase unless a test's own call adds one (unpaid by default).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final Map<String, SkuDetails> catalogue = new HashMap<>();
    public static final List<Purchase> purchases = new ArrayList<>();
    public static final List<Purchase> consumed = new ArrayList<>();

    public static List<SkuDetails> querySkuDetails(String type, List<String> skus) {
        List<SkuDetails> result = new ArrayList<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                result.add(catalogue.get(sku));
            }
        }
        return result;
    }

    /**
     * The purchases held, unconsumed; all are of the one type the app sells.
     */
    public static List<Purchase> queryPurchases(String skuType) {
        return new ArrayList<>(purchases);
    }

    /**
     * True when the purchase was held and is now consumed.
     */
    public static boolean consume(Purchase purchase) {
        if (!purchases.remove(purchase)) {
            return false;
        }
        consumed.add(purchase);
        return true;
    }
}
