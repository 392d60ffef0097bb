/*
 * Plain mutable holder for one promoted app: identity, package name, download and icon URLs,
 * version, type, size, description and channel. Every String field starts as an empty string, so a
 * getter returns null only if a setter stored null. Numeric fields start at zero.
 */
package com.soldalin.platform.single.item;

public class NoticeTag {

	private String id = "";
	private String appName = "";
	private String packageName = "";
	private String downloadUrl = "";
	private int version;
	private String iconUrl = "";
	private int appType;
	private long fileSize;
	private String description = "";
	private String channel = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * DownloadManager builds the saved file name from this value and opens the download URL, so
	 * both should be set before a tag is queued; an empty URL only yields a logged failure.
	 */
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
