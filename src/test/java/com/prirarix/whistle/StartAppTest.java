/*
 * Opens MainActivity against the WhistleServer data and gathers every visible non-empty text on
 * screen, waiting until the collected notices appear. It then checks the main buttons and that the
 * notice titles appear in the expected order.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.whistle.module.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The start: the main screen with its buttons and the collected notices from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StartAppTest extends TestSupport {

	@Test
	public void mainScreenShowsButtonsAndCollectedNotices() throws Exception {
		final Activity main = open(MainActivity.class, null);
		final List<String> texts = new ArrayList<String>();
		waitFor("collected notices shown", () -> {
			// Cleared each round so that only the latest pass counts, since waitFor calls this
			// condition repeatedly.
			texts.clear();
			collectTexts(main.getWindow().getDecorView(), texts);
			return texts.contains("Exam schedule") && texts.contains("通知");
		});
		System.out.println("Main screen:\n  " + String.join("\n  ", texts));
		String screen = texts.toString();
		assertTrue(screen, screen.contains("My info") && screen.contains("Publish notice") && screen.contains("Chats"));
		// Positions in the joined text follow view-tree order; if "Library hours" is missing, its
		// index is -1 and the check fails.
		assertTrue(screen, screen.indexOf("Exam schedule") < screen.indexOf("Library hours"));
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden or gone view is skipped together with all its children; buttons are counted
		// because they are TextViews.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
