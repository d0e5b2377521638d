/*
 * Tests the notice-publish screen: open() waits for the publish button, which appears after the
 * authority check whether it succeeds or fails. pickReceiver goes through ContactsActivity and
 * feeds its result back. Tests cover the authority check showing or hiding the SMS option, publish
 * staying disabled until title, content and receivers are set, draft save and restore on back, and
 * keyboard-driven scrolling.
 */
package com.prirarix.whistle.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.TestSupport;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.notice.view.NoticePublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PublishTest extends TestSupport {
	private Activity a;

	private void open() throws Exception {
		a = open(NoticePublishActivity.class, null);
		// The button is shown even when the authority check fails, so later assertions never race
		// that request.
		waitFor("publish button shown", () -> v(R.id.btn_publish).getVisibility() == View.VISIBLE);
	}

	private TextView v(int id) {
		return (TextView) a.findViewById(id);
	}

	// Picks the first contact (u1002 张敏) in the receiver-selection screen the field opens.
	private void pickReceiver() throws Exception {
		v(R.id.tv_receivers).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
		Activity contacts = open(ContactsActivity.class, pick);
		ListView list = contacts.findViewById(android.R.id.list);
		waitFor("contacts listed", () -> list.getAdapter() != null);
		// Checking item 0 selects the first listed contact before confirming.
		list.setItemChecked(0, true);
		contacts.findViewById(R.id.btn_confirm).performClick();
		// Feeding the picker's result back makes the publish screen show the selected name.
		shadowOf(a).receiveResult(pick, shadowOf(contacts).getResultCode(), null);
		assertEquals("张敏", v(R.id.tv_receivers).getText().toString());
	}

	@Test
	public void openAppliesAuthority() throws Exception {
		open();
		assertTrue(app.noticeAuthority);
		assertEquals(View.VISIBLE, v(R.id.cb_sms).getVisibility());
		assertFalse(((CheckBox) v(R.id.cb_sms)).isChecked());
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		// When authority is granted, the SMS template is also stored in the default preferences.
		assertEquals("【通知】您有一条新通知，请查收。", PreferenceManager.getDefaultSharedPreferences(app).getString("sms_template_text", null));
	}

	@Test
	public void authorityFailureStillShowsPublish() throws Exception {
		// Port 1 on localhost makes the authority request fail.
		ReflectionHelpers.setField(app.serverConfig, "url_main_server", "http://localhost:1/");
		open();
		assertFalse(app.noticeAuthority);
		assertEquals(View.GONE, v(R.id.cb_sms).getVisibility());
	}

	@Test
	public void publishNeedsAllFieldsAndSends() throws Exception {
		open();
		// A title of only whitespace counts as empty and keeps publish disabled even with content
		// and a receiver.
		v(R.id.et_title).setText(" ");
		v(R.id.et_content).setText("明天开会");
		pickReceiver();
		assertFalse(v(R.id.btn_publish).isEnabled());
		v(R.id.et_title).setText("会议通知");
		assertTrue(v(R.id.btn_publish).isEnabled());
		v(R.id.btn_publish).performClick();
		waitFor("published", a::isFinishing);
		assertEquals("通知已发布", ShadowToast.getTextOfLatestToast());
		// Publishing clears the shared receiver selection.
		assertFalse(app.getReceiverSelectManager().hasSelection());
	}

	@Test
	public void draftRestoredWithSavedSmsStateAndKeyboardScrolls() throws Exception {
		open();
		v(R.id.et_title).setText("草稿");
		v(R.id.et_content).setText("内容");
		pickReceiver();
		((CheckBox) v(R.id.cb_sms)).setChecked(true);
		a.onBackPressed();
		waitFor("draft saved", a::isFinishing);
		// The shared selection is reset, so the receivers shown after reopening must come from the
		// saved draft.
		app.getReceiverSelectManager().reset();
		open();
		assertEquals("草稿", v(R.id.et_title).getText().toString());
		assertEquals("内容", v(R.id.et_content).getText().toString());
		assertEquals("张敏", v(R.id.tv_receivers).getText().toString());
		assertTrue(((CheckBox) v(R.id.cb_sms)).isChecked());
		assertTrue(v(R.id.btn_publish).isEnabled());

		// keyboard: the visible frame (the display under Robolectric) shrinks by half, then comes back
		View decor = a.getWindow().getDecorView();
		// Halving the display height and dispatching a global layout simulates the keyboard: the
		// guide shows and scrollOffset becomes positive. Restoring the height hides the guide and
		// brings the offset back to 0.
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		shadowOf(a).setCurrentFocus(v(R.id.et_content));
		display.setHeight(decor.getHeight() / 2);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		// Idling runs the work posted from the layout callback before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, v(R.id.guide).getVisibility());
		assertTrue((int) ReflectionHelpers.getField(a, "scrollOffset") > 0);
		display.setHeight(decor.getHeight());
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, v(R.id.guide).getVisibility());
		assertEquals(0, (int) ReflectionHelpers.getField(a, "scrollOffset"));
	}

	@Test
	public void leavingEmptySavesNoDraft() throws Exception {
		open();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// With nothing entered, back finishes at once and, after idling, no notice_bean key is in
		// notice_draft.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.getSharedPreferences("notice_draft", 0).contains("notice_bean"));
	}
}
