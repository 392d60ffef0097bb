/*
 * When run, launches the app named by the dialog's NoticeInfo package through its launcher intent
 * and then logs a notice_pv event. If the package has no launchable activity, nothing starts and
 * nothing is logged.
 */
package com.soldalin.platform.single.view;

import android.content.Context;
import android.content.Intent;

import com.soldalin.platform.single.item.NoticeInfo;
import com.soldalin.platform.single.stats.StatsManager;

public class IconClickListener implements Runnable {

	private NoticeDialog dialog;

	public IconClickListener(NoticeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		Context context = dialog.getContext();
		NoticeInfo noticeInfo = dialog.getNoticeInfo();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(noticeInfo.getPackageName());
		if (intent != null) {
			context.startActivity(intent);
			StatsManager.getInstance().onEvent("notice_pv", noticeInfo.getId(), "", 1);
		}
	}
}
