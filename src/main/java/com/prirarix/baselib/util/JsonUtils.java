package com.prirarix.baselib.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

	public static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
