/*
 * Follows load requests end to end. PWLLoaderHelper queues them on the application's service
 * queue, PWLSyncService's worker fetches them from the stub feed and stores rows, and status
 * messages return through the UI queue to a main-looper Handler that records each message's Type
 * and Bundle in arrival order. The assertions show status 0 posted before 1 when a job completes,
 * and 2, with a message, when the feed cannot be reached. Other tests check the offline case and
 * how loadAsync decides between keeping and recreating a loader.
 */
package com.ixvaza.pwleagues.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.app.PWLApplication;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;

import stubserver.StubServer;

/**
 * Load requests through the service queue, the sync service's worker and the UI queue, against
 * the stub feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncPipelineTest {

	private StubServer server;
	private PWLApplication app;
	private final PWLUriHelper uris = new PWLUriHelper();
	/**
	 * types and bundles are parallel lists: index i in each belongs to the same message, so they
	 * are always cleared together.
	 */
	private final List<Type> types = new ArrayList<Type>();
	private final List<Bundle> bundles = new ArrayList<Bundle>();

	// A screen subscribed to the UI queue
	private final Handler screen = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			types.add(Type.getType(msg.what));
			bundles.add((Bundle) msg.obj);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
		app = (PWLApplication) RuntimeEnvironment.getApplication();
		app.getUiQueue().subscribe(screen);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper until the UI queue has posted the status for the type; its index. */
	private int waitFor(Type type, int status) throws InterruptedException {
		// Idles the main looper and scans every recorded message from the start for the first one
		// with this type and status, returning its index. It gives up after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < types.size(); i++) {
				if (types.get(i) == type && bundles.get(i).getInt("status") == status) {
					return i;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no status " + status + " for " + type + " in " + types);
	}

	private int count(Uri uri, String selection, String... args) {
		Cursor c = app.getContentResolver().query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void initStoresInfoMatchesStandingsAndPlayersOnlyWhenTheirVersionChanged() throws Exception {
		// queued as the splash screen does, before the service has registered its handler
		assertFalse(PWLLoaderHelper.loadInit(app, app.getServiceQueue(), "23"));
		Robolectric.buildService(PWLSyncService.class).create();
		waitFor(Type.INIT_DATA, 1);

		// Status 0 for CALENDAR_INFO must come before its status 1.
		int started = waitFor(Type.CALENDAR_INFO, 0);
		Bundle finished = bundles.get(waitFor(Type.CALENDAR_INFO, 1));
		assertTrue(started < bundles.indexOf(finished));
		assertEquals("23", finished.getString("competition_extra"));
		assertEquals("4", finished.getString("extra_matchday"));
		// The matchday 4 stored here is the one the match count below uses.
		assertEquals(4, new CompetitionInfo(app, "23").getCurrentMatchday());
		assertEquals(3, count(uris.buildMatchsUri(), "competition=? AND matchday=?", "23", "4"));
		assertEquals(6, count(uris.buildTeamsUri(), "competition=?", "23"));
		assertEquals(42, count(uris.buildPlayersUri(), "players.competition=?", "23"));
		assertEquals(4, count(uris.buildNewsUri(), null));
		// The players' version cached after the first run is what the second run compares against.
		assertEquals("1", app.getCache().getPlayersCurrentVersion("23"));

		// same players' version: the players are not loaded again
		app.getContentResolver().delete(uris.buildPlayersUri(), null, null);
		// Clearing keeps waitFor from matching the first run's INIT_DATA.
		types.clear();
		bundles.clear();
		PWLLoaderHelper.loadInit(app, app.getServiceQueue(), "23");
		waitFor(Type.INIT_DATA, 1);
		assertFalse(types.contains(Type.PLAYERS));
		assertEquals(0, count(uris.buildPlayersUri(), null));
	}

	@Test
	public void leagueJobsStoreTheirRows() throws Exception {
		Robolectric.buildService(PWLSyncService.class).create();
		// Three jobs are queued back to back, and only NEWS is awaited before the row checks. The
		// test therefore relies on the jobs finishing in queue order.
		PWLLoaderHelper.loadInitStats(app, app.getServiceQueue(), "23");
		PWLLoaderHelper.loadCalendar(app, app.getServiceQueue(), "23", "2");
		PWLLoaderHelper.loadNews(app, app.getServiceQueue(), "23");
		waitFor(Type.NEWS, 1);

		assertTrue(count(uris.buildTopsUri(), "competition=?", "23") > 0);
		assertEquals(6, count(uris.buildTeamsUri(), "competition=?", "23"));
		assertEquals(42, count(uris.buildPlayersUri(), "players.competition=?", "23"));
		// The calendar's extra_matchday echoes the requested "2".
		assertEquals("2", bundles.get(waitFor(Type.CALENDAR, 1)).getString("extra_matchday"));
		assertEquals(3, count(uris.buildMatchsUri(), "competition=? AND matchday=?", "23", "2"));
		assertEquals(4, count(uris.buildNewsUri(), null));
	}

	@Test
	public void tournamentInitStoresGroupAndCurrentRound() throws Exception {
		Robolectric.buildService(PWLSyncService.class).create();
		PWLLoaderHelper.loadInitTournament(app, app.getServiceQueue(), "25");

		// matchday 6 of 6 with 2 rounds: the final, of size 1
		assertEquals("1", bundles.get(waitFor(Type.ROUND, 1)).getString("extra_matchday"));
		assertEquals(1, count(uris.buildMatchsUri(), "competition=? AND matchday=?", "25", "1"));
		// The group name "A" takes the matchday column's place for that group's matches and teams.
		assertEquals("A", bundles.get(waitFor(Type.GROUP, 1)).getString("extra_matchday"));
		assertEquals(3, count(uris.buildMatchsUri(), "competition=? AND matchday=?", "25", "A"));
		assertEquals(3, count(uris.buildTeamsUri(), "competition=? AND matchday=?", "25", "A"));
	}

	@Test
	public void unreachableFeedPostsErrorWithMessage() throws Exception {
		// Stopping the server before any request makes the ranking fetch fail.
		server.stop();
		Robolectric.buildService(PWLSyncService.class).create();
		PWLLoaderHelper.loadRanking(app, app.getServiceQueue(), "23");

		// The error keeps the competition extra and adds a non-null message.
		Bundle error = bundles.get(waitFor(Type.RANKING, 2));
		assertEquals("23", error.getString("competition_extra"));
		assertNotNull(error.getString("message"));
		// indexOf finds the first RANKING message, which must be status 0: the start is posted
		// even when the fetch fails.
		assertEquals(0, bundles.get(types.indexOf(Type.RANKING)).getInt("status"));
	}

	@Test
	public void noNetworkStartsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the helper treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		final List<Message> queued = new ArrayList<Message>();
		// The service handler is replaced by a recorder, so anything queued while offline would
		// show up in the list.
		app.getServiceQueue().registerServiceHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				queued.add(msg);
			}
		});

		// Offline, the helper returns true and queues nothing.
		assertTrue(PWLLoaderHelper.loadInit(app, app.getServiceQueue(), "23"));
		assertTrue(PWLLoaderHelper.loadCalendar(app, app.getServiceQueue(), "23", "1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(queued.isEmpty());
		// nor is a model loader started
		assertTrue(PWLLoaderHelper.loadAsync(app, null, null, 1, null, true));
	}

	@Test
	public void loadAsyncRestartsWithNewArgsUnlessInit() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final List<String> created = new ArrayList<String>();
		LoaderManager.LoaderCallbacks<ModelResult> callbacks = new LoaderManager.LoaderCallbacks<ModelResult>() {
			@Override
			public Loader<ModelResult> onCreateLoader(int id, Bundle args) {
				created.add(args.getString("id"));
				// A bare Loader never delivers a result, so only its creation is observed.
				return new Loader<ModelResult>(app);
			}

			@Override
			public void onLoadFinished(Loader<ModelResult> loader, ModelResult data) {
			}

			@Override
			public void onLoaderReset(Loader<ModelResult> loader) {
			}
		};
		for (String id : new String[] { "1", "2" }) {
			Bundle args = new Bundle();
			args.putString("id", id);
			// Id 7 throughout. For "1", init creates a loader ("1") and restart recreates it
			// ("1"). For "2", init finds loader 7 already there and creates nothing, and restart
			// creates "2". This gives ["1", "1", "2"].
			assertFalse(PWLLoaderHelper.loadAsync(app, activity.getSupportLoaderManager(), callbacks, 7, args, true));
			assertFalse(PWLLoaderHelper.loadAsync(app, activity.getSupportLoaderManager(), callbacks, 7, args, false));
		}
		assertEquals(Arrays.asList("1", "1", "2"), created);
	}
}
