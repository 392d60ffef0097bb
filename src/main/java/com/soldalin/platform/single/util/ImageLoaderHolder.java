/*
 * Hands out the Universal Image Loader singleton only once it has been initialised and returns
 * null before that, so callers must check for null.
 */
package com.soldalin.platform.single.util;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderHolder {

	private static final ImageLoaderHolder instance = new ImageLoaderHolder();

	public static ImageLoaderHolder getInstance() {
		return instance;
	}

	public ImageLoader getImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		return imageLoader.isInited() ? imageLoader : null;
	}
}
