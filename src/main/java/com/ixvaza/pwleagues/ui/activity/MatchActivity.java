/*
 * Shows one match from the intent's "match_extra_id" and "competition_extra" extras. A local
 * content-provider row fills the header and team short names right away. An async REST load
 * through MATCH_LOADER then delivers a Match, and setupRemoteData fills the score, goal lists,
 * narration, team stats and lineup from it. Three radio buttons switch the first three ViewFlipper
 * children; the fourth, the player tab, opens only when a player is picked in the lineup. That tab
 * reads mMatch, so it depends on a finished remote load.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.IconMarginSpan;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.Goal;
import com.ixvaza.pwleagues.data.model.Live;
import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.MatchPlayerStats;
import com.ixvaza.pwleagues.data.model.MatchTeamStats;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.service.RestAsyncTaskLoader;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.util.StyleableSpannableStringBuilder;
import com.ixvaza.pwleagues.widget.PWLLineUpView;
import com.ixvaza.pwleagues.widget.PWLStatsBarView;
import com.ixvaza.pwleagues.widget.PWLTeamFlagView;
import com.ixvaza.spainleague.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<ModelResult>, View.OnClickListener,
		PWLLineUpView.PlayerSelectedListener {
	
	/**
	 * Loader id; onCreateLoader and onLoadFinished act on this id and ignore any other.
	 */
	private static final int MATCH_LOADER = 98;
	
	/**
	 * Bundle key under which onSaveInstanceState stores the flipper's displayed child index.
	 */
	private static final String MATCH_TAB_TAG = "match_tab_tag";

	/**
	 * These values go straight to ViewFlipper.setDisplayedChild, so each is a child index in the
	 * flipper layout.
	 */
	private static final int MATCH_TAB_NARRATION = 0;
	private static final int MATCH_TAB_ESTATISTICS = 1;
	private static final int MATCH_TAB_LINEUP = 2;
	/**
	 * No radio button maps to this tab; only onPlayerSelected opens it, and a restored state
	 * pointing here is turned back into the lineup tab.
	 */
	private static final int MATCH_TAB_PLAYER = 3;
	
	/** intent extra for match id */
	private String matchId;

	/**
	 * Set only by setupRemoteData after a successful load; null until then, yet updatePlayerStats
	 * dereferences it.
	 */
	private Match mMatch;

	/**
	 * Short names read from the local row; used as flag keys, header labels and lineup team names,
	 * and still null if no local row was found.
	 */
	private String localShortName;

	private String visitorShortName;

	private ViewFlipper viewFlipper;

	private RadioButton radio1;

	private RadioButton radio2;

	private RadioButton radio3;

	private RadioGroup radioGroup;

	private PWLLineUpView lineUpView;

	/**
	 * True only for the doRefresh call made in initialize, so onRefresh can tell PWLLoaderHelper
	 * that this is the first load rather than a later refresh.
	 */
	private boolean isInit;

	@Override
	protected String getAnalyticsUrl() {
		return "Match";
	}

	@Override
	protected String getShareLink() {
		// Builds "partido/<competition>/<language>/<matchId>"; e.g. competition "liga", locale
		// language "es" and id "123" give "partido/liga/es/123".
		return "partido/" + getCompetition() + "/"
				+ getResources().getConfiguration().locale.getLanguage() + "/"
				+ matchId;
	}

	@Override
	protected String getShareGAType() {
		return "share_match";
	}

	@Override
	protected int getScreenIdIndex() {
		return -1;
	}

	@Override
	protected boolean onRefresh() {
		// Starts MATCH_LOADER with no arguments; the result comes back in onLoadFinished, and
		// isInit is forwarded unchanged.
		return PWLLoaderHelper.loadAsync(this, getSupportLoaderManager(),
				this, MATCH_LOADER, null, isInit);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match);

		String competition = null;
		// Both extras are required; if either is missing the activity logs, finishes and never
		// calls initialize, so no views or fields are set up.
		if (getIntent() != null) {
			matchId = getIntent().getStringExtra(
					"match_extra_id");
			competition = getIntent().getStringExtra("competition_extra");
		}

		if (matchId != null && competition != null) {
			setCompetition(competition);
			initialize(savedInstanceState);
		} else {
			Log.e(TAG, "onCreate Error getting MATCH_EXTRA_ID from intent");
			finish();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// viewFlipper stays null when onCreate finished early, so nothing is saved in that case.
		if (viewFlipper != null) {
			outState.putInt(MATCH_TAB_TAG, viewFlipper.getDisplayedChild());
		}
	}

	private void initialize(Bundle savedInstanceState) {
		ImageButton btnShare = (ImageButton) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);

		PWLUriHelper mUriHelper = new PWLUriHelper();

		ContentResolver cr = getContentResolver();

		// Reads the stored match row for this id and competition so the header can show before the
		// network result; only the first row is used, and with no row the header keeps its layout
		// defaults.
		Cursor cursor = cr.query(mUriHelper.buildMatchsUri(), null,
				"match_id=? AND competition=?", new String[] { matchId, getCompetition() },
				null);

		if (cursor != null) {
			if(cursor.moveToFirst()) {
				setupLocalData(cursor);
			}
			cursor.close();
		}
		initializeViewFlipper(savedInstanceState);

		// isInit is raised only around this call, so refreshes triggered later reach the helper
		// with false.
		isInit = true;
		doRefresh();
		isInit = false;

		// updateMatchStats calls setLocal and setVisitor on this view when a load finishes, so it
		// must be assigned by then.
		lineUpView = (PWLLineUpView) findViewById(R.id.lineupView);
		lineUpView.setCompetition(getCompetition());
		lineUpView.setOnPlayerSelectedListener(this);
	}

	private void initializeViewFlipper(Bundle savedInstanceState) {
		radio1 = (RadioButton) findViewById(R.id.radio0);
		radio2 = (RadioButton) findViewById(R.id.radio1);
		radio3 = (RadioButton) findViewById(R.id.radio2);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);

		radio1.setOnClickListener(radioButtonListener);
		radio2.setOnClickListener(radioButtonListener);
		radio3.setOnClickListener(radioButtonListener);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(MATCH_TAB_TAG)) {
			int state = savedInstanceState.getInt(MATCH_TAB_TAG);
			// The player tab needs a selection and mMatch, neither of which is saved, so the
			// lineup tab is shown instead.
			if(state == MATCH_TAB_PLAYER) {
				state = MATCH_TAB_LINEUP;
			}
			showTab(state);
		}
	}

	private void showTab(int tabIndex) {
		viewFlipper.setDisplayedChild(tabIndex);
	}

	/**
	 * Maps each radio button to one of the first three tabs. radio2 is also checked explicitly
	 * because onPlayerSelected clears the group's check.
	 */
	private View.OnClickListener radioButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int id = v.getId();

			if (id == R.id.radio0) {
				showTab(MATCH_TAB_NARRATION);
			} else if (id == R.id.radio1) {
				showTab(MATCH_TAB_ESTATISTICS);
			} else if (id == R.id.radio2) {
				showTab(MATCH_TAB_LINEUP);
				radioGroup.check(R.id.radio2);
			}
		}
	};
	

	@Override
	public void onPlayerSelected(int arrayPosition, boolean isLocal) {
		// The player tab has no radio button, so no button stays checked while it shows.
		radioGroup.clearCheck();
		showTab(MATCH_TAB_PLAYER);
		// arrayPosition indexes the chosen team's players list inside mMatch, so this needs a
		// completed remote load.
		updatePlayerStats(arrayPosition, isLocal);
	}


	/**
	 * Fills the header from the cursor row. The match_status column is used as an index into
	 * R.array.match_status, so a value outside that array throws. The score is built as
	 * "<goals_local> - <goals_visitor>", e.g. "2 - 1".
	 */
	private void setupLocalData(Cursor cursor) {
		
		localShortName = cursor.getString(cursor
				.getColumnIndex("local_shortname"));
		
		visitorShortName = cursor.getString(cursor
				.getColumnIndex("visitor_shortname"));

		PWLTeamFlagView localFlag = (PWLTeamFlagView) findViewById(R.id.match_flag_local);
		localFlag.setTeamFlag(localShortName, getCompetition());

		// set up visitor flag
		PWLTeamFlagView visitorFlag = (PWLTeamFlagView) findViewById(R.id.match_flag_visitor);
		visitorFlag.setTeamFlag(visitorShortName, getCompetition());

		((TextView) findViewById(R.id.match_team_local))
				.setText(localShortName);
		((TextView) findViewById(R.id.match_team_visitor))
				.setText(visitorShortName);

		((TextView) findViewById(R.id.match_local_name))
				.setText(localShortName);

		((TextView) findViewById(R.id.match_visitor_name))
				.setText(visitorShortName);

		((TextView) findViewById(R.id.match_status)).setText(getResources()
				.getStringArray(R.array.match_status)[cursor.getInt(cursor
				.getColumnIndex("match_status"))]);

		((TextView) findViewById(R.id.match_goals))
				.setText(cursor.getString(cursor
						.getColumnIndex("goals_local"))
						+ " - "
						+ cursor.getString(cursor
								.getColumnIndex("goals_visitor")));
	}

	/**
	 * Keeps the match for the player tab, overwrites the status and score shown from the local
	 * row, then rebuilds goals, stats, lineup and narration from the remote data.
	 */
	private void setupRemoteData(Match match) {
		mMatch = match;
		((TextView) findViewById(R.id.match_status)).setText(getResources()
				.getStringArray(R.array.match_status)[mMatch.status]);

		((TextView) findViewById(R.id.match_goals)).setText(mMatch.goalsLocal
				+ " - " + mMatch.goalsVisitor);

		inflateGoals(match.matchStatsLocal.goalEvents, true);// local
		inflateGoals(match.matchStatsVisitor.goalEvents, false); // visitor

		updateMatchStats(match.matchStatsLocal, match.matchStatsVisitor);
		inflateNarration(match.narration);

	}

	/**
	 * Builds all narration entries into one spannable text shown by a single TextView.
	 */
	private void inflateNarration(List<Live> liveList) {

		LinearLayout linearLive = (LinearLayout) findViewById(R.id.linear_match_live);
		linearLive.removeAllViews();

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		int start = 0;
		int size = liveList.size();

		// Bitmap order matches the values stored in iconIds.
		Bitmap[] bitmaps = {
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_comparative_goals),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_match_shot),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_match_thunder),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_red_card),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_yellow_card) };

		// Keys are compared with live.iconType; any other or null type gets no icon but the same
		// leading margin.
		Map<String, Integer> iconIds = new HashMap<String, Integer>();
		iconIds.put("goal", 0);
		iconIds.put("attempt saved", 1);
		iconIds.put("penalty", 2);
		iconIds.put("red card", 3);
		iconIds.put("yellow card", 4);

		// leading margin of the narration text, by screen density
		int margin;

		// Margin in pixels picked by density bucket; densities not listed fall back to 38, the
		// medium value.
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			margin = 28;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			margin = 38;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
		case DisplayMetrics.DENSITY_XXHIGH:
			margin = 72;
			break;
		case DisplayMetrics.DENSITY_TV:
		case DisplayMetrics.DENSITY_HIGH:
			margin = 52;
			break;
		default:
			margin = 38;
			break;
		}

		// Walks the list from its last element to its first, so the last entry ends up at the top
		// of the text.
		for (int i = size - 1; i >= 0; i--) {
			Live live = liveList.get(i);
			// Each entry adds "\n " + time + "\n" + narration + "\n": start is its leading
			// newline, start+1 the space and start+2 the first character of the time. E.g. time
			// "45" and narration "Goal" from start 0 give a length of 10.
			ssb.append("\n " + live.time + "\n" + live.narration + "\n");
			int end = ssb.length();

			Integer iconId = iconIds.get(live.iconType);

			if (iconId != null) {
				// With an icon, the icon span covers only the space at start+1 (offsets 1..2 in
				// the example) and the margin span covers offsets 2..10. Without an icon, the
				// margin span begins at start+1 instead.
				ssb.setSpan(new LeadingMarginSpan.Standard(margin), start + 2,
						end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new IconMarginSpan(bitmaps[iconId], 4), start + 1,
						start + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				ssb.setSpan(new LeadingMarginSpan.Standard(margin), start + 1,
						end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// The next entry's spans start where this one ended, e.g. at 10.
			start = end;
		}

		TextView tx = new TextView(this);
		tx.setText(ssb);
		linearLive.addView(tx);

	}

	/**
	 * Rebuilds one side's goal list as small text rows such as "23' X" for minute 23 and name X.
	 */
	private void inflateGoals(List<Goal> goals, boolean isLocal) {

		LinearLayout linearGoals = (LinearLayout) findViewById(isLocal ? R.id.match_linear_goals_local
				: R.id.match_linear_goals_visitor);

		// Cleared first so a repeated load does not add duplicate rows.
		linearGoals.removeAllViews();

		for (Goal goal : goals) {
			TextView goalText = new TextView(this);
			goalText.setTextAppearance(this, R.style.Pwl_TextView_Small);
			goalText.setText(goal.minutes + "' " + goal.name);

			linearGoals.addView(goalText);
		}

	}

	/**
	 * Shows team totals. Text pairs put the local value in blue and the visitor value in gray, and
	 * bars take both values. Integer.parseInt throws NumberFormatException on any non-numeric
	 * string here.
	 */
	private void updateMatchStats(MatchTeamStats localStats,
			MatchTeamStats visitorStats) {

		CharacterStyle blue = new ForegroundColorSpan(getResources().getColor(
				R.color.pwl_match_blue));

		CharacterStyle gray = new ForegroundColorSpan(getResources().getColor(
				R.color.pwl_match_gray));

		((TextView) findViewById(R.id.match_possesion))
				.setText(new StyleableSpannableStringBuilder()
						.appendWithStyle(blue, localStats.posession)
						.appendText(" - ")
						.appendWithStyle(gray, visitorStats.posession));

		((TextView) findViewById(R.id.match_stats_goals))
				.setText(new StyleableSpannableStringBuilder()
						.appendWithStyle(blue, localStats.goals)
						.appendText(" - ")
						.appendWithStyle(gray, visitorStats.goals));

		((TextView) findViewById(R.id.match_yellow_card))
				.setText(new StyleableSpannableStringBuilder()
						.appendWithStyle(blue, localStats.yellowCard)
						.appendText(" - ")
						.appendWithStyle(gray, visitorStats.yellowCard));

		((TextView) findViewById(R.id.match_red_card))
				.setText(new StyleableSpannableStringBuilder()
						.appendWithStyle(blue, localStats.redCard)
						.appendText(" - ")
						.appendWithStyle(gray, visitorStats.redCard));

		PWLStatsBarView statsBar = (PWLStatsBarView) findViewById(R.id.match_statistics_shots_target);
		statsBar.setFirstValue(Integer.parseInt(localStats.shots));
		statsBar.setSecondValue(Integer.parseInt(visitorStats.shots));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_statistics_attack_moves);
		statsBar.setFirstValue(Integer.parseInt(localStats.attackGames));
		statsBar.setSecondValue(Integer.parseInt(visitorStats.attackGames));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_statistics_saves);
		statsBar.setFirstValue(Integer.parseInt(localStats.saves));
		statsBar.setSecondValue(Integer.parseInt(visitorStats.saves));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_statistics_corners);
		statsBar.setFirstValue(Integer.parseInt(localStats.corners));
		statsBar.setSecondValue(Integer.parseInt(visitorStats.corners));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_statistics_offsides);
		statsBar.setFirstValue(Integer.parseInt(localStats.offsides));
		statsBar.setSecondValue(Integer.parseInt(visitorStats.offsides));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_statistics_fouls);
		statsBar.setFirstValue(Integer.parseInt(localStats.fouls));
		statsBar.setSecondValue(Integer.parseInt(visitorStats.fouls));

		// Lineup rows use the short names from the local row.
		lineUpView.setLocal(localStats.players, localStats.teamFormation,
				localShortName);
		lineUpView.setVisitor(visitorStats.players,
				visitorStats.teamFormation, visitorShortName);
	}

	/**
	 * Fills the player tab for one player of one team. Text fields read "player - team", e.g. 1
	 * goal of 2 team goals shows "1 - 2". Bars take the player value as first value and the team
	 * value as total.
	 */
	private void updatePlayerStats(int position, boolean isLocal) {
		MatchTeamStats matchStats = null;

		if (isLocal) {
			matchStats = mMatch.matchStatsLocal;
		} else {
			matchStats = mMatch.matchStatsVisitor;
		}

		MatchPlayerStats playerStats = matchStats.players.get(position);

		((TextView) findViewById(R.id.match_player_name))
				.setText(playerStats.name);

		// set up the player's team flag
		PWLTeamFlagView localFlag = (PWLTeamFlagView) findViewById(R.id.match_player_flag);
		localFlag.setTeamFlag(isLocal ? localShortName : visitorShortName, getCompetition());

		((TextView) findViewById(R.id.match_player_time))
				.setText(playerStats.min + " - " + mMatch.matchTime);
		((TextView) findViewById(R.id.match_player_goals))
				.setText(playerStats.goals + " - " + matchStats.goals);
		((TextView) findViewById(R.id.match_player_yellow_card))
				.setText(playerStats.yellowCard + " - "
						+ matchStats.yellowCard);
		((TextView) findViewById(R.id.match_player_red_card))
				.setText(playerStats.redCard + " - " + matchStats.redCard);

		// Position 0 gets the goalkeeper bars (goals against, saves) and hides shots and assists;
		// any other value does the reverse. Visibility is set both ways because the same views are
		// reused for each selected player.
		if (playerStats.playerPosition == 0) {

			PWLStatsBarView statsBar = (PWLStatsBarView) findViewById(R.id.match_player_goalkeeper_goals);
			statsBar.setVisibility(View.VISIBLE);
			statsBar.setFirstValue(Integer.parseInt(playerStats.goalsAgainst));
			statsBar.setTotal(Integer.parseInt(matchStats.goalsAgainst));

			statsBar = (PWLStatsBarView) findViewById(R.id.match_player_goalkeeper_saves);
			statsBar.setVisibility(View.VISIBLE);
			statsBar.setFirstValue(Integer.parseInt(playerStats.saves));
			statsBar.setTotal(Integer.parseInt(matchStats.saves));

			statsBar = (PWLStatsBarView) findViewById(R.id.match_player_shots_target);
			statsBar.setVisibility(View.GONE);

			statsBar = (PWLStatsBarView) findViewById(R.id.match_player_assists);
			statsBar.setVisibility(View.GONE);

		} else {
			PWLStatsBarView statsBar = (PWLStatsBarView) findViewById(R.id.match_player_shots_target);
			statsBar.setVisibility(View.VISIBLE);
			statsBar.setFirstValue(Integer.parseInt(playerStats.shots));
			statsBar.setTotal(Integer.parseInt(matchStats.shots));

			statsBar = (PWLStatsBarView) findViewById(R.id.match_player_assists);
			statsBar.setVisibility(View.VISIBLE);
			statsBar.setFirstValue(Integer.parseInt(playerStats.assists));
			statsBar.setTotal(Integer.parseInt(matchStats.assists));

			statsBar = (PWLStatsBarView) findViewById(R.id.match_player_goalkeeper_goals);
			statsBar.setVisibility(View.GONE);

			statsBar = (PWLStatsBarView) findViewById(R.id.match_player_goalkeeper_saves);
			statsBar.setVisibility(View.GONE);
		}

		// These bars are shown for every position, and their visibility is never changed.
		PWLStatsBarView statsBar = (PWLStatsBarView) findViewById(R.id.match_player_passes);
		statsBar.setFirstValue(Integer.parseInt(playerStats.passes));
		statsBar.setTotal(Integer.parseInt(matchStats.passes));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_player_incomplete_passes);
		statsBar.setFirstValue(Integer.parseInt(playerStats.badPasses));
		statsBar.setTotal(Integer.parseInt(matchStats.badPasses));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_player_ball_recoveries);
		statsBar.setFirstValue(Integer.parseInt(playerStats.ballRecoveries));
		statsBar.setTotal(Integer.parseInt(matchStats.ballRecoveries));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_player_ball_lost);
		statsBar.setFirstValue(Integer.parseInt(playerStats.ballLost));
		statsBar.setTotal(Integer.parseInt(matchStats.ballLost));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_player_fouls);
		statsBar.setFirstValue(Integer.parseInt(playerStats.fouls));
		statsBar.setTotal(Integer.parseInt(matchStats.fouls));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_player_fouled);
		statsBar.setFirstValue(Integer.parseInt(playerStats.fouled));
		statsBar.setTotal(Integer.parseInt(matchStats.fouled));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_player_dribblings);
		statsBar.setFirstValue(Integer.parseInt(playerStats.dribblings));
		statsBar.setTotal(Integer.parseInt(matchStats.dribblings));

		statsBar = (PWLStatsBarView) findViewById(R.id.match_player_offsides);
		statsBar.setFirstValue(Integer.parseInt(playerStats.offsides));
		statsBar.setTotal(Integer.parseInt(matchStats.offsides));

	}

	@Override
	public Loader<ModelResult> onCreateLoader(int id, Bundle args) {
		// Returns null for any id other than MATCH_LOADER.
		RestAsyncTaskLoader loader = null;

		switch (id) {
		case MATCH_LOADER:
			loader = new RestAsyncTaskLoader(this, Type.MATCH, getCompetition(),
					matchId);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ModelResult> loader, ModelResult result) {
		switch (loader.getId()) {
		case MATCH_LOADER:
			// The loading state is cleared whether or not the load succeeded.
			setIsLoading(false);
			// Only a successful result is cast to Match; on failure the screen keeps the local
			// header data and mMatch is unchanged.
			if (result != null && result.getStatus()) {
				Match match = (Match) result;
				setupRemoteData(match);
			} else {
				Log.e(TAG,
						"onLoadFinished result status Error, message : "
								+ (result != null ? result.getErrorMessage() : null));
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<ModelResult> loader) {

	}

	@Override
	public void onClick(View v) {
		// Only the share button registers this activity as its listener (radio buttons use
		// radioButtonListener), so every click here shares.
		onShare();
	}

}
