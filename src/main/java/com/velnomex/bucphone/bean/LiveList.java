/*
 * Serializable page state of the live channels: the list, the page index reached and the cache
 * time, cloned through CloneUtil.
 */
package com.velnomex.bucphone.bean;

import com.velnomex.bucphone.util.CloneUtil;

import java.io.Serializable;
import java.util.List;

/**
 * The live channels loaded so far; a null list is not loaded.
 */
public class LiveList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Live> lives;
	public int pageIndex;
	public long cacheTime;

	@Override
	public Object clone() {
		return CloneUtil.clone(this);
	}
}
