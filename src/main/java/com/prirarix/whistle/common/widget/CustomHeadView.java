package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;

/** The user's head image, or without one the name's first letter on a coloured circle. */
public class CustomHeadView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String letter;

	public CustomHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setUser(UserBean user) {
		String head = user == null ? null : user.getHead(), name = user == null ? null : user.getName();
		ImageLoader.getInstance().cancelDisplayTask(this); // a reused row drops its old load
		setImageDrawable(null);
		letter = TextUtils.isEmpty(head) ? TextUtils.isEmpty(name) ? "" : name.substring(0, 1) : null;
		if (letter == null) {
			ImageLoaderUtils.displayImage(this, head, null);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letter != null) {
			float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(x, y);
			paint.setColor(Color.HSVToColor(new float[]{letter.hashCode() & 0xFF, .6f, .9f}));
			canvas.drawCircle(x, y, r, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(r);
			canvas.drawText(letter, x, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
