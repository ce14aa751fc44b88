package com.sellevan.common;

import android.content.Context;

public class ResourcesHelper {

	/**
	 * The string resource of this package with the given name. A missing name throws
	 * Resources.NotFoundException.
	 */
	public static String getString(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getString(id);
	}
}
