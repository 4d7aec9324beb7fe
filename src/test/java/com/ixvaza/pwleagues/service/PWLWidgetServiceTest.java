/*
 * Runs the widget service once against the stub feed, with competition "23"'s current matchday set
 * to 4. It then counts the stored rows: 3 matches for that matchday, 4 live-now goals and 4 news
 * items. The stub server is started before each test and stopped after it.
 */
package com.ixvaza.pwleagues.service;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;

import stubserver.StubServer;

/**
 * The widget service, started by an intent, against the stub feed.
 */
@RunWith(RobolectricTestRunner.class)
public class PWLWidgetServiceTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the number of rows matching the selection and its arguments, closing the cursor. A
	 * null selection counts the whole table.
	 */
	private int count(Uri uri, String selection, String... args) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor c = resolver.query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void storesCurrentMatchdayWithScorersAndNews() {
		Context context = RuntimeEnvironment.getApplication();
		// The matchday stored here is the one whose matches the first assertion counts.
		new CompetitionInfo(context, "23").setCurrentMatchday(4);
		Intent intent = new Intent(context, PWLWidgetService.class);
		// onHandleIntent is called directly on the test thread, and the assertions follow at once
		// with no looper idling, so the test relies on the rows being stored by the time it
		// returns.
		Robolectric.buildService(PWLWidgetService.class, intent).create().get().onHandleIntent(intent);

		PWLUriHelper uris = new PWLUriHelper();
		assertEquals(3, count(uris.buildMatchsUri(), "competition=? AND matchday=?", "23", "4"));
		assertEquals(4, count(uris.buildLivenowGoalsUri(), null));
		assertEquals(4, count(uris.buildNewsUri(), null));
	}
}
