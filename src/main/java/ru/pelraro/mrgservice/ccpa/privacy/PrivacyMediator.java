/*
 * Builds the list of privacy switches for the SDKs found in the app, and fans allowShareData and
 * preventShareData out to each of them. IronSource is checked first. When it is present, every
 * other SDK except MyTarget is skipped if a matching IronSource adapter class exists, leaving that
 * SDK to IronSource. The remaining switches are created reflectively from the Adapters table and
 * kept only if their marker class exists. The list is filled only in the constructor, so later
 * calls act on that fixed set.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import app.core.Reflection;
import app.core.MrgLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PrivacyMediator {

    private static final String TAG = "PrivacyMediator";

    /**
     * The order is IronSource first, then Adapters declaration order, and the switches fire in
     * this order.
     */
    private List<PrivacyLibrary> privacies = new ArrayList<>();

    public PrivacyMediator(Activity activity) {
        PrivacyLibrary ironSource = new IronSourcePrivacy(activity);
        if (ironSource.isLibraryExists()) {
            privacies.add(ironSource);
        }
        prepareOtherPrivacyLibs(activity, ironSource.isLibraryExists());
    }

    /**
     * Needs a constructor taking exactly one Activity. Any reflective exception is logged and null
     * is returned, so every caller must check for null.
     */
    private PrivacyLibrary createPrivacyLib(Class<? extends BasePrivacy> privacyClass, Activity activity) {
        PrivacyLibrary lib = null;
        try {
            lib = privacyClass.getDeclaredConstructor(Activity.class).newInstance(activity);
            MrgLog.logVerbose(TAG + " PrivacyLibrary CREATED: " + privacyClass.getName());
        } catch (Exception e) {
            MrgLog.logErrorWithCause(TAG, e);
        }
        return lib;
    }

    private boolean isIronSourceAdapterExists(String sdkName) {
        // For "AppLovin" this builds com.ironsource.adapters.applovin.AppLovinAdapter. Lowercasing
        // with Locale.ENGLISH keeps the package part the same whatever the device locale, for
        // example under Turkish dotless i rules.
        String adapterName = new StringBuilder("com.ironsource.adapters.").append(sdkName.toLowerCase(
                Locale.ENGLISH)).append(".").append(sdkName).append("Adapter").toString();
        boolean adapterExists = Reflection.classExists(adapterName);

        MrgLog.logVerbose(TAG + " IronSourceAdapter " + (adapterExists ? " FOUND: " : " NOT FOUND: ") + adapterName);
        return adapterExists;
    }

    private void prepareOtherPrivacyLibs(Activity activity, boolean ironSourceExists) {
        for (Adapters adapter : Adapters.values()) {
            // MyTarget is never skipped because of IronSource, and it is added without a log when
            // its class exists.
            if (adapter == Adapters.MY_TARGET) {
                PrivacyLibrary lib = createPrivacyLib(adapter.privacyClass, activity);
                if (lib != null && lib.isLibraryExists()) {
                    privacies.add(lib);
                }
            }
            else {
                // SDKs covered by an IronSource mediation adapter are left to IronSource
                if (ironSourceExists) {
                    // Checked only when IronSource itself is present, so without IronSource every
                    // adapter is tried.
                    if (isIronSourceAdapterExists(adapter.name)) {
                        MrgLog.logVerbose(TAG + " skip creation PrivacyLibrary " + adapter.privacyClass.getName());
                        continue;
                    }
                }
                PrivacyLibrary lib = createPrivacyLib(adapter.privacyClass, activity);
                if (lib != null) {
                    if (lib.isLibraryExists()) {
                        privacies.add(lib);
                    } else {
                        MrgLog.logVerbose(TAG + " " + adapter.name + " not found");
                    }
                }
            }
        }
    }

    public void allowShareData() {
        MrgLog.logCallerTrace();
        // Calls run in list order; if no library was found this does nothing.
        for (PrivacyLibrary privacyLibrary : privacies) {
            privacyLibrary.allowShareData();
        }
    }

    public void preventShareData() {
        MrgLog.logCallerTrace();
        for (PrivacyLibrary privacyLibrary : privacies) {
            privacyLibrary.preventShareData();
        }
    }

    /**
     * Each entry pairs the SDK name with the switch class created for it. The name builds the
     * IronSource adapter class name, so after the package part it must match the adapter's
     * capitalisation exactly.
     */
    public enum Adapters {
        AD_MOB("AdMob", AdMobilePrivacy.class),
        APP_LOVIN("AppLovin", AppLovinPrivacy.class),
        APPS_FLYER("AppsFlyer", AppsFlyerPrivacy.class),
        CHARTBOOST("Chartboost", ChartboostPrivacy.class),
        FACEBOOK("Facebook", FacebookPrivacy.class),
        FIREBASE_ANALYTICS("FirebaseAnalytics", FirebaseAnalyticsPrivacy.class),
        FLURRY("Flurry", FlurryPrivacy.class),
        FYBER("Fyber", FyberPrivacy.class),
        MINTEGRAL("Mintegral", MintegralPrivacy.class),
        MY_TARGET("MyTarget", MyTargetPrivacy.class),
        TAPJOY("Tapjoy", TapJoyPrivacy.class),
        UNITY_ADS("UnityAds", UnityAdsPrivacy.class),
        VUNGLE("Vungle", VunglePrivacy.class);

        public String name;
        public Class<? extends BasePrivacy> privacyClass;

        Adapters(String name, Class<? extends BasePrivacy> privacyClass) {
            this.name = name;
            this.privacyClass = privacyClass;
        }
    }
}
