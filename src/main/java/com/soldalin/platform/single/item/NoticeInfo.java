/*
 * Extends the NoticeTag data holder with a display type, body text and action type; content starts
 * empty rather than null, and both ints start at zero.
 */
package com.soldalin.platform.single.item;

public class NoticeInfo extends NoticeTag {

	private int showType;
	private String content = "";
	private int actionType;

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
}
