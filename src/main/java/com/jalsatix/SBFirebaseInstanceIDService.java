package com.jalsatix;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The push token and the Play services check that the push extension asks.
 */
public class SBFirebaseInstanceIDService {

	/**
	 * The current push token, or null while there is none yet.
	 */
	public static String getToken_2(Activity activity) {
		return FirebaseInstanceId.getInstance().getToken();
	}

	/**
	 * The Play services availability code; 0 means available.
	 */
	public static int isGooglePlayServicesAvailable(Activity activity) {
		return c.d.b.c.e.c_2.d.c(activity);
	}
}
