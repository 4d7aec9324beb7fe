/*
 * Runs RestAsyncTaskLoader.loadInBackground directly for each request Type against the stub feed.
 * Each ModelResult is cast to the model that type yields, and one field is checked against the
 * stub data. A team id that has no stub data must come back as a result whose status is false and
 * that carries an error message, not as an exception.
 */
package com.ixvaza.pwleagues.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.data.model.Comparison;
import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.ObfuscatedUrl;
import com.ixvaza.pwleagues.data.model.PlayerStats;
import com.ixvaza.pwleagues.data.model.TeamStats;
import com.ixvaza.pwleagues.service.utils.Type;

import stubserver.StubServer;

/**
 * The model loader's requests against the stub feed.
 */
@RunWith(RobolectricTestRunner.class)
public class RestAsyncTaskLoaderTest {

	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds a loader for the type, competition and parameters and calls loadInBackground on the
	 * test thread, so no LoaderManager or looper is involved.
	 */
	private ModelResult load(Type type, String competition, String... params) {
		return new RestAsyncTaskLoader(context, type, competition, params).loadInBackground();
	}

	@Test
	public void eachTypeReturnsItsModel() {
		assertEquals("Coach Abril", ((TeamStats) load(Type.TEAM_STATS, "23", "501")).coach);
		assertEquals("4", ((PlayerStats) load(Type.PLAYER_STATS, "23", "5036")).goals);
		Comparison comparison = (Comparison) load(Type.COMPARISON_STATS, "23", "5036", "5011");
		assertEquals("4", comparison.getPlayer1().goals);
		assertEquals("0", comparison.getPlayer2().goals);
		Match match = (Match) load(Type.MATCH, "23", "1011");
		assertNotNull(match.matchTime);
		assertEquals("1", match.goalsLocal);
		// This type takes a null competition and a single path parameter. The resulting URL must
		// start with the stub server's base URL followed by "s/".
		ObfuscatedUrl url = (ObfuscatedUrl) load(Type.OBFUSCATED, null, "partido/23/es/1011");
		assertTrue(url.getStatus());
		assertTrue(url.obfuscatedUrl.startsWith(server.getBaseUrl() + "s/"));
	}

	@Test
	public void failedRequestGivesErrorResult() {
		// Id "999" has no data in the stub feed, so the request fails inside the loader.
		ModelResult result = load(Type.TEAM_STATS, "23", "999");
		assertFalse(result.getStatus());
		assertNotNull(result.getErrorMessage());
	}
}
