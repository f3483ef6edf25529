/*
 * Serializable portal channel. Gson fills the id, title and picture from the CID, Title and Pic
 * keys. The app sets the home address, total, next page, contents and cache time as pages load.
 */
package com.velnomex.bucphone.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A channel of the portal (CID, Title, Pic) with the contents loaded so far.
 */
public class Channel<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("CID")
	private int CID;
	@SerializedName("Title")
	private String title;
	@SerializedName("Pic")
	private String titleImage;
	// 推荐页中该频道的地址
	private String homeUrl;
	private int total;
	// 下一次要请求的页
	private int page = 1;
	/**
	 * Public, with a getter and setter as well, so callers may use either.
	 */
	public List<T> contents;
	public long cacheTime;

	public int getCID() {
		return CID;
	}

	public void setCID(int CID) {
		this.CID = CID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public List<T> getContents() {
		return contents;
	}

	public void setContents(List<T> contents) {
		this.contents = contents;
	}
}
