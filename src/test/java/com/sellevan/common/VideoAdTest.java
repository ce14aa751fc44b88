/*
 * Robolectric tests for the rewarded-video commands sent through
 * MainActivity.processPlatformExtension, with replies read back through App.responses. setUp puts
 * back the static fields of a_2 and c.f.d.d_2.g.d that tests set and read, launches the activity,
 * and sends clear_video_ad so no reward carries over. Setup is asynchronous: startSetup only asks
 * for it, and awaitSetup polls until g1.b().a is set again.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import c.e.a.a.a.g.a_2;
import c.f.d.g1;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.zbs.ramblecat.android.MainActivity;
import com.zbs.ramblecat.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import testsupport.App;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        App.reset();
        // Static fields outlive each test in the JVM, so each is put back before the launch.
        a_2.available = false;
        a_2.capped.clear();
        a_2.placements.clear();
        a_2.defaultPlacement = null;
        a_2.showError = null;
        a_2.shown.clear();
        c.f.d.d_2.g.d = false;
        activity = App.launch().get();
        // clear_video_ad drops a pending reward, which pendingRewardIsSentOnceAndClearDropsIt
        // shows.
        activity.processPlatformExtension("clear_video_ad", null);
    }

    private String run(String action, String param) {
        return activity.processPlatformExtension(action, param);
    }

    /** Asks for setup as the engine does; the listener holder is cleared to see it registered. */
    private void startSetup() {
        synchronized (g1.b()) {
            g1.b().a = null;
        }
        assertEquals("success", run("video_ad_setup", "user-1"));
    }

    private void setup() {
        startSetup();
        awaitSetup();
    }

    private void awaitSetup() {
        // Polls for up to 10 seconds under the same lock that startSetup held when clearing the
        // field.
        App.idleUntil("video ad setup", 10000, () -> {
            synchronized (g1.b()) {
                return g1.b().a != null;
            }
        });
    }

    private List<String> waitFor(String key, int count) {
        // Waits up to 5 seconds for at least count replies, then returns all of them.
        App.idleUntil(key, 5000, () -> App.responses(key).size() >= count);
        return App.responses(key);
    }

    @Test
    public void rewardedVideoIsShownAndRewarded() throws Exception {
        a_2.placements.put("p1", new Placement("p1", "coins", 5));
        setup();
        // Setup must pass the app key from the string resources.
        assertEquals(activity.getString(R.string.ironsource_app_key), a_2.appKey);
        a_2.setAvailable(true);
        // Turning availability on sends "true" as a video_ad_ready reply.
        assertEquals("true", waitFor("video_ad_ready", 1).get(0));
        assertEquals("success", run("is_video_ad_ready", "p1"));

        // The id in the parameter, 7, is echoed back in the reward JSON.
        assertEquals("success", run("show_video_ad2", "{\"id\":7,\"placement\":\"p1\"}"));
        assertEquals(Arrays.asList("video_did_open", "video_did_start", "video_did_end", "video_did_close"),
                waitFor("video_ad_event", 4));
        JSONObject reward = new JSONObject(waitFor("video_ad_reward2", 1).get(0));
        assertEquals(7, reward.getInt("id"));
        assertEquals("p1", reward.getString("placementName"));
        assertEquals("coins", reward.getString("rewardName"));
        assertEquals(5, reward.getInt("rewardAmount"));
        assertTrue(App.responses("video_ad_error").isEmpty());
    }

    @Test
    public void readyOnlyOnceSetUpAvailableAndNotCapped() {
        a_2.available = true;
        startSetup();
        // Before setup finishes, both ready and show return null even though available is true.
        assertNull(run("is_video_ad_ready", null));
        assertNull(run("show_video_ad2", "{\"placement\":\"\"}"));
        awaitSetup();
        assertEquals("success", run("is_video_ad_ready", null));
        a_2.capped.add("capped");
        // A capped placement makes both ready and show return null.
        assertNull(run("is_video_ad_ready", "capped"));
        assertNull(run("show_video_ad2", "{\"placement\":\"capped\"}"));
        // a rejected show earned nothing, so a check sends no reward
        assertEquals("success", run("check_video_ad", null));
        assertTrue(App.responses("video_ad_reward2").isEmpty());
        a_2.setAvailable(false);
        // Turning availability off is reported as "false".
        assertEquals("false", waitFor("video_ad_ready", 1).get(0));
        assertNull(run("is_video_ad_ready", null));
        // Neither rejected show reached the shown list.
        assertTrue(a_2.shown.isEmpty());
    }

    @Test
    public void failedShowSendsErrorAndNoReward() {
        setup();
        a_2.setAvailable(true);
        a_2.showError = new IronSourceError(509, "no fill");
        assertEquals("success", run("show_video_ad2", "{\"placement\":\"\"}"));
        assertEquals("509: no fill", waitFor("video_ad_error", 1).get(0));
        // An empty placement string is passed on as null.
        assertEquals(Arrays.asList((String) null), a_2.shown);
        assertTrue(App.responses("video_ad_event").isEmpty());
        assertTrue(App.responses("video_ad_reward2").isEmpty());
    }

    @Test
    public void pendingRewardIsSentOnceAndClearDropsIt() throws Exception {
        a_2.defaultPlacement = new Placement("DefaultRewardedVideo", "gems", 2);
        setup();
        a_2.setAvailable(true);
        run("show_video_ad2", "{\"id\":1}");
        waitFor("video_ad_reward2", 1);
        // Each check sends the stored reward again, so the list holds the same JSON twice.
        assertEquals("success", run("check_video_ad", null));
        assertEquals("success", run("check_video_ad", null));
        List<String> rewards = App.responses("video_ad_reward2");
        assertEquals(2, rewards.size());
        assertEquals(rewards.get(0), rewards.get(1));
        assertEquals("gems", new JSONObject(rewards.get(1)).getString("rewardName"));

        run("show_video_ad2", "{\"id\":2}");
        assertEquals("success", run("clear_video_ad", null));
        // Eight events = four from each show, so the second show has closed.
        App.idleUntil("close", 5000, () -> App.responses("video_ad_event").size() >= 8);
        run("check_video_ad", null);
        // Clearing before the second show closed means neither its close nor the check adds a
        // reward; the count stays 2.
        assertEquals(2, App.responses("video_ad_reward2").size());
    }

    @Test
    public void setDebugTurnsTheSdkDebugOnOnlyForTrue() {
        assertEquals("success", run("video_ad_set_debug", "true"));
        assertTrue(c.f.d.d_2.g.d);
        // Any value other than "true", here "yes", turns the flag off.
        assertEquals("success", run("video_ad_set_debug", "yes"));
        assertFalse(c.f.d.d_2.g.d);
    }
}
