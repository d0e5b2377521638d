/*
 * An ImageView that shows a user's head image loaded by URL, falling back to a default drawable.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/** The user's head image, or without one a plain placeholder. */
public class CustomHeadView extends ImageView {

	public CustomHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUser(UserBean user) {
		String head = user == null ? null : user.getHead();
		ImageLoader.getInstance().cancelDisplayTask(this); // a reused row drops its old load
		// The default is set before loading, so a null user, an empty head, or a load still
		// running never shows the previous user's image.
		setImageResource(R.drawable.head_default);
		if (!TextUtils.isEmpty(head)) {
			ImageLoaderUtils.displayImage(this, head, null);
		}
	}
}
