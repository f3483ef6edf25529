/*
 * Reads the picture's size first without pixels, then decodes it with a power-of-two sample chosen
 * from that size.
 */
package com.velnomex.bucphone.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes a large picture at a reduced size, no side above MAX_SIDE.
 */
public class ImageDecoder {
	private static final int MAX_SIDE = 1280;

	// 解码失败时返回 null
	public static Bitmap decodeFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// Doubles sample until the longer side fits: 4000x3000 gives 4000, then 2000, then 1000 at
		// sample 4, so it decodes near 1000x750. An unreadable file leaves outWidth and outHeight
		// at -1, so sample stays 1 and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
