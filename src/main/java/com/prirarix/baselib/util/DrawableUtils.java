package com.prirarix.baselib.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class DrawableUtils {
	public static int themeColor = 0xFF3D8AF7;

	/**
	 * A rounded rectangle outlined in the color: stroke width and radius in pixels.
	 */
	public static Drawable createRoundRect(int color, int stroke, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setStroke(stroke, color);
		return drawable;
	}
}
