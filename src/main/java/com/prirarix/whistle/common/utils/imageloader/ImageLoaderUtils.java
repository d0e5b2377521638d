/*
 * Wraps the Universal Image Loader singleton. appIconOptions shows the default app icon while
 * loading, for an empty URI and on failure, and caches in memory and on disk.
 */
package com.prirarix.whistle.common.utils.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.whistle.R;

public final class ImageLoaderUtils {
	public static final DisplayImageOptions appIconOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_app_default).showImageForEmptyUri(R.drawable.icon_app_default)
			.showImageOnFail(R.drawable.icon_app_default).cacheInMemory(true).cacheOnDisk(true).build();

	public static void displayImage(ImageView view, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
