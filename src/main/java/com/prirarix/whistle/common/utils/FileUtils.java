package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import com.prirarix.baselib.widget.ToastUtils;
import com.prirarix.whistle.R;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	public static String formatFileSize(long size) {
		// The unit is the whole power of 1024 at or below size: 1536 gives a log ratio of about
		// 1.06, so unit 1 and "1.5KB". Sizes under 1024, including 0, print in bytes.
		int unit = size < 1024 ? 0 : (int) (Math.log(size) / Math.log(1024));
		return unit == 0 ? size + "B" : String.format(Locale.US, "%.1f%cB", size / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
	}

	public static int getFileIcon(String type) {
		// String.valueOf turns null into "null", which gets the generic icon; the patterns must
		// match the whole extension.
		type = String.valueOf(type).toLowerCase(Locale.US);
		return type.matches("jpe?g|png|gif|bmp") ? R.drawable.file_icon_img
				: type.matches("docx?|xlsx?|pptx?|txt|pdf") ? R.drawable.file_icon_doc : R.drawable.file_icon_other;
	}

	public static void shareFile(Activity activity, File file) {
		start(activity, Intent.createChooser(new Intent(Intent.ACTION_SEND).setType(mimeType(file))
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)), null));
	}

	public static void openFile(Activity activity, File file) {
		start(activity, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mimeType(file)));
	}

	private static String mimeType(File file) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		return type == null ? "*/*" : type;
	}

	private static void start(Activity activity, Intent intent) {
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build()); // 允许把 file:// 交给其他应用
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show("没有可以打开此文件的应用");
		}
	}
}
