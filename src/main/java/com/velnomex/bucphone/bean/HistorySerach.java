/*
 * Search keyword entry holding just the name.
 */
package com.velnomex.bucphone.bean;

/**
 * A keyword searched before.
 */
public class HistorySerach {
	private String name;

	public HistorySerach(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
