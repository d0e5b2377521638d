/*
 * Shows a fixed message that a file has expired, with an OK button that only dismisses it.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

	public static void showFileExpiredDialog(Activity activity) {
		new AlertDialog.Builder(activity).setMessage("文件已过期, 无法下载").setPositiveButton(android.R.string.ok, null).show();
	}
}
