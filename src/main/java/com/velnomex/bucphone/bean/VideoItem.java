/*
 * Holds one chapter's title and three stream addresses in fields named like the portal's keys,
 * with getters but no setters.
 */
package com.velnomex.bucphone.bean;

import java.io.Serializable;

/**
 * One chapter of a video, with its stream at each definition.
 */
public class VideoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String Item_Title;
	private String Item_3g_480;
	private String Item_3g_720;
	private String Item_3g_1080;

	public String getItem_Title() {
		return Item_Title;
	}

	public String getItem_3g_480() {
		return Item_3g_480;
	}

	public String getItem_3g_720() {
		return Item_3g_720;
	}

	public String getItem_3g_1080() {
		return Item_3g_1080;
	}

	// 0 流畅, 1 高清, 2 超清
	public String getDefUrl(int definition) {
		// Anything but 1 or 2, negatives included, falls to the default, so definition 5 returns
		// Item_3g_480.
		switch (definition) {
		case 2:
			return Item_3g_1080;
		case 1:
			return Item_3g_720;
		default:
			return Item_3g_480;
		}
	}
}
