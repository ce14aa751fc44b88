package com.jalsatix;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * The push token service: a new token goes to the engine. Its helpers give the push extension the
 * token and the Play services check.
 */
public class SBFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		FirebasePNPlatformExtension.send_token(FirebaseInstanceId.getInstance().getToken());
	}

	/**
	 * The current push token, or null while there is none yet.
	 */
	public static String getToken(Activity activity) {
		return FirebaseInstanceId.getInstance().getToken();
	}

	/**
	 * The Play services availability code; 0 means available.
	 */
	public static int isGooglePlayServicesAvailable(Activity activity) {
		return c.d.b.c.e.c_2.d.c(activity);
	}
}
