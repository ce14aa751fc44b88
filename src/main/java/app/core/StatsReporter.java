/*
 * Builds and queues the applicationRun report for a resolved device id. onId gathers ids, locale,
 * OS, display, memory, network, carrier and flag values from deviceInfo into a POST map. It adds
 * the application map from the AppInfoUpdate callback, pairs it with a GET entry built from
 * "action" and "applicationRun", and passes the request to StatsSender.enqueue. Many DeviceInfo
 * fields are filled here as a side effect and stay cached for later reports.
 */
package app.core;

import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

public class StatsReporter implements DeviceInfo.IdCallback {
    public final DeviceInfo.ReadyCallback callback;
    public final DeviceInfo deviceInfo;

    public StatsReporter(DeviceInfo deviceInfo, DeviceInfo.ReadyCallback readyCallback) {
        this.deviceInfo = deviceInfo;
        this.callback = readyCallback;
    }

    @Override
    public void onId(String id) {
        MRGSMap options = new MRGSMap();
        options.addObject("openUDID", id);
        options.addObject("odin1", this.deviceInfo.getOdin1());
        // The udid is read from the shared instance, not from deviceInfo, so the two differ if
        // another DeviceInfo was passed in.
        options.addObject("udid", DeviceInfo.getUdid(DeviceInfo.getInstance()));
        // The key is left out entirely until fetchAdvertisingId has stored a non-null id.
        if (this.deviceInfo.advertisingIdSet) {
            options.addObject("advertisingIdentifier", this.deviceInfo.advertisingId);
        }
        this.deviceInfo.getClass();
        options.addObject("language", Locale.getDefault().getLanguage());
        options.addObject("country", this.deviceInfo.getCountry());
        DeviceInfo deviceInfo = this.deviceInfo;
        if (deviceInfo.systemVersion == null) {
            deviceInfo.systemVersion = Build.VERSION.RELEASE;
        }
        options.addObject("systemVersion", deviceInfo.systemVersion);
        options.addObject("name", this.deviceInfo.getDeviceName());
        options.addObject("model", this.deviceInfo.getDeviceModel());
        options.addObject("localizedModel", this.deviceInfo.getDeviceModel());
        deviceInfo = this.deviceInfo;
        if (deviceInfo.systemName == null) {
            deviceInfo.systemName = "Android";
        }
        options.addObject("systemName", deviceInfo.systemName);
        deviceInfo = this.deviceInfo;
        String wifiMac = null;
        // macAddress caches the Prefs.hash of the Wi-Fi MAC, while macAddressWiFi below sends the
        // raw uppercase value.
        if (deviceInfo.macAddress == null) {
            String tmpMac = deviceInfo.getWifiMacAddress();
            if (tmpMac != null) {
                tmpMac = Prefs.hash(tmpMac);
                deviceInfo.macAddress = tmpMac;
                wifiMac = tmpMac;
            }
        } else {
            wifiMac = deviceInfo.macAddress;
        }
        options.addObject("macAddress", wifiMac);
        options.addObject("macAddressWiFi", this.deviceInfo.getWifiMacAddress());
        options.addObject("deviceSerial", this.deviceInfo.getSerial());
        // IMEI and googleAccountPrimary are always sent empty.
        this.deviceInfo.imei = "";
        options.addObject("IMEI", this.deviceInfo.imei);
        this.deviceInfo.getClass();
        options.addObject("googleAccountPrimary", "");
        // May be null in the first report, because getMemoryMax only queues the read.
        options.addObject("memoryMax", this.deviceInfo.getMemoryMax());
        options.addObject("memoryUse", this.deviceInfo.getMemoryUse());
        deviceInfo = this.deviceInfo;
        // Screen and application sizes both come from the display metrics in pixels; screenScale
        // is a fixed 1.
        deviceInfo.screenWidth = deviceInfo.getDisplayWidth();
        options.addObject("screenWidth", this.deviceInfo.screenWidth);
        deviceInfo = this.deviceInfo;
        deviceInfo.screenHeight = deviceInfo.getDisplayHeight();
        options.addObject("screenHeight", this.deviceInfo.screenHeight);
        options.addObject("applicationWidth", this.deviceInfo.getDisplayWidth());
        options.addObject("applicationHeight", this.deviceInfo.getDisplayHeight());
        options.addObject("screenScale", 1);
        deviceInfo = this.deviceInfo;
        // The 0.0f check makes the first nonzero reading stick; while metrics are missing, 0.0 is
        // sent.
        if (deviceInfo.scaleDensity == 0.0f && deviceInfo.getDisplayMetrics() != null) {
            deviceInfo.scaleDensity = deviceInfo.getDisplayMetrics().scaledDensity;
        }
        options.addObject("scaleDensity", deviceInfo.scaleDensity);
        deviceInfo = this.deviceInfo;
        if (deviceInfo.screenDpiX == 0.0f && deviceInfo.getDisplayMetrics() != null) {
            deviceInfo.screenDpiX = deviceInfo.getDisplayMetrics().xdpi;
        }
        options.addObject("screenDpiX", deviceInfo.screenDpiX);
        deviceInfo = this.deviceInfo;
        if (deviceInfo.screenDpiY == 0.0f && deviceInfo.getDisplayMetrics() != null) {
            deviceInfo.screenDpiY = deviceInfo.getDisplayMetrics().ydpi;
        }
        options.addObject("screenDpiY", deviceInfo.screenDpiY);
        options.addObject("currentTime", Prefs.now());
        this.deviceInfo.getClass();
        // offset from UTC in minutes, sent as +HHMM / -HHMM
        int utcOffsetMinutes = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;
        // Integer division truncates toward zero, so both parts are taken as absolute values: -210
        // minutes gives 3 and 30, formatted "-0330"; +330 gives "+0530".
        int minutePart = Math.abs(utcOffsetMinutes % 60);
        options.addObject("timeZone", String.format(Locale.ENGLISH, "%s%02d%02d", new Object[]{utcOffsetMinutes >= 0 ? "+" : "-", Integer.valueOf(Math.abs(utcOffsetMinutes / 60)), Integer.valueOf(minutePart)}));
        deviceInfo = this.deviceInfo;
        if (deviceInfo.platform == null) {
            deviceInfo.platform = "Android";
        }
        options.addObject("platform", deviceInfo.platform);
        // Recomputed on every report, unlike most values here.
        options.addObject("reachability", Integer.valueOf(this.deviceInfo.getReachability()));
        deviceInfo = this.deviceInfo;
        // A thrown error or null SIM operator name caches "", so the lookup is not repeated.
        if (deviceInfo.carrier == null) {
            try {
                deviceInfo.carrier = ((TelephonyManager) MRGService.appContext.getSystemService("phone")).getSimOperatorName();
            } catch (Throwable t) {
                Log.e("MRGSDevice::getCarrier", "Throwable " + t.getMessage(), t);
            }
            if (deviceInfo.carrier == null) {
                deviceInfo.carrier = "";
            }
        }
        options.addObject("carrier", deviceInfo.carrier);
        this.deviceInfo.getClass();
        if (MRGService.getInstance().testDevice) {
            options.addObject("testDevice", Integer.valueOf(1));
        }
        deviceInfo = this.deviceInfo;
        // Set to FALSE before the check is queued, so this report sends "0" and the check is
        // queued only once; later reports send whatever the field holds then.
        if (deviceInfo.jailbreak == null) {
            deviceInfo.jailbreak = Boolean.FALSE;
            ThreadPools.execute(new JailbreakCheckTask(deviceInfo));
        }
        options.addObject("jailbreak", deviceInfo.jailbreak.booleanValue() ? "1" : "0");
        // The ReadyCallback must be an AppInfoUpdate, otherwise this cast throws.
        AppInfoUpdate payload = (AppInfoUpdate) this.callback;
        payload.getClass();
        MRGSMap request = new MRGSMap();
        // GET carries the action, and POST carries the collected options plus the application map.
        request.put("GET", new MRGSMap("action", "applicationRun"));
        options.addObject("application", payload.application.getAppInfoMap());
        request.put("POST", options);
        StatsSender.enqueue(request);
    }
}
