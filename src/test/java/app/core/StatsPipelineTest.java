package app.core;

import static org.junit.Assert.*;

import com.appsflyer.AppsFlyerLib;
import com.my.tracker.MyTracker;
import com.zbs.ramblecat.android.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import app.gdpr.GdprHolder;
import app.gdpr.GdprVersionHandler;
import ru.pelraro.mrgsdependencies.MRGSDependenciesVersion;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;
import testsupport.App;
import testsupport.StandInServerProcess;

@RunWith(RobolectricTestRunner.class)
public class StatsPipelineTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    static void reset() throws Exception {
        // Statics outlive a test in the same JVM, so everything the tests touch is cleared or set
        // back to known values here.
        App.reset();
        MyTracker.events.clear();
        Options.instance = null;
        // Must match the service's own version, or start throws, as ServiceStartTest checks.
        MRGSDependenciesVersion.FRAMEWORK_VERSION = "4.5.2";
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // Chained assignment: both fields become null.
        af.appKey = af.customerUserId = null;
        af.events.clear();
    }

    /** Launches as the host does, for a user outside GDPR, and waits for the service start. */
    static ActivityController<MainActivity> start() throws Exception {
        // A US/NY answer means no consent dialog, so launching alone is enough to start the
        // service.
        StandInServerProcess.post("country", "country=US&region=NY");
        ActivityController<MainActivity> controller = App.launch();
        App.idleUntil("service start", 20000, () -> MRGService.initialized);
        return controller;
    }

    /** The kept requests whose action starts with that text. */
    static List<JSONObject> reqs(String action) {
        try {
            JSONArray all = App.apiRequests();
            // Kept requests are filtered by prefix, so "x" matches xA, xX and xB alike.
            return IntStream.range(0, all.length()).mapToObj(all::optJSONObject)
                    .filter(r -> r.optString("action").startsWith(action)).toList();
        } catch (Exception e) {
            // Any read failure, such as no requests kept yet, gives an empty list so polling
            // callers simply keep waiting.
            return List.of();
        }
    }

    /** The n-th kept request of that action, once it arrived. */
    static JSONObject await(String action, int n) {
        App.idleUntil(action, 20000, () -> reqs(action).size() >= n);
        // n counts from 1, so the first request of an action is await(action, 1).
        return reqs(action).get(n - 1);
    }

    /** "action:status ..." of the kept requests whose action starts with prefix. */
    static String trail(String prefix) {
        // Gives, for example, "xA:500 xA:200" for one failed attempt and its retry, in the order
        // they were kept.
        return reqs(prefix).stream().map(r -> r.opt("action") + ":" + r.opt("status")).collect(Collectors.joining(" "));
    }

    /** Runs r while the sender thread cannot upload. */
    static void held(Runnable r) {
        // While the test holds this lock the sender thread cannot upload, so several sends queue
        // up and go out in one pass once it is released.
        ReentrantLock lock = StatsSender.lock;
        lock.lock();
        try {
            r.run();
        } finally {
            lock.unlock();
        }
    }

    static MRGSMap req(String action, String... flags) {
        MRGSMap params = new MRGSMap();
        for (String flag : flags) {
            params.put(flag, Boolean.TRUE);
        }
        // Each flag becomes a TRUE entry under SENDING_PARAMS next to the GET action, so req("xX",
        // "SEND_NOW", "DONT_RESEND") marks both options on an action named xX.
        return new MRGSMap("GET", new MRGSMap("action", action)).addObject("SENDING_PARAMS", params);
    }

    @Test
    public void requestCarriesIdsConsentAndHashAndAnswerReachesListener() throws Exception {
        StandInServerProcess.get("gdprVersion?version=3");
        StandInServerProcess.post("country", "country=DE&region=BE");
        MainActivity activity = App.launch().get();
        App.idleUntil("consent status", 20000, activity::needShowGameGDPR);
        activity.gameGDPRAccepted();
        var run = await("applicationRun", 1);
        var get = run.getJSONObject("get");
        assertEquals(200, run.getInt("status"));
        // The consent hash is the GDPR holder's hash for app id "1024".
        assertEquals(GdprHolder.current().hashFor("1024"), get.getString("gdprHash"));
        assertEquals(Prefs.sessionId, get.getString("sessionId"));
        assertEquals(DeviceInfo.getInstance().openUdid, run.getJSONObject("post").getString("openUDID"));
        App.idleUntil("version from the answer", 20000, () -> MRGService.appContext
                .getSharedPreferences("mrgsgdpr", 0).getInt("ServerVersion", 0) == 3);
    }

    @Test
    public void failedUploadIsQueuedAgainUnlessDontResend() throws Exception {
        start();
        await("applicationRun", 1);
        // The next two api.php requests get status 500.
        StandInServerProcess.get("fail?script=api.php&status=500&count=2");
        held(() -> {
            // All three are queued before any upload because the lock is held.
            StatsSender.send(req("xA", "SEND_NOW"));
            StatsSender.send(req("xX", "SEND_NOW", "DONT_RESEND"));
            StatsSender.send(req("xB"));
        });
        await("xB", 1);
        // The two 500s go to xX and xA. xX, marked DONT_RESEND, is dropped; xA is sent again and
        // succeeds before xB.
        assertEquals("xX:500 xA:500 xA:200 xB:200", trail("x"));
        List<JSONObject> attempts = reqs("xA");
        // A retry names the failed attempt: its previousRequestIdentifier is that attempt's
        // requestUniqueId.
        assertEquals(attempts.get(0).getJSONObject("post").getString("requestUniqueId"),
                attempts.get(1).getJSONObject("post").getString("previousRequestIdentifier"));

        // a hash over another secret gets 403: the listener hears of it (and puts the secret
        // back); a plain request goes back to the tail
        String secret = AppInfo.getInstance().appSecret;
        StatsSender.uploadListener = new GdprVersionHandler(MRGService.appContext) {
            @Override
            public void uploadFailed(MRGSMap params, String message, MRGSMap extra) {
                // Putting the secret back is what lets the retried yC succeed.
                AppInfo.getInstance().appSecret = secret;
            }
        };
        held(() -> {
            // The hash is made over the wrong secret, so the server answers 403.
            AppInfo.getInstance().appSecret = "other";
            StatsSender.send(req("yC"));
            StatsSender.send(req("yD"));
        });
        await("yC", 2);
        assertEquals("yC:403 yD:200 yC:200", trail("y"));
    }

    @Test
    public void serverToldAnotherSecretRefusesTheAppsRequests() throws Exception {
        MainActivity activity = start().get();
        assertEquals(200, await("applicationRun", 1).getInt("status"));
        StandInServerProcess.post("secret", "appId=" + activity.get_MRGS_appId() + "&secret=another");
        activity.loginMyStatUser("p7", false);
        assertEquals(403, await("userLogin", 1).getInt("status"));
        StandInServerProcess.post("secret", "appId=" + activity.get_MRGS_appId() + "&secret=" + activity.get_MRGS_appSecret());
        // Once the server has the app's secret again, a later userLogin attempt must get 200.
        App.idleUntil("accepted again", 20000, () -> trail("userLogin").endsWith(":200"));
    }

    @Test
    public void idleSenderPingsOnline() throws Exception {
        start();
        await("applicationRun", 1);
        // Each send of a late start-up request sets lastSendAttempt again, so it is moved back
        // until the sender finds its buffer empty.
        App.idleUntil("online", 20000, () -> {
            // Moved back under the lock so the sender thread never reads it while it is being
            // changed. It is set again on every poll because each send resets it.
            held(() -> StatsSender.lastSendAttempt = Prefs.now() - 181);
            return !reqs("online").isEmpty();
        });
        assertEquals(200, await("online", 1).getInt("status"));
    }

    @Test
    public void savedBufferIsSentAfterRestartWithoutNotStoreEntries() throws Exception {
        var controller = start();
        await("applicationRun", 1);
        String udid = DeviceInfo.getUdid(DeviceInfo.getInstance());
        // Kept in a local so the finally block unlocks the same lock taken here, whatever the
        // reset does to the static field.
        ReentrantLock old = StatsSender.lock;
        old.lock(); // nothing is uploaded before the process ends
        try {
            // NOT_STORE marks a request that must not be written to the saved buffer.
            StatsSender.send(req("xNoStore", "NOT_STORE"));
            StatsSender.send(req("xKept"));
            controller.pause().stop();
            File saved = new File(GdprHolder.dataDir() + "sendBuf.buf");
            // Stopping the activity writes the pending buffer to sendBuf.buf.
            App.idleUntil("saved buffer", 20000, saved::exists);
            // a new process: statics start empty and the sender thread is made again
            StatsSender.worker = null;
            App.reset();
            start();
        } finally {
            old.unlock();
        }
        await("applicationExit", 1);
        // Only the stored request is sent after the restart; the NOT_STORE one is gone.
        assertEquals("xKept:200", trail("x"));
        // The udid read before the restart must be the same afterwards.
        assertEquals(udid, DeviceInfo.getUdid(DeviceInfo.getInstance()));
    }

    @Test
    public void gameStatsCallsReachServerAndTracker() throws Exception {
        MainActivity activity = start().get();
        // Enables game stats collection for this test.
        Options.getInstance().enabled = true;
        activity.loginMyStatUser("p42", true);
        for (int i = 1; i <= 5; i++) {
            // Arguments are metric id, value, level and object id: i = 1 gives metricId 101, value
            // 7, level 2, objectId 9.
            activity.addMetricMyStat(100 + i, 7, 2, 9);
        }
        activity.externalStatPurchase("{\"orderId\":\"o1\"}", "sig", "{\"productId\":\"gem\"}");
        int flushes = MyTracker.flushCount;
        activity.flushMyStat();
        // One flushMyStat call flushes the tracker exactly once.
        assertEquals(flushes + 1, MyTracker.flushCount);

        assertEquals("p42", await("userLogin", 1).getJSONObject("post").getJSONObject("user").getString("userId"));
        await("ServerData", 1);
        var buy = await("addPurchase", 1).getJSONObject("post");
        assertEquals("sig p42", buy.getString("signature") + " " + buy.getString("userId"));
        // The five metrics must arrive batched in one multimetrics request with five entries.
        App.idleUntil("five metrics in one request", 20000, () -> reqs("addMetric").stream().anyMatch(r ->
                r.optJSONObject("get").optString("multimetrics").equals("1")
                        && r.optJSONObject("post").optJSONObject("metrics").length() == 5 && r.toString().contains(
                        "{\"metricId\":\"101\",\"metricObjectId\":\"9\",\"metricValue\":\"7\",\"metricLevel\":\"2\"}")));
        List<String> events = MyTracker.events.stream().map(e -> e[0] + "=" + e[1]).toList();
        assertTrue(events.toString(), events.containsAll(List.of("registration=p42", "login=p42",
                "purchase={\"productId\":\"gem\"}", "101={level=2, objectId=9, value=7}")));
        // kept encrypted, read back by the next process
        byte[] stored = GdprHolder.readFile(GdprHolder.dataDir() + "mrgservice/mrgsuser.properties");
        // Read as ISO-8859-1 so every byte maps to one character, and the user id must not appear
        // in plain text.
        assertFalse(new String(stored, "ISO-8859-1").contains("p42"));
        // Dropping the instance makes the next getInstance read the user back from the stored
        // file.
        UserManager.instance = null;
        assertEquals("p42", UserManager.getInstance().currentUserId().get());
    }
}
