// Stand-in for the chat UI kit (not served): chat row base; subclasses fill its hooks.
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;

public abstract class EaseChatRow extends LinearLayout {

	public interface MessageListItemClickListener {
		void onUserAvatarLongClick(String username);
	}

	protected final String TAG = getClass().getSimpleName();
	protected Context context;
	protected Activity activity;
	protected EMMessage message;
	protected int position;
	protected EaseMessageAdapter adapter;
	protected LayoutInflater inflater;
	protected TextView usernickView;
	protected View bubbleLayout;
	protected MessageListItemClickListener itemClickListener;
	private TextView timestampView;
	private ProgressBar progressBar;
	private boolean settingUp;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		activity = context instanceof Activity ? (Activity) context : null;
		this.message = message;
		this.position = position;
		this.adapter = (EaseMessageAdapter) adapter;
		inflater = LayoutInflater.from(context);
		onInflatView();
		findUserHeadView();
		timestampView = findViewById(R.id.timestamp);
		usernickView = findViewById(R.id.tv_userid);
		bubbleLayout = findViewById(R.id.bubble);
		onFindViewById();
	}

	public void setUpView(EMMessage message, int position, MessageListItemClickListener l) {
		this.message = message;
		this.position = position;
		itemClickListener = l;
		settingUp = true;
		if (timestampView != null) setupTimeStamp(timestampView);
		setUpHeadAndNick();
		setUserHeadVisibility(VISIBLE);
		if (bubbleLayout != null) bubbleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBubbleClick();
			}
		});
		setUserHeadClickListener();
		setUserHeadLongClickListener();
		setMessageLongClickListener();
		if (progressBar != null) setDownloadProgressBar(progressBar);
		onSetUpView();
		settingUp = false;
	}

	protected abstract void onInflatView();
	protected abstract void onFindViewById();
	protected abstract void onSetUpView();
	protected abstract void onBubbleClick();
	/**
	 * These hooks have empty bodies in this stub, so unless a subclass overrides them the row
	 * shows no timestamp, avatar or nick, unlike the kit's chat row, which fills the timestamp and
	 * the user's avatar and nick itself while setting up.
	 */
	protected void findUserHeadView() {}
	protected void setUpHeadAndNick() {}
	protected void setupTimeStamp(TextView timestamp) {}
	protected void setUserHeadVisibility(int visibility) {}
	protected void setUserHeadClickListener() {}
	protected void setUserHeadLongClickListener() {}
	protected void setMessageLongClickListener() {}
	protected void onHeadClick() {}
	protected void onUpdateView() { adapter.notifyDataSetChanged(); }
	// runs onUpdateView on the UI thread; not while setUpView runs (the row is current then)
	protected void refreshView() {
		if (!settingUp) post(new Runnable() {
			@Override
			public void run() {
				onUpdateView();
			}
		});
	}
	public void dismissPopup() {}
	protected void showToast(String text) { Toast.makeText(context, text, Toast.LENGTH_SHORT).show(); }
	protected boolean showToday() { return DateUtils.isToday(message.getMsgTime()); }
	// shows the progress the adapter keeps for this message
	protected void setDownloadProgressBar(ProgressBar bar) {
		progressBar = bar;
		if (bar != null) bar.setProgress(adapter.getProgress(message.getMsgId()));
	}
}
