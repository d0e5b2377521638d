// Stand-in for the chat UI kit (not served): user display helpers.
package com.hyphenate.easeui.utils;

public class EaseUserUtils {
	// a display nick: "" for null, long names cut to 10 chars + "..."
	public static String splitUserNick(String nick) {
		if (nick == null) return "";
		return nick.length() > 10 ? nick.substring(0, 10) + "..." : nick;
	}
}
