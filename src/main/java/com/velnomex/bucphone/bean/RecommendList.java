/*
 * Holds the recommend page as public fields, with a fixed serialVersionUID so serialized copies
 * stay readable, and clone passes the whole object to CloneUtil.
 */
package com.velnomex.bucphone.bean;

import com.velnomex.bucphone.util.CloneUtil;

import java.io.Serializable;
import java.util.List;

/**
 * The recommend page: the banner videos and one channel per section; null lists are not loaded.
 */
public class RecommendList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Channel<Video>> recommends;
	public List<Video> recommendtopPics;
	public long cacheTime;

	@Override
	public Object clone() {
		return CloneUtil.clone(this);
	}
}
