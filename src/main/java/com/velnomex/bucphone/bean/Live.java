/*
 * Serializable live channel filled by Gson from the keys in its annotations: id, title, logo, one
 * stream address for each of 480, 720 and 1080, and the current and next programmes.
 */
package com.velnomex.bucphone.bean;

import com.google.gson.annotations.SerializedName;
import com.velnomex.bucphone.util.CloneUtil;

import java.io.Serializable;

/**
 * A live channel: its streams at each definition and the programmes on now and next.
 */
public class Live implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("LiveID")
	private int liveID;
	@SerializedName("Title")
	private String title;
	@SerializedName("Logo")
	private String logo;
	@SerializedName("Livetv480")
	private String livetv480;
	@SerializedName("Livetv720")
	private String livetv720;
	@SerializedName("Livetv1080")
	private String livetv1080;
	/**
	 * The current and next programmes share the NowLiveDateItem type, each with a start date and
	 * content.
	 */
	@SerializedName("NowLive")
	private NowLiveDateItem nowLive;
	@SerializedName("NextLive")
	private NowLiveDateItem nextLive;

	public int getLiveID() {
		return liveID;
	}

	public void setLiveID(int liveID) {
		this.liveID = liveID;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public String getLivetv480() {
		return livetv480;
	}

	public String getLivetv720() {
		return livetv720;
	}

	public String getLivetv1080() {
		return livetv1080;
	}

	public NowLiveDateItem getNowLive() {
		return nowLive;
	}

	public NowLiveDateItem getNextLive() {
		return nextLive;
	}

	@Override
	public Object clone() {
		// Copies through CloneUtil rather than Object.clone.
		return CloneUtil.clone(this);
	}
}
