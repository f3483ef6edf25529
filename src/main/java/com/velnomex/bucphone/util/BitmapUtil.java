/*
 * Decodes a complete byte array into a full-size Bitmap through BitmapFactory, with no sampling.
 */
package com.velnomex.bucphone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	// 空数据或无法解码时返回 null
	public static Bitmap byte2bitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
