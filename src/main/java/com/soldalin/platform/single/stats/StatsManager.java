/*
 * Singleton that records events only by writing event, id, label and count, separated by spaces,
 * to the info log.
 */
package com.soldalin.platform.single.stats;

import android.util.Log;

public class StatsManager {

	private static final StatsManager instance = new StatsManager();

	public static StatsManager getInstance() {
		return instance;
	}

	public void onEvent(String event, String id, String label, int count) {
		Log.i("StatsManager", event + " " + id + " " + label + " " + count);
	}
}
