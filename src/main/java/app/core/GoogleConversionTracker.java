/*
 * Holds conversion-tracking settings as public string fields that start empty and are filled by
 * key through setOption; keys it does not recognise leave them unchanged.
 */
package app.core;

public class GoogleConversionTracker extends TrackerBase {

    public String conversionId = "";
    public String firstRunLabel = "";
    public String effectiveRegLabel = "";
    public String firstPurchaseLabel = "";

    @Override
    public void setOption(String key, String value) {
        // Called first so the "enable" and "debug" keys also reach the base flags; those keys
        // match none of the branches below.
        super.setOption(key, value);

        if ("conversionId".equals(key)) {
            conversionId = value;
        } else if ("firstRunLabel".equals(key)) {
            firstRunLabel = value;
        } else if ("effectiveRegLabel".equals(key)) {
            effectiveRegLabel = value;
        } else if ("firstPurchaseLabel".equals(key)) {
            firstPurchaseLabel = value;
        }
    }

    @Override
    public String getName() {
        return "GoogleConversion";
    }
}
