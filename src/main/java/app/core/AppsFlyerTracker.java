/*
 * Connects the AppsFlyer SDK to a tracker configured through setOption: when the tracker is
 * enabled, init starts the SDK with the configured app key and sets the customer user id once a
 * device id arrives. SDK attribution and conversion callbacks land in conversionListener, which
 * turns each payload into JSON or error text, keeps the latest one in an Optional field and passes
 * it on to listener if one is set. sendPurchase logs purchase events through the same SDK instance
 * and uses the context stored by init.
 */
package app.core;

import android.content.Context;

import app.gdpr.context.ContextHolder;
import app.gdpr.util.function.Optional;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.mrgservice.MRGSMap;

public class AppsFlyerTracker extends TrackerBase {
    /**
     * Name of the private preferences file that the device id callback in init reads a stored
     * customerUserId from.
     */
    private static final String PREFS_NAME = "mrgs.analytics.appsflyer";
    public String appKey;
    public Optional<String> appOpenData;
    public Optional<String> attributionFailureData;
    public Context context;
    public Optional<String> conversionData;
    public Optional<String> conversionDataFailData;
    public ContextHolder contextHolder;
    public Optional<AttributionListener> listener;
    /**
     * Map payloads are copied into an MRGSMap and kept as its JSON string, while error callbacks
     * keep the text as given. A null error text leaves its field empty, and nothing is forwarded.
     */
    public AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
            MRGSMap data = new MRGSMap();
            data.putAll(map);
            AppsFlyerTracker.this.appOpenData = Optional.ofNullable(data.asJsonString());
            if (AppsFlyerTracker.this.listener.isPresent() && AppsFlyerTracker.this.appOpenData.isPresent()) {
                AppsFlyerTracker.this.listener.get().onAppOpenAttribution(AppsFlyerTracker.this.appOpenData.get());
            }
        }

        @Override
        public void onAttributionFailure(String error) {
            AppsFlyerTracker.this.attributionFailureData = Optional.ofNullable(error);
            if (AppsFlyerTracker.this.listener.isPresent() && AppsFlyerTracker.this.attributionFailureData.isPresent()) {
                AppsFlyerTracker.this.listener.get().onAttributionFailure(AppsFlyerTracker.this.attributionFailureData.get());
            }
        }

        @Override
        public void onConversionDataFail(String error) {
            AppsFlyerTracker.this.conversionDataFailData = Optional.ofNullable(error);
            if (AppsFlyerTracker.this.listener.isPresent() && AppsFlyerTracker.this.conversionDataFailData.isPresent()) {
                AppsFlyerTracker.this.listener.get().onConversionDataFail(AppsFlyerTracker.this.conversionDataFailData.get());
            }
        }

        @Override
        public void onConversionDataSuccess(Map<String, Object> map) {
            MRGSMap data = new MRGSMap();
            data.putAll(map);
            AppsFlyerTracker.this.conversionData = Optional.ofNullable(data.asJsonString());
            if (AppsFlyerTracker.this.listener.isPresent() && AppsFlyerTracker.this.conversionData.isPresent()) {
                AppsFlyerTracker.this.listener.get().onConversionDataSuccess(AppsFlyerTracker.this.conversionData.get());
            }
        }
    };
    public boolean forwardMetrics = false;
    public boolean dontForwardPayments = true;
    public boolean collectOaid = false;

    public interface AttributionListener {
        void onAppOpenAttribution(String json);

        void onAttributionFailure(String error);

        void onConversionDataFail(String error);

        void onConversionDataSuccess(String json);
    }

    /**
     * Every Optional field starts as the shared Optional.EMPTY, so the isPresent checks in the
     * callbacks hold before any data arrives; appKey stays empty until setOption sets it.
     */
    public AppsFlyerTracker() {
        Optional optional = Optional.EMPTY;
        this.conversionData = optional;
        this.appOpenData = optional;
        this.conversionDataFailData = optional;
        this.attributionFailureData = optional;
        this.listener = optional;
        this.context = null;
        this.appKey = "";
    }

    @Override
    public String getName() {
        return "AppsFlyer";
    }

    /**
     * The base class sees every option first; this class then reads three keys and ignores the
     * rest. Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or "1"
     * give false.
     */
    @Override
    public void setOption(String key, String value) {
        super.setOption(key, value);
        switch (key) {
            case "dontForwardReportedPayments":
                this.dontForwardPayments = Boolean.parseBoolean(value);
                break;
            case "app_key":
                this.appKey = value;
                break;
            case "forwardMetrics":
                this.forwardMetrics = Boolean.parseBoolean(value);
                break;
            default:
                break;
        }
    }

    /**
     * context and contextHolder are stored even when the tracker is disabled, but the SDK is
     * started only when enabled. setOption with app_key must run before init, because the key is
     * read here.
     */
    public void init(Context context) {
        this.context = context;
        this.contextHolder = new ContextHolder(context);
        if (this.enabled) {
            log("init");
            AppsFlyerLib.getInstance().init(this.appKey, this.conversionListener, context.getApplicationContext());
            if (this.debug) {
                AppsFlyerProperties.getInstance().set("shouldLog", true);
                AppsFlyerProperties.getInstance().set("logLevel", 5);
            }
            AppsFlyerLib.getInstance().setCollectOaid(this.collectOaid);
            // The customer user id is set from inside this callback, whenever getOpenUdid delivers
            // a device id.
            DeviceInfo.getInstance().getOpenUdid(new DeviceInfo.IdCallback() {
                @Override
                public void onId(String deviceId) {
                    // a stored customer user id takes precedence over the device id
                    String userId = AppsFlyerTracker.this.contextHolder.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .getString("customerUserId", null);
                    AppsFlyerLib.getInstance().setCustomerUserId(userId != null ? userId : deviceId);
                }
            });
            return;
        }
        MrgLog.logVerbose("MRGSAppsFlyer is disabled by config");
    }

    /**
     * Does nothing when disabled. Otherwise it sends an af_purchase event whose values sit in a
     * sorted map; for example 4.99 and "USD" give {af_currency=USD, af_revenue=4.99}. It passes
     * the context stored by init, which is null if init has not run.
     */
    public void sendPurchase(double revenue, String currency) {
        if (this.enabled) {
            log("sendPurchase " + revenue + " " + currency);
            TreeMap eventValues = new TreeMap();
            eventValues.put("af_currency", currency);
            eventValues.put("af_revenue", Double.valueOf(revenue));
            AppsFlyerLib.getInstance().logEvent(this.context, "af_purchase", eventValues);
        }
    }
}
