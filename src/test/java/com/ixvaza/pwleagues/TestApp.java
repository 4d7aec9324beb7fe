package com.ixvaza.pwleagues;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.service.PWLSyncService;
import com.ixvaza.pwleagues.service.utils.PWLHttpHelper;

import stubserver.StubServer;

/**
 * Test-side host: starts the stub server with stubs/data and points the app at it,
 * creates the sync service that the app starts (Robolectric only records startService), and runs
 * the main looper while background loads finish.
 */
public final class TestApp {

	/**
	 * Starts the stub server on the port that the build reserved and that twitter4j's settings name
	 * (pom.xml), and points the app's feed at it.
	 */
	public static StubServer startFeed() throws IOException {
		// the shared client's kept connections went with the server of an earlier test
		PWLHttpHelper.getHttpClient(RuntimeEnvironment.getApplication()).getConnectionManager()
				.closeIdleConnections(0, TimeUnit.MILLISECONDS);
		// The port comes from the stub.port system property; stubs/data is relative to the working
		// directory.
		StubServer server = StubServer.start(Integer.getInteger("stub.port"), new File("stubs/data"));
		PWLConfiguration.FEED_BASE_URL = server.getBaseUrl();
		return server;
	}

	public static void startSync() {
		// Creates the service without handing it an intent or a start command.
		Robolectric.buildService(PWLSyncService.class).create();
	}

	/**
	 * Creates the service that the app last asked to start among those of its class, as the host
	 * does (Robolectric only records startService), and hands it the intent.
	 */
	public static void runStartedService(Class<? extends Service> service) {
		// Runs pending main-looper work first, so startService calls posted there have been made.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do {
			// Intents are taken in recorded order and those of other services are dropped. With
			// none left this is null, and the loop condition throws a NullPointerException.
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(service.getName()));
		// A fresh instance each call, so start id 1 is its first command.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs only work already due; the sleep below gives background threads time to
			// post results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the last pass
			// still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 15 s");
			}
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for the given time, so background loads can deliver. */
	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// A zero or negative time runs nothing.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
