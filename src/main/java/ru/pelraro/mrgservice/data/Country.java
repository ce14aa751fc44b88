/*
 * Holds a country and a region string read from an MRGSMap, and formats them for logging.
 */
package ru.pelraro.mrgservice.data;

import ru.pelraro.mrgservice.MRGSMap;

public class Country {
    public String country;
    public String region;

    /**
     * Both values are cast to String, so a non-string value under either key throws
     * ClassCastException.
     */
    public static Country fromMap(MRGSMap countryInfo) {
        Country country = new Country();
        country.country = (String) countryInfo.get("country");
        country.region = (String) countryInfo.get("region");
        return country;
    }

    @Override
    public String toString() {
        // For country US and region CA this yields Country{country='US', region='CA'}; a null
        // field prints as null.
        final StringBuilder sb = new StringBuilder("Country{");
        sb.append("country='").append(country).append('\'');
        sb.append(", region='").append(region).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
