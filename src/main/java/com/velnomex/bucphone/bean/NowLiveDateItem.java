/*
 * One programme, read by Gson from the LiveDate and LiveContent keys.
 */
package com.velnomex.bucphone.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A programme on a live channel and when it starts.
 */
public class NowLiveDateItem implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("LiveDate")
	private Date liveDate;
	@SerializedName("LiveContent")
	private String liveContent;

	public Date getLiveDate() {
		return liveDate;
	}

	public String getLiveContent() {
		return liveContent;
	}
}
