/*
 * Collects identifiers and display, memory and network facts about the device, mostly through
 * getters that fill a public field once. getInstance creates the shared instance, and reset clears
 * its fields and queues fetchAdvertisingId on ThreadPools, so advertisingId arrives in the
 * background. getOpenUdid resolves a device id from the cached field or GdprHolder storage.
 * Failing those, it uses the advertising id, handing off to SendTask and DeviceIdCallback when
 * that id is not known yet. getMemoryMax also fills its field asynchronously.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import app.gdpr.GdprHolder;
import advertising.id.AdvertisingIdManager;
import ru.pelraro.mrgservice.MRGService;

/**
 * Process-wide cache of device properties. Most getters fill a field on the first call and return
 * the cached value after that. getAndroidId, getMemoryUse and getReachability dereference
 * MRGService.appContext without a null check, so that Context must be set before they are called.
 */
public class DeviceInfo {
    public static DeviceInfo instance;
    public int reachability;
    public String advertisingId;
    /**
     * Volatile because fetchAdvertisingId writes it on a pool thread while other threads, such as
     * the wait loop in SendBufferTask, poll it.
     */
    public volatile boolean advertisingIdSet;
    /**
     * Cached android id; "" stands for a null platform value, so null only means not yet read.
     */
    public String androidId;

    public interface IdCallback {
        void onId(String str);
    }

    /**
     * Has no methods; StatsReporter casts the instance it receives to AppInfoUpdate.
     */
    public interface ReadyCallback {
    }

    /**
     * Total memory in MiB as a decimal string, written by the background task in getMemoryMax;
     * volatile since that task runs on a pool thread.
     */
    public volatile String memoryMax;
    /**
     * Cached lowercase hex SHA-1 of the android id, null until getOdin1 succeeds.
     */
    public String odin1;
    public String openUdid;
    public String deviceName = null;
    public String systemVersion = null;
    public String platform = null;
    public String systemName = null;
    public String deviceModel = null;
    public String imei = null;
    public String serial = null;
    public String macAddress = null;
    public String wifiMacAddress = null;
    public String carrier = null;
    public DisplayMetrics displayMetrics = null;
    /**
     * Screen and density fields use 0 for not yet computed; StatsReporter fills them lazily.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int displayWidth = 0;
    public int displayHeight = 0;
    public float scaleDensity = 0.0f;
    public float screenDpiX = 0.0f;
    public float screenDpiY = 0.0f;
    public String memoryUse = null;
    public String udid = null;
    /**
     * True while a meminfo read is queued or running, so getMemoryMax queues at most one at a
     * time.
     */
    public volatile boolean memoryFetching = false;
    /**
     * Null means no check has been started; StatsReporter sets it to FALSE before queuing
     * JailbreakCheckTask.
     */
    public volatile Boolean jailbreak = null;

    /**
     * Creates the instance and runs reset on it under the class lock, so reset's advertising id
     * fetch is queued when the shared instance is made.
     */
    public static synchronized DeviceInfo getInstance() {
        DeviceInfo deviceInfo;
        synchronized (DeviceInfo.class) {
            if (instance == null) {
                instance = new DeviceInfo();
                instance.reset();
            }
            deviceInfo = instance;
        }
        return deviceInfo;
    }

    public DeviceInfo() {
    }

    /**
     * Clears the cached properties and queues fetchAdvertisingId on the pool. androidId, udid,
     * odin1, displayMetrics, the display sizes and jailbreak are not cleared, so they keep their
     * cached values.
     */
    public final void reset() {
        this.serial = null;
        this.imei = null;
        this.wifiMacAddress = null;
        this.macAddress = null;
        this.carrier = null;
        this.deviceModel = null;
        this.deviceName = null;
        this.openUdid = null;
        this.platform = null;
        this.reachability = 0;
        this.screenDpiX = 0.0f;
        this.screenDpiY = 0.0f;
        this.screenHeight = 0;
        this.screenWidth = 0;
        this.scaleDensity = 0.0f;
        this.systemVersion = null;
        this.memoryMax = null;
        this.memoryFetching = false;
        this.memoryUse = null;
        this.advertisingIdSet = false;
        this.advertisingId = null;
        if (!this.advertisingIdSet) {
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo.fetchAdvertisingId(DeviceInfo.this);
                }
            });
        }
    }

    /**
     * Fills advertisingId from AdvertisingIdManager when called off the main thread with
     * MRGService.appContext set; it returns at once if an id is already recorded.
     */
    public static void fetchAdvertisingId(DeviceInfo device) {
        if (!device.advertisingIdSet) {
            device.advertisingId = null;
            device.advertisingIdSet = false;
            // the advertising id may only be read off the main thread
            boolean offMainThread = Looper.getMainLooper().getThread() != Thread.currentThread();
            if (offMainThread) {
                try {
                    Context context = MRGService.appContext;
                    if (context != null) {
                        device.advertisingId = AdvertisingIdManager.getInfo(context).getId();
                        LazyInstance.getInstance().getClass();
                    }
                } catch (NoClassDefFoundError err) {
                    MrgLog.logVerbose("Google Play Services not found! Could not retrieve Advertising ID: " + err.getMessage());
                } catch (Exception e) {
                    MrgLog.logVerbose("Fail to retrieve Advertising ID: " + e.getMessage());
                }
                // Only a non-null id marks the field set; on failure or with a null context it
                // stays false, so a later call tries again.
                device.advertisingIdSet = device.advertisingId != null;
            } else {
                MrgLog.logVerbose("It is not allowed to retrieve Advertising ID in UI-tread");
            }
        }
    }

    /**
     * Returns the stored id if the preference exists; otherwise derives one, persists it under
     * "OpenUdid" and caches it in udid.
     */
    public static String getUdid(DeviceInfo device) {
        if (device.udid == null) {
            String id = Prefs.getString("OpenUdid", null);
            if (id == null) {
                id = device.getAndroidId();
                // The android id is rejected when null, equal to this constant or shorter than 15
                // characters; since getAndroidId turns null into "", an unreadable id always falls
                // to the random branch.
                if (id == null || id.equals("9774d56d682e549c") || id.length() < 15) {
                    SecureRandom random = new SecureRandom();
                    // A 64-bit random value as lowercase hex: at most 16 digits, and fewer when
                    // its top nibbles are zero, since toString drops leading zeros.
                    id = new BigInteger(64, random).toString(16);
                }
                Prefs.putString("OpenUdid", id);
            }
            device.udid = id;
        }
        return device.udid;
    }

    /**
     * Returns true at the first directory holding an entry named su, so "/system/bin" is checked
     * as "/system/bin/su"; an empty array gives false.
     */
    public static boolean hasSuBinary(String[] dirs) {
        for (String path : dirs) {
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public String getAndroidId() {
        if (this.androidId == null) {
            this.androidId = Settings.Secure.getString(MRGService.appContext.getContentResolver(), "android_id");
            if (this.androidId == null) {
                this.androidId = "";
            }
        }
        return this.androidId;
    }

    /**
     * Not cached: each call tries the network country, then the SIM country, then the default
     * locale, and uppercases the result, e.g. "" from the network and "de" from the SIM gives
     * "DE".
     */
    public String getCountry() {
        String countryIso = "";
        // A missing appContext throws inside the try and is caught, so the locale fallback still
        // applies.
        try {
            TelephonyManager tm = (TelephonyManager) MRGService.appContext.getSystemService("phone");
            if (tm != null) {
                countryIso = tm.getNetworkCountryIso();
                if (countryIso == null || countryIso.length() < 1) {
                    countryIso = tm.getSimCountryIso();
                }
            }
        } catch (Throwable t) {
            Log.e("MRGSDevice::getCountry", "Throwable " + t.getMessage(), t);
        }
        if ((countryIso == null || countryIso.length() < 1) && Locale.getDefault() != null) {
            countryIso = Locale.getDefault().getCountry();
        }
        return countryIso != null ? countryIso.toUpperCase() : "";
    }

    /**
     * Zero marks not computed; while metrics are unavailable this returns 0 and the next call
     * retries.
     */
    public int getDisplayWidth() {
        if (this.displayWidth == 0 && getDisplayMetrics() != null) {
            this.displayWidth = getDisplayMetrics().widthPixels;
        }
        return this.displayWidth;
    }

    public int getDisplayHeight() {
        if (this.displayHeight == 0 && getDisplayMetrics() != null) {
            this.displayHeight = getDisplayMetrics().heightPixels;
        }
        return this.displayHeight;
    }

    /**
     * Reads metrics from the application context's resources; a null appContext or a thrown error
     * leaves the field null, so later calls retry.
     */
    public final DisplayMetrics getDisplayMetrics() {
        if (this.displayMetrics == null) {
            try {
                if (MRGService.appContext != null) {
                    Context context = MRGService.appContext.getApplicationContext();
                    if (context != null) {
                        this.displayMetrics = context.getResources().getDisplayMetrics();
                    }
                }
            } catch (Throwable t) {
                Log.e("MRGSDevice", "getDisplayMetrics exception " + t.getMessage(), t);
            }
        }
        return this.displayMetrics;
    }

    public String getSerial() {
        if (this.serial == null) {
            this.serial = Build.SERIAL;
        }
        return this.serial;
    }

    /**
     * Only queues the read: the first call returns null and later calls return the value once the
     * pool task finishes. If ThreadPools drops the task, memoryFetching stays true and no further
     * read is queued.
     */
    public String getMemoryMax() {
        if (this.memoryMax == null && !this.memoryFetching) {
            this.memoryFetching = true;
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    long total = 0;
                    RandomAccessFile reader = null;
                    try {
                        reader = new RandomAccessFile("/proc/meminfo", "r");
                        long[] mInfos = new long[4];
                        for (int i = 0; i < 4; i++) {
                            // Parses lines like "MemTotal:   3900000 kB" to 3900000; the first
                            // value is taken as total, the next three are summed as free.
                            mInfos[i] = Long.parseLong(reader.readLine().split(":")[1].replace("kB", "").trim());
                        }
                        // kB to MiB by integer division, e.g. 3900000 / 1024 = 3808.
                        total = mInfos[0] / 1024;
                        long free = (mInfos[1] + mInfos[2] + mInfos[3]) / 1024;
                        MrgLog.logVerbose("total " + total + " free " + free + " rate " + (int) ((float) (total - free) / total * 100.0F));
                    } catch (Exception e) {
                        Log.e("MRGService", e.getMessage(), e);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ex) {
                                Log.e("MRGService", ex.getMessage(), ex);
                            }
                        }
                        // Set in finally, so a failed read stores "0" and is not retried.
                        DeviceInfo.this.memoryMax = "" + total;
                        DeviceInfo.this.memoryFetching = false;
                    }
                }
            });
        }
        return this.memoryMax;
    }

    /**
     * Cached after the first call. Only the first entry of the process list is measured; its total
     * PSS in kB is divided by 1024, e.g. 204800 becomes "200". A null list stores "0".
     */
    public String getMemoryUse() {
        if (this.memoryUse == null) {
            ActivityManager manager = (ActivityManager) MRGService.appContext.getSystemService("activity");
            int mem = 0;
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                TreeMap<Integer, String> pids = new TreeMap<>();
                ActivityManager.RunningAppProcessInfo proc = processes.get(0);
                pids.put(Integer.valueOf(proc.pid), proc.processName);
                for (Integer pid : pids.keySet()) {
                    Debug.MemoryInfo[] info = manager.getProcessMemoryInfo(new int[]{pid.intValue()});
                    if (info != null) {
                        for (Debug.MemoryInfo memoryInfo : info) {
                            mem = memoryInfo.getTotalPss() / 1024;
                        }
                    }
                }
                this.memoryUse = "" + mem;
            } else {
                this.memoryUse = "0";
            }
        }
        return this.memoryUse;
    }

    /**
     * Any failure along the chain (no context, no connection info, null address) returns ""
     * without caching, so the next call retries; a success is cached uppercased.
     */
    public String getWifiMacAddress() {
        try {
            if (this.wifiMacAddress == null) {
                try {
                    this.wifiMacAddress = ((WifiManager) MRGService.appContext.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getMacAddress().toUpperCase();
                } catch (Exception e) {
                    return "";
                }
            }
            return this.wifiMacAddress;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Manufacturer and model joined by a space, e.g. "Maker" and "M1" give "Maker M1";
     * getDeviceName copies it.
     */
    public String getDeviceModel() {
        if (this.deviceModel == null) {
            this.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        }
        return this.deviceModel;
    }

    public String getDeviceName() {
        if (this.deviceName == null) {
            this.deviceName = getDeviceModel();
        }
        return this.deviceName;
    }

    /**
     * A null appContext returns null without caching. The android id comes from Settings.Secure,
     * or Settings.System if that throws, and is hashed with SHA-1 into 40 lowercase hex
     * characters. A null id or a hashing error leaves odin1 null, so the next call tries again.
     */
    public String getOdin1() {
        if (this.odin1 != null) {
            return this.odin1;
        }
        if (MRGService.appContext == null) {
            return null;
        }
        String uid_plain = "";
        try {
            uid_plain = Settings.Secure.getString(MRGService.appContext.getContentResolver(), "android_id");
        } catch (Exception ex) {
            try {
                uid_plain = Settings.System.getString(MRGService.appContext.getContentResolver(), "android_id");
            } catch (Exception err) {
                MrgLog.logVerbose("Error generating ODIN1: " + err.getMessage());
                return null;
            }
        }
        String uid_sha1 = null;
        try {
            MessageDigest mdSha1 = MessageDigest.getInstance("SHA-1");
            mdSha1.update(uid_plain.getBytes("iso-8859-1"), 0, uid_plain.length());
            byte[] sha1hash = mdSha1.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < sha1hash.length; i++) {
                // High nibble of a possibly negative byte: 0xA3 (-93) widens to 0xFFFFFFA3, shifts
                // to 0x0FFFFFFA and masks to 10, printed as 'a' (10 - 10 + 97); the low nibble 3
                // becomes '3' (3 + 48).
                int halfbyte = (sha1hash[i] >>> 4) & 15;
                int two_halfs = 0;
                // high nibble first, then low nibble
                do {
                    if (halfbyte < 0 || halfbyte > 9) {
                        hexString.append((char) ((halfbyte - 10) + 97));
                    } else {
                        hexString.append((char) (halfbyte + 48));
                    }
                    halfbyte = sha1hash[i] & 15;
                } while (two_halfs++ < 1);
            }
            uid_sha1 = hexString.toString();
        } catch (Exception err2) {
            MrgLog.logVerbose("Error generating generating SHA-1: " + err2.getMessage());
        }
        this.odin1 = uid_sha1;
        return this.odin1;
    }

    /**
     * When the advertising id is not yet known, the callback is wrapped in DeviceIdCallback and
     * handed to SendTask, and this method returns without calling it. The wrapper substitutes
     * openUdid or getUdid when the id it gets is null or empty.
     */
    public void getOpenUdid(IdCallback callback) {
        Log.d("MRGSDevice", "getOpenUDID() called with: callback = [" + callback + "] _openUDID = " + (this.openUdid == null ? "null" : this.openUdid));
        if (this.openUdid != null) {
            callback.onId(this.openUdid);
            return;
        }
        this.openUdid = GdprHolder.loadStoredDeviceId("");
        Log.d("MRGSDevice", "generateMrgsDeviceId() called with: callbackOpenUDID = [" + callback + "] result = " + (this.openUdid == null ? "null" : this.openUdid));
        if (this.openUdid == null) {
            // Fills the androidId and serial caches and blanks imei before the advertising id is
            // consulted.
            getAndroidId();
            this.imei = "";
            getSerial();
            if (!this.advertisingIdSet) {
                IdCallback cb = new DeviceIdCallback(this, "", callback);
                Log.d("MRGSDevice", "getAdvertisingIdCallback() called with: callback = [" + cb + "] isAdvertisingIdSet()" + this.advertisingIdSet);
                // Re-read because fetchAdvertisingId can set the flag on a pool thread between the
                // two checks.
                if (this.advertisingIdSet) {
                    cb.onId(this.advertisingId);
                    return;
                } else {
                    new SendTask(this, cb, Looper.getMainLooper().getThread() == Thread.currentThread()).execute(new Void[0]);
                    return;
                }
            }
            // Reached only when the advertising id is already known: it becomes the device id and
            // is passed to GdprHolder.storeDeviceId.
            this.openUdid = this.advertisingId;
            GdprHolder.storeDeviceId(this.openUdid);
        }
        MrgLog.logVerbose("generateMrgsDeviceId: " + this.openUdid);
        callback.onId(this.openUdid);
    }

    /**
     * Returns 0 for no connection and 1 for connected. It returns 2 when the last connected
     * network seen is mobile, Wi-Fi or ethernet. The result is also cached in reachability.
     */
    public int getReachability() {
        ConnectivityManager manager = (ConnectivityManager) MRGService.appContext.getSystemService("connectivity");
        boolean wifi = false;
        boolean connected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 every Network is inspected; older versions walk getAllNetworkInfo, which
            // may be null.
            for (Network network : manager.getAllNetworks()) {
                NetworkInfo networkInfo = manager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_WIFI:
                        case ConnectivityManager.TYPE_ETHERNET:
                            // Each connected network overwrites this, so only the last one counts:
                            // Wi-Fi followed by a connected VPN leaves false and yields 1.
                            wifi = true;
                            break;
                        default:
                            wifi = false;
                            break;
                    }
                    connected = true;
                }
            }
        } else {
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.isConnected()) {
                        switch (networkInfo.getType()) {
                            case ConnectivityManager.TYPE_MOBILE:
                            case ConnectivityManager.TYPE_WIFI:
                            case ConnectivityManager.TYPE_ETHERNET:
                                wifi = true;
                                break;
                            default:
                                wifi = false;
                                break;
                        }
                        connected = true;
                    }
                }
            }
        }
        int result = !connected ? 0 : wifi ? 2 : 1;
        this.reachability = result;
        return result;
    }
}
