/*
 * Update record filled through setters. Only the version code and the download address have
 * getters; the id and version name are stored only.
 */
package com.velnomex.bucphone.bean;

/**
 * The newest app version the update server offers.
 */
public class AppInfo {
	private long id;
	private int versionCode;
	private String versionName;
	private String downUrl;

	public void setId(long id) {
		this.id = id;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
