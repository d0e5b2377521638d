package com.prirarix.baselib.cache;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public final class ImageCacheUtils {

	/**
	 * The image loader's disk-cache file of the url (it may not exist yet).
	 */
	public static File getCacheFile(Context context, String url) {
		return ImageLoader.getInstance().getDiskCache().get(url);
	}
}
