/*
 * Forwards this activity's lifecycle callbacks, activity results and named requests to a
 * process-wide static list of PlatformExtension objects. Every instance of the activity calls the
 * same extensions, in registration order. Lifecycle hooks run after the superclass handler.
 * Activity results and named requests stop at the first extension that claims them.
 */
package com.jalsatix;

import android.content.Intent;
import android.os.Bundle;

import common.util.text.helpers.Strings;

import java.util.ArrayList;

public class Activity extends com.GHL.Activity {

	/**
	 * Shared by all instances of this activity. Every loop below except onActivityResult's locks
	 * on it. An extension registered twice receives each callback twice.
	 */
	private static ArrayList<PlatformExtension> m_platform_extensions = new ArrayList<PlatformExtension>();

	public static void registerPlatformExtension(PlatformExtension pe) {
		m_platform_extensions.add(pe);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first extension that returns true consumes the result, so super only sees request
		// codes that no extension claimed.
		for (PlatformExtension ext : m_platform_extensions) {
			if (ext.onActivityResult(this, requestCode, resultCode, data)) {
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (m_platform_extensions) {
			for (PlatformExtension ext : m_platform_extensions) {
				ext.onActivityCreated(this, savedInstanceState);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (m_platform_extensions) {
			for (PlatformExtension ext : m_platform_extensions) {
				ext.onActivityDestroyed(this);
			}
		}
	}

	public void onError(Exception e) {
		Strings.logWarning(e, Strings.builder("Error : "), "activity");
	}

	@Override
	public void onPause() {
		super.onPause();
		synchronized (m_platform_extensions) {
			for (PlatformExtension ext : m_platform_extensions) {
				ext.onActivityPaused(this);
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		synchronized (m_platform_extensions) {
			for (PlatformExtension ext : m_platform_extensions) {
				ext.onActivityResumed(this);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		synchronized (m_platform_extensions) {
			for (PlatformExtension ext : m_platform_extensions) {
				ext.onActivitySaveInstanceState(this, outState);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		synchronized (m_platform_extensions) {
			for (PlatformExtension ext : m_platform_extensions) {
				ext.onActivityStarted(this);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		synchronized (m_platform_extensions) {
			for (PlatformExtension ext : m_platform_extensions) {
				ext.onActivityStopped(this);
			}
		}
	}

	/**
	 * An extension signals that a name is not its own by returning null. Here null means that no
	 * extension handled the name.
	 */
	public String processPlatformExtension(String name, String param) {
		synchronized (m_platform_extensions) {
			for (PlatformExtension ext : m_platform_extensions) {
				String result = ext.process(this, name, param);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

}
