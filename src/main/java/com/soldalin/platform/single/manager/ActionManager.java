/*
 * Singleton that queues Runnables onto the main thread through a Handler tied to the main Looper,
 * whatever thread calls post.
 */
package com.soldalin.platform.single.manager;

import android.os.Handler;
import android.os.Looper;

public class ActionManager {

	private static final ActionManager instance = new ActionManager();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ActionManager getInstance() {
		return instance;
	}

	public void post(Runnable runnable) {
		handler.post(runnable);
	}
}
