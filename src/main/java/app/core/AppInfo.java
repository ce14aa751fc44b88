/*
 * Reads package metadata for the running app through the package manager of MRGService.appContext
 * and keeps each found value in a field of one shared instance returned by getInstance. Each
 * getter returns its cached field when it is set and otherwise queries the package manager; a null
 * result is not cached, so later calls try again, for example once the context exists.
 * getAppInfoMap calls the getters to build a map, and sendInfo encodes a map, encrypts it and
 * stores it as Base64 text in preferences.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import common.util.text.helpers.Strings;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;

/**
 * Process-wide holder for application metadata. It is read through the package manager of the
 * context in MRGService.appContext. Each value is cached once it is found.
 */
public class AppInfo {
    public String bundleIdentifier;
    public String bundleName;
    public String buildNumber;
    public String displayName;
    public String versionName;
    public static AppInfo instance = null;
    public int sessionStartTime = 0;
    public int currentDay = 0;
    public int allSessionTime = 0;
    public int todaySessionTime = 0;
    public int errorCount = 0;
    public String userId = null;
    public String deviceId = null;
    public int lastActiveTime = 0;
    public String appId = null;
    public String appSecret = null;

    /**
     * Creates the single instance on first call; the synchronized method and the inner block both
     * lock on AppInfo.class, so concurrent first calls get the same object.
     */
    public static synchronized AppInfo getInstance() {
        AppInfo appInfo;
        synchronized (AppInfo.class) {
            if (instance == null) {
                instance = new AppInfo();
            }
            appInfo = instance;
        }
        return appInfo;
    }

    /**
     * Returns the versionCode of the app's own package as decimal text, for example 42 becomes
     * "42". Without a context or package manager it returns null and caches nothing; a missing
     * package also gives null, and any other failure is logged under tag MRGSApplication and gives
     * null.
     */
    public String getApplicationBuild() {
        if (this.buildNumber != null) {
            return this.buildNumber;
        }
        try {
            Context cachedContext = MRGService.appContext;
            if (cachedContext != null) {
                PackageManager packageManager = cachedContext.getPackageManager();
                if (packageManager != null) {
                    this.buildNumber = Strings.builder("").append(packageManager.getPackageInfo(cachedContext.getPackageName(), 0).versionCode).toString();
                    return this.buildNumber;
                }
                return null;
            }
            return null;
        } catch (PackageManager.NameNotFoundException unused) {
            this.buildNumber = null;
            return null;
        } catch (Throwable th) {
            Log.e("MRGSApplication", "getApplicationBuild " + th.getMessage(), th);
            return null;
        }
    }

    /**
     * If appContext is null, the exception thrown by getPackageName is logged and null is
     * returned, so the next call tries again.
     */
    public String getBundleIdentifier() {
        if (this.bundleIdentifier == null) {
            try {
                this.bundleIdentifier = MRGService.appContext.getPackageName();
            } catch (Throwable th) {
                MrgLog.logErrorWithCause("getApplicationBundleIdentifier", th);
            }
        }
        return this.bundleIdentifier;
    }

    /**
     * Resolves the label through the application context's package manager but looks it up by the
     * cached context's package name. If getApplicationInfo returns null the name becomes
     * "(unknown)", and that text is cached like a real label.
     */
    public String getBundleName() {
        if (this.bundleName == null) {
            Context cachedContext = MRGService.appContext;
            // A missing context only logs; the lookup block below is skipped and null is returned.
            if (cachedContext == null) {
                MrgLog.logVerbose("Unique: context is not initialized, initialize it first");
                this.bundleName = null;
            }
            if (cachedContext != null) {
                try {
                    Context applicationContext = cachedContext.getApplicationContext();
                    if (applicationContext != null) {
                        PackageManager packageManager = applicationContext.getPackageManager();
                        if (packageManager != null) {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(cachedContext.getPackageName(), 0);
                            this.bundleName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
                        }
                    }
                } catch (PackageManager.NameNotFoundException unused) {
                    this.bundleName = null;
                } catch (Throwable th) {
                    MrgLog.logErrorWithCause(Strings.builder("Exception on getApplicationBundleName - ").append(th.getMessage()).toString(), th);
                }
            }
        }
        return this.bundleName;
    }

    /**
     * Same lookup as getApplicationBuild, but returns PackageInfo.versionName as stored; that
     * value may itself be null and is then fetched again on the next call.
     */
    public String getVersionName() {
        if (this.versionName != null) {
            return this.versionName;
        }
        try {
            Context cachedContext = MRGService.appContext;
            if (cachedContext != null) {
                String packageName = cachedContext.getPackageName();
                PackageManager packageManager = cachedContext.getPackageManager();
                if (packageManager != null) {
                    this.versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                    return this.versionName;
                }
                return null;
            }
            return null;
        } catch (PackageManager.NameNotFoundException unused) {
            this.versionName = null;
            return null;
        } catch (Throwable th) {
            MrgLog.logErrorWithCause(Strings.builder("Exception on getAppVersion - ").append(th.getMessage()).toString(), th);
            return null;
        }
    }

    /**
     * Builds a fresh map on each call and adds each key only when its value is non-null. The
     * version and build getters still run and fill their caches, but their two keys are removed
     * before return, so the result holds at most applicationBundleIdentifier,
     * applicationBundleName and applicationBundleDisplayName.
     */
    public final MRGSMap getAppInfoMap() {
        MRGSMap appInfoMap = new MRGSMap();
        if (getBundleIdentifier() != null) {
            appInfoMap.put("applicationBundleIdentifier", this.bundleIdentifier);
        }
        if (getBundleName() != null) {
            appInfoMap.put("applicationBundleName", this.bundleName);
        }
        // The display name comes from getApplicationInfo with GET_META_DATA for
        // getBundleIdentifier(); a missing package is logged under tag MRGService and leaves
        // displayName null for a retry on the next call.
        if (this.displayName == null) {
            try {
                Context cachedContext = MRGService.appContext;
                if (cachedContext != null) {
                    PackageManager packageManager = cachedContext.getPackageManager();
                    if (packageManager != null) {
                        this.displayName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(getBundleIdentifier(), PackageManager.GET_META_DATA)).toString();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("MRGService", e.getMessage(), e);
            } catch (Throwable th) {
                MrgLog.logErrorWithCause(Strings.builder("Exception on getApplicationBundleDisplayName - ").append(th.getMessage()).toString(), th);
            }
        }
        if (this.displayName != null) {
            appInfoMap.put("applicationBundleDisplayName", this.displayName);
        }
        if (getVersionName() != null) {
            appInfoMap.put("applicationVersion", this.versionName);
        }
        if (getApplicationBuild() != null) {
            appInfoMap.put("applicationBuild", this.buildNumber);
        }
        appInfoMap.remove("applicationVersion");
        appInfoMap.remove("applicationBuild");
        return appInfoMap;
    }

    /**
     * Serializes info with ArchiveCodec, encrypts the bytes with Prefs.encrypt using the bytes of
     * the string decoded from StringTable.tableB as key, and stores the Base64 text under the
     * MRGServiceApplication preference.
     */
    public final void sendInfo(MRGSMap info) {
        Prefs.putString("MRGServiceApplication", Base64.encodeToString(Prefs.encrypt(ArchiveCodec.encode(info).toBytes(), StringTable.decodeString(StringTable.tableB).getBytes()), Base64.DEFAULT));
    }
}
