// Stand-in for the chat UI kit (not served): kit constants.
package com.hyphenate.easeui;

public class EaseConstant {
	public static final String AT_MARK = "\u2005";
}
