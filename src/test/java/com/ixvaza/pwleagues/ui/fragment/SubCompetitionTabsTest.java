package com.ixvaza.pwleagues.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.app.PWLApplication;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.MatchActivity;
import com.ixvaza.pwleagues.ui.activity.SubLeagueActivity;
import com.ixvaza.pwleagues.ui.activity.SubTournamentActivity;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.widget.PWLListView;
import com.ixvaza.pwleagues.widget.PWLSelectorView;
import com.ixvaza.spainleague.R;

import stubserver.StubServer;

/**
 * The sub-league ("24") and the tournament ("25") as opened from their sliding-menu rows, against
 * the stub feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SubCompetitionTabsTest {

	private StubServer server;
	/**
	 * Every bundle the UI queue posts while a test runs.
	 */
	private final List<Bundle> posts = new ArrayList<Bundle>();

	// Records what the UI queue posts, with its Type's name
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copies the bundle and tags it with the Type name for msg.what, so checks match on
			// names like "GROUP".
			Bundle b = new Bundle((Bundle) msg.obj);
			b.putString("type", Type.getType(msg.what).name());
			posts.add(b);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
		((PWLApplication) RuntimeEnvironment.getApplication()).getUiQueue().subscribe(recorder);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The intent the sliding menu's row opens. */
	private static Intent menuIntent(int row) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Goes through the menu's configuration row directly, without the sliding menu. Rows 7 and
		// 8 open "24" and "25".
		ActivityHelper.createInstance(from).goTo(PWLConfiguration.MENU_CONFIGURATION[row], row);
		return shadowOf(from).getNextStartedActivity();
	}

	private static ListAdapter adapter(View tab, int listId) {
		return ((PWLListView) tab.findViewById(listId)).getListView().getAdapter();
	}

	/** A column of the row a list shows at the position; null before its data. */
	private static String row(View tab, int listId, int position, String column) {
		Cursor c = (Cursor) adapter(tab, listId).getItem(position);
		// null before the adapter has data, so rows() can be polled inside idleUntil.
		return c == null ? null : c.getString(c.getColumnIndex(column));
	}

	/** One column of the rows a list shows. */
	private static List<String> rows(View tab, int listId, String column) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < adapter(tab, listId).getCount(); i++) {
			values.add(row(tab, listId, i, column));
		}
		return values;
	}

	/** Presses and releases a selector's prev or next button. */
	private static void press(View tab, int buttonId) {
		View button = tab.findViewById(buttonId);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Runs the main looper between press and release, so what the press posts runs before the
		// release.
		shadowOf(Looper.getMainLooper()).idle();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void tap(View tab, int listId, int position) {
		((PWLListView) tab.findViewById(listId)).getListView().performItemClick(null, position, -1);
	}

	private static void assertOpensMatch(Activity activity, String matchId, String competition) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MatchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(matchId, intent.getStringExtra("match_extra_id"));
		assertEquals(competition, intent.getStringExtra("competition_extra"));
	}

	private boolean posted(String type, int status, String matchday) {
		for (Bundle b : posts) {
			// matchday must not be null; a post without extra_matchday never matches.
			if (b.getString("type").equals(type) && b.getInt("status") == status
					&& matchday.equals(b.getString("extra_matchday"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void subLeagueShowsItsMatchdaysAndStandings() throws Exception {
		TestApp.startSync();
		final SubLeagueActivity activity = Robolectric.buildActivity(SubLeagueActivity.class, menuIntent(7)).setup().get();
		final View calendar = activity.getFragment(0).getView();

		// The current matchday (3) of "24", then the one before and back
		TestApp.idleUntil(() -> rows(calendar, R.id.cal_calendar, "match_id").equals(Arrays.asList("2031", "2032")));
		press(calendar, R.id.pwl_selector_prev);
		TestApp.idleUntil(() -> rows(calendar, R.id.cal_calendar, "match_id").equals(Arrays.asList("2021", "2022")));
		tap(calendar, R.id.cal_calendar, 1);
		assertOpensMatch(activity, "2022", "24");
		press(calendar, R.id.pwl_selector_next);
		TestApp.idleUntil(() -> rows(calendar, R.id.cal_calendar, "match_id").equals(Arrays.asList("2031", "2032")));

		// Standings by points; a sub-league's rows open no team
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		final View standings = activity.getFragment(1).getView();
		TestApp.idleUntil(() -> rows(standings, R.id.standings_listView, "team_name")
				.equals(Arrays.asList("Brookvale", "Cedarton", "Ashford", "Dunmore")));
		tap(standings, R.id.standings_listView, 0);
		// Nothing starts, so a tapped sub-league row opens no team.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tournamentShowsGroupsAndRounds() throws Exception {
		TestApp.startSync();
		final SubTournamentActivity activity = Robolectric.buildActivity(SubTournamentActivity.class, menuIntent(8)).setup().get();
		final FragmentGroups groupsTab = (FragmentGroups) activity.getFragment(0);
		final View groups = groupsTab.getView();

		// Group A: its matches and its table, once its two loads (the screen's, the selector's
		// first pick) are stored
		TestApp.idleUntil(() -> rows(groups, R.id.calendar_calendar, "match_id").equals(Arrays.asList("3011", "3021", "3031"))
				&& rows(groups, R.id.standings_listView, "team_shortname").size() == 3
				&& posts.stream().filter(b -> "GROUP".equals(b.getString("type")) && b.getInt("status") == 1).count() == 2);
		// A team whose short name comes first but whose points put it third: the table is ranked
		// by points, as its rows are numbered
		ContentValues team = new ContentValues();
		// All of its other figures are "0", so only its 1 point places it.
		for (String column : new String[] {"team_position", "team_p", "team_w", "team_d", "team_l", "team_gs", "team_ga", "team_gd"}) {
			team.put(column, "0");
		}
		team.put("competition", "25");
		team.put("matchday", "A");
		team.put("team_id", "799");
		team.put("team_name", "Alderley");
		team.put("team_shortname", "ALD");
		team.put("team_points", "1");
		activity.getContentResolver().insert(new PWLUriHelper().buildTeamsUri(), team);
		TestApp.idleUntil(() -> rows(groups, R.id.standings_listView, "team_shortname").size() == 4);
		// Ranked 4, 4, 1, 0 by points. ALD comes third although its short name sorts first.
		assertEquals(Arrays.asList("4", "4", "1", "0"), rows(groups, R.id.standings_listView, "team_points"));
		assertEquals("ALD", rows(groups, R.id.standings_listView, "team_shortname").get(2));

		// Group B is chosen; a refresh reloads it, and the loading ends with the load
		press(groups, R.id.pwl_selector_next);
		TestApp.idleUntil(() -> rows(groups, R.id.calendar_calendar, "match_id").equals(Arrays.asList("3111", "3121", "3131"))
				&& rows(groups, R.id.standings_listView, "team_name").equals(Arrays.asList("Birchfield", "Cypress", "Larchmont")));
		// Clears the records so only the refresh's posts count from here.
		posts.clear();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
		assertTrue(groupsTab.isLoading);
		TestApp.idleUntil(() -> posted("GROUP", 1, "B") && !groupsTab.isLoading);
		// The refresh reloads only the chosen group, B; group A gets no failure post.
		assertFalse(posted("GROUP", 0, "A"));
		tap(groups, R.id.calendar_calendar, 2);
		assertOpensMatch(activity, "3131", "25");

		// Knockout: the current round (the final), then the semi-finals, tie by tie
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		final FragmentRounds roundsTab = (FragmentRounds) activity.getFragment(1);
		final View rounds = roundsTab.getView();
		TestApp.idleUntil(() -> rows(rounds, R.id.calendar_calendar, "match_id").equals(Arrays.asList("3301")));
		press(rounds, R.id.pwl_selector_prev);
		TestApp.idleUntil(() -> adapter(rounds, R.id.calendar_calendar).getCount() == 6
				&& "3212".equals(row(rounds, R.id.calendar_calendar, 5, "match_id")));
		// The semi-finals fill 6 rows, with matches at 1, 2, 4 and 5. Positions 0 and 3 are not
		// checked.
		assertEquals(Arrays.asList("3201", "3202", "3211"), Arrays.asList(row(rounds, R.id.calendar_calendar, 1, "match_id"),
				row(rounds, R.id.calendar_calendar, 2, "match_id"), row(rounds, R.id.calendar_calendar, 4, "match_id")));
		tap(rounds, R.id.calendar_calendar, 4);
		assertOpensMatch(activity, "3211", "25");

		// The knockout refresh reloads the calendar info and the selected round; the loading ends
		// when they are stored
		posts.clear();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
		// Three posts must arrive: calendar info for "6" stored, the calendar for "6" failed
		// (status 2), and round "2" stored.
		TestApp.idleUntil(() -> posted("CALENDAR_INFO", 1, "6") && posted("CALENDAR", 2, "6") && posted("ROUND", 1, "2")
				&& !roundsTab.isLoading);
		// One more idle shows that no post left over restarts either tab's loading.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(roundsTab.isLoading);
		assertFalse(groupsTab.isLoading);
		// The refresh keeps the semi-finals chosen.
		assertEquals("1/2", ((PWLSelectorView) rounds.findViewById(R.id.calendar_matchdays)).getSelectedItem());
		// The current matchday's calendar job that follows (no matchday 6 in a tournament's feed)
		// fails, and no tab shows it
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void hostsTakeOnlyTheirCompetition() throws Exception {
		// All three hosts are alive together, so each post reaches every subscriber.
		Robolectric.buildActivity(HomeActivity.class).setup();
		Robolectric.buildActivity(SubLeagueActivity.class, menuIntent(7)).setup();
		Robolectric.buildActivity(SubTournamentActivity.class, menuIntent(8)).setup();
		PWLApplication app = (PWLApplication) RuntimeEnvironment.getApplication();

		// A failed calendar info reaches every tab of its own host that takes it, and no other
		// host's: Home's and the sub-league's calendars toast once each, the tournament's groups
		// and rounds once each
		int[] toasts = {1, 1, 2};
		String[] competitions = {"23", "24", "25"};
		for (int i = 0; i < competitions.length; i++) {
			Bundle bundle = new Bundle();
			bundle.putString("competition_extra", competitions[i]);
			bundle.putInt("status", 2);
			// Only toasts from this post count.
			int before = ShadowToast.shownToastCount();
			app.getUiQueue().post(Type.CALENDAR_INFO, bundle);
			// Delivers the post before the toasts are counted; the message names the competition.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(competitions[i], toasts[i], ShadowToast.shownToastCount() - before);
		}
	}
}
