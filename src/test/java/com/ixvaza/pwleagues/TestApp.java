package com.ixvaza.pwleagues;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import android.os.Looper;

import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.service.PWLSyncService;

import stubserver.StubServer;
import stubserver.TwitterApi;

/**
 * Test-side host: starts the stub server with stubs/data and points the app and twitter4j at it,
 * creates the sync service that the app starts (Robolectric only records startService), and runs
 * the main looper while background loads finish.
 */
public final class TestApp {

	// twitter4j reads its settings once per class loader (a Robolectric sandbox, shared by test
	// classes), so every server started here listens on the port it was pointed at first.
	private static int port;

	public static synchronized StubServer startFeed() throws IOException {
		StubServer server = StubServer.start(port, new File("stubs/data"));
		if (port == 0) {
			port = server.getPort();
			TwitterApi.setTwitter4jProperties(port);
		}
		PWLConfiguration.FEED_BASE_URL = server.getBaseUrl();
		return server;
	}

	public static void startSync() {
		Robolectric.buildService(PWLSyncService.class).create();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 15 s");
			}
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for the given time, so background loads can deliver. */
	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
