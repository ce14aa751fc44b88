/*
 * Checks how MainActivity connects to analytics, the advertising id, in-app review, push tokens
 * and billing, all under Robolectric. setUp resets the static state of each library, so a test
 * sets switches and catalogues before launch and reads the recorded calls afterwards. Work that
 * finishes on other threads is awaited with App.idleUntil, which takes a label, a limit and a
 * condition to wait for. Purchases are staged with sell and buy, consumed through the
 * consume_purchase command, and their reports counted through App.apiRequests.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import c.d.b.c.j.k.h0;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalsatix.SBFirebaseInstanceIDService;
import com.zbs.ramblecat.android.MainActivity;
import com.zbs.ramblecat.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ru.pelraro.mrgservice.MRGService;
import testsupport.App;
import testsupport.StandInServerProcess;

@RunWith(RobolectricTestRunner.class)
public class AppFeaturesTest {
    @Before
    public void setUp() throws Exception {
        App.reset();
        FirebaseAnalytics.instance = null;
        FlurryAgent.apiKey = null;
        FlurryAgent.payments.clear();
        AdvertisingIdClient.id = "ad-id-1";
        AdvertisingIdClient.limitAdTracking = false;
        c.d.b.d.a.e.e_2.requestFails = false;
        c.d.b.d.a.e.a_2.flowFails = false;
        c.d.b.d.a.e.a_2.launched.clear();
        FirebaseInstanceId.token = null;
        c.d.b.c.e.c_2.availability = 0;
        BillingClient.catalogue.clear();
        BillingClient.purchases.clear();
        BillingClient.consumed.clear();
        com.facebook.appevents.p.purchases.clear();
    }

    /**
     * Reads field a of the FirebaseAnalytics instance; the tests read collectionEnabled, userId
     * and events from it.
     */
    private static h0 analytics() {
        return FirebaseAnalytics.getInstance(null).a;
    }

    @Test
    public void launcherStartsWithCollectionFlurryAndAdId() throws Exception {
        StandInServerProcess.post("country", "country=US&region=NY");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        // Before setup the ad id reads "pending"; it takes the AdvertisingIdClient value only
        // after setup and the background lookup.
        assertEquals("pending", activity.getAdId());
        controller.setup();
        App.idleUntil("ad id", 10000, () -> "ad-id-1".equals(activity.getAdId()));
        assertTrue(MRGService.initialized);
        assertEquals(Boolean.TRUE, analytics().collectionEnabled);
        assertEquals(activity.getString(R.string.flurry_app_key), FlurryAgent.apiKey);
        // At launch the push-token query gives a non-null answer.
        assertNotNull(activity.processPlatformExtension("PNGetToken", null));
        assertEquals("success", activity.processPlatformExtension("check_video_ad", null));
    }

    @Test
    public void limitedAdTrackingGivesNoAdId() throws Exception {
        StandInServerProcess.post("country", "country=US&region=NY");
        // With limited ad tracking the id settles to null rather than staying "pending".
        AdvertisingIdClient.limitAdTracking = true;
        MainActivity activity = App.launch().get();
        App.idleUntil("ad id", 10000, () -> activity.getAdId() == null);
    }

    @Test
    public void firebaseUserAndEventsKeepTheJsonValues() {
        MainActivity activity = App.launch().get();
        activity.registerFirebaseUser("user-7");
        assertEquals("user-7", analytics().userId);
        // The parameters cover a string, an int, a long beyond the int range, a boolean, a double
        // and a nested object; the bundle is expected to hold five entries, so one of the six is
        // not carried over.
        activity.sendFirebaseEvent("level_up",
                "{\"s\":\"a\",\"i\":3,\"l\":5000000000,\"b\":true,\"d\":1.5,\"o\":{\"x\":1}}");
        // Malformed JSON sends no event, so only level_up is recorded.
        activity.sendFirebaseEvent("broken", "{not json");
        assertEquals(1, analytics().events.size());
        Object[] event = analytics().events.get(0);
        assertEquals("level_up", event[0]);
        Bundle params = (Bundle) event[1];
        assertEquals("a", params.getString("s"));
        assertEquals(3, params.getInt("i"));
        // 5000000000 is above Integer.MAX_VALUE (2147483647), so it can only come back through
        // getLong.
        assertEquals(5000000000L, params.getLong("l"));
        assertTrue(params.getBoolean("b"));
        assertEquals(1.5, params.getDouble("d"), 0);
        assertEquals(5, params.size());
    }

    @Test
    public void appReviewRunsTheFlowAndReportsFailuresOnTheGameThread() {
        MainActivity activity = App.launch().get();
        // showAppReview returns true even for runs that fail later; failures are reported only
        // through onShowAppReviewFailed.
        assertTrue(activity.showAppReview(41));
        App.idleUntil("review flow", 5000, () -> c.d.b.d.a.e.a_2.launched.size() == 1);

        // Run 42 has the flow fail and run 43 has the request fail too; each must report one
        // failure.
        c.d.b.d.a.e.a_2.flowFails = true;
        assertTrue(activity.showAppReview(42));
        c.d.b.d.a.e.e_2.requestFails = true;
        assertTrue(activity.showAppReview(43));
        App.idleUntil("review failures", 5000, () -> App.nativeCalls("onShowAppReviewFailed").size() == 2);
        HashSet<String> failed = new HashSet<>();
        // Each recorded call is an array; index 1 and index 3 are joined as "id@thread", and a set
        // makes the order of the two reports irrelevant.
        for (String[] call : App.nativeCalls("onShowAppReviewFailed")) {
            failed.add(call[1] + "@" + call[3]);
        }
        assertEquals(new HashSet<>(Arrays.asList("42@GameThread", "43@GameThread")), failed);
        // Still one launch: neither failing run reached the launched list.
        assertEquals(1, c.d.b.d.a.e.a_2.launched.size());
    }

    @Test
    public void pushTokenAnswersByAvailabilityAndNewTokenReachesEngine() throws Exception {
        MainActivity activity = App.launch().get();
        // With no token yet the answer is pending; with a token it is success plus the token;
        // availability 2 makes it failed even though a token exists.
        assertEquals("{\"status\":\"pending\"}", activity.processPlatformExtension("PNGetToken", null));
        FirebaseInstanceId.token = "tok-1";
        JSONObject answer = new JSONObject(activity.processPlatformExtension("PNGetToken", null));
        assertEquals("success", answer.getString("status"));
        assertEquals("tok-1", answer.getString("token"));
        c.d.b.c.e.c_2.availability = 2;
        assertEquals("{\"status\":\"failed\"}", activity.processPlatformExtension("PNGetToken", null));

        FirebaseInstanceId.token = "tok-2";
        // Starting the service with the instance-id event makes the activity send the new token as
        // a PNGetToken response.
        Robolectric.buildService(SBFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        answer = new JSONObject(App.responses("PNGetToken").get(0));
        assertEquals("success", answer.getString("status"));
        assertEquals("tok-2", answer.getString("token"));
    }

    /**
     * Builds a purchase whose JSON holds the sku and order id, with signature "sig-" plus the
     * order, and adds it to BillingClient.purchases for the activity to find.
     */
    private static Purchase buy(String sku, String order) throws Exception {
        Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"" + order + "\"}", "sig-" + order);
        BillingClient.purchases.add(purchase);
        return purchase;
    }

    /**
     * Lists the sku with title "T " plus the sku, a price in micros and USD; e.g. 1990000 micros
     * is 1.99 USD.
     */
    private static void sell(String sku, long micros) throws Exception {
        BillingClient.catalogue.put(sku, new SkuDetails("{\"productId\":\"" + sku + "\",\"title\":\"T " + sku
                + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\"}"));
    }

    /**
     * Counts the recorded requests whose action is addPurchase; requests without an action do not
     * match.
     */
    private static int statsPurchases() throws Exception {
        JSONArray requests = App.apiRequests();
        int count = 0;
        for (int i = 0; i < requests.length(); i++) {
            count += "addPurchase".equals(requests.getJSONObject(i).optString("action")) ? 1 : 0;
        }
        return count;
    }

    /**
     * Sends consume_purchase with JSON built from the sku and the valid flag; the sku is inserted
     * as is.
     */
    private static String consume(MainActivity activity, String sku, boolean valid) {
        return activity.processPlatformExtension("consume_purchase", "{\"sku\":\"" + sku + "\",\"valid\":" + valid + "}");
    }

    @Test
    public void validPurchaseIsReportedEverywhereAfterAskingItsDetails() throws Exception {
        StandInServerProcess.post("country", "country=US&region=NY");
        MainActivity activity = App.launch().get();
        App.idleUntil("service start", 10000, () -> MRGService.initialized);
        // A new sku on each run means no details are known for it yet, so the first purchase has
        // to ask for them.
        String sku = "gem-" + System.nanoTime();
        sell(sku, 1990000);
        Purchase purchase = buy(sku, "o-1");
        assertEquals("success", consume(activity, sku, true));

        // The valid purchase is consumed and reported to both app events and Flurry; 1990000
        // micros becomes 1.99.
        assertEquals(Collections.singletonList(purchase), BillingClient.consumed);
        assertEquals(1, com.facebook.appevents.p.purchases.size());
        assertEquals(1.99, com.facebook.appevents.p.purchases.get(0).amount.doubleValue(), 1e-9);
        assertEquals("USD", com.facebook.appevents.p.purchases.get(0).currency.getCurrencyCode());
        // Flurry payment fields in order: title, sku, quantity 1, price 1.99, currency and order
        // id.
        assertEquals(Arrays.asList("T " + sku, sku, 1, 1.99, "USD", "o-1"), Arrays.asList(FlurryAgent.payments.get(0)));
        // the details are known now: a second purchase is reported at once
        buy(sku, "o-3");
        assertEquals("success", consume(activity, sku, true));
        assertEquals("o-3", FlurryAgent.payments.get(1)[5]);
        assertEquals(2, com.facebook.appevents.p.purchases.size());
        // The server reports are sent asynchronously; the wait lasts until both addPurchase
        // requests are recorded, and a read error counts as not yet.
        App.idleUntil("addPurchase", 20000, () -> {
            try {
                return statsPurchases() == 2;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void invalidPurchaseIsOnlyConsumedAndMissingOneFails() throws Exception {
        MainActivity activity = App.launch().get();
        String sku = "coin-" + System.nanoTime();
        sell(sku, 500000);
        buy(sku, "o-2");
        // An invalid purchase is consumed but reported nowhere.
        assertEquals("success", consume(activity, sku, false));
        assertEquals(1, BillingClient.consumed.size());
        assertTrue(FlurryAgent.payments.isEmpty());
        assertTrue(com.facebook.appevents.p.purchases.isEmpty());

        // With the only purchase already consumed, a second consume fails, as does a body that is
        // not JSON, and nothing more is consumed.
        assertEquals("failed", consume(activity, sku, true));
        assertEquals("failed", activity.processPlatformExtension("consume_purchase", "not json"));
        assertEquals(1, BillingClient.consumed.size());
    }
}
