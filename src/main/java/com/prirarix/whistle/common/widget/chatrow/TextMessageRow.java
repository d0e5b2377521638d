/*
 * Shows a message as text inside the bubble. onInflatView inflates the text layout, onFindViewById
 * keeps its TextView, and onSetUpView fills it from the message body.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.prirarix.whistle.R;

public class TextMessageRow extends BubbleChatRow {
	protected TextView contentView;

	public TextMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(R.layout.chat_row_text, this);
	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
	}

	@Override
	protected void onSetUpView() {
		EMMessageBody body = message.getBody();
		// A body that is not text shows a fixed placeholder instead of failing, so the row still
		// renders.
		contentView.setText(body instanceof EMTextMessageBody ? ((EMTextMessageBody) body).getMessage() : "[图片]");
	}

	@Override
	protected void onBubbleClick() {
	}
}
