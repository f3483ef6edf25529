/*
 * Forwards displayImage to Universal Image Loader's singleton while keeping one instance of its
 * own; the library class is written out in full because it shares the simple name ImageLoader.
 */
package com.velnomex.bucphone.cache;

import android.widget.ImageView;

/**
 * The app's image loading, handed on to Universal Image Loader as BucApplication configures it.
 */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}
}
