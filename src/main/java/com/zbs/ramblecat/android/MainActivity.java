package com.zbs.ramblecat.android;

import android.os.Bundle;

import com.jalsatix.Activity;
import com.sellevan.common.GPActivity;
import com.sellevan.common.VideoAdPlatformExtension;

/**
 * The launcher activity: the game's app id, secret and SDK keys come from string resources.
 */
public class MainActivity extends GPActivity {
	private static boolean videoAdRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!videoAdRegistered) {
			videoAdRegistered = true;
			Activity.registerPlatformExtension(new VideoAdPlatformExtension(getString(R.string.ironsource_app_key)));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public String get_MRGS_appId() {
		return getString(R.string.mrgs_app_id);
	}

	@Override
	public String get_MRGS_appSecret() {
		return getString(R.string.mrgs_app_secret);
	}

	@Override
	public String get_Flurry_appKey() {
		return getString(R.string.flurry_app_key);
	}
}
