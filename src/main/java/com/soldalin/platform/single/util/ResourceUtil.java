/*
 * Looks up layout, view and drawable IDs by name through Resources.getIdentifier in the context's
 * own package; a name that doesn't exist gives 0, which callers must treat as not found.
 */
package com.soldalin.platform.single.util;

import android.content.Context;

public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
