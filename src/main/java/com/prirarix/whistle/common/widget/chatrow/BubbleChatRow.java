/*
 * Moves the content a subclass inflates into a shared row frame (time, avatar, nickname, bubble)
 * and colors the bubble. Sent messages use the theme color; received ones use gray. Sent rows
 * switch to right-to-left layout, so the same frame mirrors to the right side.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.prirarix.baselib.util.DrawableUtils;
import com.prirarix.whistle.R;

// onInflatView 填入的是气泡的内容, 再放进行的框架 (时间, 头像, 昵称, 气泡)
public abstract class BubbleChatRow extends BaseChatRow {

	public BubbleChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
		boolean send = message.direct() == EMMessage.Direct.SEND;
		if (send) { // 发出的消息靠右
			setLayoutDirection(LAYOUT_DIRECTION_RTL);
		}
		bubbleLayout.setBackground(DrawableUtils.createRoundRect(send ? DrawableUtils.themeColor : Color.GRAY, 2, 12));
	}

	@Override
	protected void findUserHeadView() {
		setOrientation(VERTICAL);
		// The subclass content is expected to be the first child. It must be detached before it
		// can be added to the bubble, because a view that still has a parent cannot be added
		// elsewhere.
		View content = getChildAt(0);
		removeView(content);
		inflater.inflate(R.layout.chat_row_frame, this);
		((ViewGroup) findViewById(R.id.bubble)).addView(content);
		// Runs after the frame is inflated, so the base class looks up the head views inside the
		// frame.
		super.findUserHeadView();
	}
}
