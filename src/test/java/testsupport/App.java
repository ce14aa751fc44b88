// Test harness: starts the stand-in server once, resets the process-wide state a test run leaves
// behind in the one Robolectric sandbox, starts MainActivity as the host does, and pumps the main
// looper while the app's background work runs.
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.GHL.NativeCalls;
import com.zbs.ramblecat.android.MainActivity;
import com.zbs.ramblecat.android.R;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import advertising.id.AdvertisingIdManager;
import app.core.AppInfo;
import app.core.DeviceInfo;
import app.core.StatsSender;
import app.core.UserManager;
import app.gdpr.GdprHolder;
import app.lifecycle.ActivityTracker;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.MRGService;

public final class App {
    private App() {
    }

    /**
     * Clears what an earlier test left in the SDK's statics and in the stand-in server, and points
     * the SDK at this test's application.
     */
    public static void reset() throws Exception {
        StandInServerProcess.start();
        StandInServerProcess.get("reset");
        StandInServerProcess.post("secret", "appId=" + RuntimeEnvironment.getApplication().getString(R.string.mrgs_app_id)
                + "&secret=" + RuntimeEnvironment.getApplication().getString(R.string.mrgs_app_secret));
        // A user where GDPR does not apply, unless a test says otherwise: a failing country
        // lookup would hold a pool thread for its 30 s of retries.
        StandInServerProcess.post("country", "country=US&region=NY");
        MRGService.instance = null;
        MRGService.initCalled = false;
        MRGService.initialized = false;
        ActivityTracker.INSTANCE = null;
        MRGService.appContext = null;
        MRGService.setAppContext(RuntimeEnvironment.getApplication());
        GdprHolder.instance = null;
        AdvertisingIdManager.INSTANCE = null;
        AppInfo.instance = null;
        DeviceInfo.instance = null;
        UserManager.instance = null;
        MRGSMyTracker.instance = null;
        synchronized (StatsSender.sendingBuffer) {
            StatsSender.sendingBuffer.clear();
        }
        StatsSender.metricsBuffer = new ArrayList<>();
        StatsSender.lastSendAttempt = 0;
        synchronized (NativeCalls.calls) {
            NativeCalls.calls.clear();
        }
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the main looper until the condition holds; fails after the timeout.
     */
    public static void idleUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The native calls of that name recorded so far: {name, first argument, second, thread}.
     */
    public static List<String[]> nativeCalls(String name) {
        List<String[]> result = new ArrayList<>();
        synchronized (NativeCalls.calls) {
            for (String[] call : NativeCalls.calls) {
                if (call[0].equals(name)) {
                    result.add(call);
                }
            }
        }
        return result;
    }

    /**
     * The values nativeResponse carried under key, in order.
     */
    public static List<String> responses(String key) {
        List<String> result = new ArrayList<>();
        for (String[] call : nativeCalls("nativeResponse")) {
            if (call[1].equals(key)) {
                result.add(call[2]);
            }
        }
        return result;
    }

    /**
     * The stats requests the stand-in has kept.
     */
    public static JSONArray apiRequests() throws Exception {
        return new JSONArray(StandInServerProcess.get("api"));
    }

    public static JSONArray gdprEvents() throws Exception {
        return new JSONArray(StandInServerProcess.get("gdpr"));
    }
}
