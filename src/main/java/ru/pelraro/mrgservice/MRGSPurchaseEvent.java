package ru.pelraro.mrgservice;

import app.core.PurchaseData;

/**
 * A purchase to report; google gives the Play store kind.
 */
public abstract class MRGSPurchaseEvent {

    public static MRGSPurchaseEvent google(String signedData, String signature, String skuDetails) {
        return new Google(signedData, signature, skuDetails);
    }

    public abstract PurchaseData toPurchaseData();

    /**
     * A Play store purchase: its signed data, signature and SKU details.
     */
    public static class Google extends MRGSPurchaseEvent {
        public final String signedData;
        public final String signature;
        public final String skuDetails;

        public Google(String signedData, String signature, String skuDetails) {
            this.signedData = signedData;
            this.signature = signature;
            this.skuDetails = skuDetails;
        }

        @Override
        public PurchaseData toPurchaseData() {
            return new PurchaseData(signedData, signature, skuDetails);
        }
    }
}
