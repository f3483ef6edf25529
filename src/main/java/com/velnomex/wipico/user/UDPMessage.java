/*
 * A mutable holder filled field by field through setters. It checks no values, and any field left
 * unset keeps Java's default of 0, null or false.
 */
package com.velnomex.wipico.user;

/**
 * A message UDPUtil prepares: its type, sender, text, the sender's device code and whether this
 * phone sent it.
 */
public class UDPMessage {
	private int type;
	private String senderName;
	private String msg;
	private String deviceCode;
	private boolean own;

	public void setType(int type) {
		this.type = type;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setOwn(boolean own) {
		this.own = own;
	}
}
