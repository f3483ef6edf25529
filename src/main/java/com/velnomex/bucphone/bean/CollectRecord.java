/*
 * Record of a collected video: id, poster address, title and starring, set once in the constructor
 * and only read through getters.
 */
package com.velnomex.bucphone.bean;

/**
 * A collected online video.
 */
public class CollectRecord {
	private long videoId;
	private String titleImg;
	private String title;
	private String starring;

	public CollectRecord(long videoId, String titleImg, String title, String starring) {
		this.videoId = videoId;
		this.titleImg = titleImg;
		this.title = title;
		this.starring = starring;
	}

	public long getVideoId() {
		return videoId;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public String getTitle() {
		return title;
	}

	public String getStarring() {
		return starring;
	}
}
