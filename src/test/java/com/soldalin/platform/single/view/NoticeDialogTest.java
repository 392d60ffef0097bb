/*
 * Robolectric tests that drive NoticeDialog through its views: display and preference flags,
 * window width, icon loading, tap actions, URL parsing and the download path. The helpers build a
 * showType 1 notice for package com.game, find views by resource name and read StatsManager events
 * from captured logs. A dialog counts as closed once it stops showing and both preference flags
 * read false.
 */
package com.soldalin.platform.single.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldalin.platform.single.download.DownloadManager;
import com.soldalin.platform.single.item.NoticeInfo;
import com.soldalin.platform.single.item.NoticeTag;
import com.soldalin.platform.single.network.NetworkUtil;
import com.soldalin.platform.single.util.AppConfig;
import com.soldalin.platform.single.util.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

	private Activity activity;
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
		NetworkUtil.init(activity);
		// Reset because showsNotice sets this static field to 1, which would otherwise leak into
		// later tests.
		AppConfig.layoutType = 0;
		preferences = activity.getSharedPreferences("isShow", 0);
	}

	private NoticeDialog show(String content, String iconUrl, String downloadUrl) {
		NoticeInfo info = new NoticeInfo();
		info.setShowType(1);
		info.setContent(content);
		info.setIconUrl(iconUrl);
		info.setDownloadUrl(downloadUrl);
		info.setPackageName("com.game");
		return new NoticeDialog(activity, info, true);
	}

	private View view(NoticeDialog dialog, String name) {
		return dialog.findViewById(ResourceUtil.getViewId(activity, name));
	}

	private boolean logged(String event) {
		// Works because StatsManager only writes events to the log, which ShadowLog captures under
		// that tag.
		return ShadowLog.getLogsForTag("StatsManager").toString().contains(event);
	}

	private void assertClosed(NoticeDialog dialog, String url) {
		assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(logged("notice_pv"));
		assertClosed(dialog);
	}

	private void assertClosed(NoticeDialog dialog) {
		assertFalse(dialog.isShowing());
		// Both defaults are true, so a missing key fails the check; the dialog must have stored
		// false for each flag.
		assertFalse(preferences.getBoolean("isView", true) || preferences.getBoolean("isInsertView", true));
	}

	@Test
	public void showsNotice() {
		NoticeDialog dialog = show("Hello", "x", "");
		assertTrue(dialog.isShowing());
		assertEquals("Hello", ((TextView) view(dialog, "tv_notice_des")).getText().toString());
		assertEquals(View.VISIBLE, view(dialog, "iv_notice_icon").getVisibility());
		assertTrue(logged("notice_show"));
		// The defaults here are false, so showing the dialog must have written both flags as true.
		assertTrue(preferences.getBoolean("isView", false) && preferences.getBoolean("isInsertView", false));
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// Content made only of whitespace means the dialog never shows.
		assertFalse(show(" ", "x", "").isShowing());

		// Layout type 1 with show type 0 hides the icon and stacks the views vertically.
		AppConfig.layoutType = 1;
		dialog.getNoticeInfo().setShowType(0);
		dialog = new NoticeDialog(activity, dialog.getNoticeInfo(), true);
		assertEquals(View.GONE, view(dialog, "iv_notice_icon").getVisibility());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view(dialog, "tv_notice_des").getParent()).getOrientation());
	}

	@Test
	public void sizesWindowByDisplayWidth() {
		RuntimeEnvironment.setQualifiers("w800dp-h400dp");
		NoticeDialog small = show("Hello", "", "");
		assertEquals(400, small.getWindow().getAttributes().width);
		RuntimeEnvironment.setQualifiers("w1000dp-h400dp");
		// The width is recomputed when the window gains focus, so after the wider qualifiers the
		// same dialog goes from 400 to 450.
		small.onWindowFocusChanged(true);
		assertEquals(450, small.getWindow().getAttributes().width);
		RuntimeEnvironment.setQualifiers("w720dp-h400dp");
		assertEquals(570, new NoticeDialog(activity, small.getNoticeInfo(), false).getWindow().getAttributes().width);
	}

	@Test
	public void loadsIconOnlineOrBundledOffline() throws Exception {
		int normal = ResourceUtil.getDrawableId(activity, "notice_normal");
		ImageView icon = (ImageView) view(show("Hello", "drawable://" + normal, ""), "iv_notice_icon");
		// Polls up to 100 times at 50 ms each, about five seconds, idling the main looper so the
		// asynchronous load can deliver its drawable.
		for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(icon.getDrawable());

		// With no active network the icon shows the bundled notice_normal drawable instead of
		// loading the URL.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		icon = (ImageView) view(show("Hello", "x", ""), "iv_notice_icon");
		assertEquals(normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, view(show("Hello", "", ""), "iv_notice_icon").getVisibility());
	}

	@Test
	public void textTapOpensItsUrl() {
		NoticeDialog dialog = show("Read more", "", "");
		view(dialog, "tv_notice_des").performClick();
		assertTrue(dialog.isShowing());
		// The URL is cut at the next space, so the word after it stays out of the opened link.
		dialog = show("Go http://a.cn 详情", "", "");
		view(dialog, "tv_notice_des").performClick();
		assertClosed(dialog, "http://a.cn");
	}

	@Test
	public void closeTapCloses() {
		NoticeDialog dialog = show("Hello", "", "");
		view(dialog, "iv_notice_close").performClick();
		assertClosed(dialog);
	}

	@Test
	public void iconTapWithActionTypeOneOpensInstalledApp() {
		ComponentName main = new ComponentName("com.game", "Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// A registered launcher activity makes getLaunchIntentForPackage return non-null for
		// com.game.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
		NoticeDialog dialog = show("Play", "x", "");
		dialog.getNoticeInfo().setActionType(1);
		view(dialog, "iv_notice_icon").performClick();
		assertFalse(dialog.isShowing());
		// The dialog closes at once, but the launch appears only after the main looper is idled,
		// so it runs as a posted task.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		assertTrue(logged("notice_pv"));
	}

	@Test
	public void iconTapDownloadsOnceUnlessInstalled() throws Exception {
		// Port 0 binds any free local port, and every path answers with the three-byte body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("apk".getBytes());
			exchange.close();
		});
		server.start();
		// The CRLF in the text makes the description "New", the part before the last CRLF, which
		// is read back from the icon's tag.
		NoticeDialog dialog = show("New\r\nhttp://a.cn", "x", "http://127.0.0.1:" + server.getAddress().getPort());
		View icon = view(dialog, "iv_notice_icon");
		icon.performClick();
		assertClosed(dialog);
		assertEquals("New", ((NoticeTag) icon.getTag()).getDescription());
		// Same NoticeInfo in a new dialog: this second tap must leave the dialog open.
		dialog = new NoticeDialog(activity, dialog.getNoticeInfo(), true);
		view(dialog, "iv_notice_icon").performClick();
		assertTrue(dialog.isShowing());
		File file = new File(activity.getFilesDir(), "com.game.apk");
		// The download runs on its own thread, so the file is polled for about five seconds until
		// all three bytes have arrived.
		for (int i = 0; i < 100 && file.length() < 3; i++) {
			Thread.sleep(50);
		}
		server.stop(0);
		assertEquals("apk", new String(Files.readAllBytes(file.toPath())));

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.game";
		installed.versionCode = 2;
		shadowOf(activity.getPackageManager()).installPackage(installed);
		// Installed code 2 meets a required version of 2 but not one of 3.
		assertTrue(DownloadManager.getInstance().checkInstalled(activity, "", "", "com.game", "", 2, ""));
		assertFalse(DownloadManager.getInstance().checkInstalled(activity, "", "", "com.game", "", 3, ""));
	}

	@Test
	public void iconTapWithoutDownloadUrlOpensTextUrl() {
		NoticeDialog dialog = show("See http://a.cn", "x", "");
		view(dialog, "iv_notice_icon").performClick();
		assertClosed(dialog, "http://a.cn");
	}

	@Test
	public void extractsUrlAndTrimsCrlf() {
		NoticeDialog dialog = show("Hello", "", "");
		// Only the first URL is taken, and it ends at the next whitespace.
		assertEquals("http://a.cn/x?y=1", dialog.extractUrl("看 http://a.cn/x?y=1 and http://b.cn 吧"));
		// trimCrlf drops everything from the last CRLF onward and leaves text without a CRLF
		// unchanged.
		assertEquals("a\r\nb", dialog.trimCrlf("a\r\nb\r\nc"));
		assertEquals("abc", dialog.trimCrlf("abc"));
	}
}
