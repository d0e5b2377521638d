/*
 * Builds base event parameters from the logged-in account and writes events to the debug log.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;

import com.prirarix.whistle.common.app.WhistleApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件: 统计服务不在此重建, 事件写入日志.
 */
public final class StatisticsUtils {

	public static Map<String, String> commonParams() {
		// A new map on each call, so callers can add their own keys.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", WhistleApplication.getInstance().account.getUserId());
		return params;
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		LogUtils.d("Statistics", "event " + eventId + " " + params);
	}
}
