package com.jalsatix;

import android.os.Bundle;

import com.GHL.Log;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the store extension: keeps the product details the store answered and consumes
 * purchases through billing when the engine sends the server's verdict.
 */
public class IAPPlatformExtension extends PlatformExtension {
	private Activity m_activity;
	private final Map<String, SkuDetails> m_sku_details = new HashMap<String, SkuDetails>();

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		m_activity = activity;
	}

	public Activity getActivity() {
		return m_activity;
	}

	/**
	 * The details of a product the store has answered, or null.
	 */
	public SkuDetails getSkuDetails(String sku) {
		synchronized (m_sku_details) {
			return m_sku_details.get(sku);
		}
	}

	/**
	 * Asks billing for the products' details and keeps them; the query is reported complete once
	 * the store has answered some.
	 */
	public void on_query_products(String type, ArrayList<String> skus) {
		List<SkuDetails> answer = BillingClient.querySkuDetails(type, skus);
		for (SkuDetails details : answer) {
			synchronized (m_sku_details) {
				m_sku_details.put(details.getSku(), details);
			}
		}
		if (!answer.isEmpty()) {
			on_query_products_complete();
		}
	}

	public void on_query_products_complete() {
	}

	/**
	 * Consumes the purchase through billing once the server has checked it.
	 */
	public void on_consume_purchase(Purchase purchase, JSONObject json) {
		BillingClient.consume(purchase);
	}

	/**
	 * consume_purchase: param is the server's verdict, a JSON object with the product id ("sku")
	 * and "valid"; the purchase billing holds of that product goes to on_consume_purchase. Answers
	 * "failed" when billing holds none or the param is not such an object.
	 */
	@Override
	public String process(Activity activity, String key, String param) {
		if (!key.equals("consume_purchase")) {
			return null;
		}
		try {
			JSONObject verdict = new JSONObject(param);
			String sku = verdict.getString("sku");
			for (Purchase purchase : BillingClient.queryPurchases("inapp")) {
				if (purchase.getSku().equals(sku)) {
					on_consume_purchase(purchase, verdict);
					return "success";
				}
			}
		} catch (Exception e) {
			Log.w("IAP", "consume_purchase failed: " + e);
		}
		return "failed";
	}
}
