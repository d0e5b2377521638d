/*
 * Chat row for file messages that shows name, size and type icon and handles download, open,
 * share, reply and delete. Download outcome is stored on the message through file_download_state
 * (0 started, 1 done, 2 failed, 3 expired after 404) and file_download_ing_state, saved via
 * updateMessage. Ids of messages being downloaded are mirrored in a preference string set. Actions
 * first check expiry, which also shows a dialog; on mobile networks a dialog showing the file size
 * asks for confirmation. The context must be a ChatActivity, whose task list is updated as
 * downloads start and end.
 */
package com.prirarix.whistle.common.widget.chatrow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.prirarix.fileselector.constant.FileTypes;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.ChatMessageHelper;
import com.prirarix.whistle.common.preference.PreferenceUtils;
import com.prirarix.whistle.common.utils.DialogUtils;
import com.prirarix.whistle.common.utils.FileDownloadUtils;
import com.prirarix.whistle.common.utils.FileUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.NetworkUtils;
import com.prirarix.whistle.common.widget.MiddleMultilineTextView;
import com.prirarix.whistle.module.browser.view.OpenFileActivity;
import com.prirarix.whistle.module.chat.view.ChatActivity;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class FileMessageRow extends BubbleChatRow {
	/**
	 * Cast from the row's context in the constructor; reply, open, share, dialogs and the download
	 * task list all go through it.
	 */
	ChatActivity chatActivity;
	private TextView fileSizeView;
	private MiddleMultilineTextView fileNameView;
	private ImageView fileIconView;
	private ProgressBar downloadProgressBar;
	private View downloadFailedView;
	private FileDownloadUtils.DownloadTask downloadTask;
	/**
	 * True from onStart until onSuccess or onFailure; onBubbleClick ignores taps meanwhile.
	 */
	private boolean downloading;
	/**
	 * Static, so all file rows share it; each constructor reloads it from preferences, and every
	 * start or end of a download writes it back.
	 */
	private static Set<String> downloadingIds;

	public FileMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
		this.downloading = false;
		this.chatActivity = (ChatActivity) context;
		downloadingIds = PreferenceUtils.getStringSet("im_file_download_ing_list_sp", new HashSet());
	}

	@Override
	protected final void onInflatView() {
		inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_file_ws
				: R.layout.ease_row_sent_file_ws, this);
	}

	@Override
	protected final void onFindViewById() {
		fileNameView = (MiddleMultilineTextView) findViewById(R.id.tv_file_name);
		fileSizeView = (TextView) findViewById(R.id.tv_file_size);
		fileIconView = (ImageView) findViewById(R.id.iv_file_icon);
		downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
		setDownloadProgressBar(downloadProgressBar);
		downloadFailedView = findViewById(R.id.view_download_failed);
		downloadFailedView.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Tapping the failed marker retries the download without sharing afterwards.
				FileMessageRow.this.confirmAndDownload(false);
			}
		});
	}

	@Override
	public final void onSetUpView() {
		try {
			fileNameView.setText(message.getStringAttribute("file_name"));
			fileSizeView.setText(FileUtils.formatFileSize(message.getLongAttribute("file_size")));
			fileIconView.setImageResource(FileUtils.getFileIcon(message.getStringAttribute("file_type")));
			// The spinner shows only when a download is flagged in progress and the state is
			// neither failed (2) nor expired (3); e.g. ing=true with state 2 hides it and shows
			// the failed marker instead.
			boolean downloadIng = message.getBooleanAttribute("file_download_ing_state", false)
					&& message.getIntAttribute("file_download_state", 0) != 2 && message.getIntAttribute("file_download_state", 0) != 3;
			downloadProgressBar.setVisibility(downloadIng ? View.VISIBLE : View.GONE);
			downloadFailedView.setVisibility(message.getIntAttribute("file_download_state", 0) == 2 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.refreshView();
	}

	@Override
	protected final void setMessageLongClickListener() {
		bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override public boolean onLongClick(final View v) {
				View view = View.inflate(context, R.layout.personal_file_msg_more_pop_view, null);
				View reply = view.findViewById(R.id.popup_item_reply);
				View share = view.findViewById(R.id.popup_item_share);
				View delete = view.findViewById(R.id.popup_item_delete);
				// Uses the file menu with reply, share and delete in place of BaseChatRow's popup.
				final PopupWindow popupWindow = ChatMessageHelper.showPopupAboveView(context, view, v);
				reply.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						popupWindow.dismiss();
						// isExpired shows the expiry dialog itself, so an expired file gives
						// feedback instead of opening the picker.
						if (!isExpired()) {
							Intent intent = new Intent(chatActivity, ContactsActivity.class);
							intent.putExtra("start_for", 3);
							intent.putExtra("is_for_reply", true);
							intent.putExtra("im_message", message);
							chatActivity.startActivity(intent);
						}
					}
				});
				share.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						popupWindow.dismiss();
						String localPath = message.getStringAttribute("file_local_path", "");
						// Sharing needs a local copy; without one the file is downloaded and then
						// shared in onSuccess.
						if (!new File(localPath).exists()) {
							if (!isExpired()) {
								showToast(chatActivity.getString(R.string.core_share_need_download));
								confirmAndDownload(true);
							}
						} else {
							FileUtils.shareFile(chatActivity, new File(localPath));
						}
					}
				});
				delete.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						deleteMessage();
						// Also clears the adapter's stored progress for this message id.
						adapter.removeSingleProgress(message.getMsgId());
						popupWindow.dismiss();
					}
				});
				return true;
			}
		});
	}

	@Override
	protected final void refreshView() {
		super.refreshView();
	}

	@Override
	protected final void onBubbleClick() {
		if (downloading) {
			return;
		}
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			int downloadState = message.getIntAttribute("file_download_state", 0);
			// Downloaded files (state 1) skip the expiry check, so they still open after the
			// server copy expires; any other state stops here when expired.
			if (downloadState != 1 && isExpired()) {
				return;
			}
			// A failed download (state 2) is retried directly instead of checking for a local
			// file.
			if (downloadState == 2) {
				confirmAndDownload(false);
				return;
			}
		}
		openOrDownload();
	}

	private void openOrDownload() {
		String localPath = message.getStringAttribute("file_local_path", "");
		File file = new File(localPath);
		// The path defaults to empty, so a file that was never downloaded also goes to
		// confirmAndDownload.
		if (!file.exists()) {
			confirmAndDownload(false);
			return;
		}
		openLocalFile(localPath);
	}

	private void openLocalFile(String localPath) {
		// Types in EXTERNAL_OPEN_TYPES are opened in another app through FileUtils.openFile; the
		// rest open in OpenFileActivity, and nothing happens if that activity is already current.
		if (FileTypes.EXTERNAL_OPEN_TYPES.contains(message.getStringAttribute("file_type", ""))) {
			FileUtils.openFile(chatActivity,new File(localPath));
			return;
		}
		if (WhistleApplication.getInstance().currentActivity instanceof OpenFileActivity) {
			return;
		}
		Intent intent = new Intent(chatActivity, OpenFileActivity.class);
		intent.putExtra("filePath", localPath);
		chatActivity.startActivity(intent);
	}

	private void confirmAndDownload(final boolean shareAfterDownload) {
		if (isExpired()) {
			return;
		}
		if (!NetworkUtils.isMobileNetwork(chatActivity)) { // 非移动网络直接下载
			startDownload(shareAfterDownload);
			return;
		}
		// On mobile data the user confirms first; the dialog shows the formatted size, and size 0
		// is used when file_size is absent.
		String fileSize = FileUtils.formatFileSize(message.getLongAttribute("file_size", 0L));
		final OnClickListener downloadListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(shareAfterDownload);
			}
		};
		// Not cancelable, so only the cancel and ok buttons close it; its content view is replaced
		// after show().
		final AlertDialog dialog = new AlertDialog.Builder(chatActivity).setCancelable(false).create();
		View view = LayoutInflater.from(chatActivity).inflate(R.layout.net_work_confirm_dialog_layout, null);
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		dialog.show();
		((TextView) view.findViewById(R.id.file_size))
				.setText(chatActivity.getResources().getString(R.string.core_file_size) + fileSize);
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				downloadListener.onClick(v);
			}
		});
		dialog.setContentView(view);
	}

	boolean isExpired() {
		boolean isTimeout;
		// State 3 marks a file already found expired by a 404 and counts as expired without a time
		// check.
		if (message.getIntAttribute("file_download_state", 0) == 3) {
			isTimeout = true;
			DialogUtils.showFileExpiredDialog(chatActivity);
		} else {
			long createTime = message.getLongAttribute("file_create_time", 0L);
			// Overtime is in days and is converted to milliseconds with long arithmetic, e.g. 7
			// days = 7*24*60*60*1000 = 604800000 ms; a missing create time defaults to 0, so
			// nearly any such file counts as expired.
			isTimeout = System.currentTimeMillis() - createTime
					> WhistleApplication.getInstance().serverConfig.getUploadurl_overtime() * 24L * 60L * 60L * 1000L;
			if (isTimeout) {
				// Expiry by age hides the retry marker, as the 404 path does.
				downloadFailedView.setVisibility(View.GONE);
				DialogUtils.showFileExpiredDialog(chatActivity);
			}
		}
		return isTimeout;
	}

	private void startDownload(final boolean shareAfterDownload) {
		// The callbacks update this row's views, the saved message attributes, the preference id
		// set and the activity's task list.
		downloadTask = ChatMessageHelper.downloadFile(message,
				new FileDownloadUtils.DownloadListener() {
					EMMessage downloadMessage = message;

					@Override
					public void onStart(String fileName, String filePath) {
						downloading = true;
						downloadProgressBar.setVisibility(View.VISIBLE);
						downloadFailedView.setVisibility(View.GONE);
						// State 0 with the in-progress flag is saved so that a rebuilt row shows
						// the spinner again.
						downloadMessage.setAttribute("file_download_ing_state", true);
						downloadMessage.setAttribute("file_download_state", 0);
						EMClient.getInstance().chatManager().updateMessage(downloadMessage);
						downloadingIds.add(downloadMessage.getMsgId());
						PreferenceUtils.putStringSet("im_file_download_ing_list_sp", downloadingIds);
						// downloadTask holds the value returned by downloadFile; the contains
						// check keeps a single list entry per task.
						if (!chatActivity.downloadTasks.contains(downloadTask)) {
							chatActivity.downloadTasks.add(downloadTask);
						}
						chatActivity.hasDownloadTask = true;
					}

					@Override
					public void onProgress(int progress) {
						// Progress is also stored in the adapter, keyed by message id.
						adapter.updateProgressMap(downloadMessage.getMsgId(), progress);
						FileMessageRow.this.downloadProgressBar.setProgress(progress);
					}

					@Override
					public void onSuccess(String localPath) {
						downloadMessage.setAttribute("file_download_state", 1);
						downloadMessage.setAttribute("file_download_ing_state", false);
						downloadMessage.setAttribute("file_local_path", localPath);
						EMClient.getInstance().chatManager().updateMessage(downloadMessage);
						downloadingIds.remove(downloadMessage.getMsgId());
						PreferenceUtils.putStringSet("im_file_download_ing_list_sp", downloadingIds);
						downloadProgressBar.setVisibility(View.GONE);
						// Shares or opens the finished file, depending on how the download was
						// started.
						if (shareAfterDownload) {
							FileUtils.shareFile(chatActivity, new File(localPath));
						} else {
							openLocalFile(localPath);
						}
						downloading = false;
						chatActivity.removeDownloadTask(downloadTask);
						adapter.removeSingleProgress(downloadMessage.getMsgId());
					}

					@Override
					public void onFailure(String reason) {
						LogUtils.e(TAG, "file download failed: id: " + getId() + "   reason: " + reason);
						// A "404" reason marks the file expired (3) and shows the expiry dialog;
						// any other reason marks failure (2) and shows the retry marker.
						if ("404".equals(reason)) {
							DialogUtils.showFileExpiredDialog(chatActivity);
							downloadMessage.setAttribute("file_download_state", 3);
							downloadFailedView.setVisibility(View.GONE);
						} else {
							downloadMessage.setAttribute("file_download_state", 2);
							downloadFailedView.setVisibility(View.VISIBLE);
						}
						downloadMessage.setAttribute("file_download_ing_state", false);
						EMClient.getInstance().chatManager().updateMessage(downloadMessage);
						downloadingIds.remove(downloadMessage.getMsgId());
						PreferenceUtils.putStringSet("im_file_download_ing_list_sp", downloadingIds);
						downloading = false;
						downloadProgressBar.setVisibility(View.GONE);
						// 错误码为 627 时不移除下载任务
						if (!"627".equals(reason)) {
							chatActivity.removeDownloadTask(downloadTask);
						}
						// Progress for this id is cleared whatever the reason.
						adapter.removeSingleProgress(downloadMessage.getMsgId());
					}
                });
	}
}
