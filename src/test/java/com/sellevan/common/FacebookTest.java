/*
 * Exercises the FB* commands of MainActivity, checking each direct answer and the later responses
 * collected by App.responses. setUp clears the current token and profile, the profile trackers,
 * and the recorded logins, graph requests, dialogs and deferred app links, then sets the login
 * outcome to "success" and launches the activity. A login through the UI takes two steps: FBLogin
 * answers "pending", and the outcome is sent once onActivityResult gets the login request code.
 * Cases are staged by assigning static fields such as AccessToken.current and Profile.current
 * directly.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.e_2;
import com.facebook.login.o;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.zbs.ramblecat.android.MainActivity;
import com.zbs.ramblecat.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.App;
import testsupport.StandInServerProcess;

/** The engine's FB* commands, sent to MainActivity as the host does. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        App.reset();
        AccessToken.current = null;
        Profile.current = null;
        ProfileTracker.tracking.clear();
        // Tests later set o.answer to "cancel" and "error" and expect FBLogin responses "cancel"
        // and "failed".
        o.answer = "success";
        o.loginToken = new AccessToken("login-token");
        o.logIns.clear();
        GraphRequest.responseBody = new JSONObject("{\"data\":[]}");
        GraphRequest.responseError = null;
        GraphRequest.executed.clear();
        GameRequestDialog.shown.clear();
        ShareDialog.shown.clear();
        AppLinkData.deferred.clear();
        StandInServerProcess.post("country", "country=US&region=NY");
        activity = App.launch().get();
    }

    private String cmd(String name, String param) {
        return activity.processPlatformExtension(name, param);
    }

    /** The login UI's activity result, as Android hands it to the activity. */
    private void loginResult() {
        // Passes the request code from e_2.b_2.Login.a() with RESULT_OK and no data, which makes
        // the activity send the outcome of the pending login.
        activity.onActivityResult(e_2.b_2.Login.a(), android.app.Activity.RESULT_OK, null);
    }

    @Test
    public void loginWithCurrentTokenSucceedsAtOnce() {
        // A current token makes FBLogin answer "success" without starting any login.
        AccessToken.current = new AccessToken("t");
        assertEquals("success", cmd("FBLogin", ""));
        assertTrue(o.logIns.isEmpty());
    }

    @Test
    public void forceUiLoginSendsTheOutcomeOfTheLoginUi() {
        Profile.current = new Profile("7", "Ann");
        // force_ui asks for public_profile and user_friends and answers "pending"; the outcome
        // arrives with loginResult.
        assertEquals("pending", cmd("FBLogin", "force_ui"));
        assertEquals(Arrays.asList("public_profile", "user_friends"), o.logIns.get(0));
        loginResult();
        assertEquals(o.loginToken, AccessToken.current);
        // Cleared so each later login starts without a token.
        AccessToken.current = null;
        o.answer = "cancel";
        assertEquals("pending", cmd("FBLogin", "force_ui"));
        loginResult();
        // An error outcome is expected to be sent as "failed", not "error".
        o.answer = "error";
        assertEquals("pending", cmd("FBLogin", "force_ui"));
        loginResult();
        assertEquals(Arrays.asList("success", "cancel", "failed"), App.responses("FBLogin"));
    }

    @Test
    public void loginWithoutProfileSendsSuccessOnceTheProfileArrives() {
        // Without a profile, the login result sends "pending" and waits for a profile to arrive.
        cmd("FBLogin", "force_ui");
        loginResult();
        // A second login before the profile came stops the first tracker: one "success" only.
        AccessToken.current = null;
        cmd("FBLogin", "force_ui");
        loginResult();
        assertEquals(Arrays.asList("pending", "pending"), App.responses("FBLogin"));
        // The first profile change produces the only "success"; the second adds nothing, because
        // the one remaining tracker stops after it fires once.
        Profile.setCurrent(new Profile("7", "Ann"));
        Profile.setCurrent(new Profile("8", "Bob"));
        assertEquals(Arrays.asList("pending", "pending", "success"), App.responses("FBLogin"));
    }

    @Test
    public void loginWithoutTokenFailsForAnyOtherParam() {
        // Without a token and without force_ui, both an empty and a null param answer "failed" and
        // no login starts.
        assertEquals("failed", cmd("FBLogin", ""));
        assertEquals("failed", cmd("FBLogin", null));
        assertTrue(o.logIns.isEmpty());
    }

    @Test
    public void logoutEndsTheLogin() {
        AccessToken.current = new AccessToken("t");
        Profile.current = new Profile("7", "Ann");
        assertEquals("success", cmd("FBLogout", ""));
        assertNull(AccessToken.current);
        // After logout FBGetPlayer fails, because it needs a token.
        assertEquals("failed", cmd("FBGetPlayer", ""));
    }

    @Test
    public void getPlayerGivesIdNameAndAvatar() throws Exception {
        AccessToken.current = new AccessToken("t1");
        Profile.current = new Profile("7", "Ann");
        JSONObject player = new JSONObject(cmd("FBGetPlayer", ""));
        assertEquals("7", player.getString("id"));
        assertEquals("Ann", player.getString("name"));
        Uri avatar = Uri.parse(player.getString("avatar"));
        // The avatar link is built from the profile id and carries the token as access_token; once
        // the token is expired the parameter is left out.
        assertTrue(avatar.getPath().contains("7/picture"));
        assertEquals("t1", avatar.getQueryParameter("access_token"));
        AccessToken.current.expired = true;
        avatar = Uri.parse(new JSONObject(cmd("FBGetPlayer", "")).getString("avatar"));
        assertNull(avatar.getQueryParameter("access_token"));
    }

    @Test
    public void getPlayerNeedsTokenAndProfile() {
        // A token alone or a profile alone is not enough: both cases fail.
        AccessToken.current = new AccessToken("t");
        assertEquals("failed", cmd("FBGetPlayer", ""));
        AccessToken.current = null;
        Profile.current = new Profile("7", "Ann");
        assertEquals("failed", cmd("FBGetPlayer", ""));
    }

    @Test
    public void getFriendsSendsTheFriendsWithIdAndName() throws Exception {
        AccessToken.current = new AccessToken("t");
        // Four entries: one with a picture, one with only id and name, one with only an id, one
        // with only a name; only the two with both id and name are kept, and the picture url
        // becomes avatar.
        GraphRequest.responseBody = new JSONObject("{\"data\":["
                + "{\"id\":\"1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"https://p/1\"}}},"
                + "{\"id\":\"2\",\"name\":\"Bob\"},"
                + "{\"id\":\"3\"},{\"name\":\"Eve\"}]}");
        assertEquals("pending", cmd("FBGetFriends", ""));
        GraphRequest request = GraphRequest.executed.get(0);
        assertEquals("/me/friends", request.path);
        assertTrue(request.parameters.getString("fields").contains("picture"));
        List<String> sent = App.responses("FBGetFriends");
        assertEquals(1, sent.size());
        JSONArray friends = new JSONArray(sent.get(0));
        assertEquals(2, friends.length());
        // Key order and escaped slashes are what JSONObject.toString gives, so the string
        // comparison is exact.
        assertEquals("{\"id\":\"1\",\"name\":\"Ann\",\"avatar\":\"https:\\/\\/p\\/1\"}",
                friends.getJSONObject(0).toString());
        assertEquals("{\"id\":\"2\",\"name\":\"Bob\"}", friends.getJSONObject(1).toString());
    }

    @Test
    public void getFriendsFailsOnGraphErrorBadBodyOrNoToken() throws Exception {
        AccessToken.current = new AccessToken("t");
        // A graph error and a body without a data array each send "failed" after the "pending"
        // answer.
        GraphRequest.responseError = new FacebookException("graph");
        assertEquals("pending", cmd("FBGetFriends", ""));
        GraphRequest.responseError = null;
        GraphRequest.responseBody = new JSONObject("{}");
        assertEquals("pending", cmd("FBGetFriends", ""));
        assertEquals(Arrays.asList("failed", "failed"), App.responses("FBGetFriends"));
        AccessToken.current = null;
        // Without a token the command fails at once and runs no graph request, so only two
        // requests were executed.
        assertEquals("failed", cmd("FBGetFriends", ""));
        assertEquals(2, GraphRequest.executed.size());
    }

    @Test
    public void inviteFriendsOpensTheRequestDialog() {
        // Message and title go into the dialog content, which is filtered to APP_NON_USERS.
        assertEquals("success", cmd("FBInviteFriends", "{\"message\":\"Play!\",\"title\":\"Cats\"}"));
        GameRequestContent shown = GameRequestDialog.shown.get(0);
        assertEquals("Play!", shown.message);
        assertEquals("Cats", shown.title);
        assertEquals(GameRequestContent.d_2.APP_NON_USERS, shown.filters);
        // Without a title, nothing is shown.
        assertEquals("success", cmd("FBInviteFriends", "{\"message\":\"Play!\"}"));
        assertEquals(1, GameRequestDialog.shown.size());
    }

    @Test
    public void shareUrlOpensTheShareDialogWithTheLink() {
        // The parameter becomes the link unchanged, query included.
        assertEquals("success", cmd("FBShareURL", "https://game.example/x?a=1"));
        assertEquals(Uri.parse("https://game.example/x?a=1"), ShareDialog.shown.get(0).link);
    }

    @Test
    public void fetchAppLinkSendsTheTargetSetForTheManifestsAppId() {
        // A deferred link stored under another app id is ignored: "pending" with no response. Only
        // the link stored under facebook_app_id is sent, as its target URI string.
        AppLinkData.deferred.put("other-app-id", new AppLinkData(Uri.parse("game://level/9")));
        assertEquals("pending", cmd("FBFetchAppLink", ""));
        assertEquals(Collections.emptyList(), App.responses("FBFetchAppLink"));
        AppLinkData.deferred.put(activity.getString(R.string.facebook_app_id), new AppLinkData(Uri.parse("game://level/3")));
        assertEquals("pending", cmd("FBFetchAppLink", ""));
        assertEquals(Collections.singletonList("game://level/3"), App.responses("FBFetchAppLink"));
    }
}
