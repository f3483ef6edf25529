/*
 * Mutable local file entry shared by the music, video and document lists; any field not set stays
 * at its default of 0 or null.
 */
package com.velnomex.bucphone.bean;

import java.io.File;

/**
 * A local file: music, video or document.
 */
public class FileInfo {
	private long id;
	private String name;
	private String path;
	private long size;
	private int duration;
	private long albumId;
	/**
	 * Index letter that MusicAdapter matches against SideBar.LETTERS and shows in the row.
	 */
	private String letter;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public boolean isDirectory() {
		// Asks the file system on every call; a null path gives false without building a File.
		return path != null && new File(path).isDirectory();
	}
}
