/*
 * The layout is built in code: an image view that fills the height left above a confirm button.
 * Confirm crops the image, writes a timestamped JPEG into the cache directory and sets RESULT_OK
 * with its path; any failure finishes without a result.
 */
package com.prirarix.whistle.module.preview.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Crops the centre of BITMATSRC to RATIO (w/h); returns the new file as BITMATSRC. */
public class HeadPhotoActivity extends SwipeBackActivity implements View.OnClickListener {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("BITMATSRC"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setImageBitmap(bitmap);
		// -1 is MATCH_PARENT width; a height of 0 with weight 1 gives the image all the space the
		// button leaves.
		layout.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
		Button confirm = new Button(this);
		confirm.setId(android.R.id.button1);
		confirm.setText(R.string.confirm);
		confirm.setOnClickListener(this);
		layout.addView(confirm);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		double ratio = getIntent().getDoubleExtra("RATIO", 1);
		File file = new File(getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// Keeps the widest centred crop of the requested ratio. For example, 1000x800 at ratio
			// 1.5 gives cw = min(1000, 1200) = 1000 and ch = 666, so the crop starts at (0, 67).
			int cw = Math.min(w, (int) (h * ratio)), ch = (int) (cw / ratio);
			Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch).compress(Bitmap.CompressFormat.JPEG, 90, out);
			setResult(RESULT_OK, new Intent().putExtra("BITMATSRC", file.getPath()));
		} catch (Exception e) {
			// unreadable image (null bitmap) or write failure: returns cancelled
		}
		finish();
	}
}
