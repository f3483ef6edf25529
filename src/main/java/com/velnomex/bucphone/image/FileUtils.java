/*
 * Small helpers for pictures: make a folder, test a name for a picture suffix, test existence and
 * write a Bitmap out as JPEG.
 */
package com.velnomex.bucphone.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
	private static final String[] PICTURES = {"jpg", "jpeg", "png", "gif", "bmp"};

	public static void createIfNoExists(String dirPath) {
		// mkdirs also creates missing parents; its result is ignored, so an existing or
		// uncreatable folder goes unreported.
		new File(dirPath).mkdirs();
	}

	public static boolean isPicture(File file) {
		String name = file.getName().toLowerCase();
		for (String suffix : PICTURES) {
			// Matches the suffix on the lowercased name, so "A.JPG" counts, and the file need not
			// exist.
			if (name.endsWith("." + suffix)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFileExist(File file) {
		return file.exists();
	}

	// 保存为 JPEG
	public static void saveFile(Bitmap bitmap, File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 85 of 100; the stream closes on leaving try, and an IOException is printed
			// and not passed on.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
