/*
 * Shared constants: the IPv4 broadcast address, a charset name, and four consecutive ports for
 * message, voice, file and video traffic.
 */
package com.velnomex.wipico.config;

public class Constant {
	public static final String ALL_ADDRESS = "255.255.255.255";
	public static final String ENCOD = "utf-8";
	
	public static final int MESSAGE_PORT = 42836;
	public static final int VOICE_PORT = 42837;
	public static final int FILE_PORT = 42838;
	public static final int VIDEO_PORT = 42839;
}
