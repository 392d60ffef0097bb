/*
 * Shows a one-off notice built from a NoticeInfo, with a text line, an optional icon and a close
 * button. Constructing it sets two flags in the "isShow" preferences, inflates and wires the
 * views, then binds content; binding shows the dialog itself whenever the notice text is
 * non-empty. Clicking the text opens the first http URL found in that text. Clicking the icon
 * posts an IconClickListener action, queues a download, or opens that link. The close button and
 * every click path that acts end in dismissal, which clears both flags.
 */
package com.soldalin.platform.single.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldalin.platform.single.download.DownloadManager;
import com.soldalin.platform.single.item.NoticeInfo;
import com.soldalin.platform.single.item.NoticeTag;
import com.soldalin.platform.single.manager.ActionManager;
import com.soldalin.platform.single.network.NetworkUtil;
import com.soldalin.platform.single.stats.StatsManager;
import com.soldalin.platform.single.util.AppConfig;
import com.soldalin.platform.single.util.ClickGuard;
import com.soldalin.platform.single.util.ImageLoaderHolder;
import com.soldalin.platform.single.util.ResourceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView contentText;
	private ImageView closeButton;
	private View contentLayout;
	private ImageView iconView;
	private SharedPreferences preferences;
	private NoticeInfo noticeInfo;
	/**
	 * First http URL in the notice text, set by displayNotice; empty when the text holds none.
	 */
	private String linkUrl;
	private String downloadUrl;
	/**
	 * Trimmed notice content, kept so the download path can reuse it as the task description.
	 */
	private String noticeText;
	private LayoutInflater inflater;
	/**
	 * Chooses the 45% width branch of adjustWindowSize instead of the 75% one.
	 */
	private boolean isSmallLayout = false;

	public NoticeDialog(Context context, NoticeInfo noticeInfo, boolean isSmallLayout) {
		super(context);
		this.context = context;
		this.isSmallLayout = isSmallLayout;
		this.noticeInfo = noticeInfo;
		inflater = LayoutInflater.from(this.context);
		preferences = this.context.getSharedPreferences("isShow", Context.MODE_PRIVATE);
		// Both flags stay true while the notice is up; dismissNotice and the icon download path
		// reset them to false.
		preferences.edit().putBoolean("isView", true).commit();
		preferences.edit().putBoolean("isInsertView", true).commit();
		// Runs last because it ends in bindContent, which may call show() from inside the
		// constructor.
		setupViews(noticeInfo);
	}

	public NoticeInfo getNoticeInfo() {
		return noticeInfo;
	}

	/**
	 * Copies ten fields into a tag for the click handlers; each view gets its own copy, so
	 * setDescription in the download path changes only the icon's tag.
	 */
	private NoticeTag toNoticeTag(NoticeInfo noticeInfo) {
		NoticeTag tag = new NoticeTag();
		tag.setId(noticeInfo.getId());
		tag.setAppName(noticeInfo.getAppName());
		tag.setPackageName(noticeInfo.getPackageName());
		tag.setDownloadUrl(noticeInfo.getDownloadUrl());
		tag.setVersion(noticeInfo.getVersion());
		tag.setIconUrl(noticeInfo.getIconUrl());
		tag.setAppType(noticeInfo.getAppType());
		tag.setFileSize(noticeInfo.getFileSize());
		tag.setDescription(noticeInfo.getDescription());
		tag.setChannel(noticeInfo.getChannel());
		return tag;
	}

	/**
	 * Cuts at the last CRLF and drops everything after it, so "a\r\nb" gives "a", "a\r\n" gives
	 * "a", and text without CRLF comes back unchanged.
	 */
	public String trimCrlf(String str) {
		int crlfIndex = str.lastIndexOf("\r\n");
		if (crlfIndex != -1) {
			return str.substring(0, crlfIndex);
		}
		return str;
	}

	public void adjustWindowSize() {
		Window dialogWindow = getWindow();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay(); // 获取的屏幕的宽和高  
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		// Height always wraps content. The width is 45% of the display width except at three exact
		// widths, e.g. 800 gives 400 rather than 360.
		if (isSmallLayout) {
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.width = (int) (display.getWidth() * 0.45);
			if (display.getWidth() == 800)
				layoutParams.width = 400;
			else if (display.getWidth() == 480)
				layoutParams.width = 270;
			else if(display.getWidth() == 1196)
				layoutParams.width = 570;
		} else {
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// 75% of the display width, again with exact-width overrides: 480 gives 400 rather
			// than 360.
			layoutParams.width = (int) (display.getWidth() * 0.75);
			if (display.getWidth() == 480)
				layoutParams.width = 400;
			else if (display.getWidth() == 320)
				layoutParams.width = 270;
			else if(display.getWidth() == 720)
				layoutParams.width = 570;
		}
		dialogWindow.setAttributes(layoutParams);
	}

	public void setupViews(NoticeInfo noticeInfo) {
		// Must precede setContentView, as Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		// layoutType 1 picks the bd layout, any other value the xl one; both must define the three
		// view ids looked up below.
		if (AppConfig.layoutType == 1)
			contentLayout = inflater.inflate(ResourceUtil.getLayoutId(context, "bd_notice_view"), null);
		else
			contentLayout = inflater.inflate(ResourceUtil.getLayoutId(context, "xl_notice_view"), null);
		contentText = contentLayout.findViewById(ResourceUtil.getViewId(context, "tv_notice_des"));
		closeButton = contentLayout.findViewById(ResourceUtil.getViewId(context, "iv_notice_close"));
		iconView = contentLayout.findViewById(ResourceUtil.getViewId(context, "iv_notice_icon"));
		contentText.setOnClickListener(this);
		contentText.setTag(toNoticeTag(noticeInfo));
		closeButton.setOnClickListener(this);
		iconView.setOnClickListener(this);
		iconView.setTag(toNoticeTag(noticeInfo));
		setContentView(contentLayout);
		bindContent(noticeInfo);
	}
	public void loadImage(String url, ImageView imageView) {
		// Does nothing offline or without a loader, leaving the icon as the layout drew it.
		if (NetworkUtil.isNetworkAvailable()) {
			ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
			if (imageLoader != null) {
				imageLoader.displayImage(url, imageView);
			}
		}
	}

	/**
	 * 获取字符串中包含的第一个URL地址
	 */
	public String extractUrl(String msg) {
		StringBuffer buffer = new StringBuffer();
		Pattern p = Pattern.compile("(?i)http://[^\\s\\u4e00-\\u9fa5]+");
		Matcher m = p.matcher(msg);
		if (m.find()) {
			buffer.append(m.group());
		}
		return buffer.toString().trim();
	}

	public void dismissNotice() {
		// Only a showing dialog is dismissed, so a repeated call leaves the flags alone.
		if (isShowing()) {
			preferences.edit().putBoolean("isView", false).commit();
			preferences.edit().putBoolean("isInsertView", false).commit();
			dismiss();
		}
	}

	public void bindContent(NoticeInfo noticeInfo) {
		// Both branches show the notice; only the icon source differs: the remote image online,
		// the bundled "notice_normal" drawable offline.
		if (NetworkUtil.isNetworkAvailable()) {
			displayNotice(noticeInfo);
			loadIcon(noticeInfo);
		} else {
			displayNotice(noticeInfo);
			loadIconResource(noticeInfo);
		}
	}

	public void displayNotice(NoticeInfo noticeInfo) {
		int displayIconType = noticeInfo.getShowType();
		noticeText = noticeInfo.getContent().trim();
		// Empty content means the dialog is never shown and no notice_show event is logged.
		if (!noticeText.equals("") && noticeText != null) {
			linkUrl = extractUrl(noticeText);
			downloadUrl = noticeInfo.getDownloadUrl().trim();
			// Type 0 hides the icon, 1 and 2 show it; other values keep the layout's visibility,
			// and the icon loaders may still hide it when the icon URL is empty.
			if (displayIconType == 0) {
				contentText.setText(noticeText);
				iconView.setVisibility(View.GONE);
			} else if (displayIconType == 1) {
				contentText.setText(noticeText);
				iconView.setVisibility(View.VISIBLE);
			} else if (displayIconType == 2) {
				contentText.setText(noticeText);
				iconView.setVisibility(View.VISIBLE);
			}
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Not cancelable, so the back key does not close it; only the close button or an
			// acting click does.
			setCancelable(false);
			adjustWindowSize();
			show();
			StatsManager.getInstance().onEvent("notice_show", noticeInfo.getId(), "", 1);
		}
	}

	public void loadIcon(NoticeInfo noticeInfo) {
		if (!noticeInfo.getIconUrl().equals("")) {
			// FIT_XY stretches the image to the view bounds, ignoring aspect ratio.
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);
			loadImage(noticeInfo.getIconUrl(), iconView);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	public void loadIconResource(NoticeInfo noticeInfo) {
		if (!noticeInfo.getIconUrl().equals("")) {
			iconView.setImageResource(ResourceUtil.getDrawableId(context, "notice_normal"));
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved by name at runtime through ResourceUtil, so they are compared with
		// if/else rather than switch.
		if (id == ResourceUtil.getViewId(context, "tv_notice_des")) {
			if (!linkUrl.equals("") && linkUrl != null) {
				NoticeTag tag = (NoticeTag) v.getTag();
				StatsManager.getInstance().onEvent("notice_pv", tag.getId(), "",
						1);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(linkUrl));
				context.startActivity(intent);
				dismissNotice();
			}
		} else if (id == ResourceUtil.getViewId(context, "iv_notice_close")) {
			dismissNotice();
		} else if (id == ResourceUtil.getViewId(context, "iv_notice_icon")) {
			// Action type 1 takes precedence over both the download URL and the link.
			if(noticeInfo.getActionType() == 1) {
				ActionManager.getInstance().post(new IconClickListener(this));
				dismissNotice();
			}
			
			else if (!downloadUrl.equals("") && downloadUrl != null) {
				// ClickGuard drops rapid repeat clicks; the dialog is dismissed directly here, so
				// the later dismissNotice finds it no longer showing and does nothing.
				if (v.getTag() instanceof NoticeTag && !ClickGuard.isFastClick()) {
					preferences.edit().putBoolean("isView", false).commit();
					preferences.edit().putBoolean("isInsertView", false).commit();
					dismiss();
				
					
					NoticeTag noticeTag = (NoticeTag) v.getTag();
					DownloadManager downloadManager = DownloadManager.getInstance();
					// Queue and start the download unless it is already handled
					if(!downloadManager.checkInstalled(context, noticeTag.getId(), noticeTag.getAppName(), noticeTag.getPackageName(), noticeTag.getDownloadUrl(), noticeTag.getVersion(), AppConfig.downloadSource)) {
						// The task description is the notice text up to its last CRLF.
						noticeTag.setDescription(trimCrlf(noticeText));
						// The task is added before startDownload so that starting the download can
						// pick it up.
						downloadManager.addTask(null, noticeTag, false);
						downloadManager.startDownload(context);
					}
					
				
					dismissNotice();
				}
			} else if (!linkUrl.equals("") && linkUrl != null) {
				NoticeTag noticeTag = (NoticeTag) v.getTag();
				StatsManager.getInstance().onEvent("notice_pv", noticeTag.getId(), "",
						1);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(linkUrl));
				context.startActivity(intent);
				dismissNotice();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reapplies the size on every focus change as well as before the first show.
		adjustWindowSize();
		super.onWindowFocusChanged(hasFocus);
	}
}
