/* Stand-in for IronSource's static entry (shrunk name c.e.a.a.a.g.a_2): init, rewarded availability, capping, show, meta data. */
package c.e.a.a.a.g;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import c.f.d.b0;
import c.f.d.f0;
import c.f.d.g1;
import c.f.d.m;
import c.f.d.x1.n;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Listener callbacks go to the listener g1.b holds when they run, posted to the main looper.
 */
public class a_2 {
    /** The app key given to Z; null before init. */
    public static volatile String appKey;
    /** The ad units given to Z. */
    public static volatile b0[] adUnits;
    public static volatile boolean initialized;

    /** Whether a rewarded ad is available (none by default); change it with setAvailable. */
    public static volatile boolean available;
    /** Names of the capped placements. */
    public static final Set<String> capped = ConcurrentHashMap.newKeySet();
    /** Placements by name, each with its reward name and amount. */
    public static final Map<String, Placement> placements = new ConcurrentHashMap<>();
    /** The placement shown for C0(null). */
    public static volatile Placement defaultPlacement;
    /** When set, a show fails with this error. */
    public static volatile IronSourceError showError;
    /** The placement name of each show, in order (null for the default placement). */
    public static final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    /** Meta data given to A0. */
    public static final Map<String, String> metaData = Collections.synchronizedMap(new HashMap<>());

    public static void Z(Activity activity, String key, b0... units) {
        appKey = key;
        adUnits = units;
        if (Arrays.asList(units).contains(b0.REWARDED_VIDEO)) {
            f0 sdk = f0.l();
            if (sdk.e == null) {
                sdk.e = new m();
            }
        }
        initialized = true;
        if (available) {
            post(listener -> listener.onRewardedVideoAvailabilityChanged(true));
        }
    }

    /** Sets availability; a change is reported to the listener. */
    public static void setAvailable(boolean value) {
        boolean changed = available != value;
        available = value;
        if (changed) {
            post(listener -> listener.onRewardedVideoAvailabilityChanged(value));
        }
    }

    public static boolean k0() {
        return available;
    }

    public static boolean l0(String placementName) {
        return capped.contains(placementName);
    }

    public static void C0(String placementName) {
        shown.add(placementName);
        Placement placement = placementName == null ? defaultPlacement : placements.get(placementName);
        IronSourceError error = showError;
        if (error == null && placement == null) {
            error = new IronSourceError(-1, "no placement " + placementName);
        }
        if (error != null) {
            IronSourceError failure = error;
            post(listener -> listener.onRewardedVideoAdShowFailed(failure));
            return;
        }
        post(n::onRewardedVideoAdOpened);
        post(n::onRewardedVideoAdStarted);
        post(n::onRewardedVideoAdEnded);
        post(listener -> listener.onRewardedVideoAdRewarded(placement));
        post(n::onRewardedVideoAdClosed);
    }

    public static void A0(String key, String value) {
        metaData.put(key, value);
    }

    private static void post(Consumer<n> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            g1 holder = g1.b();
            n listener;
            synchronized (holder) {
                listener = holder.a;
            }
            if (listener != null) {
                callback.accept(listener);
            }
        });
    }
}
