/* Stand-in for Google Mobile Ads' entry class, by whose name the ads SDK is found. */
package com.google.android.gms.ads;

public class MobileAds {
}
