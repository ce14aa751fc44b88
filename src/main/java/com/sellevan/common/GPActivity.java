/*
 * Adds Firebase analytics, Flurry, the Play in-app review flow and an advertising-id lookup to an
 * MRGSActivity-based activity. onCreate fills m_flurry_api and m_FirebaseAnalytics before calling
 * super.onCreate, so registerFirebaseUser, sendFirebaseEvent and startWithGDPRAccepted find both
 * already set. startWithGDPRAccepted enables collection, starts Flurry and launches GetGAIDTask,
 * whose result replaces the "pending" value returned by getAdId. showAppReview chains asynchronous
 * callbacks across a listener executor, the UI thread and the game thread, and reports failures to
 * native code through onShowAppReviewFailed. A static block registers four platform extensions
 * when the class loads.
 */
package com.sellevan.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import c.d.b.c.c.a_2;
import c.d.b.c.e.f_2;
import c.d.b.c.j.k.e_2;
import c.d.b.c.j.k.h0;
import c.d.b.d.a.e.c_2;
import c.d.b.d.a.g.g_2;
import c.d.b.d.a.g.n;
import c.d.b.d.a.g.r;

import com.GHL.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalsatix.Activity;
import com.jalsatix.FirebasePNPlatformExtension;
import com.jalsatix.GPSPlatformExtension;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public abstract class GPActivity extends MRGSActivity
{	
	/**
	 * Assigned in onCreate; the methods below dereference it, so calling them before onCreate
	 * fails.
	 */
	private FirebaseAnalytics m_FirebaseAnalytics;
	/**
	 * Returns the existing instance or builds one from the subclass key; since onCreate already
	 * assigns one, this normally returns that object, and IAPPlatformExtension uses it to log
	 * payments.
	 */
	public FlurryApi create_FlurryApi()
    {
    	if (m_flurry_api == null)
    		m_flurry_api = new FlurryApi(get_Flurry_appKey());
    	
    	return m_flurry_api;
    }
	public FlurryApi m_flurry_api;

	/**
	 * Called in onCreate before super.onCreate, so implementations cannot rely on anything the
	 * superclass sets up there.
	 */
	public abstract String get_Flurry_appKey();

	/**
	 * Stays "pending" until GetGAIDTask finishes, then becomes the id, or null when tracking is
	 * limited or the lookup failed.
	 */
	private String adv_id = "pending";
	public String getAdId()
	{
		return adv_id;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {		
        ensureLoadLibrary();

		m_flurry_api = new FlurryApi(get_Flurry_appKey());
        m_FirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Called last, so anything super.onCreate triggers that reaches Flurry or Firebase sees
        // both fields initialised.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    public void registerFirebaseUser(String userId)
    {
        // Any exception is logged under "fb" and swallowed, so the caller gets no signal that the
        // id was not registered.
        try{
            // hand the user id to the analytics executor
            h0 analytics = m_FirebaseAnalytics.a;
            e_2 userIdTask = new e_2(analytics, userId);
            analytics.c_4.execute(userIdTask);
        }catch (Exception e)
        {
            Log.e("fb", e.toString());
        }
    }

    public void sendFirebaseEvent(String str_id, String params)
    {
        try{
            // params must be JSON object text; malformed text throws JSONException, which is
            // caught below and the event is dropped.
            JSONObject json = new JSONObject(params);
            Bundle bundle = new Bundle();

            Iterator<?> keys = json.keys();
            while(keys.hasNext()) {
                String key = (String)keys.next();
                Object value = json.get(key);
                // Only String, Integer, Long, Boolean and Double values are copied; nested
                // objects, arrays and JSON nulls are skipped, so {"level":3,"name":"a","tags":[1]}
                // yields a bundle with int level 3 and string name "a" only.
                if(value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if(value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if(value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if(value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if(value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                }
            }

            m_FirebaseAnalytics.a.f(null, str_id, bundle, false, true, null);

        }catch (Exception e)
        {
            Log.e("fb", e.toString());
        }
    }

    /**
     * Returns true once the request is queued, not when the review is shown; false only when setup
     * throws synchronously. Later failures reach native code via onShowAppReviewFailed with the
     * same opaque delegate value.
     */
    public boolean showAppReview(long delegate)
    {
        Log.i("review", "showAppRewiew");
        try{
            a_2.e(getPackageManager(), new ComponentName(getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"), 1);

            // Falls back to the activity itself when no application context is available.
            Context context = getApplicationContext();
            if (context == null) {
                context = this;
            }
            c.d.b.d.a.e.a_2 reviewManager = new c.d.b.d.a.e.a_2(new c.d.b.d.a.e.e_2(context));
            ReviewManager manager = reviewManager;

            // request the review flow through the review service
            c.d.b.d.a.e.e_2 reviewService = reviewManager.a;
            c.d.b.d.a.e.e_2.c_4.a(4, "requestInAppReview (%s)", new Object[]{reviewService.b});
            n completion = new n<>();
            reviewService.a.b(new c_2(reviewService, completion, completion));
            r request = completion.a;

            c.d.b.d.a.g.a_2<ReviewInfo> listener = new c.d.b.d.a.g.a_2<ReviewInfo>() {
                public void onComplete(Task<ReviewInfo> task)
                {
                    // On the branch logged as success, the launch runs inside runOnUiThread and is
                    // passed this activity together with the received ReviewInfo.
                    if (task.g())
                    {
                        Log.i("review", "requestReviewFlow success");

                        final ReviewInfo reviewInfo = task.e();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                Task<Void> flow = manager.a(GPActivity.this, reviewInfo);

                                Log.i("review", "reviewInfo: " + reviewInfo.toString());

                                flow.a(new c.d.b.d.a.g.a_2<Void>() {
                                    public void onComplete(Task<Void> task)
                                    {
                                        if (task.g())
                                        {
                                            Log.i("review", "launchReviewFlow complete success");
                                        }
                                        else
                                        {
                                            Log.i("review", "launchReviewFlow complete failed");

                                            // Launch failure and request failure both end in
                                            // onShowAppReviewFailed on the game thread, so native
                                            // code gets one callback per failed attempt and
                                            // nothing on success.
                                            runOnGameThread(new Runnable() {
                                                public void run() {
                                                    onShowAppReviewFailed(delegate);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        Log.i("review", "requestReviewFlow failed: " + task.d().toString());
                        runOnGameThread(new Runnable() {
                            public void run() {
                                onShowAppReviewFailed(delegate);
                            }
                        });
                    }
                }
            };

            // attach the listener on the default task executor
            Executor executor = c.d.b.d.a.g.e_2.a;
            request.b.b(new g_2<>(executor, listener));
            request.j();
        }catch (Exception e2)
        {
            Log.e("review", "showAppRewiew failed: " + e2.toString());
            return false;
        }

        return true;
    }
	
	@Override
	public void startWithGDPRAccepted(boolean userAccepted)
    {	
		// userAccepted is only forwarded to super; the steps below run for either value.
		Log.i("activity", "GP startWithGDPRAccepted");

		super.startWithGDPRAccepted(userAccepted);

        // enable analytics collection
        h0 analytics = m_FirebaseAnalytics.a;
        c.d.b.c.j.k.g_2 collectionTask = new c.d.b.c.j.k.g_2(analytics, Boolean.TRUE);
        analytics.c_4.execute(collectionTask);
		
		// Uses the instance created in onCreate and hands it this activity.
		create_FlurryApi().onActivityCreate(this);
			
		// Each call starts a new lookup task; its result reaches adv_id through onPostExecute.
		new GetGAIDTask().execute();    		
	}
	
    /**
     * Implemented in native code; receives the delegate passed to showAppReview.
     */
    private static native void onShowAppReviewFailed(long delegate);
    
    /**
     * Runs once when the class loads, so the extensions are registered before the first
     * GPActivity's onCreate.
     */
    static
    {
        Activity.registerPlatformExtension(new FirebasePNPlatformExtension());
        Activity.registerPlatformExtension(new GPSPlatformExtension());
        Activity.registerPlatformExtension(new IAPPlatformExtension());
        Activity.registerPlatformExtension(new FacebookPlatformExtension());
    };
    
    /**
     * Fetches the advertising id in doInBackground because
     * AdvertisingIdClient.getAdvertisingIdInfo must not run on the main thread.
     */
    public class GetGAIDTask extends AsyncTask<String, Integer, String> {
        private GetGAIDTask() {}

        @Override
        public String doInBackground(String... params) {

        	String adId = null;
        	try{
	            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
	            boolean isLat = info.isLimitAdTrackingEnabled();
	            // With limit-ad-tracking on, returns null without reading the id and skips the log
	            // line below.
	            if (isLat)
	            	return null;
	            
	            adId = info.getId();
        	}catch(IOException e)
        	{
        		e.printStackTrace();		
        	}catch(c.d.b.c.e.e_2 e2)
        	{
        		e2.printStackTrace();
        	}catch(f_2 gpne)
        	{
        		gpne.printStackTrace();
        	}catch(Exception e3)
        	{
        		e3.printStackTrace();
        	}
        	
	        Log.d("Ad", adId == null ? "AdId: null" : "AdId: " + adId);
	        return adId;
        }
    	
    	@Override
        public void onPostExecute(String result) {
            // Runs on the main thread and overwrites "pending" even when the result is null.
            adv_id = result;
            Log.d("Ad", new StringBuilder("result ").append(adv_id == null ? "AdId: null" : "AdId: " + adv_id).toString());
        }
    }
}
