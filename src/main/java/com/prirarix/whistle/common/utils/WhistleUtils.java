/*
 * Shared app helpers: one Gson instance, the directory and names for received files, package info,
 * opening app URLs, dialogs, contact-binding screens, a network check, and saving an SMS template
 * to the default preferences. Each method stands alone; they share only the application context
 * and the Gson instance.
 */
package com.prirarix.whistle.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.module.myinfo.view.EditContactActivity;

import java.io.File;

public final class WhistleUtils {
	/**
	 * Gson instances are thread-safe, so this one is shared by all callers, including
	 * NoticeManager and ReceiverSelectManager.
	 */
	public static final Gson gson = new Gson();

	/**
	 * 收到的文件的保存目录.
	 */
	public static String getFileDir() {
		File dir = new File(BaseApplication.getAppContext().getFilesDir(), "im_files");
		// Created on every call if absent; the path is returned even when mkdirs fails.
		dir.mkdirs();
		return dir.getPath();
	}

	public static String getSaveFileName(String fileName, String msgId) {
		// Prefixing msgId keeps same-named files from different messages apart: report.pdf in
		// message m1 becomes m1_report.pdf.
		return msgId + "_" + fileName;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package yields an empty name rather than an exception.
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 打开应用地址 (浏览器), 标题为应用名.
	 */
	public static void openAppUrl(Context context, String url, AppBean app, boolean fromDesk) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// app must be non-null, since its name is read for the title extra.
		intent.putExtra(Intent.EXTRA_TITLE, app.getApp_name());
		context.startActivity(intent);
	}

	public static Dialog showConfirmDialog(Activity activity, int title, int message, int confirm, boolean cancelable,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(confirm, listener).show();
	}

	public static void startBindPhone(Activity activity, boolean fromLogin) {
		// Both bind screens are the same activity, told apart only by the "bind" extra.
		activity.startActivity(new Intent(activity, EditContactActivity.class).putExtra("bind", "phone"));
	}

	public static void startBindEmail(Activity activity) {
		activity.startActivity(new Intent(activity, EditContactActivity.class).putExtra("bind", "email"));
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static Dialog showProgressDialog(Context context, String message, boolean cancelable) {
		// An indeterminate spinner with no title; cancelable controls whether the back button
		// dismisses it.
		return ProgressDialog.show(context, null, message, true, cancelable);
	}

	public static Dialog showLoadingDialog(Context context, String message, boolean cancelable) {
		return showProgressDialog(context, message, cancelable);
	}

	public static void saveSmsTemplate(int flag, String text) {
		// Flag and text go through one editor and one apply, so they are stored together.
		PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext()).edit()
				.putInt("sms_template_flag", flag).putString("sms_template_text", text).apply();
	}
}
