/*
 * A centered TextView for empty lists, with an optional image above the text.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class EmptyView extends TextView {

	public EmptyView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void setEmptyImage(int resId) {
		// Zeros mean no drawable on the other sides, so the image sits on top.
		setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}

	public void setEmptyText(int resId) {
		setText(resId);
	}
}
