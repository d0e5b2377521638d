/*
 * Opens the file named by the filePath extra, titled with its file name. Names ending in a common
 * image extension are decoded into an ImageView. Any other file is read whole as UTF-8 text into a
 * scrolling TextView, and an error message replaces the text if reading fails.
 */
package com.prirarix.whistle.module.browser.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirarix.whistle.common.app.SwipeBackActivity;

import java.io.File;
import java.util.Scanner;

// 显示文本或图片文件 (extra filePath)
public class OpenFileActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The filePath extra is required; a missing extra makes the File constructor throw
		// NullPointerException.
		File file = new File(getIntent().getStringExtra("filePath"));
		setIphoneTitle(file.getName());
		// matches needs the whole name to fit, case-insensitively. "A.JPG" and "b.webp" count as
		// images; "x.jpg.txt" does not.
		if (file.getName().matches("(?i).*\\.(jpe?g|png|gif|bmp|webp)")) {
			ImageView imageView = new ImageView(this);
			// decodeFile returns null for data it cannot decode, which leaves the image view
			// empty.
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			setContentView(imageView);
			return;
		}
		TextView textView = new TextView(this);
		textView.setId(android.R.id.text1);
		try {
			// The \A delimiter makes next() return the whole file as one token. An empty file has
			// no token, so it shows "".
			Scanner scanner = new Scanner(file, "UTF-8").useDelimiter("\\A");
			textView.setText(scanner.hasNext() ? scanner.next() : "");
			scanner.close();
		} catch (Exception e) {
			textView.setText("无法打开文件");
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}
}
