/*
 * Shortcut codes form a run of six from 0x15552 to 0x15557, where HDMI, listed second, holds the
 * lowest value.
 */
package com.velnomex.wipico.type;

public class ShortCut {
	public final static int SHORTCUT_AV = 0x15553;
	public final static int SHORTCUT_HDMI = 0x15552;
	public final static int SHORTCUT_LOCAL = 0x15554;
	public final static int SHORTCUT_UDISK = 0x15555;
	public final static int SHORTCUT_TFCARD = 0x15556;
	public final static int SHORTCUT_SETTING = 0x15557;
}
