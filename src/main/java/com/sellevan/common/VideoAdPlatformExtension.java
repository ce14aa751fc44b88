/*
 * Bridges a rewarded-video ad SDK to the native side of PlatformExtension. process dispatches
 * string actions to setup, readiness, show, clear, check and debug, answering "success" or null.
 * setup runs SDK initialisation on an AsyncTask; afterwards, on the main thread, it hands this
 * object to the SDK objects and sets m_setup_completed, which gates isVideoAdReady. showVideoAd
 * stores the request JSON in the static m_request_data. The SDK callbacks forward events through
 * nativeResponse, and the reward callback adds placement fields to that JSON and sends it.
 */
package com.sellevan.common;

import android.os.AsyncTask;
import android.os.Bundle;

import c.e.a.a.a.g.a_2;
import c.f.d.b0;
import c.f.d.b_2;
import c.f.d.f0;
import c.f.d.g1;
import c.f.d.m;
import c.f.d.u1.c_2;
import c.f.d.u1.d_2;
import c.f.d.x1.n;

import common.util.text.helpers.Strings;

import com.GHL.Log;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import org.json.JSONObject;

public class VideoAdPlatformExtension extends PlatformExtension implements n {
    private static final String TAG = "video_ad";
    /**
     * Read and written only inside synchronized(this); it stays false from the start of setup
     * until onPostExecute finishes.
     */
    private boolean m_setup_completed;
    /**
     * Passed to a_2.Z during background setup.
     */
    private String m_key;

    public VideoAdPlatformExtension(String key) {
        super();
        m_setup_completed = false;
        m_key = key;
    }

    /**
     * Static, so every instance shares one pending request. Set by showVideoAd, filled by the
     * reward callback, and dropped by clearVideoAd and checkVideoAd.
     */
    private static JSONObject m_request_data = null;
    // ==================================================================
    private static void notifyError(String error) {
        // Each notify helper forwards one string to the native side under a response name of its
        // own; rewards use "video_ad_reward2".
        PlatformExtension.nativeResponse("video_ad_error", error);
    }

    private static void notifyEvent(String event) {
        PlatformExtension.nativeResponse("video_ad_event", event);
    }

    private static void notifyReady(String ready) {
        PlatformExtension.nativeResponse("video_ad_ready", ready);
    }

    private static void notifyReward(String reward) {
        PlatformExtension.nativeResponse("video_ad_reward2", reward);
    }

    // ==================================================================
    public void setDebug(boolean debug) {
        // Logs the flag, then, while holding c.f.d.d_2.h, stores it and passes each value of
        // adapters.a to adapters.h, so all values see the same flag.
        f0.l();
        d_2.c().a(c_2.a_2.API, "setAdaptersDebug : " + debug, 1);
        c.f.d.d_2 adapters = c.f.d.d_2.g;
        synchronized (c.f.d.d_2.h) {
            adapters.d = debug;
            for (b_2 adapter : adapters.a.values()) {
                adapters.h(adapter);
            }
        }
    }


    // ==================================================================
    public boolean isVideoAdReady(String placement_name) {
        // False until setup completes or while a_2.k0() is false. Then a null placement alone
        // counts as ready, and a named one is ready when a_2.l0 returns false. Any exception also
        // yields false.
        try {
            synchronized(this) {
                if(!m_setup_completed) return false;
            }
            if (!a_2.k0()) {
                return false;
            }
            if(placement_name == null) {
                return true;
            } else {
                return !a_2.l0(placement_name);
            }
        } catch (Exception e) {
            Strings.logWarning(e, Strings.builder("isVideoAdReady failed: "), "[vad]");
            return false;
        }
    }

    public void clearVideoAd() {
        m_request_data = null;
    }

    /**
     * Sends the pending payload once a reward has completed it, then clears it, so repeated calls
     * report it at most once.
     */
    public void checkVideoAd() {
        if (m_request_data != null && m_request_data.has("rewardAmount")) sendReward();
        m_request_data = null;
    }

    public boolean showVideoAd(Activity context, String request) {
        Log.d(TAG, "showVideoAd");
        try
        {
            // Stored before the readiness check; check_video_ad sends it only once a reward has
            // completed it.
            m_request_data = new JSONObject(request);
            String placement = m_request_data.optString("placement");
            // An empty or missing "placement" becomes null, so only overall readiness is checked
            // and a_2.C0 receives null.
            if(placement.isEmpty()) placement = null;
            // A request that parses but is not ready stays stored until clear_video_ad or
            // check_video_ad; a request that fails to parse leaves the earlier one in place.
            if(!isVideoAdReady(placement)) return false;
            a_2.C0(placement);
        } catch (Exception e) {
            Strings.logWarning(e, Strings.builder("showVideoAd failed: "), TAG);
            return false;
        }

        return true;
    }

    // ==================================================================
    @Override
    public void onActivityPaused(Activity activity) {
        // Each value of lifecycle.b gets onPause only when activity is non-null. Any Throwable
        // goes to instance.f.b instead of propagating into the host lifecycle.
        f0 instance = f0.l();
        c_2.a_2 apiTag = c_2.a_2.API;
        try {
            instance.f.a(apiTag, "onPause()", 1);
            c.f.d.a2.c_2 lifecycle = c.f.d.a2.c_2.b();
            if (activity != null) {
                for (c.f.d.a2.c_2.a_2 listener : lifecycle.b.values()) {
                    listener.onPause(activity);
                }
            }
            m state = instance.e;
            if (state != null) {
                state.k_3 = Boolean.FALSE;
            }
        } catch (Throwable e) {
            instance.f.b(apiTag, "onPause()", e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        f0 instance = f0.l();
        c_2.a_2 apiTag = c_2.a_2.API;
        try {
            // instance.r takes the activity even when it is null, while lifecycle.a is updated
            // only for a non-null one; listeners receive lifecycle.a.
            instance.r = activity;
            instance.f.a(apiTag, "onResume()", 1);
            c.f.d.a2.c_2 lifecycle = c.f.d.a2.c_2.b();
            if (activity != null) {
                lifecycle.a = activity;
                for (c.f.d.a2.c_2.a_2 listener : lifecycle.b.values()) {
                    listener.onResume(lifecycle.a);
                }
            }
            m state = instance.e;
            if (state != null) {
                state.k_3 = Boolean.TRUE;
            }
        } catch (Throwable e) {
            instance.f.b(apiTag, "onResume()", e);
        }
    }

    /**
     * Creation and destruction need no SDK calls here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    // ==================================================================
    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened");
        notifyEvent("video_did_open");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed");
        notifyEvent("video_did_close");
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        Log.d(TAG, "onRewardedVideoAvailabilityChanged " + available);
        // The argument is ignored in favour of isVideoAdReady(null), so this reports "false" until
        // setup has completed even when available is true.
        notifyReady(isVideoAdReady(null) ? "true" : "false");
    }

    @Override
    public void onRewardedVideoAdStarted() {
        Log.d(TAG, "onRewardedVideoAdStarted");
        notifyEvent("video_did_start");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        Log.d(TAG, "onRewardedVideoAdEnded");
        notifyEvent("video_did_end");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.d(TAG, "onRewardedVideoAdRewarded " + placement);
        try {
            // A reward that arrives without a stored request is logged and sends nothing.
            if(m_request_data == null) {
                Log.e(TAG, "video reward dnt requested");
                return;
            }
            m_request_data.put("placementName", placement.b);
            m_request_data.put("rewardName", placement.d);
            // After this field is added, a later checkVideoAd sends the same payload once more and
            // then clears it.
            m_request_data.put("rewardAmount", placement.e);

            sendReward();
        } catch (Exception e) {
            Strings.logWarning(e, Strings.builder("onRewardedVideoAdRewarded failed: "), TAG);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Log.d(TAG, "onRewardedVideoAdShowFailed " + error);
        notifyError(error.toString());
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        Log.d(TAG, "onRewardedVideoAdClicked " + placement);
        notifyEvent("video_click");
    }

    // ==================================================================
    public void sendReward() {
        try {
            // Does nothing when no request is stored; serialisation or bridge failures are logged,
            // never thrown.
            if(m_request_data == null) return;
            notifyReward(m_request_data.toString());
        } catch (Exception e) {
            Strings.logWarning(e, Strings.builder("sendReward failed: "), TAG);
        }
    }
    // ==================================================================
    @Override
    public String process(Activity context, String action, String message) {
        // action must be non-null because equals is called on it. An unknown action, or a setup,
        // readiness or show that returns false, makes the result null.
        if (action.equals("video_ad_setup")) {
            Log.i(TAG, Strings.builder("video_ad_setup: ").append(message != null ? message:"nil").toString());
            if(setup(context, message)) {
                return "success";
            }
        }
        else // ================================================================================
        if(action.equals("is_video_ad_ready")) {
            Log.i(TAG, Strings.builder("is_video_ad_ready: ").append(message != null ? message : "nil").toString());
            if(isVideoAdReady(message)) {
                return "success";
            }
        }
        else // ====================================================================================
        if(action.equals("show_video_ad2")) {
            Log.i(TAG, Strings.builder("show_video_ad2: ").append(message != null ? message : "nil").toString());
            if(showVideoAd(context, message)) {
                return "success";
            }
        }
        else // ====================================================================================
        if(action.equals("clear_video_ad")) {
            Log.i(TAG, "clear_video_ad");
            clearVideoAd();
            return "success";
        }
        else // ====================================================================================
        if(action.equals("check_video_ad")) {
            Log.i(TAG, "check_video_ad");
            checkVideoAd();
            return "success";
        }
        else // ====================================================================================
        if (action.equals("video_ad_set_debug")) {
            Log.i(TAG, Strings.builder("video_ad_set_debug: ").append(message != null ? message : "nil").toString());
            // Only the exact string "true" turns debug on; null, "TRUE" or anything else turns it
            // off.
            boolean debug = (message != null) && message.equals("true");
            setDebug(debug);
            return "success";
        }

        return null;
    }

    // ====================================================================================
    public boolean setup(final Activity activity, final String user_id) {
        // Returns true right away, whatever the background initialisation does. For example,
        // process("video_ad_setup", id) answers "success" before the SDK has finished.
        Log.d(TAG, "setup");

        synchronized(this) {
            // Cleared first so readiness reports false while a repeat setup is in flight.
            m_setup_completed = false;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... arg0) {
                try {
                    Log.i(TAG, "async setup");
                    f0.l().C(user_id, true);
                    a_2.Z(activity, m_key, b0.REWARDED_VIDEO);
                    Log.i(TAG, "async setup finished");
                } catch (Exception e) {
                    Strings.logWarning(e, Strings.builder("setup failed: "), TAG);
                }
                // Always true, even after an exception, so onPostExecute still runs and marks
                // setup complete after a failed initialisation.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                Log.i(TAG, "async setup onPostExecute");
                VideoAdPlatformExtension listener = VideoAdPlatformExtension.this;
                f0 instance = f0.l();
                c_2.a_2 apiTag = c_2.a_2.API;
                if (listener == null) {
                    instance.f.a(apiTag, "setRewardedVideoListener(RVListener:null)", 1);
                } else {
                    instance.f.a(apiTag, "setRewardedVideoListener(RVListener)", 1);
                }
                instance.g.a = listener;

                g1.b();
                g1 delegate = g1.b;
                synchronized (delegate) {
                    delegate.a = listener;
                }
                // Set last, after this object is stored into both instance.g.a and delegate.a, so
                // isVideoAdReady cannot report true before both hold it.
                synchronized (VideoAdPlatformExtension.this) {
                    m_setup_completed = true;
                }
            }
        }.execute();
        return true;
    }
}
