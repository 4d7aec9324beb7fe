/*
 * Shows one team's details, taking the team id from the intent extra "team_extra_id" and finishing
 * the activity when that id is missing or matches no team row. Local data comes from the content
 * resolver: the team row fills the name, flag and overall standings, and the team's players are
 * laid out in two columns. Extended stats arrive from a loader whose successful result fills the
 * home and away standings and the stat lines. Two radio buttons switch a ViewFlipper between two
 * tabs, and the shown tab index is saved and restored when the activity is recreated.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.TeamStats;
import com.ixvaza.pwleagues.service.RestAsyncTaskLoader;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.pwleagues.util.StyleableSpannableStringBuilder;
import com.ixvaza.pwleagues.widget.PWLNameAndFlagView;
import com.ixvaza.spainleague.R;

public class TeamActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ModelResult>{

	/**
	 * Bundle key under which onSaveInstanceState stores the ViewFlipper's displayed child index.
	 */
	private static final String VIEWFLIPPER_TAB_TAG = "tab_tag";
	/**
	 * ViewFlipper child indexes: radio0 selects index 0 and radio2 selects index 1.
	 */
	private static final int TEAM_TAB_0 = 0;
	private static final int TEAM_TAB_1 = 1;
	/**
	 * Loader id passed to PWLLoaderHelper.loadAsync in onRefresh.
	 */
	private static final int TEAM_STATS_LOADER = 13;

	private String mTeamShortname;
	private int teamPosition;
	private String teamId = null;
	/**
	 * True only while initialize runs doRefresh, and passed as the last argument to loadAsync, so
	 * the first load can be told apart from later refreshes.
	 */
	private boolean isInit;

	private RadioButton radio1,radio2;
	private ViewFlipper viewFlipper;
	
	/**
	 * Maps the clicked button's id to a tab index; a click from any other view id does nothing.
	 */
	private View.OnClickListener radioButtonListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if(id == R.id.radio0){	
				showTab(TEAM_TAB_0);
			}
			else if(id == R.id.radio2){	
				showTab(TEAM_TAB_1);
			}
		}
	};
	
	
	@Override
	protected String getAnalyticsUrl() {
		return "TeamStats";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);

		// update the team id from the intent
		if(getIntent() != null){
			teamId = getIntent().getStringExtra("team_extra_id");
			Log.d(TAG, "onCreate teamId : " + teamId);
		}

		// Without an id there is nothing to query, so the activity finishes and returns before
		// initialize runs.
		if(null == teamId){
			Log.e(TAG, "onCreate Error getting TEAM_EXTRA_ID from intent");
			finish();
			return;
		}

		initialize(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (viewFlipper != null) {
	        // The index is saved only once initializeViewFlipper has set viewFlipper, which
	        // happens only after a team row was found.
	        outState.putInt(VIEWFLIPPER_TAB_TAG, viewFlipper.getDisplayedChild());
	    }
	}

	@Override
	protected boolean onRefresh() {
		return PWLLoaderHelper.loadAsync(this, getSupportLoaderManager(), this, TEAM_STATS_LOADER, null, isInit);
	}

	/**
	 * Queries the team row by teamId and, only when a row exists, builds the player list, fills
	 * local data, starts the remote load and wires the tabs, in that order; otherwise it finishes
	 * the activity.
	 */
	private void initialize(Bundle savedInstanceState){
		PWLUriHelper mUriHelper= new PWLUriHelper();
		ContentResolver cr = this.getContentResolver();

		// Get team's data
		Cursor cursor = cr.query(mUriHelper.buildTeamsUri(), null, "team_id=?",
				new String[]{teamId}, null);

		// Validate cursor
		if (cursor != null && cursor.moveToFirst()) {

			mTeamShortname = cursor.getString(cursor.getColumnIndex("team_shortname"));
			// team_position is read as a string and parsed, so a non-numeric value throws
			// NumberFormatException here.
			teamPosition = Integer.valueOf(cursor.getString(cursor.getColumnIndex("team_position")));

			// Set Player list's Data
			Cursor playersCursor = cr.query(
					mUriHelper.buildPlayersUri(),
					null,
					"player_team_id=?",
					new String[]{teamId},
					"player_position");

			// The players cursor is sorted by player_position and must stay open while
			// inflatePlayerList seeks through it by position; it is closed right afterwards.
			inflatePlayerList(playersCursor);
			playersCursor.close();

			// Set Local Data
			setupLocalData(cursor);

			// Set Remote Data Async
			isInit = true;
			// isInit is set to true just for this call so that the initial load is marked, then
			// reset so later refreshes pass false.
			doRefresh();
			isInit = false;

			// Runs after the data setup, so a restored tab is applied to a flipper whose views are
			// already filled.
			initializeViewFlipper(savedInstanceState);
		}
		else{
			Log.e(TAG, "initialize Error cursor is null or empty");
			finish();
		}
		// Closes the team cursor on both branches, because finish() does not stop the rest of this
		// method from running.
		if (cursor != null) {
			cursor.close();
		}

	}

	/**
	 * Reads from the team cursor's current row, so it must be called before initialize closes that
	 * cursor; the position shown is the already parsed teamPosition.
	 */
	private void setupLocalData(Cursor cursor){
		PWLNameAndFlagView flagAnNameView = (PWLNameAndFlagView) findViewById(R.id.flagAndNameView);
		flagAnNameView.setName(cursor.getString(cursor.getColumnIndex("team_name")));
		flagAnNameView.setFlag(mTeamShortname, getCompetition());

		// Standings
		((TextView)findViewById(R.id.team_position)).setText(String.valueOf(teamPosition));
		((TextView)findViewById(R.id.standings_p)).setText(cursor.getString(cursor.getColumnIndex("team_p")));
		((TextView)findViewById(R.id.standings_w)).setText(cursor.getString(cursor.getColumnIndex("team_w")));
		((TextView)findViewById(R.id.standings_d)).setText(cursor.getString(cursor.getColumnIndex("team_d")));
		((TextView)findViewById(R.id.standings_l)).setText(cursor.getString(cursor.getColumnIndex("team_l")));
		((TextView)findViewById(R.id.standings_gs)).setText(cursor.getString(cursor.getColumnIndex("team_gs")));
		((TextView)findViewById(R.id.standings_ga)).setText(cursor.getString(cursor.getColumnIndex("team_ga")));
		((TextView)findViewById(R.id.standings_gd)).setText(cursor.getString(cursor.getColumnIndex("team_gd")));
		((TextView)findViewById(R.id.standings_pts)).setText(cursor.getString(cursor.getColumnIndex("team_points")));

	}

	/**
	 * Filled only from onLoadFinished on a successful result. Each stat line is the label resource
	 * followed by a space and the value in a blue span, and the fouled and fouls lines add the
	 * penalty count in parentheses, for example 12 fouled with 2 penalties shows as "12 (2)".
	 */
	private void setupRemoteData(TeamStats team){
		// Scout Report
		((TextView)findViewById(R.id.team_coach)).setText(team.coach);

		// Standings
		((TextView)findViewById(R.id.standings_home_p)).setText(team.homeP);
		((TextView)findViewById(R.id.standings_home_w)).setText(team.homeW);
		((TextView)findViewById(R.id.standings_home_d)).setText(team.homeD);
		((TextView)findViewById(R.id.standings_home_l)).setText(team.homeL);
		((TextView)findViewById(R.id.standings_home_gs)).setText(team.homeGs);
		((TextView)findViewById(R.id.standings_home_ga)).setText(team.homeGa);
		((TextView)findViewById(R.id.standings_home_gd)).setText(team.homeGd);
		((TextView)findViewById(R.id.standings_home_pts)).setText(team.homePoints);
		((TextView)findViewById(R.id.standings_away_p)).setText(team.awayP);
		((TextView)findViewById(R.id.standings_away_w)).setText(team.awayW);
		((TextView)findViewById(R.id.standings_away_d)).setText(team.awayD);
		((TextView)findViewById(R.id.standings_away_l)).setText(team.awayL);
		((TextView)findViewById(R.id.standings_away_gs)).setText(team.awayGs);
		((TextView)findViewById(R.id.standings_away_ga)).setText(team.awayGa);
		((TextView)findViewById(R.id.standings_away_gd)).setText(team.awayGd);
		((TextView)findViewById(R.id.standings_away_pts)).setText(team.awayPoints);

		// Stats
		CharacterStyle blueForeground = new ForegroundColorSpan(getResources().getColor(R.color.pwl_blue_text));
		((TextView)findViewById(R.id.team_goals)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_goals))
				.appendWithStyle(blueForeground," " + team.goals));

		((TextView)findViewById(R.id.team_assists)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_assists))
				.appendWithStyle(blueForeground," " + team.assists));

		((TextView)findViewById(R.id.team_passes)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_passes))
				.appendWithStyle(blueForeground," " + team.passes));

		((TextView)findViewById(R.id.team_incomplete_passes)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_incomplete_passes)).
				appendWithStyle(blueForeground," " + team.incompletePasses));

		((TextView)findViewById(R.id.team_fouled_penalties)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_fouled_penalties)).
				appendWithStyle(blueForeground," " + team.fouled + " (" + team.fouledPenalties + ")"));

		((TextView)findViewById(R.id.team_goals_against)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_goals_against)).
				appendWithStyle(blueForeground," " + team.goalsAgainst));

		((TextView)findViewById(R.id.team_goals_saves)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_goals_saves)).
				appendWithStyle(blueForeground," " + team.saves));


		((TextView)findViewById(R.id.team_ball_recoveries)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_ball_recoveries)).
				appendWithStyle(blueForeground," " + team.ballRecoveries));

		((TextView)findViewById(R.id.team_ball_lost)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_ball_lost)).
				appendWithStyle(blueForeground," " + team.ballLost));

		((TextView)findViewById(R.id.team_fouls_penalties)).setText(new StyleableSpannableStringBuilder(getString(R.string.team_fouls_penalties)).
				appendWithStyle(blueForeground," " + team.fouls + " (" + team.foulsPenalties + ")"));

	}
	
	/**
	 * When no saved tab exists, the flipper keeps whichever child the layout shows first.
	 */
	private void initializeViewFlipper(Bundle savedInstanceState){
		radio1 = (RadioButton) findViewById(R.id.radio0);
		radio2 = (RadioButton) findViewById(R.id.radio2);

		viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		
		radio1.setOnClickListener(radioButtonListener);
		radio2.setOnClickListener(radioButtonListener);
		
		if (savedInstanceState != null && savedInstanceState.containsKey(VIEWFLIPPER_TAB_TAG)) {
			showTab(savedInstanceState.getInt(VIEWFLIPPER_TAB_TAG));
		}

	}
	
	/**
	 * The index is not range-checked; it comes from the radio listener or from the saved bundle.
	 */
	private void showTab(int tabIndex){
		viewFlipper.setDisplayedChild(tabIndex);
	}

	/**
	 * Rebuilds the player rows from scratch by clearing the container first, so calling it again
	 * does not duplicate rows.
	 */
	private void inflatePlayerList(Cursor cursor){
		int cursorSize = cursor.getCount();
		int position;

		LayoutInflater inflater = LayoutInflater.from(this);

		LinearLayout linearPlayerList = (LinearLayout)findViewById(R.id.team_players_linear);
		linearPlayerList.removeAllViews();

		// Players are split into two columns; the first column gets the extra one
		int size;
		// The row count is the ceiling of half the player count. For example, 7 players give 4
		// rows, and 6 players give 3 rows.
		if(cursorSize % 2 == 0)
			size = cursorSize/2;
		else
			size = cursorSize/2 + 1;

		String[] playerPositions = getResources().getStringArray(R.array.player_position_short);
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.list_item_team_players, linearPlayerList, false);

			LinearLayout linearPlayer1 = (LinearLayout)view.findViewById(R.id.player1);
			LinearLayout linearPlayer2 = (LinearLayout)view.findViewById(R.id.player2);

			TextView txViewPosition1 = (TextView)view.findViewById(R.id.player_position1);
			TextView txViewPosition2 = (TextView)view.findViewById(R.id.player_position2);

			TextView txViewName1 = (TextView)view.findViewById(R.id.player_name1);
			TextView txViewName2= (TextView)view.findViewById(R.id.player_name2);

			// The left column holds the first half of the sorted players, so row i shows player i
			// on the left and player i+size on the right.
			cursor.moveToPosition(i);

			position = cursor.getInt(cursor.getColumnIndex("player_position"));
			// player_position is used directly as an index into the short position names, so a
			// value outside that array's range throws.
			txViewPosition1.setText(playerPositions[position]);
			txViewName1.setText(cursor.getString(cursor.getColumnIndex("player_knownname")));
			// The tag stores the player id that onViewClickListener reads back when the row is
			// tapped.
			linearPlayer1.setTag(cursor.getString(cursor.getColumnIndex("player_id")));
			linearPlayer1.setOnClickListener(onViewClickListener);

			// Fills the right-hand slot only when a player exists for it. With 7 players and 4
			// rows, rows 0 to 2 take players 4 to 6 on the right, while row 3 would need index 7,
			// so its right slot stays empty and gets no click listener.
			if (i+size < cursorSize){
				cursor.moveToPosition(i+size);

				position = cursor.getInt(cursor.getColumnIndex("player_position"));

				txViewPosition2.setText(playerPositions[position]);
				txViewName2.setText(cursor.getString(cursor.getColumnIndex("player_knownname")));
				linearPlayer2.setTag(cursor.getString(cursor.getColumnIndex("player_id")));
				linearPlayer2.setOnClickListener(onViewClickListener);
			}
			linearPlayerList.addView(view);

		}


	}

	/**
	 * Casts the tag back to the player id, logs the selection to analytics with that id, then
	 * opens the player screen.
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			String playerId = (String)v.getTag();
			GoogleAnalyticsHelper.trackUIEvent(TeamActivity.this, "team_player_selection", playerId, 0L);
				getActivityHelper().goPlayer(playerId);
		}
	};

	// ************************************************************************************************************************************************************************************************
	// ****************************************************************************** Loader Callbacks *********************************************************************************************
	// ************************************************************************************************************************************************************************************************

	@Override
	public Loader<ModelResult> onCreateLoader(int id, Bundle args) {
		// Each load requests the TEAM_STATS type for the current competition and this activity's
		// teamId.
		return new RestAsyncTaskLoader(this, Type.TEAM_STATS, getCompetition(), teamId);
	}

	@Override
	public void onLoadFinished(Loader<ModelResult> loader, ModelResult result) {
		// The loading state is cleared whether or not the result succeeded; on failure only an
		// error is logged, and the remote fields keep their layout defaults.
		setIsLoading(false);
		if(result.getStatus()){
			// A successful result is cast to TeamStats, which matches the TEAM_STATS type
			// requested in onCreateLoader.
			setupRemoteData((TeamStats) result);
		}else{
			Log.e(TAG, "ERROR status");
		}
	}

	@Override
	public void onLoaderReset(Loader<ModelResult> loader) {

	}

    @Override
    protected int getScreenIdIndex() {
        return -1;
    }
}
