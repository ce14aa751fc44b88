/*
 * Answers the native side's PNGetToken request with a JSON status string built from the
 * push-notification token, and can also push a token later through nativeResponse under the same
 * key.
 */
package com.jalsatix;

import com.GHL.Log;

import org.json.JSONObject;

public class FirebasePNPlatformExtension extends PlatformExtension {
	public static final String TAG = "PN";

	/**
	 * Builds the same success JSON that get_pn_token returns, but delivers it as a message; a JSON
	 * error is only logged.
	 */
	public static void send_token(String token) {
		try {
			JSONObject result_json = new JSONObject();
			result_json.put("status", "success");
			result_json.put("token", token);
			nativeResponse("PNGetToken", result_json.toString());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * A null token gives pending, a token gives success, and any exception gives failed; e.g.
	 * token "abc" gives {"status":"success","token":"abc"}.
	 */
	public String get_pn_token(Activity activity) {
		try {
			String token = SBFirebaseInstanceIDService.getToken(activity);
			if (token == null) {
				return "{\"status\":\"pending\"}";
			} else {
				JSONObject result_json = new JSONObject();
				result_json.put("status", "success");
				result_json.put("token", token);
				return result_json.toString();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return "{\"status\":\"failed\"}";
	}

	@Override
	public String process(final Activity activity, String key, String param) {
		if (key.equals("PNGetToken")) {
			// Only 0 (Play services available) goes on to the token lookup. Any other code
			// answers failed without calling it.
			if (SBFirebaseInstanceIDService.isGooglePlayServicesAvailable(activity) == 0) {
				return get_pn_token(activity);
			} else {
				return "{\"status\":\"failed\"}";
			}

		}
		return null;
	}
}
