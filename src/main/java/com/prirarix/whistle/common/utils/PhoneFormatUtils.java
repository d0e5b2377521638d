/*
 * Picks a call icon for numbers that look like mobiles and a landline icon for the rest.
 */
package com.prirarix.whistle.common.utils;

import com.prirarix.whistle.R;

public class PhoneFormatUtils {
	/** mobile (1 + 10 digits) or other */
	public static int getIconRes(String phone) {
		return phone != null && phone.matches("(\\+?86)?1\\d{10}") ? android.R.drawable.sym_action_call : R.drawable.icon_landline;
	}
}
