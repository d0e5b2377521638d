package com.prirarix.baselib.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that comes within the interval (ms) of the last one it passed on.
 */
public abstract class OnContinuousClickListener implements View.OnClickListener {
	private final long interval;
	private long lastClickTime = -1;

	public OnContinuousClickListener() {
		this(500);
	}

	public OnContinuousClickListener(long interval) {
		this.interval = interval;
	}

	@Override
	public final void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (lastClickTime >= 0 && now - lastClickTime < interval) {
			return;
		}
		lastClickTime = now;
		onContinuousClick(v);
	}

	public abstract void onContinuousClick(View v);
}
