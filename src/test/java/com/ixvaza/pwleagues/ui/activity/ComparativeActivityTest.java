/*
 * Opens ComparativeActivity the way the sliding menu does, through PWLInterstitialActivity, after
 * a full first load has stored the 42 players of competition 23. It checks the pair shown against
 * the stored player rows and the feed's player_stats files. Helpers map shown names back to player
 * ids through the content provider and compare each bar's text with the feed values. They also
 * drive the choose-players dialog's two AutoCompleteTextViews by typing and tapping suggestions.
 * After opening and after OK, the tests idle the main looper until the activity's loaders stop, so
 * assertions see loaded stats.
 */
package com.ixvaza.pwleagues.ui.activity;

import static com.ixvaza.pwleagues.ui.activity.StatsActivityTest.assertOpensPlayer;
import static com.ixvaza.pwleagues.ui.activity.StatsActivityTest.feed;
import static com.ixvaza.pwleagues.ui.activity.StatsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.app.PWLApplication;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.ui.dialog.PWLComparativeChoosePlayersFragmentDialog;
import com.ixvaza.pwleagues.widget.PWLTeamFlagView;
import com.ixvaza.spainleague.R;

import stubserver.StubServer;

/**
 * The comparison as the sliding menu opens it (through the interstitial), on the stub league's
 * stored players, and its choose-players dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ComparativeActivityTest {

	private StubServer server;
	private ComparativeActivity comparative;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
		// Sync is started before the first load is queued, so the queued load can run.
		TestApp.startSync();
		// the players are stored by the first load, as the splash screen queues it
		PWLApplication app = (PWLApplication) RuntimeEnvironment.getApplication();
		// Queues the same first load the splash screen does, for competition 23. Setup waits until
		// all 42 players are stored, because the comparison picks its pair from the stored
		// players.
		PWLLoaderHelper.loadInit(app, app.getServiceQueue(), "23");
		TestApp.idleUntil(() -> StatsActivityTest.count(app, new PWLUriHelper().buildPlayersUri(), null) == 42);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void openComparative() throws Exception {
		// Menu row 2 is the comparison entry, and its intent goes to the interstitial first.
		Intent intent = StatsActivityTest.menuIntent(2);
		assertEquals(PWLInterstitialActivity.class.getName(), intent.getComponent().getClassName());
		Activity interstitial = Robolectric.buildActivity(PWLInterstitialActivity.class, intent).setup().get();
		// the ad stand-in fills nothing: the interstitial moves on at once, not after its timeout
		TestApp.idleFor(50);
		// After only 50 ms the interstitial must be finishing and have started the comparison.
		assertTrue(interstitial.isFinishing());
		intent = shadowOf(interstitial).getNextStartedActivity();
		assertEquals(ComparativeActivity.class.getName(), intent.getComponent().getClassName());
		comparative = Robolectric.buildActivity(ComparativeActivity.class, intent).setup().get();
		waitForStats();
	}

	private void waitForStats() throws Exception {
		// Idles until the LoaderManager has no running loaders. It is also used after the dialog's
		// OK, which loads the new pair.
		TestApp.idleUntil(() -> !comparative.getSupportLoaderManager().hasRunningLoaders());
	}

	private String text(int id) {
		return StatsActivityTest.text(comparative.getWindow().getDecorView(), id);
	}

	/** The stored player of the given known name: id, short team name, position. */
	private String[] stored(String where, String arg) {
		// Exactly one row must match, so a known name shared by two players fails here rather than
		// picking either. The row holds id, team, position code and known name, in that order.
		Cursor c = comparative.getContentResolver().query(new PWLUriHelper().buildPlayersUri(), null, where,
				new String[] { arg }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String[] row = { c.getString(c.getColumnIndex("player_id")), c.getString(c.getColumnIndex("player_team")),
				c.getString(c.getColumnIndex("player_position")), c.getString(c.getColumnIndex("player_knownname")) };
		c.close();
		return row;
	}

	/** The ids of the pair shown, from the names shown. */
	private String[] shownIds() {
		// The shown names are turned back into ids through player_knownname, which relies on each
		// shown name being unique in the table.
		return new String[] { stored("player_knownname=?", text(R.id.comparative_name_player1))[0],
				stored("player_knownname=?", text(R.id.comparative_name_player2))[0] };
	}

	/**
	 * Joins the text of every TextView under v depth first, each followed by a space; other
	 * non-group views add nothing. If a bar held "40% | 12" and "8 | 60%", the result would be
	 * "40% | 12 8 | 60% ".
	 */
	private static String allText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all.append(allText(((ViewGroup) v).getChildAt(i)));
		}
		return all.toString();
	}

	/** A bar shows both players' values, as "share% | first" and "second | share%". */
	private boolean barShows(int id, String key, JSONObject first, JSONObject second) throws Exception {
		String bar = allText(comparative.findViewById(id));
		// Space delimiters make the match exact. With a first value of 12, a shown "| 120 " does
		// not match "| 12 ".
		return bar.contains("| " + first.getString(key) + " ") && bar.contains(" " + second.getString(key) + " |");
	}

	/**
	 * Checks each side n = 1 and 2 in turn. For each side it compares name, flag, appearances,
	 * minutes, goals, assists and cards with the stored row and the feed's v object, then checks
	 * the bars that depend on position.
	 */
	private void assertShowsPair(String id1, String id2) throws Exception {
		String[] p1 = stored("player_id=?", id1);
		String[] p2 = stored("player_id=?", id2);
		JSONObject s1 = feed("player_stats/" + id1 + ".json").getJSONObject("v");
		JSONObject s2 = feed("player_stats/" + id2 + ".json").getJSONObject("v");
		String[][] players = { p1, p2 };
		JSONObject[] stats = { s1, s2 };
		for (int i = 0; i < 2; i++) {
			String n = String.valueOf(i + 1);
			assertEquals(players[i][3], text(id("comparative_name_player" + n)));
			BitmapDrawable flag = (BitmapDrawable) ((PWLTeamFlagView) comparative.findViewById(
					id("comparative_flag_player" + n))).getDrawable();
			// The flag must be pixel-equal to the team's large asset under folder 23, with the
			// short team name in lower case.
			assertTrue(flag.getBitmap().sameAs(BitmapFactory.decodeStream(comparative.getAssets().open(
					"23/large/" + players[i][1].toLowerCase() + ".png"))));
			// Appearances and minutes are shown as the label string, one space, then the feed
			// value.
			assertEquals(comparative.getString(R.string.comparative_appearances) + " "
					+ stats[i].getString("partidosJugados"), text(id("comparative_appearances" + n)));
			assertEquals(comparative.getString(R.string.comparative_minutes) + " "
					+ stats[i].getString("minutosJugados"), text(id("comparative_min" + n)));
			assertEquals(stats[i].getString("goles"), text(id("comparative_goals" + n)));
			assertEquals(stats[i].getString("Asistencias"), text(id("comparative_assists" + n)));
			assertEquals(stats[i].getString("tarjetasAmarillas"), text(id("comparative_yellow_card" + n)));
			assertEquals(stats[i].getString("tarjetasRojas"), text(id("comparative_red_card" + n)));
		}
		// Position code 0 is goalkeeper, and the first player's code decides which bars must be
		// visible. Goalkeepers get saves and goals conceded; other positions get shots on target
		// and dribbling.
		boolean goalkeepers = "0".equals(p1[2]);
		assertEquals(goalkeepers, comparative.findViewById(R.id.comparative_goalkeeper_saves).isShown());
		assertEquals(goalkeepers, comparative.findViewById(R.id.comparative_goalkeeper_goals).isShown());
		assertEquals(!goalkeepers, comparative.findViewById(R.id.comparative_shots_target).isShown());
		assertEquals(!goalkeepers, comparative.findViewById(R.id.comparative_dribbling).isShown());
		if (goalkeepers) {
			assertTrue(barShows(R.id.comparative_goalkeeper_saves, "paradas", s1, s2));
			assertTrue(barShows(R.id.comparative_goalkeeper_goals, "golesRecibidos", s1, s2));
		} else {
			assertTrue(barShows(R.id.comparative_shots_target, "remates", s1, s2));
			assertTrue(barShows(R.id.comparative_dribbling, "regatesBuenos", s1, s2));
		}
		// The passes and fouled bars show for every position. The passes key is the feed's field
		// name exactly as written.
		assertTrue(barShows(R.id.comparative_passes, "Total Successful Passes ( Excl Crosses and Corners )", s1, s2));
		assertTrue(barShows(R.id.comparative_fouled, "faltasRecibidas", s1, s2));
	}

	private int id(String name) {
		// Looks an id up by its resource name, which lets the loop build comparative_name_player1
		// and comparative_name_player2 from n.
		return comparative.getResources().getIdentifier(name, "id", comparative.getPackageName());
	}

	private Dialog openDialog() throws Exception {
		// The more button shows the dialog as a fragment tagged PlayerChooseFragmentDialog, and 50
		// ms of idling lets that fragment be added.
		comparative.findViewById(R.id.comparative_more_btn).performClick();
		TestApp.idleFor(50);
		Dialog dialog = ((PWLComparativeChoosePlayersFragmentDialog) comparative.getSupportFragmentManager()
				.findFragmentByTag("PlayerChooseFragmentDialog")).getDialog();
		assertTrue(dialog.isShowing());
		// the window manager's part on a device: the dialog's window is shown and has the focus
		Object root = dialog.getWindow().getDecorView().getViewRootImpl();
		// Marks the dialog's root view visible and gives it window focus. The suggestion popups
		// that type asserts on are shown in that window.
		ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		// 100 ms of looper time lets the focus change be handled before any typing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return dialog;
	}

	/** Types in a field of the dialog; the suggestions shown: id, name, position of each. */
	private static List<String[]> type(Dialog dialog, int fieldId, String text) throws Exception {
		AutoCompleteTextView field = (AutoCompleteTextView) dialog.findViewById(fieldId);
		// The field gets focus before its text is set, so typing filters it. After 50 ms of idling
		// the popup must be showing.
		field.requestFocus();
		field.setText(text);
		TestApp.idleFor(50);
		List<String[]> suggestions = new ArrayList<String[]>();
		assertTrue(field.isPopupShowing());
		// Suggestions are read from the adapter's cursor in cursor order, not from the popup's
		// views. The name column here is player_name, not the known name.
		Cursor c = ((CursorAdapter) field.getAdapter()).getCursor();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			suggestions.add(new String[] { c.getString(c.getColumnIndex("player_id")),
					c.getString(c.getColumnIndex("player_name")), c.getString(c.getColumnIndex("player_position")) });
		}
		return suggestions;
	}

	/** Taps a suggestion of the field's list. */
	private static void choose(Dialog dialog, int fieldId, int index) {
		AutoCompleteTextView field = (AutoCompleteTextView) dialog.findViewById(fieldId);
		// The popup's list is reached through AutoCompleteTextView's private mPopup field.
		// Clicking a row with its own view, position and id selects it the way a tap would.
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
		list.performItemClick(list.getAdapter().getView(index, null, list), index, list.getItemIdAtPosition(index));
	}

	@Test
	public void showsTwoRandomPlayersOfOnePositionAndOpensTheirProfilesAndTheShare() throws Exception {
		openComparative();

		// The pair is picked at random, so the test reads it back instead of expecting fixed ids.
		// The two must differ and share a position code.
		String[] ids = shownIds();
		assertNotEquals(ids[0], ids[1]);
		assertEquals(stored("player_id=?", ids[0])[2], stored("player_id=?", ids[1])[2]);
		assertShowsPair(ids[0], ids[1]);

		// Each profile button opens the player screen of its own side.
		comparative.findViewById(R.id.comparative_profile1).performClick();
		assertOpensPlayer(comparative, ids[0]);
		comparative.findViewById(R.id.comparative_profile2).performClick();
		assertOpensPlayer(comparative, ids[1]);

		comparative.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(comparative).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share data is comparativa/23/, then the current locale's language, such as en, then
		// both ids.
		assertEquals("comparativa/23/" + comparative.getResources().getConfiguration().locale.getLanguage() + "/"
				+ ids[0] + "/" + ids[1], share.getData().toString());
		assertEquals("share_comparison", share.getStringExtra("share_google_analytics_type_extra"));
		// The share screen must accept this data and stay open.
		assertFalse(Robolectric.buildActivity(ShareActivity.class, share).setup().get().isFinishing());
	}

	@Test
	public void choosingTwoGoalkeepersShowsThemWithTheGoalkeeperBars() throws Exception {
		openComparative();
		Dialog dialog = openDialog();

		// "alb" must give exactly one suggestion, Adam Alba, whose position code 0 makes him a
		// goalkeeper.
		List<String[]> first = type(dialog, R.id.comparative_dialog_player1, "alb");
		assertEquals(1, first.size());
		assertEquals("Adam Alba", first.get(0)[1]);
		choose(dialog, R.id.comparative_dialog_player1, 0);
		String goalkeeper = first.get(0)[0];
		assertEquals("0", first.get(0)[2]);

		// only other goalkeepers, of any team, are suggested for the second player
		List<String[]> second = type(dialog, R.id.comparative_dialog_player2, "r");
		// Five other goalkeepers match "r". Each must have code 0, and none may be the first
		// player.
		assertEquals(5, second.size());
		for (String[] s : second) {
			assertEquals("0", s[2]);
			assertNotEquals(goalkeeper, s[0]);
		}
		String[] before = shownIds();
		// Takes suggestion 1 when suggestion 0 is already the shown second player, so the pair
		// checked after OK really changes.
		int pick = second.get(0)[0].equals(before[1]) ? 1 : 0;
		choose(dialog, R.id.comparative_dialog_player2, pick);
		dialog.findViewById(R.id.comparite_dialog_ok).performClick();
		// OK closes the dialog, and the new pair shows once the loaders finish.
		assertFalse(dialog.isShowing());

		waitForStats();
		assertShowsPair(goalkeeper, second.get(pick)[0]);
	}

	@Test
	public void choosingTheFirstPlayerAgainEmptiesTheSecondAndOkThenChangesNothing() throws Exception {
		openComparative();
		String[] before = shownIds();
		Dialog dialog = openDialog();

		// Fills both fields: a goalkeeper first, then the first suggestion for "e" in the second
		// field.
		type(dialog, R.id.comparative_dialog_player1, "alb");
		choose(dialog, R.id.comparative_dialog_player1, 0);
		type(dialog, R.id.comparative_dialog_player2, "e");
		choose(dialog, R.id.comparative_dialog_player2, 0);
		// Picks a player of position 1 in the first field, which changes the position. The second
		// field, filled for the old position, must then be emptied.
		List<String[]> first = type(dialog, R.id.comparative_dialog_player1, "Bruno");
		choose(dialog, R.id.comparative_dialog_player1, 0);
		assertEquals("1", first.get(0)[2]);
		assertEquals("", ((TextView) dialog.findViewById(R.id.comparative_dialog_player2)).getText().toString());

		// With the second field empty, OK closes the dialog but the pair stays. After 100 ms the
		// same ids and the same values are still shown.
		dialog.findViewById(R.id.comparite_dialog_ok).performClick();
		TestApp.idleFor(100);
		assertFalse(dialog.isShowing());
		assertEquals(before[0], shownIds()[0]);
		assertEquals(before[1], shownIds()[1]);
		assertShowsPair(before[0], before[1]);
	}
}
