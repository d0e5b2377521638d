/*
 * Shows one conversation, named by the conversation_id extra, as a list of message rows. refresh
 * reloads every message from the chat SDK, marks them read and redraws the list. It runs at
 * creation and on each of three app broadcasts. ChatAdapter builds one row per message id and
 * keeps it, so a row's state survives redraws. On destroy the receiver is unregistered, voice
 * playback stops and pending download tasks are cancelled.
 */
package com.prirarix.whistle.module.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.FileDownloadUtils;
import com.prirarix.whistle.common.widget.chatrow.AppMessageRow;
import com.prirarix.whistle.common.widget.chatrow.BaseChatRow;
import com.prirarix.whistle.common.widget.chatrow.FileMessageRow;
import com.prirarix.whistle.common.widget.chatrow.TextMessageRow;
import com.prirarix.whistle.common.widget.chatrow.VoiceMessageRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends SwipeBackActivity {
	public List<FileDownloadUtils.DownloadTask> downloadTasks = new ArrayList<FileDownloadUtils.DownloadTask>();
	/**
	 * Tracks whether downloadTasks is non-empty; removeDownloadTask updates it after each removal.
	 */
	public boolean hasDownloadTask;

	private String conversationId;
	private final ChatAdapter adapter = new ChatAdapter();
	/**
	 * Every registered action triggers the same full refresh, and the intent's contents are
	 * ignored.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversationId = getIntent().getStringExtra("conversation_id");
		UserBean user = application.userCache.getUser(conversationId);
		// Falls back to the raw conversation id when the user is not cached.
		setIphoneTitle(user == null ? conversationId : user.getName());
		ListView listView = new ListView(this);
		listView.setId(android.R.id.list);
		listView.setAdapter(adapter);
		setContentView(listView);
		BroadcastUtils.register(receiver, new String[] {"com.prirarix.whistle.chat_message_delete",
				"com.prirarix.whistle.chat_refresh_list", "com.prirarix.whistle.action_create_conversation"});
		refresh();
	}

	private void refresh() {
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
		// A conversation that does not exist yet yields an empty list, so getCount returns 0
		// instead of failing.
		adapter.messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
		if (conversation != null) {
			conversation.markAllMessagesAsRead();
		}
		adapter.notifyDataSetChanged();
	}

	public void removeDownloadTask(FileDownloadUtils.DownloadTask task) {
		downloadTasks.remove(task);
		hasDownloadTask = !downloadTasks.isEmpty();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first means no broadcast can start a refresh while the screen is being
		// torn down.
		BroadcastUtils.unregister(receiver);
		adapter.stopPlayVoice();
		for (FileDownloadUtils.DownloadTask task : downloadTasks) {
			task.cancel();
		}
		super.onDestroy();
	}

	private class ChatAdapter extends EaseMessageAdapter {
		List<EMMessage> messages = new ArrayList<EMMessage>();
		/**
		 * Keyed by message id and kept for the activity's lifetime. getView ignores convertView
		 * and reuses these rows instead.
		 */
		final Map<String, BaseChatRow> rows = new HashMap<String, BaseChatRow>();

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			// Row type comes from the msg_type attribute, defaulting to 0. A value of 1 gives a
			// file row and 2 an app row. Otherwise a VOICE message gets a voice row and everything
			// else a text row.
			int msgType = message.getIntAttribute("msg_type", 0);
			BaseChatRow row = rows.get(message.getMsgId()); // 每条消息一行: 下载中的行不被重建
			if (row == null) {
				if (msgType == 1) {
					row = new FileMessageRow(ChatActivity.this, message, position, this);
				} else if (msgType == 2) {
					row = new AppMessageRow(ChatActivity.this, message, position, this);
				} else if (message.getType() == EMMessage.Type.VOICE) {
					row = new VoiceMessageRow(ChatActivity.this, message, position, this);
				} else {
					row = new TextMessageRow(ChatActivity.this, message, position, this);
				}
				rows.put(message.getMsgId(), row);
			}
			// Runs on every getView, even for cached rows, so a reused row picks up the message's
			// current position.
			row.setUpView(message, position, null);
			return row;
		}
	}
}
