/*
 * Rejects a click within 1000 ms of the last accepted one; a rejected click doesn't reset the
 * timer.
 */
package com.soldalin.platform.single.util;

public class ClickGuard {

	private static long lastClickTime;

	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
