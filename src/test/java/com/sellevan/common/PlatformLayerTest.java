/*
 * Robolectric tests for the app's platform layer: extension dispatch through the activity, popups
 * whose buttons report back through NativeCalls, notifications posted from a broadcast,
 * install-referrer storage, log extraction, error-report zips and network-event logging. Each test
 * starts from App.reset() and the Robolectric application. Helpers idle the main looper so that
 * tasks posted to it run before a test asserts. Game-thread work goes through
 * com.GHL.Activity.gameThread and is awaited before that idle. Two Recorder extensions are
 * registered once per JVM and kept in static fields, so their shared event list is cleared before
 * each launch and their answer and consume flags are reset after each test.
 */
package com.sellevan.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.GHL.NativeCalls;
import com.GHL.net.NetworkRequest;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;
import com.sun.net.httpserver.HttpServer;
import com.zbs.ramblecat.android.MainActivity;
import com.zbs.ramblecat.android.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import testsupport.App;

@RunWith(RobolectricTestRunner.class)
public class PlatformLayerTest {
    /** Records what reaches it; passes everything on unless a test sets answer or consume. */
    static class Recorder extends PlatformExtension {
        /**
         * Synchronized so adds from any thread are serialized; each entry is the recorder's name,
         * a space and the event, e.g. "A result 4242".
         */
        static final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final String name;
        /**
         * Returned by process; while it is null the next extension is still asked, as
         * firstAnswerAndFirstConsumerWin shows with both A and B logged.
         */
        String answer;
        /**
         * Returned by onActivityResult; true keeps the result from later extensions, so B logs
         * nothing for 4243 once A consumes.
         */
        boolean consume;

        Recorder(String name) { this.name = name; }
        void on(String what) { events.add(name + " " + what); }

        @Override public void onActivityCreated(Activity a, Bundle b) { on("created"); }
        @Override public void onActivityStarted(Activity a) { on("started"); }
        @Override public void onActivityResumed(Activity a) { on("resumed"); }
        @Override public void onActivityPaused(Activity a) { on("paused"); }
        @Override public void onActivityStopped(Activity a) { on("stopped"); }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { on("saved"); }
        @Override public void onActivityDestroyed(Activity a) { on("destroyed"); }

        @Override
        public boolean onActivityResult(Activity a, int code, int result, Intent data) {
            on("result " + code);
            return consume;
        }

        @Override
        public String process(Activity a, String key, String param) {
            on("process " + key);
            return answer;
        }
    }

    /**
     * Static so registration happens once per JVM; both stay null until a test calls
     * launchWithRecorders.
     */
    static Recorder first, second;
    private Application app;

    @Before
    public void setUp() throws Exception {
        App.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The recorders stay registered for the JVM's other tests: leave them passing everything on. */
    @After
    public void tearDown() {
        // Both recorders are set together, so checking first is enough; the guard covers runs
        // where no test registered them.
        if (first != null) {
            first.answer = second.answer = null;
            first.consume = second.consume = false;
        }
    }

    /** Registers the recorders once, after the app's own extensions, then launches. */
    private static ActivityController<MainActivity> launchWithRecorders() {
        if (first == null) {
            // This launch comes before registering, so A and B sit behind whatever the app
            // registers while launching; its events are discarded below.
            App.launch();
            Activity.registerPlatformExtension(first = new Recorder("A"));
            Activity.registerPlatformExtension(second = new Recorder("B"));
        }
        // Drops events from earlier tests and the registering launch, so the returned activity's
        // created, started and resumed are the first entries.
        Recorder.events.clear();
        return App.launch();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs work on the game thread, as the engine does, waits for it, then runs the UI's tasks. */
    private static <T> T onGameThread(Callable<T> work) throws Exception {
        // Waits at most 5 seconds; a timeout throws and fails the test instead of hanging it.
        T result = com.GHL.Activity.gameThread.submit(work).get(5, TimeUnit.SECONDS);
        // Lets anything the game-thread work posted to the main looper, such as building a dialog,
        // run before the result is returned.
        idle();
        return result;
    }

    // Extension dispatch

    @Test
    public void lifecycleReachesExtensionsInRegistrationOrder() {
        // Seven lifecycle steps times two recorders gives fourteen events, each step reaching A
        // before B.
        launchWithRecorders().pause().saveInstanceState(new Bundle()).stop().destroy();
        assertEquals(Arrays.asList("A created", "B created", "A started", "B started",
                "A resumed", "B resumed", "A paused", "B paused", "A saved", "B saved",
                "A stopped", "B stopped", "A destroyed", "B destroyed"), Recorder.events);
    }

    @Test
    public void firstAnswerAndFirstConsumerWin() {
        MainActivity activity = launchWithRecorders().get();
        Recorder.events.clear();
        // With no answer and no consume set, both recorders see the call and the result falls
        // through to null.
        assertNull(activity.processPlatformExtension("no_such_command", "x"));
        activity.onActivityResult(4242, Activity.RESULT_OK, null);
        first.answer = "from A";
        second.answer = "from B";
        first.consume = true;
        // A answers, so B is never asked: only "A process" is logged for this second call.
        assertEquals("from A", activity.processPlatformExtension("no_such_command", "x"));
        activity.onActivityResult(4243, Activity.RESULT_OK, null);
        // The app's own extensions come first: what they answer or consume never reaches A.
        assertEquals("success", activity.processPlatformExtension("video_ad_setup", "user-1"));
        activity.onActivityResult(9002, Activity.RESULT_OK, null); // Play games' leaderboard code
        // Six entries: both recorders for the first round, then only A for each call once A
        // answers and consumes; nothing for video_ad_setup or 9002.
        assertEquals(Arrays.asList("A process no_such_command", "B process no_such_command", "A result 4242",
                "B result 4242", "A process no_such_command", "A result 4243"), Recorder.events);
    }

    // Native popup

    private static AlertDialog showPopup(MainActivity activity, long delegate) throws Exception {
        // The delegate value comes back as the second field of each popupCalls entry, e.g. 11 in
        // "onAlertDialogCancel 11 GameThread".
        onGameThread(() -> AsyncPopup.show(activity, "Title", "Text", "Cancel", "Other", delegate));
        // The latest dialog is the one just built, because onGameThread idled the looper after
        // show.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> popupCalls() {
        // Locks the list itself while streaming it, since native calls are recorded from the game
        // thread.
        synchronized (NativeCalls.calls) {
            // Keeps only popup callbacks and formats each as name, delegate and thread, e.g.
            // "onAlertDialogClose 11 GameThread".
            return NativeCalls.calls.stream().filter(c -> c[0].startsWith("onAlertDialog"))
                    .map(c -> c[0] + " " + c[1] + " " + c[3]).collect(Collectors.toList());
        }
    }

    @Test
    public void popupButtonsReachGameThreadThenCloseOnce() throws Exception {
        MainActivity activity = App.launch().get();
        AlertDialog dialog = showPopup(activity, 11);
        assertTrue(dialog.isShowing());
        assertEquals("Title|Text|Cancel|Other", shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage() + "|"
                + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "|" + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // A negative click must yield Cancel then Close for delegate 11, so the wait below is for
        // two recorded calls.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idleUntil("close", 5000, () -> popupCalls().size() >= 2);
        // The neutral button reports as onAlertDialogCancel2 rather than onAlertDialogCancel.
        showPopup(activity, 12).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        App.idleUntil("close", 5000, () -> popupCalls().size() >= 4);
        // An empty round trip through the game thread and the looper lets pending work settle
        // before the once-only check.
        onGameThread(() -> null);
        assertFalse(dialog.isShowing());
        // Exactly four entries: one Close per popup shows that a click closes a popup once.
        assertEquals(Arrays.asList("onAlertDialogCancel 11 GameThread", "onAlertDialogClose 11 GameThread",
                "onAlertDialogCancel2 12 GameThread", "onAlertDialogClose 12 GameThread"), popupCalls());
    }

    @Test
    public void dismissFromGameClosesOnceEvenBeforeTheDialogExists() throws Exception {
        MainActivity activity = App.launch().get();
        // show hands back the popup so the test can dismiss it from the game thread.
        AsyncPopup popup = onGameThread(() -> AsyncPopup.show(activity, "T", "", "Cancel", null, 21));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Two dismisses must still record only one Close for 21.
        onGameThread(() -> { popup.dismissFromGame(); popup.dismissFromGame(); return null; });
        // The dismiss comes before the UI thread builds the dialog.
        onGameThread(() -> { AsyncPopup.show(activity, "T", "Text", "Cancel", null, 23).dismissFromGame(); return null; });
        AlertDialog early = ShadowAlertDialog.getLatestAlertDialog();
        onGameThread(() -> null);
        // The second show must build its own dialog rather than reuse popup 21's.
        assertNotSame(dialog, early);
        assertFalse(dialog.isShowing() || early.isShowing());
        // No Cancel entries: a dismiss from the game side reports only Close, once per popup.
        assertEquals(Arrays.asList("onAlertDialogClose 21 GameThread", "onAlertDialogClose 23 GameThread"), popupCalls());
    }

    // Local notification

    private void sendNotificationBroadcast(boolean silent, boolean customBg) {
        // The full-text lines arrive as an array and end up joined by a newline, as the asserts
        // below show.
        app.sendBroadcast(new Intent(app, NotificationPublisher.class)
                .putExtra(NotificationPublisher.NOTIFICATION_FULL_TEXT, new String[]{"Line one", "Line two"})
                .putExtra(NotificationPublisher.NOTIFICATION_LAST_TYPE, "daily")
                .putExtra(NotificationPublisher.NOTIFICATION_SILENT, silent)
                .putExtra(NotificationPublisher.NOTIFICATION_CUSTOM_BG, customBg));
        // Idling delivers the broadcast to NotificationPublisher before the caller checks the
        // manager.
        idle();
    }

    @Test
    public void broadcastPostsCustomNotificationUnderIdOne() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        sendNotificationBroadcast(false, true);
        // Both broadcasts post under NotificationPublisher.ID, so the second replaces the first
        // and one notification remains.
        sendNotificationBroadcast(false, true);
        assertEquals(1, shadowOf(nm).size());
        Notification notification = shadowOf(nm).getNotification(NotificationPublisher.ID);
        // Not silent, so the "Notifications" channel with DEFAULT_ALL; the silent case is checked
        // in the next test.
        assertEquals("Notifications", notification.getChannelId());
        assertEquals(Notification.DEFAULT_ALL, notification.defaults);
        // The custom RemoteViews are inflated into a throwaway parent to read their text views.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Ramble Cat", ((TextView) view.findViewById(R.id.notification_layout_title_id)).getText().toString());
        assertEquals("Line one\nLine two", ((TextView) view.findViewById(R.id.notification_layout_text_id)).getText().toString());

        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents(); // an activity stack
        // The last intent is the activity that opens; it carries the type given as
        // NOTIFICATION_LAST_TYPE.
        Intent open = intents[intents.length - 1];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("daily", open.getStringExtra(NotificationPublisher.NOTIFICATION_EXTRA_TYPE));
    }

    @Test
    public void silentPlainNotificationUsesNightChannelAndBigTextDirectOnesFreshIds() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        sendNotificationBroadcast(true, false);
        Notification notification = shadowOf(nm).getNotification(NotificationPublisher.ID);
        assertEquals("Night notifications", notification.getChannelId());
        assertEquals(Notification.DEFAULT_LIGHTS, notification.defaults);
        // Without a custom background no content view is set, and the text goes into the big-text
        // extras.
        assertNull(notification.contentView);
        assertEquals("Ramble Cat", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Line one\nLine two", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Direct calls post under fresh ids.
        NotificationPublisher.showNotification(app, "a", "t", false, true, false);
        NotificationPublisher.showNotification(app, "b", "u", false, true, false);
        // Three = the broadcast's one plus one per direct call, so direct calls do not reuse ID.
        assertEquals(3, shadowOf(nm).size());
        // The entry under ID is still the broadcast's notification, untouched by the direct calls.
        assertSame(notification, shadowOf(nm).getNotification(NotificationPublisher.ID));
        // each opens with its own type
        Set<String> types = new TreeSet<>();
        for (Notification posted : shadowOf(nm).getAllNotifications()) {
            Intent[] saved = shadowOf(posted.contentIntent).getSavedIntents();
            types.add(saved[saved.length - 1].getStringExtra(NotificationPublisher.NOTIFICATION_EXTRA_TYPE));
        }
        // The TreeSet sorts the types, so the order of getAllNotifications does not matter.
        assertEquals("[daily, t, u]", types.toString());
    }

    // Install referrer

    @Test
    public void installReferrerExtrasStoredAsJson() throws Exception {
        app.sendBroadcast(new Intent(app, InstallReceiver.class)
                .putExtra("referrer", "campaign=spring").putExtra("count", 3));
        idle();
        JSONObject data = new JSONObject(InstallReceiver.getData(app));
        assertEquals("campaign=spring", data.getString("referrer"));
        // The integer count extra is not stored, leaving one key in the JSON.
        assertEquals(1, data.length());
        InstallReceiver.clearData(app);
        // After clearData the stored data reads back as an empty string.
        assertEquals("", InstallReceiver.getData(app));

        // A broadcast with no extras stores nothing, so the data stays empty.
        app.sendBroadcast(new Intent(app, InstallReceiver.class));
        idle();
        assertEquals("", InstallReceiver.getData(app));
    }

    // Logs extraction

    private String extract(Bundle extras) {
        // A one-element array lets the anonymous receiver hand its result back to this method.
        final String[] result = new String[1];
        // Ordered so the final receiver runs after the extractor and can read the result data it
        // set.
        app.sendOrderedBroadcast(new Intent("com.sellevan.log_extract.EXTRACT").putExtras(extras), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, 0, null, null);
        idle();
        // Stays null if no result was delivered during the idle.
        return result[0];
    }

    private List<Intent> logsBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.sellevan.log_extract.LOGS".equals(i.getAction())).collect(Collectors.toList());
    }

    private static void write(File file, String text) throws IOException {
        // Creates parent folders such as "sub" before writing.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    @Test
    public void logsExtractionChecksSignAndSendsUrisOfExistingInsideFiles() throws Exception {
        File files = app.getFilesDir();
        write(new File(files, "curr_log.txt"), "log line");
        write(new File(files, "sub/trace.txt"), "trace");
        // One level above the files dir, reachable only as "../outside.txt"; it must not be
        // shared.
        write(new File(files.getParentFile(), "outside.txt"), "secret");
        Bundle extras = new Bundle();
        extras.putString("package", "com.example.reader");
        extras.putStringArrayList("files", new ArrayList<>(Arrays.asList(
                "curr_log.txt", "../outside.txt", "missing.txt", "sub/trace.txt")));
        // No sign extra yet, so the request is rejected.
        assertEquals("Invalid sign", extract(extras));
        extras.putString("sign", "rbx.sign.other");
        // An unknown sign value is rejected too, and neither rejection sends a LOGS broadcast.
        assertEquals("Invalid sign", extract(extras));
        assertEquals(0, logsBroadcasts().size());
        extras.putString("sign", "rbx.sign.valid");
        assertEquals("Success", extract(extras));

        List<Intent> sent = logsBroadcasts();
        assertEquals(1, sent.size());
        // The reply names this app's package, not the requester's.
        assertEquals(app.getPackageName(), sent.get(0).getStringExtra("package"));
        ArrayList<Uri> uris = sent.get(0).getParcelableArrayListExtra("files");
        // Only existing files inside the files dir become fileprovider URIs, in request order;
        // "../outside.txt" and "missing.txt" are dropped.
        assertEquals(Arrays.asList(
                Uri.parse("content://com.zbs.ramblecat.android.fileprovider/files/curr_log.txt"),
                Uri.parse("content://com.zbs.ramblecat.android.fileprovider/files/sub/trace.txt")), uris);
        // only apps signed with the app's key may send the request
        String permission = app.getPackageManager().getReceiverInfo(new ComponentName(app, LogsExtractor.class), 0).permission;
        assertEquals(android.content.pm.PermissionInfo.PROTECTION_SIGNATURE,
                app.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);
    }

    // Error report

    @Test
    public void errorReportZipsExistingLogFilesUnderTimedName() throws Exception {
        File files = app.getFilesDir();
        write(new File(files, "curr_log.txt"), "current");
        write(new File(files, "profile.json"), "{}");
        write(new File(files, "other.txt"), "not in report");
        File zip = new File(app.getCacheDir(), "report.zip");
        // Writes the archive to a plain file URI in the cache dir.
        assertTrue(ErrorReportGenerator.writeArchive(app, Uri.fromFile(zip)));

        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(in.readAllBytes(), UTF_8));
            }
        }
        // other.txt existed but is absent, so the archive takes only the named log files, not the
        // whole directory.
        assertEquals(Map.of("curr_log.txt", "current", "profile.json", "{}"), entries);
        // A URI that no provider resolves makes writeArchive return false instead of throwing.
        assertFalse(ErrorReportGenerator.writeArchive(app, Uri.parse("content://no.such.provider/report.zip")));

        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        // The timestamp is taken before and after the call, so the check still passes if a second
        // boundary falls between them.
        String before = "App_" + format.format(new Date()) + ".zip";
        String name = ErrorReportGenerator.generateFileName("App");
        assertTrue(name, name.equals(before) || name.equals("App_" + format.format(new Date()) + ".zip"));
    }

    // Network diagnostics

    private static void post(NetworkDiagnostics net, String url, String body) throws Exception {
        // start runs the request; m_done is awaited for up to 10 seconds, and the echo handler
        // makes the body "POST " plus what was sent.
        NetworkRequest request = net.httpPOST(url, 1, body.getBytes(UTF_8));
        request.start();
        assertTrue(request.m_done.await(10, TimeUnit.SECONDS));
        assertEquals(200, request.m_code);
        assertEquals("POST " + body, new String(request.m_body, UTF_8));
    }

    @Test
    public void diagnosticsLogsConnectionEventsOnlyWhileActive() throws Exception {
        // Port 0 on loopback lets the system pick a free port; the real one is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/post", ex -> { // answers with what it got
            byte[] got = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            ex.sendResponseHeaders(200, got.length);
            ex.getResponseBody().write(got);
            // Closing the exchange ends the response so the client's read completes.
            ex.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            String url = "http://127.0.0.1:" + port + "/post";
            post(new NetworkDiagnostics(), url, "one");
            // A new NetworkDiagnostics that was never activated logs no lines starting with "***
            // ".
            assertTrue(ShadowLog.getLogsForTag("net").stream().noneMatch(l -> l.msg.startsWith("*** ")));

            NetworkDiagnostics active = new NetworkDiagnostics();
            active.setActive(true);
            post(active, url, "two");
            assertTrue(ShadowLog.getLogsForTag("net").stream().anyMatch(
                    l -> l.msg.equals("*** connectStart /127.0.0.1:" + port + " proxy: DIRECT")));
        } finally {
            // Stops the server even when an assert fails, with no delay for open exchanges.
            server.stop(0);
        }
    }
}
