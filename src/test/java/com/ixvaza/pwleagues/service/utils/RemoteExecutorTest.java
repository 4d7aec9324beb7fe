/*
 * Checks that RemoteExecutor.executeGet reports each kind of failed feed request as
 * PWLJsonException with its cause attached. The failures covered are a body of the wrong shape, a
 * missing document and a refused connection. A second test checks PWLHttpHelper's push-id report
 * and withdrawal against the stub feed. Each test gets a fresh server from TestApp.
 */
package com.ixvaza.pwleagues.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.json.GetCalendarRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetTeamStatsRemoteJsonHandler;

import stubserver.StubServer;

/**
 * Failures of a feed request, and the push id report, against the stub feed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteExecutorTest {

	private StubServer server;
	private Context context;
	private PWLUrlHelper urls;
	private RemoteExecutor executor;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
		context = RuntimeEnvironment.getApplication();
		urls = new PWLUrlHelper(context);
		executor = new RemoteExecutor(PWLHttpHelper.getHttpClient(context), context.getContentResolver());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * toObject picks the handler: a team-stats model handler for true, a calendar storing handler
	 * for false. The call must throw PWLJsonException with a cause, and reaching fail means it
	 * returned normally.
	 */
	private void assertFails(String url, boolean toObject) {
		try {
			executor.executeGet(url, toObject ? new GetTeamStatsRemoteJsonHandler()
					: new GetCalendarRemoteJsonHandler(context, new PWLUriHelper(), "23", "1"), toObject);
			fail("no PWLJsonException for " + url);
		} catch (RemoteExecutor.PWLJsonException e) {
			assertNotNull(e.getCause());
		}
	}

	@Test
	public void badBodyMissingDocumentAndRefusedConnectionThrowPWLJsonException() throws Exception {
		// an object where the calendar handler wants an array: nothing is stored
		assertFails(urls.buildCalendarInfo("23"), false);
		// After the failed parse the matches table must hold no rows, so a wrong-shaped body
		// leaves nothing half-written.
		Cursor c = context.getContentResolver().query(new PWLUriHelper().buildMatchsUri(), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		// 404
		assertFails(urls.buildMatchs("23", "99"), false);
		// The same 404 case, this time through the model path.
		assertFails(urls.buildTeamStats("23", "999"), true);
		// nothing listens any more
		server.stop();
		// With the server stopped, the refused connection must also arrive as PWLJsonException
		// rather than as a raw I/O error.
		assertFails(urls.buildTeamStats("23", "501"), true);
	}

	@Test
	public void pushIdIsReportedThenUnreportedOnce() {
		// reportGCM returns the id the feed assigns. It returns null when the feed cannot be
		// reached, as the last line checks.
		String remoteId = PWLHttpHelper.reportGCM("device-registration");
		assertNotNull(remoteId);
		assertTrue(PWLHttpHelper.unreportGCM(remoteId));
		// The second withdrawal of the same id returns false, because the feed no longer knows it.
		assertFalse(PWLHttpHelper.unreportGCM(remoteId));

		server.stop();
		assertEquals(null, PWLHttpHelper.reportGCM("device-registration"));
	}
}
