/*
 * Reads and writes string sets in the default shared preferences, copying the set on both sides.
 */
package com.prirarix.whistle.common.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prirarix.baselib.BaseApplication;

import java.util.HashSet;
import java.util.Set;

public final class PreferenceUtils {

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
	}

	public static Set<String> getStringSet(String key, Set<String> defaultValue) {
		// The returned copy may be changed freely; defaultValue must be non-null when the key can
		// be missing, or the copy throws.
		return new HashSet<String>(preferences().getStringSet(key, defaultValue));
	}

	public static void putStringSet(String key, Set<String> value) {
		preferences().edit().putStringSet(key, new HashSet<String>(value)).apply();
	}
}
