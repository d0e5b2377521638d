/*
 * Before every test, WhistleServer is restarted on a fresh copy of stubs/server/data.json, and the
 * test waits for the signed-in user's info to load. Activities started through open are kept in a
 * static list and destroyed after the test. waitFor is the shared polling loop that advances the
 * main looper so background results arrive.
 */
package com.prirarix.whistle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.stub.WhistleServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.TempDirectory;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Base of the tests: the server stand-in starts before each test, and the activities it opens are destroyed after it. */
public abstract class TestSupport {
	/**
	 * Static because open and waitFor are static; it is emptied after each test.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private static WhistleServer server;
	protected WhistleApplication app;

	@Before
	public void startApp() throws Exception {
		startServer();
		app = WhistleApplication.getInstance();
	}

	/** Restarts the server stand-in on the settings' port with fresh data, then loads the signed-in user as the start does. */
	public static void startServer() throws Exception {
		// Any server from a previous test is stopped first, since the new one uses the same port.
		stopServer();
		// the data and the uploaded files go to a folder deleted when the run ends
		Path data = new TempDirectory("whistle").getBasePath().resolve("data.json");
		Files.copy(Paths.get("stubs/server/data.json"), data);
		final WhistleApplication application = WhistleApplication.getInstance();
		// The port comes from the app's configured main server URL, so the app's own requests
		// reach this server unchanged.
		server = WhistleServer.start(new URL(application.serverConfig.getUrl_main_server()).getPort(), data.toFile());
		// No callback is passed; the wait below polls the app's user bean until its name is
		// filled.
		UserInfoHttpClient.getInstance().getUserInfo(application.account.getUserId(), null);
		waitFor("signed-in user loaded", () -> application.getUserBean().getName() != null);
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the activity (intent null: its plain intent), to be destroyed after the test. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	@After
	public void destroyStarted() {
		for (ActivityController<?> controller : started) {
			controller.destroy();
		}
		started.clear();
	}

	/** Runs the main looper (where background answers arrive, frame by frame) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Runs up to 250 rounds, each advancing the looper by 16ms and sleeping 10ms of real time:
		// about 4s of looper time and at least 2.5s of real time before the final assertion.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(10);
		}
		assertTrue(what, condition.call());
	}
}
