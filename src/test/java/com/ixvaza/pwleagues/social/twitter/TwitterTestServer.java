package com.ixvaza.pwleagues.social.twitter;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;
import stubserver.TwitterApi;

/**
 * Starts the stub server for a test that uses twitter4j. twitter4j reads its settings once, at its
 * first use in a class loader (a Robolectric sandbox, shared by test classes), so every server
 * started here in that class loader listens on the port it was pointed at first.
 */
public final class TwitterTestServer {

	private static int port;

	public static synchronized StubServer start() throws IOException {
		StubServer server = StubServer.start(port, new File("stubs/data"));
		if (port == 0) {
			port = server.getPort();
			TwitterApi.setTwitter4jProperties(port);
		}
		return server;
	}
}
