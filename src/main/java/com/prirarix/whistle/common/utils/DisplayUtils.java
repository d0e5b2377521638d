/*
 * Small view helpers: the status bar height from the system dimension, and showing or hiding a
 * view.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.view.View;

public final class DisplayUtils {

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is absent, so the height is then 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 展开 view 到给定高度 (px).
	 */
	public static void expand(View view, int height) {
		view.getLayoutParams().height = height;
		view.setVisibility(View.VISIBLE);
		view.requestLayout();
	}

	public static void collapse(View view) {
		view.setVisibility(View.GONE);
	}
}
