package com.ixvaza.pwleagues.app;

/**
 * Settings of this build of the app.
 */
public class PWLConfiguration {

	/**
	 * Base URL of the JSON feed, ending with "/"; it points at this machine's feed server.
	 */
	public static String FEED_BASE_URL = "http://127.0.0.1:8765/";
}
