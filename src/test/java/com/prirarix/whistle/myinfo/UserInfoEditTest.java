/*
 * Drives the personal-info edit screen under Robolectric against a running server reached through
 * HttpManager. Tests open the activity, then either change data directly on the server with
 * server() and send the need-update broadcast, or use the UI, and wait with waitFor for the
 * asynchronous result. They cover the rendered rows, refresh, head-photo pick, crop and upload,
 * contact editing and the localGround mode. The receiver is registered in setUp and removed in
 * tearDown, and it keeps the extras of the last my-info-changed broadcast in changed, which tests
 * poll. texts and row flatten a row into one string so each row is checked with a single equality.
 */
package com.prirarix.whistle.myinfo;

import static com.prirarix.whistle.common.utils.WhistleUtils.gson;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.whistle.*;
import com.prirarix.whistle.common.entity.*;
import com.prirarix.whistle.common.http.HttpManager;
import com.prirarix.whistle.module.myinfo.view.*;
import com.prirarix.whistle.module.preview.view.HeadPhotoActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** Jobs 6-8: personal info screen. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditTest extends TestSupport {
	/**
	 * Action that makes the open screen reload the user from the server; tests send it after
	 * editing data behind the screen's back.
	 */
	static final String NEED_UPDATE = "com.prirarix.action_need_update_my_info_changed";
	UserInfoEditActivity screen;
	ShadowActivity shadow;
	/**
	 * Extras of the last my-info-changed broadcast; it stays null until one arrives, so tests wait
	 * on it becoming non-null and headChangeFailures asserts it stays null.
	 */
	Bundle changed;
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			changed = intent.getExtras();
		}
	};

	@Before
	public void setUp() {
		// Registered per test and unregistered in tearDown, so a receiver from an earlier test
		// does not keep writing changed.
		BroadcastUtils.registerReceiver(receiver, "com.prirarix.my_info_changed");
	}

	@After
	public void tearDown() {
		BroadcastUtils.unregisterReceiver(receiver);
	}

	void open() {
		screen = open(UserInfoEditActivity.class, null);
		shadow = shadowOf(screen);
	}

	/** visible texts, "*" for a shown image */
	static String texts(View v) {
		// A hidden view gives "", a TextView its text, an ImageView with a drawable "*", and any
		// other view only what its children give. An icon, a label and a value therefore give "*"
		// + label + value, as in the landline row's expected "*座机010-62781234".
		boolean shown = v.getVisibility() == View.VISIBLE;
		String s = !shown ? "" : v instanceof TextView ? ((TextView) v).getText().toString() : v instanceof ImageView && ((ImageView) v).getDrawable() != null ? "*" : "";
		// The loop runs only while this view is shown, so a GONE group hides its whole subtree.
		for (int i = 0; shown && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	String row(int id) {
		View v = screen.findViewById(id);
		// A hidden row gives "gone" rather than "", so a removed row differs from a visible but
		// empty one.
		return v.getVisibility() == View.VISIBLE ? texts(v) : "gone";
	}

	boolean masked() {
		// headChangeFailures shows mask_layer up after the head panel is clicked and down again
		// once the pick or crop ends.
		return screen.findViewById(R.id.mask_layer).getVisibility() == View.VISIBLE;
	}

	String server(String api, Map<String, String> form) throws IOException {
		// Posts straight to the configured main server, bypassing the screen; the form must carry
		// user_id, and Map.of rejects null values and duplicate keys.
		return HttpManager.post(app.serverConfig.getUrl_main_server() + api, form);
	}

	/**
	 * Runs the whole head change: click the head panel, answer the picker, open the crop activity
	 * with the intent the screen started next, then confirm when ok or press back, and hand the
	 * crop's result back to the screen.
	 */
	void pickAndCrop(boolean ok) {
		screen.findViewById(R.id.head_panel).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40x20 image is not square, so changesHead can check that the crop comes back 20x20.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://m/7");
		// The bytes are registered under the same URI that the pick result returns, so the picked
		// image can be read back through the ContentResolver.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Once the pick succeeds, the screen starts the crop for a result. This intent is both the
		// crop activity's input and the request matched by receiveResult.
		Intent request = shadow.getNextStartedActivityForResult().intent;
		HeadPhotoActivity crop = open(HeadPhotoActivity.class, request);
		if (ok) {
			crop.findViewById(android.R.id.button1).performClick();
		} else {
			crop.onBackPressed();
		}
		shadow.receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	@Test
	public void showsUserAndRefreshes() throws Exception {
		open();
		assertEquals("姓名林伟", row(R.id.friend_info_name));
		assertEquals("IDwh_u1001", row(R.id.friend_info_whistle_id));
		assertEquals("学号2019010101", row(R.id.friend_info_student_number));
		assertEquals("*座机010-62781234", row(R.id.friend_info_landline));
		assertEquals("*手机13800001001已绑定", row(R.id.friend_info_phone_1));
		assertEquals("gone", row(R.id.friend_info_phone_2));
		assertEquals("*邮箱linwei@example.edu", row(R.id.friend_info_email));
		// Both organisation rows sit in one container, so their texts arrive concatenated in
		// display order.
		assertEquals("组织1（职务）计算机系 辅导员组织2（职务）学生会 指导老师", row(R.id.org_title_container));

		// Clears the landline and phone 1 and sets phone 2. After the refresh the landline row is
		// gone, phone 1 shows as unbound with no icon, and phone 2 appears.
		server("api/user/edit_contact", Map.of("user_id", "u1001", "landline", "", "celphone", "", "celphone_two", "13900002002"));
		BroadcastUtils.sendBroadcast(NEED_UPDATE);
		// The reload is asynchronous, so the test polls for phone 2 instead of asserting at once.
		waitFor("phone 2", () -> row(R.id.friend_info_phone_2).equals("*手机213900002002"));
		assertEquals("gone", row(R.id.friend_info_landline));
		assertEquals("手机绑定手机未绑定", row(R.id.friend_info_phone_1));
	}

	@Test
	public void bindsPhone() throws Exception {
		open();
		// With phone 1 cleared it is unbound, and clicking its row opens the contact editor to
		// bind a number.
		server("api/user/edit_contact", Map.of("user_id", "u1001", "celphone", ""));
		BroadcastUtils.sendBroadcast(NEED_UPDATE);
		waitFor("unbound", () -> row(R.id.friend_info_phone_1).endsWith("未绑定"));
		screen.findViewById(R.id.friend_info_phone_1).performClick();
		// Editor fields are found by tag, one per form key, here "celphone".
		EditContactActivity edit = open(EditContactActivity.class, shadow.getNextStartedActivity());
		((EditText) edit.getWindow().getDecorView().findViewWithTag("celphone")).setText("13655556666");
		edit.findViewById(android.R.id.button1).performClick();
		waitFor("bound", () -> row(R.id.friend_info_phone_1).equals("*手机13655556666已绑定"));
		// The server's user record must also report the phone as bound, not only the screen.
		assertTrue(server("api/user/info", Map.of("user_id", "u1001")).contains("\"bind_phone\":1"));
	}

	@Test
	public void changesHead() throws Exception {
		open();
		pickAndCrop(true);
		waitFor("my_info_changed", () -> changed != null);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		assertFalse(masked());
		// head_local_path must be the cropped file and must match the user's pre-head URL.
		String path = changed.getString("head_local_path");
		assertEquals(path, app.getUserBean().getPreHeadUrl());
		Bitmap cropped = BitmapFactory.decodeFile(path);
		assertEquals("20x20", cropped.getWidth() + "x" + cropped.getHeight());
		// The uploaded head URL must match the server's record and point under /files/.
		assertTrue(server("api/user/info", Map.of("user_id", "u1001")).contains(app.getUserBean().getHead()));
		assertTrue(app.getUserBean().getHead().contains("/files/"));
	}

	@Test
	public void headChangeFailures() throws Exception {
		open();
		screen.findViewById(R.id.head_panel).performClick();
		assertTrue(masked());
		// Cancelling the picker clears the mask and starts no crop.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(masked());
		assertNull(shadow.getNextStartedActivityForResult());

		pickAndCrop(false);
		assertFalse(masked());
		assertNull(ShadowDialog.getLatestDialog());

		// The account switches to a user id the server does not know, so the upload fails, its
		// error is toasted and no my-info-changed broadcast is sent.
		app.account = gson.fromJson("{\"user_id\":\"u404\"}", AccountBean.class);
		pickAndCrop(true);
		waitFor("toast", () -> "user not found: u404".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(changed);
	}

	@Test
	public void editsContact() throws Exception {
		open();
		screen.findViewById(R.id.btn_edit_contact).performClick();
		Intent request = shadow.getNextStartedActivityForResult().intent;
		EditContactActivity edit = open(EditContactActivity.class, request);
		((EditText) edit.getWindow().getDecorView().findViewWithTag("celphone_three")).setText("66601234");
		edit.findViewById(android.R.id.button1).performClick();
		// The editor finishes only after its save returns, so the test waits for that before
		// handing back the result code.
		waitFor("saved", edit::isFinishing);
		shadow.receiveResult(request, shadowOf(edit).getResultCode(), null);
		// Checked right after the result with no wait, so phone 3 must show synchronously on
		// return.
		assertEquals("*手机366601234", row(R.id.friend_info_phone_3));
		waitFor("my_info_changed", () -> changed != null);
		assertTrue(changed.getString("my_info").contains("\"celphone\":\"13800001001\",\"celphone_two\":\"\",\"celphone_three\":\"66601234"));

		View id = screen.findViewById(R.id.friend_info_whistle_id);
		// Eleven ACTION_DOWN events on the ID row bring up a toast with the device token and the
		// config.
		for (int i = 0; i < 11; i++) {
			id.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("device_token:dev-token-u1001\nconfig:{"));
		// With an empty city, the district "D" is also left out, so only the province remains.
		assertEquals("{\"province\":\"P\"}", UserInfoEditActivity.buildAddressJson("P", "", "D").toString());
	}

	@Test
	public void localGroundRefusesBind() {
		app.serverConfig = gson.fromJson("{\"app_cfg\":{\"localGround\":true}}", ServerConfigBean.class);
		open();
		// With localGround on, the email row gains a trailing " >".
		assertEquals("*邮箱linwei@example.edu >", row(R.id.friend_info_email));
		for (int id : new int[] {R.id.friend_info_phone_1, R.id.friend_info_email}) {
			screen.findViewById(id).performClick();
			assertEquals("当前环境不支持此功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void noUserIdBroadcastIgnored() throws Exception {
		// The user has no user_id, so the need-update broadcast must submit no HTTP task.
		app.setUserBean(gson.fromJson("{\"name\":\"无号\"}", UserBean.class));
		open();
		ThreadPoolExecutor http = (ThreadPoolExecutor) HttpManager.executor;
		long requests = http.getTaskCount();
		BroadcastUtils.sendBroadcast(NEED_UPDATE);
		// Idling delivers the broadcast, and the sleep gives any background submission time to
		// show in the executor's task count before the comparison.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals(requests, http.getTaskCount());
	}
}
