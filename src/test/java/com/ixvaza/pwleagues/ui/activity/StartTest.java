/*
 * Follows a fresh start against the stub feed: the launcher intent opens SplashActivity, which
 * finishes after starting HomeActivity once sync runs. Each test goes through start, then reads
 * Home's calendar and standings by binding each adapter row and joining its texts, waiting on the
 * feed through assertRows. The matchday test presses the selector buttons with touch events and
 * later cuts the feed. The other tests remove the network through the shadow ConnectivityManager
 * or open the sliding menu from the home button.
 */
package com.ixvaza.pwleagues.ui.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.widget.PWLListView;
import com.ixvaza.pwleagues.widget.PWLSelectorView;
import com.ixvaza.spainleague.R;

import stubserver.StubServer;

/**
 * The start as a new user sees it: the launcher activity, the splash, Home with the stub league's
 * calendar and standings, the matchday buttons, the sliding menu and the network error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Rows as rows() renders them (date, time, teams, score, status) for the two matchdays the
	 * tests move between; matchday 4 is the one shown at start.
	 */
	private static final List<String> MATCHDAY_3 = Arrays.asList("SAT 7 MAR 18:00 RIV 0:0 EAS End",
			"SAT 7 MAR 20:00 WES 1:0 NOR End", "SAT 7 MAR 21:00 SOU 3:0 HIL End");
	private static final List<String> MATCHDAY_4 = Arrays.asList("SAT 14 MAR 18:00 NOR 2:0 RIV End",
			"SAT 14 MAR 20:00 HIL 2:0 EAS Live", "SAT 14 MAR 21:00 SOU 0:0 WES Live");

	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The launcher's part: the manifest's launcher activity, then the activity it starts. */
	private HomeActivity start() throws Exception {
		// Resolves the launcher activity from the manifest, so a change of launcher fails here
		// first.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		TestApp.startSync();
		// the ad stand-in fills no ad, and the splash moves on
		TestApp.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent home = shadowOf(splash).getNextStartedActivity();
		// The splash finishes itself once it has started Home.
		assertTrue(splash.isFinishing());
		return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
	}

	/** The text of each row of the list, as its adapter binds it. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds each row fresh, whatever the scroll state;
			// trim drops the trailing space that text() leaves.
			rows.add(text(list.getAdapter().getView(i, null, list), new StringBuilder()).toString().trim());
		}
		return rows;
	}

	/**
	 * Walks groups depth-first and appends each TextView's text with newlines turned into spaces
	 * plus one trailing space; views of other kinds add nothing.
	 */
	private static StringBuilder text(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText().toString().replace('\n', ' ')).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				text(((ViewGroup) v).getChildAt(i), sb);
			}
		}
		return sb;
	}

	/**
	 * Polls until the rows match; if the wait ends in an AssertionError, assertEquals fails
	 * instead, so the message shows both lists.
	 */
	private static void assertRows(List<String> expected, final PWLListView list) throws Exception {
		try {
			TestApp.idleUntil(() -> expected.equals(rows(list.getListView())));
		} catch (AssertionError e) {
			assertEquals(expected, rows(list.getListView()));
		}
	}

	/**
	 * Sends a down and an up touch at (1,1), idling the main looper between them, so the button's
	 * own touch handling runs rather than a performClick shortcut.
	 */
	private static void tap(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void launcherActivityLeadsToHomeWithTheCurrentMatchdayAndTheStandings() throws Exception {
		HomeActivity home = start();
		PWLListView calendar = (PWLListView) home.findViewById(R.id.cal_calendar);
		assertRows(MATCHDAY_4, calendar);
		assertEquals("4", ((PWLSelectorView) home.findViewById(R.id.cal_matchDays)).getSelectedItem());

		// Row 0 of matchday 4, NOR against RIV, is match 1041 of competition 23.
		calendar.getListView().performItemClick(null, 0, 0);
		Intent match = shadowOf(home).getNextStartedActivity();
		assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
		assertEquals("1041", match.getStringExtra("match_extra_id"));
		assertEquals("23", match.getStringExtra("competition_extra"));

		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		PWLListView standings = (PWLListView) home.findViewById(R.id.standings_listView);
		// position, team, points, played, won, drawn, lost, for, against, difference
		assertRows(Arrays.asList("1 WES 7 3 2 1 0 7 4 3", "2 NOR 7 4 2 1 1 5 3 2", "3 RIV 5 4 1 2 1 4 5 -1",
				"4 EAS 4 3 1 1 1 4 2 2", "5 SOU 3 3 1 0 2 3 4 -1", "6 HIL 1 3 0 1 2 2 7 -5"), standings);

		// Position 1, the second row NOR, gives team 503.
		standings.getListView().performItemClick(null, 1, 0);
		Intent team = shadowOf(home).getNextStartedActivity();
		assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
		assertEquals("503", team.getStringExtra("team_extra_id"));
	}

	@Test
	public void matchdayButtonsShowThatMatchdayRefreshGoesBackAndAnErrorShowsTheCachedPick() throws Exception {
		HomeActivity home = start();
		PWLListView calendar = (PWLListView) home.findViewById(R.id.cal_calendar);
		PWLSelectorView matchdays = (PWLSelectorView) home.findViewById(R.id.cal_matchDays);
		assertRows(MATCHDAY_4, calendar);

		tap(home.findViewById(R.id.pwl_selector_prev));
		assertRows(MATCHDAY_3, calendar);
		tap(home.findViewById(R.id.pwl_selector_prev));
		assertRows(Arrays.asList("SAT 14 FEB 18:00 WES 3:3 RIV End", "SAT 14 FEB 20:00 EAS 3:0 SOU End",
				"SAT 14 FEB 21:00 NOR 1:1 HIL End"), calendar);
		assertEquals("2", matchdays.getSelectedItem());

		// refresh reloads the calendar info, which brings back the current matchday
		shadowOf(home).clickMenuItem(R.id.menu_refresh);
		assertRows(MATCHDAY_4, calendar);
		assertEquals("4", matchdays.getSelectedItem());

		// feed gone: the matchday picked shows from the cache
		server.stop();
		// With the feed stopped, stepping back to matchday 3 fails to load, yet the selector still
		// moves and the list fills with rows cached from the earlier visit.
		tap(home.findViewById(R.id.pwl_selector_prev));
		TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(home.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
		assertEquals("3", matchdays.getSelectedItem());
		assertRows(MATCHDAY_3, calendar);
	}

	@Test
	public void noNetworkAtStartShowsTheErrorDialogWhoseReloadLoads() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the connected info so it can be restored; a null active network makes the app see
		// no connection at start.
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		HomeActivity home = start();
		// Idles so the error dialog fragment is committed before it is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment error = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
		assertNotNull(error);
		assertTrue(error.getDialog().isShowing());

		// The network comes back before the negative button is pressed, and that button reloads
		// the calendar.
		shadowOf(network).setActiveNetworkInfo(connected);
		((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertRows(MATCHDAY_4, (PWLListView) home.findViewById(R.id.cal_calendar));
	}

	@Test
	public void homeButtonOpensTheMenuWhoseEntryOpensItsScreen() throws Exception {
		HomeActivity home = start();
		// Clicking the action bar's home item opens the sliding menu.
		shadowOf(home).clickMenuItem(android.R.id.home);
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		assertTrue(menu.isShown());
		assertEquals(Arrays.asList("Home", "Stats", "Compare players", "More apps", "Follow us", "Contact",
				"Share the app", "Second League", "Cup"), rows(menu));

		// Item 1 is Stats; the menu must close and StatsActivity start.
		menu.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!menu.isShown());
		Intent stats = shadowOf(home).getNextStartedActivity();
		assertEquals(StatsActivity.class.getName(), stats.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(StatsActivity.class, stats).setup().get());
	}
}
