/*
 * Feeds each JSON handler through RemoteExecutor.executeGet from one StubServer that serves the
 * stubs/data directory, then checks the result. For handlers built with a PWLUriHelper the test
 * checks the rows written to the content provider; for the others it checks the model from
 * getResult. The server starts once for the class. Its base URL is copied into
 * PWLConfiguration.FEED_BASE_URL before every test, before the urls helper is built. The tests
 * pass false to executeGet for storing handlers and true for model handlers.
 */
package com.ixvaza.pwleagues.service.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.data.model.LeagueInfo;
import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.MatchPlayerStats;
import com.ixvaza.pwleagues.data.model.ObfuscatedUrl;
import com.ixvaza.pwleagues.data.model.PlayerStats;
import com.ixvaza.pwleagues.data.model.TeamStats;
import com.ixvaza.pwleagues.service.utils.PWLHttpHelper;
import com.ixvaza.pwleagues.service.utils.PWLUrlHelper;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor;

import stubserver.StubServer;

/**
 * Each handler fed by RemoteExecutor from the stub feed serving stubs/data, as the sync worker
 * (store) and the model loaders (get) use them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedHandlersTest {

	private static StubServer server;

	private Context context;
	private ContentResolver resolver;
	private final PWLUriHelper uris = new PWLUriHelper();
	private PWLUrlHelper urls;
	private RemoteExecutor executor;

	@BeforeClass
	public static void startFeed() throws Exception {
		server = StubServer.start(0, new File("stubs/data"));
	}

	@AfterClass
	public static void stopFeed() {
		server.stop();
	}

	@Before
	public void setUp() {
		// Points the feed base at this run's server, whose port was picked when it started on port
		// 0.
		PWLConfiguration.FEED_BASE_URL = server.getBaseUrl();
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		urls = new PWLUrlHelper(context);
		// The executor writes through the same resolver that column queries, so rows a storing
		// handler inserts are visible to the assertions right away.
		executor = new RemoteExecutor(PWLHttpHelper.getHttpClient(context), resolver);
	}

	/**
	 * Reads one column of the matching rows as strings, sorted by the table's _id. The sort clause
	 * is built from the URI's last path segment, so a URI ending in news sorts by news._id. The
	 * list is empty when nothing matches.
	 */
	private List<String> column(Uri uri, String column, String selection, String... args) {
		List<String> values = new ArrayList<String>();
		Cursor c = resolver.query(uri, new String[] { column }, selection, args, uri.getLastPathSegment() + "._id");
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	@Test
	public void calendarStoresTheMatchdayWithStatusCodes() throws Exception {
		// The handler gets the same competition and matchday as the URL. The queries below filter
		// the stored rows on exactly those two values.
		executor.executeGet(urls.buildMatchs("23", "4"), new GetCalendarRemoteJsonHandler(context, uris, "23", "4"), false);

		assertEquals(Arrays.asList("1041", "1042", "1043"), column(uris.buildMatchsUri(), "match_id", "competition=? AND matchday=?", "23", "4"));
		// FullTime, SecondHalf, FirstHalf
		assertEquals(Arrays.asList("7", "3", "1"), column(uris.buildMatchsUri(), "match_status", "matchday=?", "4"));
		// Only one row matches match 1042, and its kick-off hour is stored as text in HH:mm:ss
		// form.
		assertEquals(Arrays.asList("20:00:00"), column(uris.buildMatchsUri(), "match_hour", "match_id=?", "1042"));

		// a tournament round is stored under its size, a group under its letter
		executor.executeGet(urls.buildMatchs("25", "2"), new GetCalendarRemoteJsonHandler(context, uris, "25", "2"), false);
		executor.executeGet(urls.buildMatchs("25", "A"), new GetCalendarRemoteJsonHandler(context, uris, "25", "A"), false);
		// Both rounds belong to competition 25, and both requests run before these checks. Four
		// rows under "2" and three under "A" show that storing one round leaves the other's rows
		// in place.
		assertEquals(4, column(uris.buildMatchsUri(), "match_id", "competition=? AND matchday=?", "25", "2").size());
		assertEquals(3, column(uris.buildMatchsUri(), "match_id", "competition=? AND matchday=?", "25", "A").size());
	}

	@Test
	public void goalsStoreStatusCodesAndEveryScorer() throws Exception {
		// Same URL as the calendar test, but this handler writes both the match status codes and
		// one goal row per scorer.
		executor.executeGet(urls.buildMatchs("23", "4"), new GetGoalsRemoteJsonHandler(context, uris, "23", "4"), false);

		assertEquals(Arrays.asList("7", "3", "1"), column(uris.buildMatchsUri(), "match_status", "matchday=?", "4"));
		// No selection, so every goal row comes back in _id order. The list therefore checks the
		// order the scorers were written in.
		assertEquals(Arrays.asList("NOR", "NOR", "HIL", "HIL"), column(uris.buildLivenowGoalsUri(), "team_shortname", null));
		// The goal in minute 58 of match 1041 keeps its half as text, unlike match_status, which
		// is stored as a code.
		assertEquals(Arrays.asList("SecondHalf"), column(uris.buildLivenowGoalsUri(), "match_half", "match_id=? AND match_minute=?", "1041", "58"));
	}

	@Test
	public void rankingStoresTheLeagueTableAndTheGroupTables() throws Exception {
		// A null fourth argument asks for the league table. Its rows have no matchday, which the
		// IS NULL selection relies on.
		executor.executeGet(urls.buildRanking("23"), new GetRankingRemoteJsonHandler(context, uris, "23", null), false);
		assertEquals(Arrays.asList("WES", "NOR", "RIV", "EAS", "SOU", "HIL"),
				column(uris.buildTeamsUri(), "team_shortname", "competition=? AND matchday IS NULL", "23"));
		// Team 505's goal difference of 3 is stored as text.
		assertEquals(Arrays.asList("3"), column(uris.buildTeamsUri(), "team_gd", "team_id=?", "505"));

		// Group tables go under the group letter in the matchday column. The expected ids give the
		// order in which the handler wrote the group's rows.
		executor.executeGet(urls.buildGroupRanking("25", "A"), new GetRankingRemoteJsonHandler(context, uris, "25", "A"), false);
		assertEquals(Arrays.asList("703", "701", "702"), column(uris.buildTeamsUri(), "team_id", "competition=? AND matchday=?", "25", "A"));
	}

	@Test
	public void playersStoreMappedPositionsAndKnownNames() throws Exception {
		executor.executeGet(urls.buildPlayers("23"), new GetPlayersRemoteJsonHandler(context, uris, "23"), false);

		// The league feed yields 42 players. The comparison test's setup waits for this same
		// count.
		assertEquals(42, column(uris.buildPlayersUri(), "player_id", null).size());
		// Goalkeeper 0, Defender 1, Midfielder 2, Forward 3; the comparison needs two of each
		for (String position : new String[] { "0", "1", "2", "3" }) {
			assertTrue(column(uris.buildPlayersUri(), "player_id", "player_position=?", position).size() >= 2);
		}
		// Player 5012's feed position is stored as code 1, a Defender in the mapping listed above.
		assertEquals(Arrays.asList("1"), column(uris.buildPlayersUri(), "player_position", "player_id=?", "5012"));
		// no known_name: the full name stands in
		assertEquals(Arrays.asList("Carlos Campos"), column(uris.buildPlayersUri(), "player_knownname", "player_id=?", "5013"));
	}

	@Test
	public void topsStoreAllEightConceptsWithPlayerIds() throws Exception {
		executor.executeGet(urls.buildTops("23"), new GetTopsRemoteJsonHandler(context, uris, "23"), false);

		// Each of the eight concepts must give at least one row for competition 23. The concept is
		// passed as the assertion message, so a failure names it.
		for (String concept : new String[] { "goles", "asistencias", "pases", "recuperaciones", "amarillas", "rojas", "paradas", "faltas" }) {
			assertTrue(concept, column(uris.buildTopsUri(), "tops_id", "competition=? AND tops_concept=?", "23", concept).size() > 0);
		}
		// Exactly one row has 4 goals, for player 5036, the player whose stats are fetched further
		// down.
		assertEquals(Arrays.asList("5036"), column(uris.buildTopsUri(), "tops_id", "tops_concept=? AND tops_quantity=?", "goles", "4"));
	}

	@Test
	public void newsStoreEveryItem() throws Exception {
		executor.executeGet(urls.buildNews("23"), new GetNewsRemoteJsonHandler(context, uris, "23"), false);

		// No selection and _id order, so titles.get(0) is the first item the handler wrote, and
		// the dates list below lines up with it.
		List<String> titles = column(uris.buildNewsUri(), "new_title", null);
		assertEquals(4, titles.size());
		assertEquals("Riverside and Hillport meet on matchday five", titles.get(0));
		// the feed's "2026-03-12T09:00:00" as parseTime gives it
		assertEquals("12/03/2026 09:00", column(uris.buildNewsUri(), "new_date", null).get(0));
	}

	@Test
	public void calendarInfoWritesTheCompetitionAndItsCurrentRound() throws Exception {
		// This handler takes no PWLUriHelper. It writes the competition data that CompetitionInfo
		// reads back, and it also returns a LeagueInfo.
		GetCalendarInfoRemoteJsonHandler handler = new GetCalendarInfoRemoteJsonHandler(context, "25");
		executor.executeGet(urls.buildCalendarInfo("25"), handler, true);

		assertEquals("1", ((LeagueInfo) handler.getResult()).playersVersion);
		CompetitionInfo info = new CompetitionInfo(context, "25");
		assertEquals("Harbour Cup", info.getCompetitionRealName());
		// The current matchday of 6 and the 2 groups are the inputs of the round value checked
		// next.
		assertEquals(6, info.getCurrentMatchday());
		assertEquals(2, info.getTotalGroups());
		// matchday 6 of 6 with 2 rounds: the final, round index 1
		assertEquals(1, info.getCurrentRound());
	}

	@Test
	public void matchIsBuiltFromItsStatsThenItsInfo() throws Exception {
		// One Match is built from two requests, in order: the stats handler creates it, and the
		// info handler is given that object before its own request runs.
		GetMatchStatsRemoteJsonHandler stats = new GetMatchStatsRemoteJsonHandler();
		executor.executeGet(urls.buildMatchStats("23", "1042"), stats, true);
		GetMatchInfoRemoteJsonHandler info = new GetMatchInfoRemoteJsonHandler();
		info.setMatch((Match) stats.getResult());
		executor.executeGet(urls.buildMatchInfo("23", "1042"), info, true);

		Match match = (Match) info.getResult();
		assertEquals("67", match.matchTime);
		assertEquals("442", match.matchStatsLocal.teamFormation);
		// Positions are collected in line-up order, so the assertion below also checks how the
		// players are ordered.
		List<Integer> positions = new ArrayList<Integer>();
		for (MatchPlayerStats player : match.matchStatsLocal.players) {
			positions.add(player.playerPosition);
		}
		// Goalkeeper, Defender x2, Midfielder x2, Forward, Substitute
		assertEquals(Arrays.asList(0, 1, 1, 2, 2, 3, 4), positions);
		// Status 3 is SecondHalf in the codes noted in the calendar test.
		assertEquals(3, match.status);
		assertEquals("2", match.goalsLocal);
		assertEquals(2, match.matchStatsLocal.goalEvents.size());
		// The first narration entry keeps its time as minutes and seconds in text.
		assertEquals("9' 33''", match.narration.get(0).time);
	}

	@Test
	public void playerAndTeamStatsModels() throws Exception {
		GetPlayerStatsRemoteJsonHandler player = new GetPlayerStatsRemoteJsonHandler();
		executor.executeGet(urls.buildPlayerStats("23", "5036"), player, true);
		// Stats stay strings, so "4" and "54" are compared as text.
		assertEquals("4", ((PlayerStats) player.getResult()).goals);
		assertEquals("54", ((PlayerStats) player.getResult()).passes);

		GetTeamStatsRemoteJsonHandler team = new GetTeamStatsRemoteJsonHandler();
		executor.executeGet(urls.buildTeamStats("23", "501"), team, true);
		TeamStats stats = (TeamStats) team.getResult();
		assertEquals("Coach Abril", stats.coach);
		// Home and away goal differences keep their sign in the text, as in "-2".
		assertEquals("1", stats.homeGd);
		assertEquals("-2", stats.awayGd);
	}

	@Test
	public void shareLinkComesFromTheShortLinkService() throws Exception {
		// Two separate handlers ask for the same path.
		GetObfuscatedUrlRemoteJsonHandler first = new GetObfuscatedUrlRemoteJsonHandler();
		executor.executeGet(urls.buildObfuscatedUrl("partido/23/en/1041"), first, true);
		GetObfuscatedUrlRemoteJsonHandler again = new GetObfuscatedUrlRemoteJsonHandler();
		executor.executeGet(urls.buildObfuscatedUrl("partido/23/en/1041"), again, true);

		String shortUrl = ((ObfuscatedUrl) first.getResult()).obfuscatedUrl;
		// The link must sit under the server's s/ path, and the link is passed as the message so a
		// mismatch shows it. The second request must return the identical link, so the service
		// gives one link per path.
		assertTrue(shortUrl, shortUrl.startsWith(server.getBaseUrl() + "s/"));
		assertEquals(shortUrl, ((ObfuscatedUrl) again.getResult()).obfuscatedUrl);
	}
}
