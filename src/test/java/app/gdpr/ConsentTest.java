/*
 * Checks the GDPR consent flow on the main activity: which countries must agree, when the
 * agreement dialog appears, what its WebView links and errors send back, and what is stored and
 * sent afterwards. The dialog helper waits for the fragment and wraps its ResultReceiver so each
 * result is recorded as "code:advertisingAccepted" and then passed on, which lets a test count
 * results while the activity still reacts to them. Other helpers drive the dialog's WebViewClient,
 * run the main looper and read the consent preferences, the sent consent events and the unsent
 * events kept in storage. Tests that change the default locale rely on tearDown to restore it.
 */
package app.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.webkit.WebViewClient;

import com.zbs.ramblecat.android.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import app.core.RestClient;
import app.events.Event;
import app.gdpr.event.EventStorage;
import app.gdpr.util.pair.Pair;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import testsupport.App;
import testsupport.StandInServerProcess;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * A country answer that puts the user under GDPR in these tests.
     */
    private static final String DE = "country=DE&region=BE";
    /**
     * Kept so tearDown can restore the default locale that some tests change.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Filled by the wrapped receivers, one "code:advertisingAccepted" entry per result.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        App.reset();
        MRGSCCPA.instance = null;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static MainActivity start(String country) throws Exception {
        // A null country gives an empty answer body, which the tests treat as a failed country
        // lookup.
        StandInServerProcess.post("country", country != null ? country : "");
        MainActivity activity = App.launch().get();
        App.idleUntil("consent status", 10000, () -> !activity.waitGDPR());
        return activity;
    }

    private static GdprDialog shown(MainActivity activity) {
        return (GdprDialog) activity.getFragmentManager().findFragmentByTag("MRGSGDPR");
    }

    /** Waits for the agreement and records every result it sends before passing it on. */
    private GdprDialog dialog(MainActivity activity) {
        // The WebView must exist too, since the tests drive its client.
        App.idleUntil("agreement", 10000, () -> shown(activity) != null && shown(activity).webView != null);
        GdprDialog dialog = shown(activity);
        ResultReceiver target = dialog.resultReceiver;
        dialog.resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                results.add(code + ":" + data.getBoolean(GdprDialog.GdprArgs.ADVERTISING_ACCEPT_RESULT));
                // Passed on after recording so the activity still gets the result.
                target.send(code, data);
            }
        };
        return dialog;
    }

    private static WebViewClient client(GdprDialog dialog) {
        return shadowOf(dialog.webView).getWebViewClient();
    }

    private static boolean go(GdprDialog dialog, String url) {
        // True when the client handles the URL itself rather than letting the WebView load it.
        return client(dialog).shouldOverrideUrlLoading(dialog.webView, url);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String page(GdprDialog dialog) {
        // The HTML the dialog last loaded into the WebView.
        return shadowOf(dialog.webView).getLastLoadDataWithBaseURL().data;
    }

    private static SharedPreferences gdprPrefs() {
        return MRGService.appContext.getSharedPreferences("mrgsgdpr", 0);
    }

    private static boolean holds(Callable<Boolean> condition) {
        // Any exception counts as false, so polling goes on instead of failing.
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONArray events(int count) throws Exception {
        App.idleUntil(count + " consent events", 20000, () -> holds(() -> App.gdprEvents().length() >= count));
        return App.gdprEvents();
    }

    private static TreeSet<String> unsentActions() {
        TreeSet<String> actions = new TreeSet<>();
        // A TreeSet sorts the actions and keeps each only once.
        for (Event event : new EventStorage(MRGService.appContext).loadUnsentEvents()) {
            actions.add((String) event.getParams.get("action"));
        }
        return actions;
    }

    @Test
    public void gdprUserIsAskedAfterGameStartAndAcceptingStartsService() throws Exception {
        MainActivity activity = start(DE);
        assertTrue(activity.needShowGameGDPR());
        assertFalse(activity.isGDPRAccepted());
        idle();
        // No dialog before the game reports it has started, even after the looper has run.
        assertNull(shown(activity));

        activity.reportGameStarted();
        GdprDialog dialog = dialog(activity);
        assertFalse(MRGService.initialized);
        // The checkboxAgree query accepts; without checkboxContact the advertising flag is false,
        // giving "-1:false".
        go(dialog, "about:blank?checkboxAgree");
        App.idleUntil("service start", 10000, () -> MRGService.initialized);
        assertEquals("[-1:false]", results.toString());
        assertTrue(activity.isGDPRAccepted());
        assertFalse(activity.needShowGameGDPR());
        App.idleUntil("stats", 20000, () -> holds(() -> App.apiRequests().toString().contains("applicationRun")));

        // On a later launch the accepted consent is stored, so no dialog appears.
        MainActivity next = start(DE);
        assertTrue(next.isGDPRAccepted());
        next.reportGameStarted();
        idle();
        assertNull(shown(next));
    }

    @Test
    public void failedCountryLookupAsksAndDeclineFinishes() throws Exception {
        // Under CCPA already: no CCPA country fetch, which would retry for 30 s.
        MRGService.appContext.getSharedPreferences("mrgsccpa", 0).edit().putBoolean("is_under_ccpa", true).commit();
        MainActivity activity = start(null);
        assertTrue(activity.needShowGameGDPR());
        activity.reportGameStarted();
        // Declining with the back button must finish the activity and leave the service unstarted.
        dialog(activity).getDialog().onBackPressed();
        App.idleUntil("finish", 5000, activity::isFinishing);
        assertEquals("[0:false]", results.toString());
        assertFalse(MRGService.initialized);
    }

    @Test
    public void nonGdprCountryStartsAtOnceWithoutDialog() throws Exception {
        MainActivity activity = start("country=US&region=NY");
        assertTrue(activity.isGDPRAccepted());
        assertFalse(activity.needShowGameGDPR());
        assertTrue(MRGService.initialized);
        activity.reportGameStarted();
        idle();
        assertNull(shown(activity));
    }

    @Test
    public void gameConsentScreenReplacesDialog() throws Exception {
        MainActivity activity = start(DE);
        // With the game's own consent screen the dialog is not shown, but consent is still needed.
        activity.setGameGDPRSupported();
        activity.reportGameStarted();
        idle();
        assertNull(shown(activity));
        assertTrue(activity.needShowGameGDPR());

        activity.gameGDPRAccepted();
        assertTrue(MRGService.initialized);
        assertTrue(activity.isGDPRAccepted());
        // Acceptance from the game stores a positive AcceptedVersion.
        assertTrue(gdprPrefs().getInt("AcceptedVersion", 0) > 0);
    }

    @Test
    public void dialogShowsRequestedLanguageAndSendsOneResult() throws Exception {
        MainActivity activity = start(DE);
        // Set after start but before the dialog is built, so the page uses German.
        Locale.setDefault(Locale.GERMAN);
        activity.reportGameStarted();
        GdprDialog dialog = dialog(activity);
        assertTrue(page(dialog).contains("Ihre Privatsphäre"));
        // Every $GDPR_ placeholder must have been replaced in the page.
        assertFalse(page(dialog).contains("$GDPR_"));

        // A link without a query is not handled, and no result is sent.
        assertFalse(go(dialog, "about:blank"));
        assertEquals("[]", results.toString());
        // Taken before accepting, since the back press below goes to this window.
        Dialog window = dialog.getDialog();
        go(dialog, "about:blank?checkboxAgree&checkboxContact");
        window.onBackPressed();
        client(dialog).onReceivedError(dialog.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "about:blank");
        App.idleUntil("service start", 10000, () -> MRGService.initialized);
        // Only the first action counts: the back press and the load error after the acceptance add
        // no result.
        assertEquals("[-1:true]", results.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingLanguageFallsBackToEnglishAndLoadErrorDeclines() throws Exception {
        MainActivity activity = start(DE);
        Locale.setDefault(Locale.FRENCH);
        activity.reportGameStarted();
        GdprDialog dialog = dialog(activity);
        // No French text is available, so the English page is shown.
        assertTrue(page(dialog).contains("Your privacy"));

        client(dialog).onReceivedError(dialog.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "about:blank");
        // The load error has already declined, so this accept link adds nothing.
        go(dialog, "about:blank?checkboxAgree");
        App.idleUntil("finish", 5000, activity::isFinishing);
        assertEquals("[0:false]", results.toString());
        assertFalse(MRGService.initialized);
    }

    @Test
    public void dialogWithoutFileOrReceiverDeclinesOnce() throws Exception {
        MainActivity activity = start("country=US&region=NY");
        // These args carry no agreement file, and the first show has no receiver, so nothing can
        // be recorded.
        GdprDialog.GdprArgs args = new GdprDialog.GdprArgs();
        GdprDialog.show(activity, args);
        idle();
        args.resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                results.add(code + ":" + data.getBoolean(GdprDialog.GdprArgs.ADVERTISING_ACCEPT_RESULT));
            }
        };
        GdprDialog.show(activity, args);
        idle();
        // With a receiver, the same args give exactly one decline and leave no fragment behind.
        assertEquals("[0:false]", results.toString());
        assertNull(shown(activity));
    }

    @Test
    public void openAndAcceptSendConsentEvents() throws Exception {
        MainActivity activity = start(DE);
        activity.reportGameStarted();
        GdprDialog dialog = dialog(activity);
        // Showing the dialog sends the open event; accepting sends a second one.
        JSONObject open = events(1).getJSONObject(0);
        go(dialog, "about:blank?checkboxAgree");
        JSONObject accept = events(2).getJSONObject(1);

        String hash = GdprHolder.current().hashFor("1024");
        JSONObject get = open.getJSONObject("get");
        // The open event carries app id 1024, agreement version 1591736400 and the holder's hash
        // for that app id.
        assertEquals("mrgsgdprOpen 1024 1591736400 " + hash, get.getString("action") + " "
                + get.getString("appId") + " " + get.getString("agreementVersion") + " " + get.getString("hash"));
        get = accept.getJSONObject("get");
        assertEquals("mrgsgdpr 1024 " + hash, get.getString("action") + " " + get.getString("appId") + " " + get.getString("hash"));
        assertFalse(accept.getJSONObject("form").getString("openUDID").isEmpty());
        // The form holds openUDID and huaweiId, while the headers must not carry openudid.
        assertTrue(accept.getJSONObject("form").has("huaweiId"));
        assertFalse(accept.getJSONObject("headers").has("openudid"));
    }

    @Test
    public void eventFormFieldsAreSentAsUtf8() throws Exception {
        RestClient client = new RestClient("https://api.example/pub/gdpr.php");
        // A non-ASCII value, which checks the encoding of the body.
        client.formFields.add(new Pair<>("name", "Привет"));
        client.execute(RestClient.HttpMethod.POST);
        String sent = events(1).getJSONObject(0).getJSONObject("form").getString("name");
        // The recorded text is turned back into bytes as ISO-8859-1 and decoded as UTF-8; it only
        // equals the original if the field was sent as UTF-8.
        assertEquals("Привет", new String(sent.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
    }

    @Test
    public void failedEventIsKeptOncePerActionUntilSent() throws Exception {
        // Every gdpr.php request now fails with 500, so consent events cannot be delivered.
        StandInServerProcess.post("fail", "script=gdpr.php&status=500&count=-1");
        MainActivity activity = start(DE);
        activity.reportGameStarted();
        dialog(activity);
        events(1);
        // A second open event for the same action is made by showing the dialog again.
        activity.showGDPR();
        GdprDialog dialog = dialog(activity);
        events(2);
        go(dialog, "about:blank?checkboxAgree");
        events(3);
        App.idleUntil("kept events", 5000, () -> unsentActions().size() == 2);
        // Two opens and one accept all failed, but storage keeps one entry per action.
        assertEquals("[mrgsgdpr, mrgsgdprOpen]", unsentActions().toString());

        // Lifts the failure rule so the next event can be sent.
        StandInServerProcess.post("fail", "script=gdpr.php&count=0");
        activity.gameGDPRAccepted();
        events(4);
        App.idleUntil("dropped event", 5000, () -> unsentActions().size() == 1);
        // Delivering a new acceptance event drops the stored mrgsgdpr one, while the open event
        // stays.
        assertEquals("[mrgsgdprOpen]", unsentActions().toString());
    }

    @Test
    public void versionRaisedBetweenSessionsIsAskedAgain() throws Exception {
        // The stored accepted and server versions agree, so the first start counts as accepted.
        gdprPrefs().edit().putInt("AcceptedVersion", 42).putInt("ServerVersion", 42).commit();
        StandInServerProcess.get("gdprVersion?version=43");
        StandInServerProcess.get("gdprDate?date=1700000000");
        MainActivity activity = start(DE);
        assertTrue(activity.isGDPRAccepted());
        App.idleUntil("server version", 20000, () -> gdprPrefs().getInt("ServerVersion", 0) == 43);
        // The start updates the server version to 43 and the server time, but the accepted version
        // stays at 42.
        assertEquals(42, gdprPrefs().getInt("AcceptedVersion", 0));
        assertEquals(1700000000, gdprPrefs().getInt("ServerTime", 0));

        MainActivity next = start(DE);
        // Now the accepted version is below the server's, so the next launch asks again.
        assertTrue(next.needShowGameGDPR());
        next.reportGameStarted();
        go(dialog(next), "about:blank?checkboxAgree");
        // Accepting stores the new server version as the accepted one.
        App.idleUntil("accepted version", 10000, () -> gdprPrefs().getInt("AcceptedVersion", 0) == 43);
    }

    @Test
    public void acceptanceEventNamesTheVersionAcceptedAndFirstRunTakesServerVersion() throws Exception {
        StandInServerProcess.get("gdprVersion?version=1591736500");
        MainActivity activity = start(DE);
        activity.reportGameStarted();
        go(dialog(activity), "about:blank?checkboxAgree");
        // Runs the main looper only until the acceptance is recorded: its event waits there for the
        // id lookups while the stats answer moves the server version.
        while (gdprPrefs().getInt("AcceptedVersion", 0) == 0 && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Waits in real time without running the main looper, so the acceptance event still queued
        // there cannot go out before the server version changes.
        long end = System.currentTimeMillis() + 20000;
        while (gdprPrefs().getInt("ServerVersion", 0) != 1591736500 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1591736500, gdprPrefs().getInt("ServerVersion", 0));
        JSONObject accept = events(2).getJSONObject(1);
        // The event names agreement version 1591736400, the version that was shown and accepted,
        // while the stored AcceptedVersion takes the server's 1591736500.
        assertEquals("mrgsgdpr 1591736400", accept.getJSONObject("get").getString("action") + " "
                + accept.getJSONObject("get").getString("agreementVersion"));
        assertEquals(1591736500, gdprPrefs().getInt("AcceptedVersion", 0));
    }
}
