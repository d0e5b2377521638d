/*
 * Tests the collected-notice list in MainActivity against a running server, driving it both
 * through the UI and with direct post() calls. start opens MainActivity and waits for the expected
 * rows, and waitRows polls the row count and top title. The adapter always holds one extra footer
 * item, hence the count minus one throughout. Server state is changed as u1001 with post(), then a
 * pull, broadcast or detail action makes the list catch up. row builds item views from the
 * adapter, and pull fakes a pull-to-refresh drag.
 */
package com.prirarix.whistle.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.TestSupport;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.http.HttpManager;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.main.view.MainActivity;
import com.prirarix.whistle.module.notice.view.NoticeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** Collected notices in MainActivity (jobs 9 and 10) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CollectedNoticeTest extends TestSupport {
	MainActivity main;
	ListView list;

	@Test
	public void listsOpensDetailFollowsCollectAndRefreshes() throws Exception {
		start(3);
		assertEquals("Library hours", text(1, R.id.tv_notice_title));
		assertEquals("[Library", text(1, R.id.activity_location));
		assertEquals("1", text(1, R.id.file_sign));
		// Row 0 has no attachments, so its count badge is hidden, while row 1 shows "1".
		assertEquals(View.GONE, row(0).findViewById(R.id.file_sign).getVisibility());
		// With three notices, item 3 is the footer, and it shows the end-of-list text because no
		// page follows.
		assertEquals("没有更多了", text(3, 0));
		row(0).findViewById(R.id.container).performClick();
		Activity detail = open(NoticeDetailActivity.class, shadowOf(main).getNextStartedActivity());
		// The detail body is reached as the first child of the collect button's parent.
		assertTrue(((TextView) ((ViewGroup) detail.findViewById(R.id.btn_collect).getParent()).getChildAt(0))
				.getText().toString().endsWith("Finals start on June 24."));
		// The button toggles: the first click uncollects the top notice, leaving 2 rows, and the
		// second re-collects it, which puts it back on top.
		detail.findViewById(R.id.btn_collect).performClick();
		waitRows(2, "Library hours");
		detail.findViewById(R.id.btn_collect).performClick();
		waitRows(3, "Exam schedule");
		// A collect made only on the server shows up after a pull, as the 4th row and on top.
		post("api/notice/collect", "msg_id", "m1003");
		pull();
		waitRows(4, "Sports day");
	}

	@Test
	public void pullAfterAFailedPullLoadsTheFirstPage() throws Exception {
		start(3);
		stopServer();
		pull();
		waitFor("failure toasted", () -> ShadowToast.getLatestToast() != null);
		// The failed pull keeps the old 3 rows plus the footer.
		assertEquals(4, list.getCount());
		startServer();
		post("api/notice/collect", "msg_id", "m1003");
		// After a failure the next pull must reload from page one, so the newly collected notice
		// lands on top.
		pull();
		waitRows(4, "Sports day");
	}

	@Test
	public void pagesByFortyFiveUntilTheLastPage() throws Exception {
		// 44 new notices plus the 3 already collected make 47, so the first page of 45 is not the
		// last.
		for (int i = 0; i < 44; i++) {
			String id = JsonParser.parseString(post("api/notice/send", "title", "n" + i, "msg_content", "%7B%7D",
					"push_time", "1", "receiver", "{\"user\":[\"u1002\"]}")).getAsJsonObject()
					.getAsJsonObject("data").get("msg_id").getAsString();
			// Each sent notice's id is read from data.msg_id and then collected as u1001.
			post("api/notice/collect", "msg_id", id);
		}
		start(45);
		// The footer is empty while more pages remain.
		assertEquals("", text(45, 0));
		// Scrolling to the last row loads the final page of 2: the count becomes 47, the newest
		// notice n43 is on top, the oldest is at 45 and the footer reads end-of-list.
		list.setSelection(44);
		waitRows(47, "n43");
		assertEquals("Library hours", text(45, R.id.tv_notice_title));
		assertEquals("没有更多了", text(47, 0));
	}

	@Test
	public void emptyListShowsTheEmptyView() throws Exception {
		// Cancelling all three collected notices leaves the list empty.
		for (String id : new String[] {"m1001", "m1002", "m1004"}) {
			post("api/notice/cancel_collect", "msg_id", id);
		}
		main = open(MainActivity.class, null);
		final TextView empty = (TextView) ((ViewGroup) main.getFragmentManager()
				.findFragmentById(R.id.main_container).getView()).getChildAt(1);
		waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("还没有收藏的通知", empty.getText().toString());
	}

	@Test
	public void collectBroadcastMovesAHeldRowToTheTop() throws Exception {
		start(3);
		// The collect broadcast for a notice already listed moves it up without adding a row, so
		// the count stays 3 while the top title changes.
		BroadcastUtils.send("com.prirarix.whistle.notice_collect", "m1001");
		waitRows(3, "通知");
	}

	@Test
	public void relaysToTheChosenContact() throws Exception {
		Intent pick = relay();
		ContactsActivity contacts = open(ContactsActivity.class, pick);
		final ListView users = (ListView) ((ViewGroup) contacts.findViewById(R.id.btn_confirm).getParent()).getChildAt(0);
		// The picker lists two contacts, and the first is chosen before confirming.
		waitFor("contacts", () -> users.getCount() == 2);
		users.performItemClick(users, 0, 0);
		contacts.findViewById(R.id.btn_confirm).performClick();
		shadowOf(main).receiveResult(pick, shadowOf(contacts).getResultCode(), null);
		waitFor("relayed", () -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be dismissed once the relay succeeds.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void relayWithoutReceiversSendsNothingAndRefusalIsToasted() throws Exception {
		Intent pick = relay();
		// With no receivers chosen, an OK result must submit no HTTP task and must close the
		// dialog.
		long requests = ((ThreadPoolExecutor) HttpManager.executor).getTaskCount();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(requests, ((ThreadPoolExecutor) HttpManager.executor).getTaskCount());

		// signed in as u1002, who has no authority to send notices
		UserBean noAuthority = new UserBean();
		noAuthority.setUser_id("u1002");
		app.setUserBean(noAuthority);
		// Adding a receiver makes the relay go out, so the refusal comes from the server.
		app.getReceiverSelectManager().users.add(noAuthority);
		list.performItemClick(row(0), 0, 0);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
		waitFor("refused", () -> "no authority to send notices".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	Intent relay() throws Exception {
		start(3);
		list.performItemClick(row(0), 0, 0);
		Intent pick = shadowOf(main).getNextStartedActivity();
		// The picker is started with start_for 2.
		assertEquals(2, pick.getIntExtra("start_for", 0));
		return pick;
	}

	void pull() {
		// DOWN at y 5, then MOVE and UP at y 600, all at x 20, make a 595 px downward drag from
		// the top of the list.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 20, e[1], 0));
		}
	}

	void start(int rows) throws Exception {
		main = open(MainActivity.class, null);
		list = (ListView) main.findViewById(R.id.collected_notice_list);
		// Subtracts the footer item from the adapter count.
		waitFor("rows", () -> list.getCount() - 1 == rows);
	}

	void waitRows(int rows, String top) throws Exception {
		waitFor(rows + " rows, top " + top,
				() -> list.getCount() - 1 == rows && top.equals(text(0, R.id.tv_notice_title)));
	}

	View row(int i) {
		// A null convertView makes the adapter build a fresh row from its current data.
		return list.getAdapter().getView(i, null, list);
	}

	String text(int i, int id) {
		View v = row(i);
		// id 0 means the row itself is the TextView, as for the footer.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	static String post(String api, String... kv) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		// Requests go as u1001 unless kv sets user_id, since later puts overwrite. kv must
		// alternate key and value, and an odd length throws.
		form.put("user_id", "u1001");
		for (int i = 0; i < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		return HttpManager.post(WhistleApplication.getInstance().serverConfig.getUrl_main_server() + api, form);
	}
}
