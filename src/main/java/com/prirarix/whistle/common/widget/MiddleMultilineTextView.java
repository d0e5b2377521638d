/*
 * Keeps the full text and displays a middle-ellipsized copy sized to fit about two lines. The copy
 * is recomputed whenever text is set or the view is resized. Until the view has a width, the full
 * text is shown unchanged.
 */
package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

// 两行显示, 过长时中间省略
public class MiddleMultilineTextView extends TextView {
	private CharSequence fullText;

	public MiddleMultilineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		fullText = text;
		super.setText(fit(), type);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Calling super directly shows the shortened copy without going through the override, so
		// fullText keeps the untruncated text.
		super.setText(fit(), BufferType.NORMAL);
	}

	private CharSequence fit() {
		// The budget is two lines of inner width minus one text size. For example, a 300px inner
		// width and 40px text give (300 - 40) * 2 = 520px. A null text or a width of 0 or less
		// returns fullText as it is.
		int width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
		return width <= 0 || fullText == null ? fullText
				: TextUtils.ellipsize(fullText, getPaint(), (width - getTextSize()) * 2, TextUtils.TruncateAt.MIDDLE);
	}
}
