/*
 * Tests the chat screen and ChatMessageHelper. Messages are imported into the IM chat manager as
 * if received from PEER, and ChatActivity is opened on that conversation; its rows are then read,
 * clicked and long-pressed. Server-side effects are checked by asking WhistleServer for its
 * counters. The helpers share chat, set by open, and probes, the number of counter queries made so
 * far.
 */
package com.prirarix.whistle.chat;

import static com.hyphenate.chat.EMMessage.Type.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.*;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.prirarix.whistle.R;
import com.prirarix.whistle.TestSupport;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.HttpManager;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.manager.ChatMessageHelper;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.chatrow.*;
import com.prirarix.whistle.module.browser.view.OpenFileActivity;
import com.prirarix.whistle.module.chat.view.ChatActivity;
import com.prirarix.whistle.module.contact.view.ContactsActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ChatTest extends TestSupport {
	static final String PEER = "wh_u1002", EXPIRED = "文件已过期, 无法下载";
	/**
	 * Fixed once per test and used both as the file creation time and as the framework clock, so
	 * files created at now are not expired.
	 */
	final long now = System.currentTimeMillis();
	final EMChatManager im = EMClient.getInstance().chatManager();
	ChatActivity chat;
	int probes;

	// wh_u1002 发来的消息, 由 IM 送达
	EMMessage receive(EMMessage.Type type, Object... attrs) {
		EMMessage m = EMMessage.createReceiveMessage(type);
		m.setFrom(PEER);
		m.addBody(new EMTextMessageBody("hi" + com.hyphenate.easeui.EaseConstant.AT_MARK));
		for (int i = 0; i < attrs.length; i += 2) {
			String k = (String) attrs[i];
			if (attrs[i + 1] instanceof Long) m.setAttribute(k, (Long) attrs[i + 1]);
			else if (attrs[i + 1] instanceof Integer) m.setAttribute(k, (Integer) attrs[i + 1]);
			else m.setAttribute(k, (String) attrs[i + 1]);
		}
		im.importMessages(Arrays.asList(m));
		// Returned so that a test can still change attributes the rows read when they are bound.
		return m;
	}

	EMMessage receiveFile(String path, long created) {
		// msg_type 1 makes a file row; 44L takes the Long branch and shows up as the 44B size in
		// the download dialog.
		return receive(TXT, "msg_type", 1, "file_name", "report.txt", "file_type", "txt", "file_size", 44L,
				"file_path", path, "file_create_time", created);
	}

	EMMessage receiveApp(String url) {
		// msg_type 2 makes an app row; an empty url exercises the failure toast.
		return receive(TXT, "msg_type", 2, "app_id", "a1", "app_name", "图书馆", "app_url", url, "app_icon_url", "");
	}

	String url(String path) {
		// Relative to the configured main server, so these URLs reach the WhistleServer that
		// TestSupport started.
		return app.serverConfig.getUrl_main_server() + path;
	}

	void open() {
		chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("conversation_id", PEER));
	}

	ListView contacts(Intent intent) throws Exception {
		ListView list = open(ContactsActivity.class, intent).findViewById(android.R.id.list);
		// The server data holds exactly two contacts: the tests treat item 0 as PEER and item 1 as
		// wh_u1003.
		waitFor("contacts", () -> list.getCount() == 2);
		return list;
	}

	View row(int i) {
		// getChildAt counts laid-out child views, not adapter positions, so row indices match
		// message order only while every row fits on the screen.
		return chat.<ListView>findViewById(android.R.id.list).getChildAt(i);
	}

	String text(int row, int id) {
		return ((TextView) row(row).findViewById(id)).getText().toString();
	}

	void click(int i) {
		row(i).findViewById(R.id.bubble).performClick();
	}

	View menu(int row) {
		// A long press opens a popup menu; the latest popup window's content holds its items.
		row(row).findViewById(R.id.bubble).performLongClick();
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	Intent started() {
		// Consumes the next started intent and returns null when none was started.
		return shadowOf(app).getNextStartedActivity();
	}

	// 移动网络: 确认后下载
	void confirmAndWait(EMMessage m, int state) throws Exception {
		// The tests use state 1 for a finished download, 2 for a failed one with the retry view
		// shown, and 3 for a missing file that leads to the EXPIRED dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor("download state " + state, () -> m.getIntAttribute("file_download_state", 0) == state);
	}

	String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	// 服务器的计数: 探测也计数, 减去探测次数
	boolean counted(String api, String key, int expected, String... form) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", app.account.getUserId());
		for (int i = 0; i < form.length; i += 2) map.put(form[i], form[i + 1]);
		// probes is incremented before the sum, so a first call with expected 2 looks for
		// "count":3. Each extra call from waitFor adds one on both the server and the local side.
		return HttpManager.post(url(api), map).contains("\"" + key + "\":" + (expected + ++probes));
	}

	@Test
	public void showsEachMessageInItsRowWithSenderAndToday() throws Exception {
		SystemClock.setCurrentTimeMillis(now); // 框架时钟: 今天
		receive(TXT);
		receiveFile(url("files/report.txt"), now);
		receiveApp("");
		receive(VOICE).addBody(new EMVoiceMessageBody(new File("v.amr"), 3));
		im.sendMessage(EMMessage.createTxtSendMessage("好", PEER));
		// Opens the chat through the contacts list, so the intent is the one ContactsActivity
		// starts.
		contacts(new Intent(app, ContactsActivity.class)).performItemClick(null, 0, 0);
		chat = open(ChatActivity.class, started());
		// The title bar is the first child of the list's grandparent and shows the peer's name.
		ViewGroup bar = (ViewGroup) ((ViewGroup) row(0).getParent().getParent()).getChildAt(0);
		assertEquals("张敏", ((TextView) bar.getChildAt(0)).getText().toString());
		Class<?>[] rows = {TextMessageRow.class, FileMessageRow.class, AppMessageRow.class, VoiceMessageRow.class, TextMessageRow.class};
		for (int i = 0; i < rows.length; i++) assertEquals(rows[i], row(i).getClass());
		assertEquals("张敏", text(0, R.id.tv_userid));
		assertTrue(text(0, R.id.timestamp).startsWith("今天 "));
		assertEquals("report.txt", text(1, R.id.tv_file_name));
		assertEquals("图书馆", text(2, R.id.tv_chat_app_name));
		assertEquals("3\"", text(3, R.id.tv_chatcontent));
		assertEquals("好", text(4, R.id.tv_chatcontent));
		// The last row is the message this user sent, and its sender name is hidden.
		assertEquals(View.GONE, row(4).findViewById(R.id.tv_userid).getVisibility());
	}

	@Test
	public void senderWithoutCacheFromUserInfoElseAnonymous() throws Exception {
		receive(TXT);
		receive(TXT).setAttribute("user_info", new JSONObject("{user_id:u1002,jid:wh_u1002,name:张敏}"));
		open();
		// The first message has no user_info and the peer is not cached yet, so it shows the
		// anonymous name. The second carries user_info, which fills in both the name and the user
		// cache.
		assertEquals("匿名", text(0, R.id.tv_userid));
		assertEquals("张敏", text(1, R.id.tv_userid));
		assertEquals("张敏", app.userCache.getUser(PEER).getName());
	}

	@Test
	public void appRowOpensUrlWithAccountParamsOnlyForItsServerAndReports() throws Exception {
		receiveApp(url("app?x=1"));
		receiveApp("http://lib/app?x=1");
		open();
		// A foreign URL opens unchanged. Only the app's own server URL gets the account query
		// parameters appended after its existing query with "&". Both taps are reported, hence the
		// count of 2.
		click(1);
		assertEquals("http://lib/app?x=1", started().getDataString());
		click(0);
		assertEquals(url("app?x=1") + "&code=whistle-demo&ip=" + new URL(url("")).getAuthority() + "&key=vk-u1001&domain=whistle-demo"
				+ "&verify=vk-u1001&language=zh&package_name=com.prirarix.whistle", started().getDataString());
		waitFor("operation reported", () -> counted("api/app/operation", "count", 2, "type", "1", "app_id", "a1"));
	}

	@Test
	public void emptyAppUrlOnlyToasts() {
		receiveApp("");
		open();
		click(0);
		assertEquals("获取应用地址失败", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void fileTapDownloadsThenOpensTextInAppAndPdfOutside() throws Exception {
		EMMessage m = receiveFile(url("files/report.txt"), now);
		open();
		click(0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("文件大小: 44B", ((TextView) confirm.findViewById(R.id.file_size)).getText().toString());
		confirm.findViewById(R.id.ok).performClick();
		File saved = new File(WhistleUtils.getFileDir(), WhistleUtils.getSaveFileName("report.txt", m.getMsgId()));
		// The download runs on a real thread, so the test polls the file system rather than the
		// looper.
		for (int i = 0; i < 500 && !saved.exists(); i++) Thread.sleep(10);
		// 下载已完成, 只处理到 onProgress: 重建的行是同一行, 显示进度, 再点不再下载
		ListView list = chat.findViewById(android.R.id.list);
		// Looper tasks run one at a time until progress reaches 100, stopping before completion is
		// handled. The rebuilt row therefore still shows the bar, and a second tap must not open a
		// new dialog.
		for (int i = 0; i < 50 && ((EaseMessageAdapter) list.getAdapter()).getProgress(m.getMsgId()) < 100; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		View rebuilt = list.getAdapter().getView(0, null, list);
		ProgressBar bar = rebuilt.findViewById(R.id.download_progress_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(100, bar.getProgress());
		rebuilt.findViewById(R.id.bubble).performClick();
		assertSame(confirm, ShadowDialog.getLatestDialog());
		waitFor("downloaded", () -> m.getIntAttribute("file_download_state", 0) == 1);
		assertEquals(View.GONE, bar.getVisibility());
		Intent intent = started();
		assertEquals(m.getStringAttribute("file_local_path", ""), intent.getStringExtra("filePath"));
		OpenFileActivity page = open(OpenFileActivity.class, intent);
		assertTrue(((TextView) page.findViewById(android.R.id.text1)).getText().toString().startsWith("Library report"));
		// With the type changed to pdf, the next tap hands the file to another app through
		// ACTION_VIEW instead of the in-app viewer.
		m.setAttribute("file_type", "pdf");
		click(0);
		assertEquals(Intent.ACTION_VIEW, started().getAction());
	}

	@Test
	public void expiredOr404ShowExpiredDialogAndFailureShowsRetry() throws Exception {
		// 8 * 86400000 ms is eight days (691,200,000 ms), which counts as expired. kept has the
		// same age but is already downloaded with a local file, so it still opens.
		EMMessage old = receiveFile(url("files/report.txt"), now - 8 * 86400000L);
		EMMessage gone = receiveFile(url("files/none.txt"), now);
		// Port 1 refuses the connection, giving a failed download; gone points at a file the
		// server does not have.
		EMMessage down = receiveFile("http://localhost:1/report.txt", now);
		EMMessage kept = receiveFile(url("files/report.txt"), now - 8 * 86400000L);
		kept.setAttribute("file_download_state", 1);
		kept.setAttribute("file_local_path", File.createTempFile("kept", ".txt").getPath());
		open();
		click(0);
		assertEquals(EXPIRED, dialogMessage());
		assertFalse(old.getBooleanAttribute("file_download_ing_state", false));
		click(3);
		assertEquals(kept.getStringAttribute("file_local_path", ""), started().getStringExtra("filePath"));
		click(1);
		confirmAndWait(gone, 3);
		assertEquals(EXPIRED, dialogMessage());
		click(2);
		confirmAndWait(down, 2);
		View retry = row(2).findViewById(R.id.view_download_failed);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// Pointing the message at an existing file lets the retry succeed.
		down.setAttribute("file_path", url("files/report.txt"));
		retry.performClick();
		confirmAndWait(down, 1);
		assertEquals(View.GONE, retry.getVisibility());
	}

	@Test
	public void longPressCopiesRepliesToContactAndDeletes() throws Exception {
		receive(TXT);
		open();
		menu(0).findViewById(R.id.popup_copy).performClick();
		assertEquals("hi", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		menu(0).findViewById(R.id.popup_item_reply).performClick();
		Intent reply = started();
		// start_for 3 opens the contacts list for forwarding; choosing item 1 sends the text to
		// wh_u1003.
		assertEquals(3, reply.getIntExtra("start_for", 0));
		contacts(reply).performItemClick(null, 1, 1);
		waitFor("forwarded to 王芳", () -> im.getConversation("wh_u1003") != null);
		assertTrue(((EMTextMessageBody) im.getConversation("wh_u1003").getLastMessage().getBody()).getMessage().startsWith("hi"));
		menu(0).findViewById(R.id.popup_delete).performClick();
		// Deleting the only message removes the whole conversation and empties the list.
		waitFor("deleted", () -> im.getConversation(PEER) == null && chat.<ListView>findViewById(android.R.id.list).getCount() == 0);
	}

	@Test
	public void voiceMenuSwitchesEarpieceAndFileMenuSharesAfterDownload() throws Exception {
		receive(VOICE).addBody(new EMVoiceMessageBody(new File("v.amr"), 2));
		EMMessage file = receiveFile(url("files/report.txt"), now);
		open();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The first play uses the speaker; the menu item then turns the speaker setting off, so
		// the second play uses the earpiece.
		click(0);
		assertTrue(audio.isSpeakerphoneOn());
		TextView mode = menu(0).findViewById(R.id.popup_voice_model_change_tv);
		assertEquals("扬声器播放", mode.getText().toString());
		mode.performClick();
		assertFalse(app.imSettingManager.isSpeakerOn());
		click(0);
		assertFalse(audio.isSpeakerphoneOn());
		menu(1).findViewById(R.id.popup_item_share).performClick();
		// Sharing a file that is not yet downloaded shows a toast and a download dialog; once the
		// download finishes, the share chooser starts.
		assertEquals("分享前需要先下载文件", ShadowToast.getTextOfLatestToast());
		confirmAndWait(file, 1);
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());
	}

	@Test
	public void forwardingAnImageWithoutFileOrCacheOnlyRefuses() throws Exception {
		EMImageMessageBody body = new EMImageMessageBody(new File("gone.png"));
		// Reflection sets the body's private remote field to a server path with no file behind it,
		// so the image exists neither locally nor on the server.
		Field remote = EMMessageBody.class.getDeclaredField("remote");
		remote.setAccessible(true);
		remote.set(body, url("files/gone.png"));
		EMMessage image = receive(IMAGE);
		image.addBody(body);
		ChatMessageHelper.sendMessageToUser(image, WhistleUtils.gson.fromJson("{user_id:u1003,jid:wh_u1003}", UserBean.class));
		waitFor("refused", () -> ShadowToast.getLatestToast() != null);
		// The refusal shows a toast and sends nothing, so no conversation with wh_u1003 exists.
		assertNull(im.getConversation("wh_u1003"));
	}

	@Test
	public void helperBuildsSendsSortsAndSubmits() throws Exception {
		EMMessage share = ChatMessageHelper.createAppShareMessage("a1", "图书馆", "http://lib/app", "", "g1");
		assertEquals(2, share.getIntAttribute("msg_type", 0));
		assertEquals("u1001", share.getJSONObjectAttribute("user_info").getString("user_id"));
		assertEquals("3.2.2", share.getStringAttribute("version_name"));
		assertEquals("3.2.2", share.getJSONObjectAttribute("min_requirement").getString("android"));
		waitFor("task score", () -> counted("api/user/task_score", "score", 1));
		ChatMessageHelper.sendGroupMessage(share, "g1");
		waitFor("group message", () -> im.getConversation("g1") != null);
		assertEquals(EMMessage.ChatType.GroupChat, im.getConversation("g1").getLastMessage().getChatType());
		// The short sleep gives the next received message a later time, so PEER's conversation
		// sorts ahead of g1.
		Thread.sleep(5);
		receive(TXT);
		EMMessage gone = EMMessage.createReceiveMessage(TXT);
		gone.setFrom("wh_u1003");
		im.importMessages(Arrays.asList(gone));
		// Removing its only message leaves wh_u1003's conversation empty, and the sorted list
		// leaves it out.
		im.getConversation("wh_u1003").removeMessage(gone.getMsgId());
		assertEquals(Arrays.asList(im.getConversation(PEER), im.getConversation("g1")), ChatMessageHelper.getSortedConversations());
		ChatMessageHelper.markAllConversationsRead();
		assertEquals(0, im.getConversation(PEER).getUnreadMsgCount());
		// A one-element array, because the anonymous callback can only capture effectively final
		// locals.
		String[] answer = {null};
		open();
		ChatMessageHelper.startHttpRequest(chat, "m1", new ResponseCallback() {
			public void loadSuccess(String data, boolean hasNext) { answer[0] = data; }
			public void loadFailed(Integer type, String error) { answer[0] = error; }
		}, null);
		waitFor("submitted", () -> "{\"message_id\":\"m1\"}".equals(answer[0]));
	}
}
