package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the platform extensions that com.jalsatix.Activity asks in registration order. The
 * lifecycle hooks do nothing, onActivityResult consumes nothing and process answers null, so an
 * extension overrides only what it handles. Answers that come later reach the engine through
 * nativeResponse.
 */
public abstract class PlatformExtension {

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public String process(Activity activity, String key, String param) {
		return null;
	}

	public static native void nativeResponse(String key, String value);
}
