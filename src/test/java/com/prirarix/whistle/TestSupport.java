package com.prirarix.whistle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.http.UserInfoHttpClient;
import com.prirarix.whistle.stub.WhistleServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

public final class TestSupport {
	private static WhistleServer server;

	/** Restarts the server stand-in on the settings' port with fresh data, then loads the signed-in user as the start does. */
	public static void startServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		File data = File.createTempFile("whistle-data", ".json");
		Files.copy(new File("stubs/server/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		final WhistleApplication application = WhistleApplication.getInstance();
		server = WhistleServer.start(new URL(application.serverConfig.getUrl_main_server()).getPort(), data);
		UserInfoHttpClient.getInstance().getUserInfo(application.account.getUserId(), null);
		waitFor("signed-in user loaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return application.getUserBean().getName() != null;
			}
		});
	}

	/** Runs the main looper (where background answers arrive, frame by frame) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(10);
		}
		assertTrue(what, condition.call());
	}
}
