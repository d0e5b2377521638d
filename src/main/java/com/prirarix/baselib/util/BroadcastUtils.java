package com.prirarix.baselib.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.prirarix.baselib.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-local broadcasts: delivered on the main thread to the receivers registered here.
 */
public final class BroadcastUtils {
	private static final Map<BroadcastReceiver, List<String>> receivers = new LinkedHashMap<BroadcastReceiver, List<String>>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void registerReceiver(BroadcastReceiver receiver, String action) {
		register(receiver, new String[] {action});
	}

	public static synchronized void register(BroadcastReceiver receiver, String[] actions) {
		receivers.put(receiver, Arrays.asList(actions));
	}

	public static void unregisterReceiver(BroadcastReceiver receiver) {
		unregister(receiver);
	}

	public static synchronized void unregister(BroadcastReceiver receiver) {
		receivers.remove(receiver);
	}

	public static void sendBroadcast(String action) {
		sendBroadcast(action, null);
	}

	public static void sendBroadcast(String action, Bundle extras) {
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		deliver(intent);
	}

	public static void send(String action) {
		sendBroadcast(action);
	}

	public static void send(String action, String data) {
		deliver(new Intent(action).putExtra("data", data));
	}

	private static void deliver(final Intent intent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
				synchronized (BroadcastUtils.class) {
					for (Map.Entry<BroadcastReceiver, List<String>> entry : receivers.entrySet()) {
						if (entry.getValue().contains(intent.getAction())) {
							targets.add(entry.getKey());
						}
					}
				}
				for (BroadcastReceiver receiver : targets) {
					receiver.onReceive(BaseApplication.getAppContext(), intent);
				}
			}
		});
	}
}
