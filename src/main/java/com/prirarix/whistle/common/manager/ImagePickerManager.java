/*
 * Starts the system content picker, and when it returns, copies the chosen image into the app
 * cache and reports it through ImagePickCallback. The activity must be a BaseActivity, whose
 * startActivityForResult takes the result listener used here.
 */
package com.prirarix.whistle.common.manager;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.prirarix.baselib.view.BaseActivity;
import com.prirarix.whistle.common.entity.LocalImageInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Picks through the system picker and copies the image to the cache; an empty list on cancel. */
public class ImagePickerManager {
	public String mode;

	public interface ImagePickCallback {
		void onPicked(String obtainType, ArrayList<LocalImageInfo> list);
	}

	public void pick(final Activity activity, int max, final ImagePickCallback cb) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		((BaseActivity) activity).startActivityForResult(intent, 10001, new PreferenceManager.OnActivityResultListener() {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				ArrayList<LocalImageInfo> list = new ArrayList<LocalImageInfo>();
				if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
					// A millisecond timestamp keeps the name of each copy distinct in the cache
					// directory.
					File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis());
					try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
						Files.copy(in, file.toPath());
						list.add(new LocalImageInfo(file.getPath()));
					} catch (Exception e) {
						// unreadable content: handled as an empty pick
					}
				}
				// Called on every result: with one item on success, and with an empty list on
				// cancel, on missing data or when the copy fails.
				cb.onPicked("album", list);
				return true;
			}
		});
	}

	public void reset() {
		mode = null;
	}
}
