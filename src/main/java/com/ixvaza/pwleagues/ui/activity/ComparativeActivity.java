/*
 * Shows two players of the current competition side by side with their statistics. On first
 * creation it picks a random player and then the next row with the same position from the players
 * content provider. After recreation it restores the six saved strings and the goalkeeper flag
 * instead. The two IDs feed a loader that fetches the comparison, and onLoadFinished fills the
 * text views and stat bars, with isGoalkeeper choosing between the goalkeeper and outfield bars.
 * Choosing players in the dialog overwrites all six fields and the flag, then reloads and redraws
 * the header; the share link and analytics labels reuse the same IDs.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.Comparison;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.PlayerStats;
import com.ixvaza.pwleagues.service.RestAsyncTaskLoader;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.dialog.PWLComparativeChoosePlayersFragmentDialog;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.pwleagues.widget.PWLStatsBarView;
import com.ixvaza.pwleagues.widget.PWLTeamFlagView;
import com.ixvaza.spainleague.R;

public class ComparativeActivity extends BaseActivity
		implements
			PWLComparativeChoosePlayersFragmentDialog.OnChoosePlayersListener,
			View.OnClickListener,
			LoaderManager.LoaderCallbacks<ModelResult> {
	public static final int DIALOG_COMPARATIVE = 300;

	/**
	 * Loader ID handed to PWLLoaderHelper.loadAsync; onCreateLoader builds the same comparison
	 * loader whatever ID it receives.
	 */
	private static final int COMPARATIVE_LOADER = 12;

	/**
	 * Saved-state key for a six-string array whose fixed order (two IDs, two names, two team
	 * codes) selectCurrentPlayers reads back by index.
	 */
	private static final String BUNDLE_PLAYERS = "players";
	private static final String BUNDLE_ISGOALKEEPER = "isgoalkeeper";

	private String mPlayerId1;
	private String mPlayerId2;
	private String mPlayerName1;
	private String mPlayerName2;
	private String mTeamShort1;
	private String mTeamShort2;
	/**
	 * Decides which stat bars setupRemoteData shows; it is set from position 0 during random
	 * selection, restored from the bundle, or taken from the dialog.
	 */
	private boolean isGoalkeeper = false;
	/**
	 * True only for the doRefresh call inside initialize, so onRefresh passes true to loadAsync on
	 * the first load and false on every later refresh.
	 */
	private boolean isInit;

	@Override
	protected String getAnalyticsUrl() {
		return "Comparative";
	}

	@Override
	protected String getShareLink() {
		// For example, with language "es" and IDs 12 and 34 this yields
		// "comparativa/<competition>/es/12/34".
		return "comparativa/" + this.getCompetition() + "/"
				+ this.getResources().getConfiguration().locale.getLanguage()
				+ "/" + mPlayerId1 + "/" + mPlayerId2;
	}

	@Override
	protected String getShareGAType() {
		return "share_comparison";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comparative);
		initialize(savedInstanceState);
	}

	/**
	 * The player fields must be filled before updatePlayersView and doRefresh, because both the
	 * header and onCreateLoader read them.
	 */
	private void initialize(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			selectCurrentPlayers(savedInstanceState);
		} else {
			selectRandomPlayers();
		}

		updatePlayersView();

		isInit = true;
		doRefresh();
		isInit = false;

		// Listeners are attached after the first load has started; all four buttons share this
		// activity's onClick.
		Button moreComparativeButton = (Button) this
				.findViewById(R.id.comparative_more_btn);
		Button profilePlayer1 = (Button) this
				.findViewById(R.id.comparative_profile1);
		Button profilePlayer2 = (Button) this
				.findViewById(R.id.comparative_profile2);

		ImageButton share = (ImageButton) this.findViewById(R.id.btn_share);

		share.setOnClickListener(this);

		moreComparativeButton.setOnClickListener(this);
		profilePlayer1.setOnClickListener(this);
		profilePlayer2.setOnClickListener(this);

	}

	@Override
	protected boolean onRefresh() {
		// Starts the comparison loader with no arguments and returns whatever the helper reports.
		return PWLLoaderHelper.loadAsync(this, getSupportLoaderManager(), this,
				COMPARATIVE_LOADER, null, isInit);
	}

	/**
	 * Assumes the array exists and holds at least six entries written by onSaveInstanceState; a
	 * missing goalkeeper flag falls back to false.
	 */
	private void selectCurrentPlayers(Bundle bundle) {
		String[] data = bundle.getStringArray(BUNDLE_PLAYERS);

		mPlayerId1 = data[0];
		mPlayerId2 = data[1];
		mPlayerName1 = data[2];
		mPlayerName2 = data[3];
		mTeamShort1 = data[4];
		mTeamShort2 = data[5];
		isGoalkeeper = bundle.getBoolean(BUNDLE_ISGOALKEEPER, false);
	}

	private void selectRandomPlayers() {
		PWLUriHelper mUriHelper = new PWLUriHelper();
		ContentResolver cr = getContentResolver();
		// Ordering by RANDOM() makes the first row a random player of this competition, and the
		// second player is the next row with the same position in that shuffled order.
		Cursor cursor = cr.query(mUriHelper.buildPlayersUri(), null,
				"players.competition=?", new String[]{this.getCompetition()
						},
				"RANDOM()");

		boolean namePlayerSet = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mPlayerId1 = cursor.getString(cursor
						.getColumnIndex("player_id"));
				mTeamShort1 = cursor.getString(cursor
						.getColumnIndex("player_team"));
				mPlayerName1 = cursor.getString(cursor
						.getColumnIndex("player_knownname"));
				int playerPosition = cursor.getInt(cursor
						.getColumnIndex("player_position"));
				// position 0 is the goalkeeper
				isGoalkeeper = (playerPosition == 0);
				// Stops at the first row whose position matches player 1's. If no other player
				// shares the position, the second player's fields keep their previous values,
				// which are null on first creation.
				while (cursor.moveToNext() && !namePlayerSet) {
					if (playerPosition == cursor.getInt(cursor
							.getColumnIndex("player_position"))) {
						mPlayerId2 = cursor.getString(cursor
								.getColumnIndex("player_id"));
						mTeamShort2 = cursor.getString(cursor
								.getColumnIndex("player_team"));
						mPlayerName2 = cursor.getString(cursor
								.getColumnIndex("player_knownname"));
						namePlayerSet = true;
					}
				}
			}
			// A null cursor leaves every field untouched; an empty one is closed without setting
			// anything.
			cursor.close();
		}

	}

	/**
	 * Redraws only the header (flags and names) from the current fields; the statistics arrive
	 * separately through the loader.
	 */
	public void updatePlayersView() {
		((PWLTeamFlagView) this.findViewById(R.id.comparative_flag_player1))
				.setTeamFlag(mTeamShort1, this.getCompetition());
		((TextView) this.findViewById(R.id.comparative_name_player1))
				.setText(mPlayerName1);
		((PWLTeamFlagView) this.findViewById(R.id.comparative_flag_player2))
				.setTeamFlag(mTeamShort2, this.getCompetition());
		((TextView) this.findViewById(R.id.comparative_name_player2))
				.setText(mPlayerName2);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Order must match the indexes read in selectCurrentPlayers; a change here must be
		// mirrored there.
		outState.putStringArray(BUNDLE_PLAYERS, new String[]{mPlayerId1,
				mPlayerId2, mPlayerName1, mPlayerName2, mTeamShort1, mTeamShort2
		});
		outState.putBoolean(BUNDLE_ISGOALKEEPER, isGoalkeeper);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPlayersChoosed(String player1Id, String player2Id,
	                             String teamShort1, String teamShort2, String playerName1,
	                             String playerName2, boolean isGoalkeeper) {
		// The callback passes team codes before names, unlike the bundle order, so each field is
		// assigned by name, not by position.
		mPlayerId1 = player1Id;
		mPlayerId2 = player2Id;
		mTeamShort1 = teamShort1;
		mTeamShort2 = teamShort2;
		mPlayerName1 = playerName1;
		mPlayerName2 = playerName2;
		this.isGoalkeeper = isGoalkeeper;

		// Analytics label is the two IDs joined by a slash, for example "12/34".
		GoogleAnalyticsHelper.trackUIEvent(this, "comparative_players_selection",
				mPlayerId1 + "/" + mPlayerId2, 0L);

		// The IDs are already updated, so the reload fetches the new pair; the header is redrawn
		// right after.
		doRefresh();

		updatePlayersView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.comparative_more_btn) {
			PWLComparativeChoosePlayersFragmentDialog dialog = new PWLComparativeChoosePlayersFragmentDialog();
			dialog.setOnChoosePlayersListener(this);
			dialog.show(getSupportFragmentManager(), "PlayerChooseFragmentDialog");
		} else if (id == R.id.comparative_profile1) {
			GoogleAnalyticsHelper.trackUIEvent(this, "comparative_player_selection",
					mPlayerId1, 0L);

			getActivityHelper().goPlayer(mPlayerId1);
		} else if (id == R.id.comparative_profile2) {
			GoogleAnalyticsHelper.trackUIEvent(this, "comparative_player_selection",
					mPlayerId2, 0L);

			getActivityHelper().goPlayer(mPlayerId2);
		} else if (id == R.id.btn_share) {
			onShare();
		}
	}

	@Override
	protected int getScreenIdIndex() {
		return ActivityHelper.COMPARATIVES_ID;
	}

	@Override
	public Loader<ModelResult> onCreateLoader(int id, Bundle args) {
		// Built from the competition and the two IDs at the moment it is created.
		return new RestAsyncTaskLoader(this, Type.COMPARISON_STATS,
				this.getCompetition(), mPlayerId1, mPlayerId2);
	}

	@Override
	public void onLoadFinished(Loader<ModelResult> loader, ModelResult result) {
		// Cleared before the status check, so the loading state ends on failure as well.
		setIsLoading(false);

		if (result.getStatus()) {
			// On failure only a log line is written, and the previous statistics stay on screen.
			setupRemoteData((Comparison) result);
		} else {
			Log.e(TAG,
					"onLoadFinished result status Error, message : "
							+ result.getErrorMessage());
		}

	}

	@Override
	public void onLoaderReset(Loader<ModelResult> loader) {
	}

	/**
	 * Appearances and minutes get a localized label prefix, for example "<label> 12"; goals,
	 * assists and cards are shown as received. Every bar value goes through Integer.parseInt, so a
	 * null or non-numeric stat throws NumberFormatException.
	 */
	private void setupRemoteData(Comparison comparison) {

		PlayerStats player1 = comparison.getPlayer1();
		PlayerStats player2 = comparison.getPlayer2();

		((TextView) this.findViewById(R.id.comparative_appearances1))
				.setText(getString(R.string.comparative_appearances) + " "
						+ player1.ap);

		((TextView) this.findViewById(R.id.comparative_appearances2))
				.setText(getString(R.string.comparative_appearances) + " "
						+ player2.ap);

		((TextView) this.findViewById(R.id.comparative_min1))
				.setText(getString(R.string.comparative_minutes) + " "
						+ player1.min);

		((TextView) this.findViewById(R.id.comparative_min2))
				.setText(getString(R.string.comparative_minutes) + " "
						+ player2.min);

		((TextView) this.findViewById(R.id.comparative_goals1))
				.setText(player1.goals);
		((TextView) this.findViewById(R.id.comparative_goals2))
				.setText(player2.goals);

		((TextView) this.findViewById(R.id.comparative_assists1))
				.setText(player1.assists);
		((TextView) this.findViewById(R.id.comparative_assists2))
				.setText(player2.assists);

		((TextView) this.findViewById(R.id.comparative_yellow_card1))
				.setText(player1.yellowCard);
		((TextView) this.findViewById(R.id.comparative_yellow_card2))
				.setText(player2.yellowCard);

		((TextView) this.findViewById(R.id.comparative_red_card1))
				.setText(player1.redCard);
		((TextView) this.findViewById(R.id.comparative_red_card2))
				.setText(player2.redCard);

		// Each branch sets the visibility of all four position-specific bars, so switching between
		// a goalkeeper pair and an outfield pair leaves no bar from the other kind visible.
		if (isGoalkeeper) {
			PWLStatsBarView goalsConcededBar = (PWLStatsBarView) this
					.findViewById(R.id.comparative_goalkeeper_goals);
			goalsConcededBar.setVisibility(View.VISIBLE);
			goalsConcededBar
					.setFirstValue(Integer.parseInt(player1.goalkeeperGoals));
			goalsConcededBar
					.setSecondValue(Integer.parseInt(player2.goalkeeperGoals));

			PWLStatsBarView savesBar = (PWLStatsBarView) this
					.findViewById(R.id.comparative_goalkeeper_saves);
			savesBar.setVisibility(View.VISIBLE);
			savesBar.setFirstValue(Integer.parseInt(player1.goalkeeperSaves));
			savesBar.setSecondValue(Integer.parseInt(player2.goalkeeperSaves));

			PWLStatsBarView shotsTargetBar = (PWLStatsBarView) this
					.findViewById(R.id.comparative_shots_target);
			shotsTargetBar.setVisibility(View.GONE);

			PWLStatsBarView dribblingBar = (PWLStatsBarView) this
					.findViewById(R.id.comparative_dribbling);
			dribblingBar.setVisibility(View.GONE);
		} else {

			PWLStatsBarView shotsTargetBar = (PWLStatsBarView) this
					.findViewById(R.id.comparative_shots_target);
			shotsTargetBar.setVisibility(View.VISIBLE);
			shotsTargetBar.setFirstValue(Integer.parseInt(player1.shots));
			shotsTargetBar.setSecondValue(Integer.parseInt(player2.shots));

			PWLStatsBarView dribblingBar = (PWLStatsBarView) this
					.findViewById(R.id.comparative_dribbling);
			dribblingBar.setVisibility(View.VISIBLE);
			dribblingBar.setFirstValue(Integer.parseInt(player1.dribblings));
			dribblingBar.setSecondValue(Integer.parseInt(player2.dribblings));

			PWLStatsBarView goalsConcededBar = (PWLStatsBarView) this
					.findViewById(R.id.comparative_goalkeeper_goals);
			goalsConcededBar.setVisibility(View.GONE);

			PWLStatsBarView savesBar = (PWLStatsBarView) this
					.findViewById(R.id.comparative_goalkeeper_saves);
			savesBar.setVisibility(View.GONE);
		}

		// These six bars are filled for both goalkeepers and outfield players.
		PWLStatsBarView passesBar = (PWLStatsBarView) this
				.findViewById(R.id.comparative_passes);
		passesBar.setFirstValue(Integer.parseInt(player1.passes));
		passesBar.setSecondValue(Integer.parseInt(player2.passes));

		PWLStatsBarView incompletePassesBar = (PWLStatsBarView) this
				.findViewById(R.id.comparative_incomplete_passes);
		incompletePassesBar
				.setFirstValue(Integer.parseInt(player1.incompletePasses));
		incompletePassesBar
				.setSecondValue(Integer.parseInt(player2.incompletePasses));

		PWLStatsBarView ballLostBar = (PWLStatsBarView) this
				.findViewById(R.id.comparative_ball_lost);
		ballLostBar.setFirstValue(Integer.parseInt(player1.ballLost));
		ballLostBar.setSecondValue(Integer.parseInt(player2.ballLost));

		PWLStatsBarView ballRecoveriesBar = (PWLStatsBarView) this
				.findViewById(R.id.comparative_ball_recoveries);
		ballRecoveriesBar.setFirstValue(Integer.parseInt(player1.ballRecoveries));
		ballRecoveriesBar
				.setSecondValue(Integer.parseInt(player2.ballRecoveries));

		PWLStatsBarView foulsBar = (PWLStatsBarView) this
				.findViewById(R.id.comparative_fouls);
		foulsBar.setFirstValue(Integer.parseInt(player1.fouls));
		foulsBar.setSecondValue(Integer.parseInt(player2.fouls));

		PWLStatsBarView foulednBar = (PWLStatsBarView) this
				.findViewById(R.id.comparative_fouled);
		foulednBar.setFirstValue(Integer.parseInt(player1.fouled));
		foulednBar.setSecondValue(Integer.parseInt(player2.fouled));

	}

}
