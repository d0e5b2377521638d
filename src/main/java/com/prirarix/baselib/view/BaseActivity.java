package com.prirarix.baselib.view;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.SparseArray;

public class BaseActivity extends Activity {
	private final SparseArray<PreferenceManager.OnActivityResultListener> resultListeners =
			new SparseArray<PreferenceManager.OnActivityResultListener>();

	/**
	 * Starts the activity and hands its result for this request code to the listener.
	 */
	public void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener listener) {
		resultListeners.put(requestCode, listener);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PreferenceManager.OnActivityResultListener listener = resultListeners.get(requestCode);
		if (listener != null) {
			resultListeners.remove(requestCode);
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
