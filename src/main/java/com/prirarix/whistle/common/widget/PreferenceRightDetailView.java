/*
 * Builds a horizontal settings row entirely in code: an optional icon, a title taken from
 * android:text, a detail text, a tag text and a " >" arrow. The detail takes all remaining width
 * and aligns to the end, which pushes the tag and arrow to the right edge. Icon, tag and arrow
 * start hidden. setIcon and setArrowStyle reveal the icon and arrow, and callers reach the tag
 * through the public fields.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row: icon, title (android:text), detail on the right, tag, arrow. */
public class PreferenceRightDetailView extends LinearLayout {
	/**
	 * The same view as tagText, so changing either one changes the tag.
	 */
	public final View tagLayout;
	public final TextView tagText;
	private final ImageView icon;
	private final TextView title, detail, arrow;

	public PreferenceRightDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(40, 0, 40, 0);
		setBackgroundColor(0xFFFFFFFF);
		icon = new ImageView(context);
		addView(icon);
		title = text(0xFF303030);
		detail = text(0xFF707070);
		detail.setGravity(Gravity.END);
		// A zero width with weight 1 makes the detail fill the gap between title and tag; -2 is
		// WRAP_CONTENT height.
		detail.setLayoutParams(new LayoutParams(0, -2, 1));
		tagText = text(0);
		tagLayout = tagText;
		arrow = text(0xFFB6B6B6);
		arrow.setText(" >");
		icon.setVisibility(GONE);
		tagText.setVisibility(GONE);
		arrow.setVisibility(GONE);
		// Only android:text is requested, so index 0 of the TypedArray is that attribute; recycle
		// releases the array afterwards.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
		title.setText(a.getText(0));
		a.recycle();
	}

	/**
	 * Each call appends a padded child, so the call order in the constructor fixes the row order:
	 * icon, title, detail, tag, arrow.
	 */
	private TextView text(int color) {
		TextView view = new TextView(getContext());
		view.setTextColor(color);
		view.setPadding(10, 0, 10, 0);
		addView(view);
		return view;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setDetail(String text) {
		detail.setText(text);
	}

	public void setDetailColor(int color) {
		detail.setTextColor(color);
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
		// The icon starts GONE, so setting an image must also make it visible.
		icon.setVisibility(VISIBLE);
	}

	public void setIconVisibility(int visibility) {
		icon.setVisibility(visibility);
	}

	/** 0 none, 1 arrow */
	public void setArrowStyle(int style) {
		// Any style other than 1, including 0, hides the arrow.
		arrow.setVisibility(style == 1 ? VISIBLE : GONE);
	}
}
