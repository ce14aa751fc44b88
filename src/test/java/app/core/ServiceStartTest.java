package app.core;

import static app.core.StatsPipelineTest.await;
import static app.core.StatsPipelineTest.reqs;
import static app.core.StatsPipelineTest.start;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.my.tracker.MyTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import advertising.id.AdvertisingIdManager;
import advertising.id.google.GoogleAdvertisingIdProvider;
import app.gdpr.GdprHolder;
import app.gdpr.util.function.Optional;
import ru.pelraro.mrgsdependencies.MRGSDependenciesVersion;
import ru.pelraro.mrgservice.MRGService;
import testsupport.App;

/** Service start, its trackers, and the sessions the activity starts and stops make. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {
    @Before
    public void setUp() throws Exception {
        // Shared with StatsPipelineTest so both classes start from the same cleared statics,
        // including the framework version that dependencyOfAnotherVersionAbortsStart changes.
        StatsPipelineTest.reset();
    }

    static int count(Object text, String part) {
        // Counts occurrences by splitting, and part is a regular expression. The limit -1 keeps
        // trailing empty pieces, so a match at the very end still counts: "a1b1" split on "1"
        // gives ["a", "b", ""], and 3 - 1 = 2.
        return text.toString().split(part, -1).length - 1;
    }

    @Test
    public void startAppliesOptionsAndRunsModulesAndSender() throws Exception {
        var controller = start();
        MRGService service = MRGService.instance;
        assertTrue(AdvertisingIdManager.INSTANCE.provider instanceof GoogleAdvertisingIdProvider);
        assertEquals("812345678 run-label", service.googleConversion.conversionId + " " + service.googleConversion.firstRunLabel);
        assertEquals("71234567890123456789", MyTracker.trackerId);
        assertFalse(service.appsFlyer.dontForwardPayments);
        assertTrue(StatsSender.worker.isAlive());
        ServiceConfig config = service.config;
        // A second start on the same service must keep the config it already built, which the
        // assertSame on the next line checks.
        controller.get().startWithGDPRAccepted(false);
        assertSame(config, MRGService.instance.config);
        // Pausing and stopping is what produces the stopActivity event checked below.
        controller.pause().stop();
        List<Object> names = MyTracker.events.stream().map(e -> e[0]).toList();
        assertTrue(names.toString(), names.containsAll(List.of("startActivity", "launch", "stopActivity")));
        // a later activity that needs no agreement starts the service session again
        var laterController = App.launch();
        App.idleUntil("consent status", 10000, () -> !laterController.get().waitGDPR());
        // The later activity starts the session again, so the sender must not be left paused from
        // the stop above.
        assertFalse(StatsSender.paused);
    }

    @Test
    public void ownInstallSourceIsSentOnceAsTracking() throws Exception {
        var controller = start();
        JSONObject tracking = await("Tracking", 1);
        assertEquals("ramblecat_site", tracking.getJSONObject("post").getJSONObject("tracking").getString("utm_source"));
        // The source is also stored, and the MRGSIsSourceSent flag marks it as sent, which stops a
        // second Tracking request.
        assertEquals("ramblecat_site", Prefs.getString("MRGSUtmSource", ""));
        assertTrue(Prefs.getBoolean("MRGSIsSourceSent", false));
        // Clearing initCalled lets startWithGDPRAccepted run the init path again, as a new start
        // would.
        MRGService.initCalled = false;
        controller.get().startWithGDPRAccepted(false);
        await("applicationRun", 1);
        // Still one Tracking request after a second applicationRun, so the stored flag held.
        assertEquals(1, reqs("Tracking").size());
    }

    @Test
    public void dependencyOfAnotherVersionAbortsStart() {
        // Differs from the "4.5.2" set in reset, so start must throw and leave the service
        // uninitialized.
        MRGSDependenciesVersion.FRAMEWORK_VERSION = "4.4.0";
        RuntimeException e = assertThrows(RuntimeException.class, StatsPipelineTest::start);
        assertEquals("MRGService and MRGServiceDependencies have different version!!!", e.getMessage());
        assertFalse(MRGService.initialized);
    }

    @Test
    public void appsFlyerStartsWithKeyAndForwardsAttribution() throws Exception {
        start();
        var af = AppsFlyerLib.getInstance();
        var tracker = MRGService.instance.appsFlyer;
        assertEquals("rc0KaIrbPzzk5461", af.appKey);
        // The customer user id is set off the calling thread, so the test waits for it before
        // comparing it with the stored device id.
        App.idleUntil("customer user id", 20000, () -> af.customerUserId != null);
        assertEquals(GdprHolder.loadStoredDeviceId(""), af.customerUserId);
        // Conversion data that arrives before a listener is attached is kept as JSON in
        // conversionData.
        af.listener.onConversionDataSuccess(Map.of("media_source", "organic"));
        List<String> got = new ArrayList<>();
        // A dynamic proxy records each listener call as "method firstArgument". It is attached
        // after the conversion data, so only the failure below is recorded.
        tracker.listener = Optional.of((AppsFlyerTracker.AttributionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppsFlyerTracker.AttributionListener.class}, (proxy, method, args) -> got.add(method.getName() + " " + args[0])));
        af.listener.onAttributionFailure("timeout");
        assertEquals("{\"media_source\":\"organic\"}", tracker.conversionData.get());
        assertEquals(List.of("onAttributionFailure timeout"), got);
        tracker.sendPurchase(1.99, "USD");
        assertEquals("af_purchase {af_currency=USD, af_revenue=1.99}", af.events.get(0)[0] + " " + af.events.get(0)[1]);
        // a stored customer user id comes before the device id
        MRGService.appContext.getSharedPreferences("mrgs.analytics.appsflyer", 0).edit().putString("customerUserId", "cu-7").commit();
        // A second init reads the customer user id stored under "mrgs.analytics.appsflyer" and
        // must prefer it over the device id.
        tracker.init(MRGService.appContext);
        App.idleUntil("stored customer user id", 20000, () -> "cu-7".equals(af.customerUserId));
    }

    @Test
    public void appsFlyerGetsTheDeviceIdOfTheStatsRequests() throws Exception {
        AdvertisingIdClient.id = "0d6f3e52-7a41-4c8e-9b2d-5e6f7a8b9c0d";
        AdvertisingIdClient.limitAdTracking = false;
        // A timing seen on devices: the first id lookup ends at once, later ones only once the main
        // looper has run what was posted before them.
        AtomicBoolean first = new AtomicBoolean(true);
        // Only the first AsyncTask runs on a thread that is joined at once. Each later task's
        // thread is started only when the main looper runs the posted start, which reproduces the
        // order in the comment above.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            if (!first.getAndSet(false)) {
                new Handler(Looper.getMainLooper()).post(thread::start);
                return;
            }
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, since catching InterruptedException clears it.
                Thread.currentThread().interrupt();
            }
        });
        start();
        String openUdid = await("applicationRun", 1).getJSONObject("post").getString("openUDID");
        App.idleUntil("customer user id", 20000, () -> AppsFlyerLib.getInstance().customerUserId != null);
        assertEquals(openUdid, AppsFlyerLib.getInstance().customerUserId);
        // Both the stats requests and AppsFlyer must use the advertising id set above, not a value
        // from a lookup that finished later.
        assertEquals(AdvertisingIdClient.id, openUdid);
    }

    @Test
    public void firstStartSendsRunWithDeviceInfoAndLastStopSendsExit() throws Exception {
        String androidId = "0123456789abcdef";
        Settings.Secure.putString(MRGService.appContext.getContentResolver(), "android_id", androidId);
        var controller = start();
        var run = await("applicationRun", 1);
        var post = run.getJSONObject("post");
        // odin1 must be the SHA-1 of the Android id in lowercase hex. BigInteger(1, ...) reads the
        // 20 digest bytes as a positive number, and %040x pads it back to 40 digits when the
        // digest starts with zero bytes.
        assertEquals(String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1")
                .digest(androidId.getBytes()))), post.getString("odin1"));
        assertEquals(androidId, post.getString("udid"));
        assertEquals("com.zbs.ramblecat.android", post.getJSONObject("application").getString("applicationBundleIdentifier"));
        assertEquals("1.0 1", run.getJSONObject("get").getString("appVersion") + " " + run.getJSONObject("get").getString("appBuild"));
        controller.pause().stop();
        var exit = await("applicationExit", 1).getJSONObject("post");
        String session = exit.getString("session");
        // On the very first session the session count, the all-time total and today's total are
        // all the same number.
        assertEquals(session + " " + session, exit.getString("allSession") + " " + exit.getString("todaySession"));
    }

    @Test
    public void newSessionIdAfter300sAwayAndTodayTotalResetOnNewDay() throws Exception {
        var controller = start();
        await("applicationRun", 1);
        String first = Prefs.sessionId;
        controller.pause().stop();
        controller.restart().resume();
        // A stop and restart right away keeps the same session id.
        assertEquals(first, Prefs.sessionId);
        controller.pause().stop();
        StatsPipelineTest.held(() -> { // 300 s away, on the next day
            // The last active time moves back 300, the day key moves to yesterday and both totals
            // are given known values, all under the lock so the sender uploads nothing in between.
            AppInfo.getInstance().lastActiveTime -= 300;
            Prefs.putInt("currentDayKey", Prefs.currentDay() - 1);
            Prefs.putInt("todaySessionKey", 1000);
            Prefs.putInt("allSessionKey", 5000);
            controller.restart().resume();
        });
        assertNotEquals(first, Prefs.sessionId);
        await("applicationRun", 3);
        controller.pause().stop();
        var exit = await("applicationExit", 3).getJSONObject("post");
        int session = exit.getInt("session");
        // The all-time total adds to the 5000 set above, while today's total restarts with the new
        // day: a session of 7 gives "5007 7".
        assertEquals((5000 + session) + " " + session, exit.getString("allSession") + " " + exit.getString("todaySession"));
        // the registration metric on the first run, the login one later
        App.idleUntil("three metrics", 20000, () -> count(reqs("addMetric"), "metricObjectId") == 3);
        // The pattern matches any metricObjectId that starts with 1, and exactly one of the three
        // metrics may have one.
        assertEquals(1, count(reqs("addMetric"), "metricObjectId\":\"1"));
        // a day that turns while the sender runs resets today's total once
        StatsPipelineTest.held(() -> {
            Prefs.putInt("currentDayKey", Prefs.currentDay() - 1);
            // The first flush sees yesterday's day key and resets today's total.
            StatsSender.flushBuffer();
            Prefs.putInt("todaySessionKey", 50);
            // The second flush runs on the same day, so it keeps the 50 written between the two
            // flushes.
            StatsSender.flushBuffer();
        });
        assertEquals(50, Prefs.getInt("todaySessionKey", 0));
    }
}
