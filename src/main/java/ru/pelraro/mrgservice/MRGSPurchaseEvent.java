package ru.pelraro.mrgservice;

import app.core.PurchaseData;

/**
 * A purchase to report; google gives the Play store kind.
 */
public abstract class MRGSPurchaseEvent {

    public static MRGSPurchaseEvent google(String signedData, String signature, String skuDetails) {
        return new c_2(signedData, signature, skuDetails);
    }

    public abstract PurchaseData b();

    /**
     * A Play store purchase: c the signed data, d the signature, e the SKU details.
     */
    public static class c_2 extends MRGSPurchaseEvent {
        public final String c;
        public final String d;
        public final String e;

        public c_2(String signedData, String signature, String skuDetails) {
            this.c = signedData;
            this.d = signature;
            this.e = skuDetails;
        }

        @Override
        public PurchaseData b() {
            return new PurchaseData(c, d, e);
        }
    }
}
