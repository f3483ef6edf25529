/*
 * Decides that a file is a video only by its lowercased name ending in a dot and one of the listed
 * suffixes; the file need not exist.
 */
package com.velnomex.bucphone.util;

import java.io.File;

public class FileUtils {
	private static final String[] VIDEOS = {"mp4", "avi", "3gp", "rmvb", "mkv", "flv", "wmv", "mov"};

	public static boolean isVideo(File file) {
		String name = file.getName().toLowerCase();
		for (String suffix : VIDEOS) {
			if (name.endsWith("." + suffix)) {
				return true;
			}
		}
		return false;
	}
}
