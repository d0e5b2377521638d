// Stand-in for the chat UI kit (not served): kit entry point holding the notifier.
package com.hyphenate.easeui.controller;

import android.app.NotificationManager;
import android.content.Context;

public class EaseUI {
	private static final EaseUI INSTANCE = new EaseUI();
	private EaseNotifier notifier;

	public static EaseUI getInstance() { return INSTANCE; }
	public void init(Context context) { notifier = new EaseNotifier(context.getApplicationContext()); }

	// null before init
	public EaseNotifier getNotifier() { return notifier; }

	public static class EaseNotifier {
		private final Context context;

		EaseNotifier(Context context) { this.context = context; }

		public void reset() { ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll(); }
	}
}
