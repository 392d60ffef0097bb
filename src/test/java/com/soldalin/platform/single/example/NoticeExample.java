/*
 * Robolectric run that builds a notice dialog inside a test Activity from system properties, then
 * prints whether it is showing and what text it holds.
 */
package com.soldalin.platform.single.example;

import android.app.Activity;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldalin.platform.single.item.NoticeInfo;
import com.soldalin.platform.single.network.NetworkUtil;
import com.soldalin.platform.single.util.ResourceUtil;
import com.soldalin.platform.single.view.NoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// A host app showing a notice; README.md gives the command.
@RunWith(RobolectricTestRunner.class)
public class NoticeExample {

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both are set up first, as in the test setup, because ImageLoaderHolder yields null and
		// NetworkUtil has no context until this is done.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
		NetworkUtil.init(activity);
		NoticeInfo info = new NoticeInfo();
		info.setContent(System.getProperty("notice.content", "Version 2 is out: http://example.com/app"));
		info.setIconUrl(System.getProperty("notice.iconUrl", ""));
		// A non-numeric notice.showType makes parseInt throw before any dialog exists.
		info.setShowType(Integer.parseInt(System.getProperty("notice.showType", "1")));
		NoticeDialog dialog = new NoticeDialog(activity, info, true);
		TextView text = dialog.findViewById(ResourceUtil.getViewId(activity, "tv_notice_des"));
		System.out.println("showing: " + dialog.isShowing() + ", text: " + text.getText());
	}
}
