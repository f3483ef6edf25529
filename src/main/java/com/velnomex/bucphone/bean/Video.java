/*
 * Models one online video as Gson fills it: SerializedName maps the portal's capitalised keys onto
 * videoID, title, titleImg and CID, and the remaining fields take their own names. Callers read a
 * stream address through getVideoUrl, which picks a chapter from itemList and lets
 * VideoItem.getDefUrl pick the definition.
 */
package com.velnomex.bucphone.bean;

import com.google.gson.annotations.SerializedName;
import com.velnomex.bucphone.util.CloneUtil;

import java.io.Serializable;
import java.util.List;

/**
 * An online video: the portal's list row (VideoID, Title, Pic) and, once VIDEOINFO is read, its
 * details and chapters.
 */
public class Video implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("VideoID")
	private int videoID;
	@SerializedName("Title")
	private String title;
	@SerializedName("Pic")
	private String titleImg;
	@SerializedName("CID")
	private int CID;
	private String genre;
	private String starring;
	private String description;
	private int total;
	private List<VideoItem> itemList;

	public int getVideoID() {
		return videoID;
	}

	public void setVideoID(int videoID) {
		this.videoID = videoID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public void setCID(int CID) {
		this.CID = CID;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getStarring() {
		return starring;
	}

	public void setStarring(String starring) {
		this.starring = starring;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<VideoItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<VideoItem> itemList) {
		this.itemList = itemList;
	}

	// 某一集在某一清晰度下的地址，没有这一集时为 null
	public String getVideoUrl(int chapter, int definition) {
		// Guards the list and the index, so a video without details yet (itemList null) or a
		// chapter past the end gives null instead of throwing; with three items, chapter 3 returns
		// null.
		if (itemList == null || chapter < 0 || chapter >= itemList.size()) {
			return null;
		}
		// Definition is not range-checked here, because getDefUrl maps any value besides 1 and 2
		// to the 480 stream; chapter 0 with definition 2 gives the first item's Item_3g_1080.
		return itemList.get(chapter).getDefUrl(definition);
	}

	@Override
	public Object clone() {
		return CloneUtil.clone(this);
	}
}
