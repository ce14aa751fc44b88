/*
 * Reports validated in-app purchases to JsonUtils, Facebook app events and Flurry on top of the
 * base billing extension. on_consume_purchase reads the "valid" flag and passes valid purchases to
 * add_valid_purchase, which needs cached SkuDetails for the price. When details are missing it
 * parks the purchase in m_pending_purchase_stat and queries the store for that SKU;
 * on_query_products_complete then drains the set and retries each purchase. m_activity comes from
 * onActivityCreated and is used for Flurry and error reporting, so that callback must run first.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.GHL.Log;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.d0.f_2;
import com.facebook.appevents.m;
import com.facebook.appevents.p;
import com.jalsatix.Activity;

import app.core.JsonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class IAPPlatformExtension extends com.jalsatix.IAPPlatformExtension
{
    private final String TAG = "iap-mrgs";
    public GPActivity m_activity; 
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        super.onActivityCreated(activity, savedInstanceState);
        m_activity = (GPActivity)activity;
    }
    
    private Set<Purchase> m_pending_purchase_stat = new HashSet<Purchase>();
    
    @Override
    public void on_consume_purchase(Purchase purchase, JSONObject json) 
    {
        try
        {   
            // A missing "valid" key counts as false, so the purchase is only logged as skipped.
            Boolean validated = json.optBoolean("valid", false);
            if(validated)
            {
	            try
	            {
	            	add_valid_purchase(purchase);
	            }catch(Exception es)
	            {
	    	         Log.e(TAG, "is exception raises during add_valid_purchase.logPayment: " + es);
	            }
            }else
            	Log.i(TAG, "dnt sendPaymentInfo for invalid payment, sku: " + purchase.getSku());
        }catch(Exception e)
        {
            Log.e(TAG, "is exception raises during sendPaymentInfo: " + e);
            // Only reached for failures outside add_valid_purchase; those inside are caught by the
            // inner block and just logged.
            m_activity.onError(e);
        }
            
        // The base handling runs after reporting in every case, valid, invalid or failed.
        super.on_consume_purchase(purchase, json);
    }
    
    @Override
    public void on_query_products_complete()
    {
        try
        {
        	HashSet<Purchase> process_query = new HashSet<Purchase>();
        	// Copies and clears under the lock, so add_valid_purchase can run outside it and
        	// re-add purchases whose details are still missing for the next query without
        	// concurrent modification.
        	synchronized (m_pending_purchase_stat) {
	        	for(Purchase purchase : m_pending_purchase_stat)
	        		process_query.add(purchase);
	        			
	        	m_pending_purchase_stat.clear();
        	}
        	        	
        	for(Purchase purchase : process_query)
        	{
        		add_valid_purchase(purchase);
        	}
        }catch(Exception e)
        {
            Log.e(TAG, e.toString());
            m_activity.onError(e);
        }
    }
    
    public void add_valid_purchase(Purchase purchase)
    {
    	Log.i(TAG, "addPurchase sku: " + purchase.getSku());
        SkuDetails skuDetails = getSkuDetails(purchase.getSku());
        
        // Null means the store details for this SKU have not been loaded yet.
        if(skuDetails == null)
        { 
        	Log.i(TAG, "not found skuDetails, request from store");
        	synchronized (m_pending_purchase_stat) {
        		m_pending_purchase_stat.add(purchase);
			}        	
        	
        	ArrayList<String> skus = new ArrayList<String>();
        	skus.add(purchase.getSku());
        	// Requests only this SKU as type "inapp"; the answer is expected through
        	// on_query_products_complete, which retries the parked purchase.
        	on_query_products("inapp", skus);          		
        }else
        {              
    	
             String purchaseData = purchase.getOriginalJson();
             String signature = purchase.getSignature();
             
             JsonUtils.addPurchase(purchaseData, signature, skuDetails.getOriginalJson());
        	
             m logger = m.b(getActivity());
             double priceMicros = skuDetails.getPriceAmountMicros();

             // Converts micros to currency units, e.g. 4990000 micros becomes 4.99.
             BigDecimal price = new BigDecimal(priceMicros / 1000000D);
             // Expects an ISO 4217 code; an unknown code throws IllegalArgumentException, which
             // the caller's handler catches.
             Currency currency = Currency.getInstance( skuDetails.getPriceCurrencyCode() );

             
             p loggerImpl = logger.a;
             Bundle bundle = null;
             boolean implicitlyLogged = false;
             // Only a warning; the purchase is logged below either way.
             if (f_2.a()) {
                 android.util.Log.w(p.c_4, "You are logging purchase events while auto-logging of in-app purchase is enabled in the SDK. Make sure you don't log duplicate events");
             }
             loggerImpl.g(price, currency, bundle, implicitlyLogged);
             
             // Depends on m_activity having been set in onActivityCreated.
             m_activity.create_FlurryApi().logPayment(purchase, skuDetails);
        }
    }
    
	
}
