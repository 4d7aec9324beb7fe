/*
 * Drives the match, team and player activities under Robolectric after a full sync from the stub
 * feed, checking first the stored rows they show and then the details each one loads. A test
 * starts its screen either from a tapped Home list row, whose started intent it reuses, or from an
 * intent it builds directly. Setup starts the feed, queues the init load for competition "23",
 * runs sync and idles until the players table has a row, so each test begins with stored data.
 * Teardown stops whichever server instance is current, including one restarted by
 * refreshFailsThenReloads. Views are found by walking the view tree as well as by id.
 */
package com.ixvaza.pwleagues.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.IconMarginSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.app.PWLApplication;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
import com.ixvaza.pwleagues.widget.PWLListView;
import com.ixvaza.pwleagues.widget.PWLStandingsListView;
import com.ixvaza.spainleague.R;

import stubserver.StubServer;

/**
 * The match, team and player screens, reached from the rows that the sync pipeline stored, with
 * their loads from the stub feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Replaced by refreshFailsThenReloads when it restarts the feed, so tearDown must read this
	 * field rather than a copy taken in setUp.
	 */
	private StubServer server;
	/**
	 * Set by openHomeList and read by tapRow for the started intent, so openHomeList must run
	 * before tapRow.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
		final PWLApplication app = (PWLApplication) RuntimeEnvironment.getApplication();
		// Queues the initial load for competition "23" before sync starts; the share paths
		// asserted later carry the same id.
		PWLLoaderHelper.loadInit(app, app.getServiceQueue(), "23");
		TestApp.startSync();
		final PWLUriHelper uris = new PWLUriHelper();
		// Polls the content provider until at least one player row exists, closing the cursor on
		// each poll so repeated queries leave nothing open.
		TestApp.idleUntil(() -> {
			Cursor players = app.getContentResolver().query(uris.buildPlayersUri(), null, null, null, null);
			int n = players.getCount();
			players.close();
			return n > 0;
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Depth-first, pre-order search that adds every view of the given type, the root included, to
	 * found and returns that same list; the loop checks instanceof before casting, so a leaf view
	 * simply ends the recursion.
	 */
	private static <T extends View> List<T> find(View view, Class<? extends T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	/** The visible texts under the view, joined by spaces. */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		for (TextView tv : find(view, TextView.class, new ArrayList<TextView>())) {
			// A hidden TextView is skipped only when the root itself is shown; if the root is
			// hidden, as on a flipper page not displayed, every text is kept so the test can still
			// read it.
			if (tv.isShown() || !view.isShown()) {
				// The separator goes before each entry but the first, so the texts "21'" and
				// "Tomas Ugarte" join as "21' Tomas Ugarte".
				sb.append(sb.length() > 0 ? " " : "").append(tv.getText());
			}
		}
		return sb.toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first TextView in pre-order whose whole text equals the given one; if there is
	 * none, the test fails with an AssertionError naming the text instead of getting null.
	 */
	private static View viewWithText(View root, String text) {
		for (TextView tv : find(root, TextView.class, new ArrayList<TextView>())) {
			if (text.equals(tv.getText().toString())) {
				return tv;
			}
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Index of the page the screen's ViewFlipper shows, 0 being the first page; the radio buttons
	 * and player clicks change it.
	 */
	private static int displayed(android.app.Activity screen) {
		return ((ViewFlipper) screen.findViewById(R.id.ViewFlipper01)).getDisplayedChild();
	}

	/**
	 * Builds a fresh HomeActivity, switches its TabHost to the given tab, takes the first list of
	 * the given type in the decor view and waits until its adapter holds the expected row count,
	 * so callers tap only after the rows are bound.
	 */
	private ListView openHomeList(int tab, Class<? extends PWLListView> type, final int rows) throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		final ListView list = find(home.getWindow().getDecorView(), type, new ArrayList<PWLListView>()).get(0)
				.getListView();
		TestApp.idleUntil(() -> list.getCount() == rows);
		return list;
	}

	/** Taps the row and returns the screen it starts. */
	private Intent tapRow(ListView list, int position) {
		// getChildAt indexes visible children, so the view passed matches the position only while
		// the list is not scrolled.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Refresh with the feed down leaves the screen and its data; refresh with the feed up loads the
	 * value of the given view again.
	 */
	private void refreshFailsThenReloads(final BaseActivity screen, final int id, final String value)
			throws Exception {
		// Stopping the server makes the next refresh fail; the error count is read before the
		// click, so the wait covers only errors from this refresh.
		server.stop();
		final int errors = errorLogs(screen);
		shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		TestApp.idleUntil(() -> errorLogs(screen) > errors);
		// The failed refresh must neither close the screen nor clear the value already shown.
		assertFalse(screen.isFinishing());
		assertEquals(value, text(screen, id));

		// A new server instance replaces the field, so tearDown stops this one.
		server = TestApp.startFeed();
		((TextView) screen.findViewById(id)).setText("");
		// The view was blanked just before this click, so the wait below succeeds only once the
		// reload writes the value again, not because the old text survived.
		shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		TestApp.idleUntil(() -> value.equals(text(screen, id)));
	}

	/**
	 * Counts ERROR entries whose tag is the screen class's canonical name, which is what the
	 * failed-refresh wait compares.
	 */
	private static int errorLogs(BaseActivity screen) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(screen.getClass().getCanonicalName())) {
			n += item.type == Log.ERROR ? 1 : 0;
		}
		return n;
	}

	@Test
	public void matchFromCalendarRow() throws Exception {
		// Tab 0 holds the calendar, awaited at 3 rows; tapping its first row must start match
		// 1041.
		Intent intent = tapRow(openHomeList(0, PWLCalendarListView.class, 3), 0);
		assertEquals("1041", intent.getStringExtra("match_extra_id"));
		final MatchActivity match = Robolectric.buildActivity(MatchActivity.class, intent).setup().get();

		// the header from the stored match
		assertEquals("NOR", text(match, R.id.match_team_local));
		assertEquals("RIV", text(match, R.id.match_team_visitor));
		assertEquals("Full time", text(match, R.id.match_status));
		assertEquals("2 - 0", text(match, R.id.match_goals));
		// The visitor flag must be bound to a drawable, not left empty.
		assertNotNull(((ImageView) match.findViewById(R.id.match_flag_visitor)).getDrawable());

		// the loaded match: scorers and the narration, newest first, with an icon each
		final ViewGroup live = (ViewGroup) match.findViewById(R.id.linear_match_live);
		// The narration arrives as a single child once the match load completes; until then the
		// panel is empty.
		TestApp.idleUntil(() -> live.getChildCount() == 1);
		assertEquals("21' Tomas Ugarte 58' Tomas Ugarte", texts(match.findViewById(R.id.match_linear_goals_local)));
		Spanned narration = (Spanned) ((TextView) live.getChildAt(0)).getText();
		// Order is checked by index within that one text: the event mentioning Santos must come
		// before the Pardo booking.
		assertTrue(narration.toString().indexOf("by Santos") < narration.toString().indexOf("Pardo booked"));
		// The span count ties the rendered narration to eight events.
		assertEquals(8, narration.getSpans(0, narration.length(), IconMarginSpan.class).length);

		// radio1 flips to the statistics page, index 1.
		match.findViewById(R.id.radio1).performClick();
		assertEquals(1, displayed(match));
		assertEquals("47 - 53", text(match, R.id.match_possesion));
		assertEquals("2 - 0", text(match, R.id.match_stats_goals));
		assertEquals("2 - 1", text(match, R.id.match_yellow_card));
		assertEquals("0 - 1", text(match, R.id.match_red_card));
		// endsWith leaves the leading texts of that panel unchecked.
		assertTrue(texts(match.findViewById(R.id.match_statistics_shots_target)).endsWith("(15) 47% | 7 8 | 53%"));

		// the line-up: the home side from the top, the visitors mirrored from the bottom
		match.findViewById(R.id.radio2).performClick();
		assertEquals(2, displayed(match));
		final View field = match.findViewById(R.id.lineupView);
		// The line-up fills asynchronously, so the wait is for a known name to appear in the
		// field.
		TestApp.idleUntil(() -> texts(field).contains("Pardo"));
		// Each name's TextView sits in a player view, its parent, whose top gives the place on the
		// field and which takes the click.
		View homeKeeper = (View) viewWithText(field, "Pardo").getParent();
		assertTrue(homeKeeper.getTop() < ((View) viewWithText(field, "Tomas Ugarte").getParent()).getTop());
		assertTrue(((View) viewWithText(field, "Alba").getParent()).getTop()
				> ((View) viewWithText(field, "Felix Fuentes").getParent()).getTop());

		// a player's match statistics: goalkeepers get the goalkeeper bars
		homeKeeper.performClick();
		// Clicking a player view flips to page 3, that player's statistics for the match.
		assertEquals(3, displayed(match));
		assertEquals("Pardo", text(match, R.id.match_player_name));
		assertEquals("90 - 90", text(match, R.id.match_player_time));
		// isShown follows the chosen player: the goalkeeper bars for Pardo, and the shots bars
		// after the next click on an outfield player.
		assertTrue(match.findViewById(R.id.match_player_goalkeeper_saves).isShown());
		assertFalse(match.findViewById(R.id.match_player_shots_target).isShown());
		((View) viewWithText(field, "Tomas Ugarte").getParent()).performClick();
		assertEquals("65 - 90", text(match, R.id.match_player_time));
		assertEquals("2 - 2", text(match, R.id.match_player_goals));
		assertFalse(match.findViewById(R.id.match_player_goalkeeper_saves).isShown());
		assertTrue(match.findViewById(R.id.match_player_shots_target).isShown());

		match.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(match).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share data is a relative path of kind, competition, device language and match id,
		// for example partido/23/en/1041 under an English locale.
		assertEquals("partido/23/" + match.getResources().getConfiguration().locale.getLanguage() + "/1041",
				share.getDataString());
		assertEquals("share_match", share.getStringExtra("share_google_analytics_type_extra"));

		refreshFailsThenReloads(match, R.id.match_goals, "2 - 0");

		intent.removeExtra("match_extra_id");
		// Without the id extra the activity finishes during create, so only create() runs rather
		// than the full setup.
		assertTrue(Robolectric.buildActivity(MatchActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void teamFromStandingsRowAndItsPlayer() throws Exception {
		// Tab 1 holds the standings, awaited at 6 rows; row 1 is the second-placed team, 503.
		Intent intent = tapRow(openHomeList(1, PWLStandingsListView.class, 6), 1);
		assertEquals("503", intent.getStringExtra("team_extra_id"));
		final TeamActivity team = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();

		// the stored team and its squad, in two columns by position
		assertEquals("Northbay", texts(team.findViewById(R.id.flagAndNameView)));
		assertEquals("2", text(team, R.id.team_position));
		assertEquals("4 2 1 1 5 3 2 7", texts(((View) team.findViewById(R.id.standings_p).getParent())));
		ViewGroup squad = (ViewGroup) team.findViewById(R.id.team_players_linear);
		assertEquals(4, squad.getChildCount());
		assertEquals("GK Pardo MF Torres", texts(squad.getChildAt(0)));
		// The last squad row holds one player, so its empty second column leaves a trailing space
		// that trim removes.
		assertEquals("MF Santos", texts(squad.getChildAt(3)).trim());

		// the loaded stats: home and away standings, coach, season figures
		TestApp.idleUntil(() -> "Coach Cuesta".equals(text(team, R.id.team_coach)));
		assertEquals("3 2 1 0 5 2 3 7", texts(((View) team.findViewById(R.id.standings_home_p).getParent())));
		assertEquals("1 0 0 1 0 1 -1 0", texts(((View) team.findViewById(R.id.standings_away_p).getParent())));
		assertEquals("Goals against: 3", text(team, R.id.team_goals_against));

		team.findViewById(R.id.radio2).performClick();
		// On the team screen radio2 flips to page 1, the squad.
		assertEquals(1, displayed(team));
		((View) viewWithText(squad, "Tomas Ugarte").getParent()).performClick();
		// Tapping a squad entry starts PlayerActivity with that player's id instead of showing the
		// player in place.
		Intent player = shadowOf(team).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("5036", player.getStringExtra("player_extra_id"));

		refreshFailsThenReloads(team, R.id.team_coach, "Coach Cuesta");

		intent.putExtra("team_extra_id", "999");
		// An id with no stored team also makes the activity finish in create.
		assertTrue(Robolectric.buildActivity(TeamActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void playerDetailsStatsAndGoalkeeperPanel() throws Exception {
		// Built directly rather than from a tap; 5031 is Pardo, the goalkeeper.
		Intent intent = new Intent().putExtra("player_extra_id", "5031");
		final PlayerActivity keeper = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();

		assertEquals("Pardo", texts(keeper.findViewById(R.id.flagAndNameView)));
		assertEquals("Northbay Goalkeeper Number: 1 Born: Dec 3, 1988 Height/Weight: 176/80",
				texts((View) keeper.findViewById(R.id.player_team).getParent()));
		// The minutes value is the sign that the player's stats have loaded.
		TestApp.idleUntil(() -> "360".equals(text(keeper, R.id.player_min)));
		assertEquals("4 (0)", text(keeper, R.id.player_ap_s));
		keeper.findViewById(R.id.radio2).performClick();
		assertEquals(1, displayed(keeper));
		assertTrue(keeper.findViewById(R.id.layout_panel_player_2).isShown());
		assertEquals("15", text(keeper, R.id.player_goalkeeper_saves));

		keeper.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(keeper).getNextStartedActivity();
		// The language segment is matched by pattern, so this check does not depend on the device
		// locale.
		assertTrue(share.getDataString().matches("jugador/23/[a-z]+/5031"));
		assertEquals("share_playerstats", share.getStringExtra("share_google_analytics_type_extra"));

		refreshFailsThenReloads(keeper, R.id.player_min, "360");

		final PlayerActivity forward = Robolectric.buildActivity(PlayerActivity.class,
				new Intent().putExtra("player_extra_id", "5036")).setup().get();
		TestApp.idleUntil(() -> "260".equals(text(forward, R.id.player_min)));
		// Player 5036, an outfield player, gets the second panel GONE rather than merely hidden.
		assertEquals(View.GONE, forward.findViewById(R.id.layout_panel_player_2).getVisibility());
	}
}
