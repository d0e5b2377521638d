/*
 * Formats a millisecond timestamp for display, shorter for times today.
 */
package com.prirarix.whistle.common.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtils {

	/**
	 * 今天的时间只显示时分, 其他显示日期和时分.
	 */
	public static String formatTime(long time) {
		String pattern = DateUtils.isToday(time) ? "HH:mm" : "yyyy-MM-dd HH:mm";
		// A fresh formatter on each call, using the default locale and time zone, so no formatter
		// is shared across threads.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
