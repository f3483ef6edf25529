/*
 * Mutable play-history entry: the path, the position reached, the title, a finished flag, and for
 * online videos the video id and chapter. The id is left at 0 by the constructors and set
 * afterwards through setId.
 */
package com.velnomex.bucphone.bean;

/**
 * Where a video was left: a local path, or "http" with the online video's id and chapter.
 */
public class PlayRecord {
	private long id;
	private String path;
	/**
	 * Position reached; HistoryAdapter casts it to int for MultimediaUtil.showTime.
	 */
	private long playTime;
	private String title;
	// 1 为已播放完
	private int state;
	private int videoId;
	/**
	 * Chapter of the online video.
	 */
	private int chapterTag;

	/**
	 * Empty constructor for callers that fill every field through setters.
	 */
	public PlayRecord() {
	}

	public PlayRecord(String path, long playTime, String title, int state, int videoId, int chapterTag) {
		this.path = path;
		this.playTime = playTime;
		this.title = title;
		this.state = state;
		this.videoId = videoId;
		this.chapterTag = chapterTag;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getPlayTime() {
		return playTime;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getChapterTag() {
		return chapterTag;
	}

	public void setChapterTag(int chapterTag) {
		this.chapterTag = chapterTag;
	}
}
