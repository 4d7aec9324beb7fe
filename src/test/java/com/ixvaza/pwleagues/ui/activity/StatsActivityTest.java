/*
 * Tests the stats screen opened from the sliding menu's second row against a stub feed that is
 * started before each test and stopped after it. openStats builds the activity from the menu's
 * intent and waits until the tabs hold the stub data: 8 leaderboard groups, 6 teams and 42
 * players. The tests read rows through the tabs' adapters, switch tabs through the TabHost and
 * compare the rows with the stub's JSON files. The static helpers without a private modifier can
 * be called from other classes of the package.
 */
package com.ixvaza.pwleagues.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.widget.PWLPlayerListView;
import com.ixvaza.pwleagues.widget.PWLTeamListView;
import com.ixvaza.pwleagues.widget.PWLTopsListView;
import com.ixvaza.spainleague.R;

import stubserver.StubServer;

/**
 * The stats screen as the sliding menu opens it, on the stub league: its tops, teams and players
 * tabs, their taps and their refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

	/**
	 * Feed keys of the leaderboards, index-aligned with TOPS_TITLES: group g must show the title
	 * TOPS_TITLES[g] and the feed's array under TOPS_CONCEPTS[g], and each row of that array holds
	 * its count under the same key.
	 */
	static final String[] TOPS_CONCEPTS = { "goles", "asistencias", "pases", "recuperaciones", "faltas", "paradas",
			"rojas", "amarillas" };
	static final int[] TOPS_TITLES = { R.string.tops_goals, R.string.tops_assists, R.string.tops_passes,
			R.string.tops_ball_recoveries, R.string.tops_fouls, R.string.tops_saves, R.string.tops_red_card,
			R.string.tops_yellow_card };

	private final PWLUriHelper uris = new PWLUriHelper();
	private StubServer server;
	private StatsActivity stats;

	@Before
	public void setUp() throws Exception {
		// Kept in a field so tearDown can stop it; a test that restarts the feed must reassign it.
		server = TestApp.startFeed();
		TestApp.startSync();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The intent the sliding menu's row starts, tapped on another screen. */
	static Intent menuIntent(int row) throws Exception {
		// The menu is reached from another screen: toggle opens it, and the click uses a freshly
		// built row view because the list may not be laid out.
		MoreAppsActivity from = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		from.toggle();
		ListView menu = (ListView) from.findViewById(android.R.id.list);
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		// Lets the click's start go through before the intent is read; getNextStartedActivity
		// gives null if nothing was started.
		TestApp.idleFor(50);
		return shadowOf(from).getNextStartedActivity();
	}

	static JSONObject feed(String path) throws Exception {
		// Wrapping the file as {"v": ...} lets one parser read both files whose top level is an
		// array, such as ranking.json, and files whose top level is an object, such as tops.json;
		// the caller picks getJSONArray or getJSONObject for "v". The path is relative to the
		// working directory.
		return new JSONObject("{\"v\":" + new String(Files.readAllBytes(new File("stubs/data/23/" + path).toPath()),
				StandardCharsets.UTF_8) + "}");
	}

	static int count(Context context, Uri uri, String selection) {
		Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Taps the action bar's Refresh, which goes to the selected tab. */
	static void tapRefresh(Activity a) throws Exception {
		TestApp.idleFor(50);
		// The Refresh item is found by its visible title text, not by an id, after idling so that
		// the action bar is laid out.
		View item = find(a.getWindow().getDecorView(), a.getString(R.string.menu_refresh));
		assertTrue(item != null && item.isShown());
		item.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first, in child order, so the first matching view is returned; contentEquals
		// compares characters, so styled text also matches. The result is null if nothing matches.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screen a tap started, checked to be the player's and opened. */
	static void assertOpensPlayer(Activity from, String playerId) {
		// Consumes the next started intent, so each tap must be followed by at most one call.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(playerId, intent.getStringExtra("player_extra_id"));
		Activity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// The expected team comes from the stored player row, not from the feed, so the check
		// holds whatever team the sync stored.
		Cursor c = from.getContentResolver().query(new PWLUriHelper().buildPlayersUri(), null, "player_id=?",
				new String[] { playerId }, null);
		assertTrue(c.moveToFirst());
		assertEquals(c.getString(c.getColumnIndex("team_name")), text(player.getWindow().getDecorView(),
				R.id.player_team));
		c.close();
	}

	private void openStats() throws Exception {
		Intent intent = menuIntent(1);
		assertEquals(StatsActivity.class.getName(), intent.getComponent().getClassName());
		stats = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
		// The adapter null check must come first, because the tops list has no adapter until its
		// data arrives.
		TestApp.idleUntil(() -> tops().getExpandableListAdapter() != null
				&& tops().getExpandableListAdapter().getGroupCount() == 8 && teams().getCount() == 6
				&& players().getCount() == 42);
	}

	private PWLTopsListView tops() {
		return (PWLTopsListView) stats.findViewById(R.id.tops_info);
	}

	private ListView teams() {
		return ((PWLTeamListView) stats.findViewById(R.id.teamsList)).getListView();
	}

	private ListView players() {
		return ((PWLPlayerListView) stats.findViewById(R.id.playersList)).getListView();
	}

	private void selectTab(int index) {
		((TabHost) stats.findViewById(android.R.id.tabhost)).setCurrentTab(index);
	}

	/**
	 * Each row view is built fresh with getView(i, null, list), so every row is read, including
	 * rows that are not on screen.
	 */
	private static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), R.id.text));
		}
		return texts;
	}

	@Test
	public void tabsShowTheLeaderboardsTeamsAndPlayersAndOpenTheirScreens() throws Exception {
		openStats();

		// Tops: the eight leaderboards in order, each with the feed's players and counts
		JSONObject feedTops = feed("tops.json").getJSONObject("v");
		ExpandableListAdapter adapter = tops().getExpandableListAdapter();
		for (int g = 0; g < 8; g++) {
			assertEquals(stats.getString(TOPS_TITLES[g]),
					text(adapter.getGroupView(g, false, null, tops()), android.R.id.text1));
			JSONArray rows = feedTops.getJSONArray(TOPS_CONCEPTS[g]);
			assertEquals(rows.length(), adapter.getChildrenCount(g));
			for (int c = 0; c < rows.length(); c++) {
				View child = adapter.getChildView(g, c, false, null, tops());
				assertEquals(rows.getJSONObject(c).getString("nombre"), text(child, android.R.id.text1));
				assertEquals(rows.getJSONObject(c).getString(TOPS_CONCEPTS[g]), text(child, android.R.id.text2));
			}
		}
		// open "Saves" (group 5) and tap its second player
		tops().performItemClick(null, tops().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(5)), 5);
		assertTrue(tops().isGroupExpanded(5));
		assertFalse(tops().isGroupExpanded(0));
		// Child (5, 1) is the second row of Saves, so the opened player must be paradas[1] in the
		// feed.
		tops().performItemClick(null, tops().getFlatListPosition(ExpandableListView.getPackedPositionForChild(5, 1)), 1);
		assertOpensPlayer(stats, feedTops.getJSONArray("paradas").getJSONObject(1).getString("id"));

		// Teams: every team of the standings
		selectTab(1);
		JSONArray ranking = feed("ranking.json").getJSONArray("v");
		// Compared as sets, so the list's order and the standings' order do not matter.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < ranking.length(); i++) {
			names.add(ranking.getJSONObject(i).getString("equipo_cor"));
		}
		assertEquals(names, new HashSet<String>(rowTexts(teams())));
		teams().performItemClick(null, 2, teams().getItemIdAtPosition(2));
		Intent team = shadowOf(stats).getNextStartedActivity();
		assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
		// The tapped row's cursor gives the expected team_id; the team screen must set up without
		// finishing.
		Cursor row = (Cursor) teams().getItemAtPosition(2);
		assertEquals(row.getString(row.getColumnIndex("team_id")), team.getStringExtra("team_extra_id"));
		assertFalse(Robolectric.buildActivity(TeamActivity.class, team).setup().get().isFinishing());

		// Players: the stored players, filtered by name or team as the search text is typed
		selectTab(2);
		EditText search = (EditText) stats.findViewById(R.id.players_search_text);
		// "alb" leaves one row; on failure the message lists the rows that remained.
		search.setText("alb");
		TestApp.idleFor(50);
		assertEquals(rowTexts(players()).toString(), 1, players().getCount());
		assertEquals("Adam Alba", rowTexts(players()).get(0));
		// A team name filters too: 7 players remain, and row 3's player_team is the short name
		// "RIV".
		search.setText("Riverside");
		TestApp.idleFor(50);
		assertEquals(7, players().getCount());
		players().performItemClick(null, 3, players().getItemIdAtPosition(3));
		Cursor player = (Cursor) players().getItemAtPosition(3);
		assertEquals("RIV", player.getString(player.getColumnIndex("player_team")));
		assertOpensPlayer(stats, player.getString(player.getColumnIndex("player_id")));
		// Empty text removes the filter and restores all 42 rows.
		search.setText("");
		TestApp.idleFor(50);
		assertEquals(42, players().getCount());
	}

	@Test
	public void eachTabsRefreshReloadsItsDataFromTheFeed() throws Exception {
		openStats();

		// Deleting straight through the provider and waiting for the empty list shows that each
		// list follows its table; the Refresh that follows must then refill the list from the
		// feed.
		stats.getContentResolver().delete(uris.buildTopsUri(), null, null);
		TestApp.idleUntil(() -> tops().getExpandableListAdapter().getGroupCount() == 0);
		tapRefresh(stats);
		TestApp.idleUntil(() -> tops().getExpandableListAdapter().getGroupCount() == 8);

		// Refresh acts on the selected tab, so each tab is selected before its table is emptied.
		selectTab(1);
		stats.getContentResolver().delete(uris.buildTeamsUri(), null, null);
		TestApp.idleUntil(() -> teams().getCount() == 0);
		tapRefresh(stats);
		TestApp.idleUntil(() -> teams().getCount() == 6);

		selectTab(2);
		stats.getContentResolver().delete(uris.buildPlayersUri(), null, null);
		TestApp.idleUntil(() -> players().getCount() == 0);
		tapRefresh(stats);
		TestApp.idleUntil(() -> players().getCount() == 42);
		// Checks the provider too, not only the list's cursor.
		assertEquals(42, count(stats, uris.buildPlayersUri(), null));
	}
}
