package com.prirarix.baselib.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.util.DrawableUtils;

/**
 * Puts a title bar over the content: an optional left view and the title in the middle.
 */
public class TitleBarActivity extends BaseActivity {
	private TextView titleView;
	private CharSequence title;

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View content) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout bar = new FrameLayout(this);
		bar.setBackgroundColor(DrawableUtils.themeColor);
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setText(title);
		bar.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		View leftView = createLeftView();
		if (leftView != null) {
			bar.addView(leftView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		}
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTitleHeight()));
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		super.setContentView(root);
	}

	public void setIphoneTitle(String title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	protected View createLeftView() {
		return null;
	}

	/**
	 * A back button: it goes back as the system back key does.
	 */
	protected View generateDefaultLeftView() {
		TextView backView = new TextView(this);
		backView.setText("< 返回");
		backView.setTextColor(Color.WHITE);
		backView.setGravity(Gravity.CENTER_VERTICAL);
		backView.setPadding(getTitleHeight() / 4, 0, getTitleHeight() / 4, 0);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		return backView;
	}

	public int getTitleHeight() {
		return (int) (48 * getResources().getDisplayMetrics().density);
	}
}
