package com.prirarix.baselib.widget;

import android.content.Context;
import android.widget.Toast;

import com.prirarix.baselib.BaseApplication;

public final class ToastUtils {

	public static void show(String text) {
		makeText(text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showText(String text) {
		show(text);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(String text, int duration) {
		return makeText(BaseApplication.getAppContext(), text, duration);
	}
}
