package app.core;

import ru.pelraro.mrgservice.MRGSMap;

/**
 * A store purchase as the stats server takes it: the signed data, its signature and the SKU
 * details.
 */
public class PurchaseData {
    public final String signedData;
    public final String signature;
    public final String skuDetails;

    public PurchaseData(String signedData, String signature, String skuDetails) {
        this.signedData = signedData;
        this.signature = signature;
        this.skuDetails = skuDetails;
    }

    public MRGSMap toParams() {
        MRGSMap post = new MRGSMap("signedData", signedData)
                .addObject("signature", signature)
                .addObject("skuDetails", skuDetails);
        return new MRGSMap("GET", new MRGSMap("action", "addPurchase")).addObject("POST", post);
    }
}
