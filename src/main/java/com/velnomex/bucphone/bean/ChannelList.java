/*
 * Serializable holder of the portal's channel list and its cache time, with clone delegated to
 * CloneUtil.
 */
package com.velnomex.bucphone.bean;

import com.velnomex.bucphone.util.CloneUtil;

import java.io.Serializable;
import java.util.List;

/**
 * The portal's channels; a null list is not loaded.
 */
public class ChannelList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Channel<Video>> channels;
	public long cacheTime;

	@Override
	public Object clone() {
		// Copies through CloneUtil.clone rather than super.clone.
		return CloneUtil.clone(this);
	}
}
