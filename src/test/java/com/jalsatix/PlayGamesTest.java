/*
 * Drives the GPS* commands of MainActivity under Robolectric and checks two things: the direct
 * answer of processPlatformExtension, and the responses the activity sends later, read back
 * through App.responses. setUp resets static switches on GoogleSignInClient, c_2, i, g_2, n and
 * b0, launches the activity, then logs out, because the extension keeps its sign-in state across
 * tests. Most commands go through cmd, which idles the main looper so that queued listeners have
 * run before anything is asserted. Results for the sign-in UI and for resolutions are fed back
 * with receiveResult and followed by another idle, and that is what lets a second sign-in or
 * reload finish.
 */
package com.jalsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import c.d.b.c.e.c_2;
import c.d.b.c.e.j.b_2;
import c.d.b.c.j.j.g_2;
import c.d.b.c.j.j.i;
import c.d.b.c.j.j.n;
import c.d.b.c.o.b0;

import com.GHL.NativeCalls;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerEntity;
import com.zbs.ramblecat.android.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.App;
import testsupport.StandInServerProcess;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * Captured once at class load so setUp can restore i.player after a test sets it to null.
     */
    private static final Player PLAYER = i.player;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset to 0, the value every test runs with unless it sets another availability itself.
        c_2.availability = 0;
        GoogleSignInClient.silentSignInSucceeds = true;
        // Both sign-in switches are reset together, so a test that changes either one starts from
        // the same values as the others.
        GoogleSignInClient.failureCode = 4;
        i.player = PLAYER;
        i.playerFailure = null;
        i.friends.clear();
        i.friendsFailure = null;
        g_2.submittedScores.clear();
        n.unlockedAchievements.clear();
        // With completeLater false, GPSLogin answers with its final result inside the call; tests
        // set it true to get a "progress" answer and a later response instead.
        b0.completeLater = false;
        App.reset();
        // Posted before launch so the country answer is in place when the activity starts.
        StandInServerProcess.post("country", "country=US&region=NY");
        activity = App.launch().get();
        // The extension lives for the whole JVM: sign out what an earlier test signed in.
        activity.processPlatformExtension("GPSLogout", "");
        // NativeCalls.calls is locked on itself while cleared; clearing it after the logout drops
        // the calls that the logout made.
        synchronized (NativeCalls.calls) {
            NativeCalls.calls.clear();
        }
    }

    /**
     * Sends one command, then idles the main looper so any listener it queued has run and recorded
     * its response; the direct answer is returned unchanged.
     */
    private String cmd(String name, String param) {
        String answer = activity.processPlatformExtension(name, param);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /**
     * Silent sign-in with the default switches, asserting exactly one "success" response so the
     * test continues signed in.
     */
    private void signIn() {
        cmd("GPSLogin", "");
        assertEquals(Collections.singletonList("success"), App.responses("GPSLogin"));
    }

    /**
     * Pops the next activity started for result, or gives null when none was started; each call
     * consumes one entry, so a later call sees only newer starts.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void assertStarted(String action, int code, ShadowActivity.IntentForResult started) {
        assertEquals(action, started.intent.getAction());
        assertEquals(code, started.requestCode);
    }

    @Test
    public void silentSignInGivesPlayerAndLogoutClearsIt() throws Exception {
        // Calls processPlatformExtension directly rather than cmd, so the looper is not idled and
        // the "progress" answer can be seen before any response exists.
        b0.completeLater = true;
        assertEquals("progress", activity.processPlatformExtension("GPSLogin", ""));
        assertTrue(App.responses("GPSLogin").isEmpty());
        // Idling now runs the completion listener, which sends the single "success".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("success"), App.responses("GPSLogin"));
        JSONObject player = new JSONObject(cmd("GPSGetPlayer", ""));
        assertEquals("standin-player-1", player.getString("id"));
        assertEquals("Stand-in Player", player.getString("name"));
        assertEquals("content://standin.games/players/standin-player-1/icon", player.getString("avatar"));

        // Logout answers and responds "success", and afterwards GPSGetPlayer gives null.
        assertEquals("success", cmd("GPSLogout", ""));
        assertEquals(Collections.singletonList("success"), App.responses("GPSLogout"));
        assertNull(cmd("GPSGetPlayer", ""));
    }

    @Test
    public void failedSilentSignInAnswersFailed() {
        GoogleSignInClient.silentSignInSucceeds = false;
        // Finished at once: the answer itself is "failed".
        assertEquals("failed", cmd("GPSLogin", ""));
        // The immediate failure lives only in the return value; nothing is added to the responses.
        assertTrue(App.responses("GPSLogin").isEmpty());
        // Finished later: "progress", then the listener sends "failed".
        b0.completeLater = true;
        assertEquals("progress", cmd("GPSLogin", ""));
        // Only the later listener's "failed" is recorded; the first call added none.
        assertEquals(Collections.singletonList("failed"), App.responses("GPSLogin"));
        assertNull(cmd("GPSGetPlayer", ""));
    }

    @Test
    public void playerLoadFailures() throws Exception {
        // A null player and a failure of type b_2 each send "failed" and start no activity.
        i.player = null;
        cmd("GPSLogin", "");
        i.player = PLAYER;
        i.playerFailure = new b_2(new Status(7));
        cmd("GPSLogin", "");
        assertEquals(Arrays.asList("failed", "failed"), App.responses("GPSLogin"));
        assertNull(started());
        assertNull(cmd("GPSGetPlayer", ""));

        // A resolvable failure starts its resolution; its OK result signs in again.
        i.playerFailure = new c.d.b.c.e.j.j(new Status(4));
        cmd("GPSLogin", "");
        // The resolvable failure still adds a third response, and its resolution is started with
        // request code 9005.
        assertEquals(3, App.responses("GPSLogin").size());
        ShadowActivity.IntentForResult resolve = started();
        assertStarted(c.d.b.c.e.j.j.ACTION_RESOLVE, 9005, resolve);
        // Cleared before the OK result is delivered, so the sign-in it triggers loads the player
        // and succeeds.
        i.playerFailure = null;
        shadowOf(activity).receiveResult(resolve.intent, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 is the fourth response, the one sent by the repeated sign-in.
        assertEquals("success", App.responses("GPSLogin").get(3));
        assertEquals("standin-player-1", new JSONObject(cmd("GPSGetPlayer", "")).getString("id"));
    }

    @Test
    public void forceUiSignsInThroughTheSignInActivity() throws Exception {
        // With force_ui the answer is "progress", the sign-in activity starts with request code
        // 9001, and no response is sent until its result arrives.
        assertEquals("progress", cmd("GPSLogin", "force_ui"));
        ShadowActivity.IntentForResult signIn = started();
        assertStarted(GoogleSignInClient.ACTION_SIGN_IN, 9001, signIn);
        assertTrue(App.responses("GPSLogin").isEmpty());
        // resultData(true) builds the data this test treats as a successful sign-in; the OK result
        // plus an idle gives "success".
        shadowOf(activity).receiveResult(signIn.intent, android.app.Activity.RESULT_OK,
                GoogleSignInClient.resultData(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("success"), App.responses("GPSLogin"));
        assertEquals("standin-player-1", new JSONObject(cmd("GPSGetPlayer", "")).getString("id"));
    }

    @Test
    public void forceUiFailedOrCancelledSignInAnswersFailed() {
        // Two failures in a row: an OK result whose data comes from resultData(false), then a
        // cancelled result; each sends "failed".
        cmd("GPSLogin", "force_ui");
        ShadowActivity.IntentForResult signIn = started();
        shadowOf(activity).receiveResult(signIn.intent, android.app.Activity.RESULT_OK,
                GoogleSignInClient.resultData(false));
        cmd("GPSLogin", "force_ui");
        shadowOf(activity).receiveResult(started().intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed", "failed"), App.responses("GPSLogin"));
        assertNull(cmd("GPSGetPlayer", ""));
    }

    @Test
    public void unavailablePlayServicesFailAndShowDialogOnlyWithUi() {
        // With availability 2, a silent login fails without any dialog, while force_ui also fails
        // but leaves a dialog showing.
        c_2.availability = 2;
        assertEquals("failed", cmd("GPSLogin", ""));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("failed", cmd("GPSLogin", "force_ui"));
        Dialog recoverable = ShadowDialog.getLatestDialog();
        assertTrue(recoverable != null && recoverable.isShowing());
        // A code the user cannot fix shows the plain error dialog.
        c_2.availability = 16;
        assertEquals("failed", cmd("GPSLogin", "force_ui"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error != recoverable && error.isShowing());
        // In every unavailable case no activity starts and no response is sent; the direct answer
        // alone carries "failed".
        assertNull(started());
        assertTrue(App.responses("GPSLogin").isEmpty());
    }

    @Test
    public void scoresAndAchievementsAreSentOnceSignedIn() {
        // Before sign-in both commands answer "failed" and record nothing.
        assertEquals("failed", cmd("GPSSendScores", "{\"lb\":1200}"));
        assertEquals("failed", cmd("GPSSendAchievements", "{\"a\":100}"));
        signIn();
        // Each key and value of the JSON object lands in g_2.submittedScores, e.g. lb with 1200
        // and lb2 with 7.
        assertEquals("success", cmd("GPSSendScores", "{\"lb\":1200,\"lb2\":7}"));
        assertEquals(Long.valueOf(1200), g_2.submittedScores.get("lb"));
        assertEquals(Long.valueOf(7), g_2.submittedScores.get("lb2"));
        assertEquals("success", cmd("GPSSendAchievements", "{\"a\":100,\"b\":50,\"c\":150}"));
        // From values 100, 50 and 150, only a and c are expected to be unlocked, in that order; b
        // at 50 is left out.
        assertEquals(Arrays.asList("a", "c"), n.unlockedAchievements);

        // Text that is not JSON and a non-numeric value each answer "failed"; the counts below
        // show nothing more was submitted or unlocked.
        assertEquals("failed", cmd("GPSSendScores", "not json"));
        assertEquals("failed", cmd("GPSSendScores", "{\"lb\":\"high\"}"));
        assertEquals("failed", cmd("GPSSendAchievements", "{oops"));
        assertEquals(2, g_2.submittedScores.size());
        assertEquals(2, n.unlockedAchievements.size());
    }

    @Test
    public void friendsAreSentAsJsonArray() throws Exception {
        // f2 has no icon, and its entry must lack the avatar key rather than hold a null.
        i.friends.add(new PlayerEntity("f1", "Friend One", Uri.parse("content://icons/f1")));
        i.friends.add(new PlayerEntity("f2", "Friend Two", null));
        signIn();
        // The whole friend list comes back as one response holding a JSON array in the order the
        // friends were added.
        cmd("GPSGetFriends", "");
        List<String> sent = App.responses("GPSGetFriends");
        assertEquals(1, sent.size());
        JSONArray friends = new JSONArray(sent.get(0));
        assertEquals(2, friends.length());
        assertEquals("f1", friends.getJSONObject(0).getString("id"));
        assertEquals("Friend One", friends.getJSONObject(0).getString("name"));
        assertEquals("content://icons/f1", friends.getJSONObject(0).getString("avatar"));
        assertEquals("Friend Two", friends.getJSONObject(1).getString("name"));
        assertTrue(!friends.getJSONObject(1).has("avatar"));
    }

    @Test
    public void failedFriendsLoadSendsEmptyArrayAndResolves() throws Exception {
        i.friends.add(new PlayerEntity("f1", "Friend One", null));
        signIn();
        // A failure of type b_2 still sends an empty array and starts no activity.
        i.friendsFailure = new b_2(new Status(7));
        cmd("GPSGetFriends", "");
        assertEquals(Collections.singletonList("[]"), App.responses("GPSGetFriends"));
        assertNull(started());

        i.friendsFailure = new c.d.b.c.e.j.j(new Status(6));
        cmd("GPSGetFriends", "");
        assertEquals(Arrays.asList("[]", "[]"), App.responses("GPSGetFriends"));
        ShadowActivity.IntentForResult resolve = started();
        // The resolvable failure also sends "[]", then starts its resolution with request code
        // 9004 and passes status 6 as the statusCode extra.
        assertStarted(c.d.b.c.e.j.j.ACTION_RESOLVE, 9004, resolve);
        assertEquals(6, resolve.intent.getIntExtra("statusCode", 0));
        // Cleared before the OK result, so the reload it triggers succeeds and adds a third
        // response containing f1.
        i.friendsFailure = null;
        shadowOf(activity).receiveResult(resolve.intent, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = App.responses("GPSGetFriends");
        assertEquals(3, sent.size());
        assertEquals("f1", new JSONArray(sent.get(2)).getJSONObject(0).getString("id"));
    }

    @Test
    public void showUiStartsTheMatchingIntentWhenSignedIn() {
        // An account without a loaded player is not signed in.
        i.player = null;
        cmd("GPSLogin", "");
        // With no loaded player the login does not count, so GPSShowUI starts nothing.
        cmd("GPSShowUI", "leaderboards");
        assertNull(started());
        i.player = PLAYER;
        cmd("GPSLogin", "");
        assertEquals("success", App.responses("GPSLogin").get(1));
        b0.completeLater = true;
        // Once signed in, each known UI name answers "success" and starts its intent with its own
        // request code: 9002 for leaderboards and 9003 for achievements.
        assertEquals("success", cmd("GPSShowUI", "leaderboards"));
        assertStarted(g_2.ACTION_LEADERBOARDS, 9002, started());
        assertEquals("success", cmd("GPSShowUI", "achievements"));
        assertStarted(n.ACTION_ACHIEVEMENTS, 9003, started());
        // "friends" is not one of the UI names that starts an intent, so nothing is started.
        cmd("GPSShowUI", "friends");
        assertNull(started());
    }
}
