/*
 * Formats a notice signature with a string resource, or returns an empty string for a null or
 * empty signature.
 */
package com.prirarix.whistle.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prirarix.whistle.R;

public class SignatureUtils {

	public static String getSignatureText(Context context, String signature) {
		return TextUtils.isEmpty(signature) ? "" : context.getString(R.string.notice_signature, signature);
	}
}
