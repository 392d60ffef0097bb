/*
 * Queues NoticeTag downloads and saves each response body in the app's files directory as the
 * package name plus ".apk". It also checks whether a package is installed at or above a version
 * code. addTask and nextTask share the task list under the instance lock, so tasks leave in
 * first-in first-out order. Each startDownload call starts its own thread that drains the queue,
 * and concurrent threads never take the same task.
 */
package com.soldalin.platform.single.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.soldalin.platform.single.item.NoticeTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

	private static final DownloadManager instance = new DownloadManager();
	private final List<NoticeTag> tasks = new ArrayList<NoticeTag>();

	public static DownloadManager getInstance() {
		return instance;
	}

	public boolean checkInstalled(Context context, String id, String appName, String packageName, String downloadUrl, int version, String source) {
		try {
			// Installed code 2 passes for version 2 but not for 3; an absent package falls into
			// the catch and gives false.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= version;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public synchronized void addTask(Context context, NoticeTag tag, boolean start) {
		tasks.add(tag);
		if (start) {
			startDownload(context);
		}
	}

	private synchronized NoticeTag nextTask() {
		return tasks.isEmpty() ? null : tasks.remove(0);
	}

	public void startDownload(final Context context) {
		new Thread(() -> {
			NoticeTag tag;
			while ((tag = nextTask()) != null) {
				File file = new File(context.getFilesDir(), tag.getPackageName() + ".apk");
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(tag.getDownloadUrl()).openConnection();
					try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						in.transferTo(out);
					}
				} catch (Exception e) {
					Log.w("DownloadManager", e);
				}
			}
		}).start();
	}
}
