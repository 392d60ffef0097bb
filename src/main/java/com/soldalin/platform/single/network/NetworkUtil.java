/*
 * Reports whether an active network is connected, using a context stored once by init; init must
 * run before isNetworkAvailable, or the static context is still null.
 */
package com.soldalin.platform.single.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	private static Context context;

	public static void init(Context context) {
		NetworkUtil.context = context.getApplicationContext();
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
