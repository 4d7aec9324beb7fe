/*
 * Shows one player's details across two tabs: profile data from the local content provider, and
 * statistics loaded remotely. onCreate needs the player id extra and finishes at once without it.
 * Otherwise initialize starts the stats loader, fills the profile from the stored player row, and
 * restores the selected tab. When the loader delivers, onLoadFinished fills the statistics views.
 * The position read from the local row decides whether the goalkeeper panel is shown. The share
 * button builds its link from the competition, locale language and player id.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.PlayerStats;
import com.ixvaza.pwleagues.service.RestAsyncTaskLoader;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.util.PWLDateUtils;
import com.ixvaza.pwleagues.widget.PWLNameAndFlagView;
import com.ixvaza.spainleague.R;

import java.text.ParseException;

/**
 * Player Activity
 * 
 * This Activity is used for showing the Player details
 */
public class PlayerActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<ModelResult>, View.OnClickListener {

    /**
     * Loader id passed to PWLLoaderHelper.loadAsync; onCreateLoader builds a PLAYER_STATS loader
     * whatever id it receives.
     */
    private static final int PLAYER_STATS_LOADER = 11;
    
    // Key we use to restore the activity state
    private static final String VIEWFLIPPER_TAB_TAG = "tab_tag";
    
    /**
     * Index into R.array.player_position, -1 until setupLocalData reads the stored player. Index
     * 0 also turns on the goalkeeper panel in setupRemoteData.
     */
    private int playerPosition = -1;

    // Change between the tabs
    private ViewFlipper viewFlipper;
    private RadioButton radio1;
    private RadioButton radio2;
    
    private static final int PLAYER_TAB_0 = 0;
    private static final int PLAYER_TAB_1 = 1;

    private String playerId;
    private String playerName;
    /**
     * True only while doRefresh runs inside initialize, so an onRefresh call made then passes true
     * to loadAsync and later refreshes pass false.
     */
    private boolean isInit;

    @Override
    protected String getAnalyticsUrl() {
        return "PlayerStats";
    }

    @Override
    protected int getScreenIdIndex() {
        return -1;
    }

    @Override
    protected String getShareLink() {
        // For a locale with language "es" and player id "123" this gives
        // "jugador/<competition>/es/123".
        return "jugador/" + getCompetition() + "/"
                + getResources().getConfiguration().locale.getLanguage() 
                + "/" + playerId;
    }

    @Override
    protected String getShareGAType() {
        return "share_playerstats";
    }

    @Override
    protected boolean onRefresh() {
        return PWLLoaderHelper.loadAsync(this, getSupportLoaderManager(), this,
                PLAYER_STATS_LOADER, null, isInit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        if (getIntent() != null) {
            playerId = getIntent().getStringExtra("player_extra_id");
            Log.d(TAG, "onCreate teamId : " + playerId);
        }

        // No player id means nothing can be queried or loaded, so the activity closes before any
        // view is wired.
        if (playerId == null) {
            Log.e(TAG, "onCreate Error getting PLAYER_EXTRA_ID from intent");
            finish();
            return;
        }

        initialize(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // viewFlipper is still null when onCreate finished early, and then no tab index is saved.
        if (viewFlipper != null) {
            outState.putInt(VIEWFLIPPER_TAB_TAG,
                    viewFlipper.getDisplayedChild());
        }
    }

    /**
     * Initializes the activity
     */
    private void initialize(Bundle savedInstanceState) {
        // Sets the flag around doRefresh to mark this as the first load; it is reset right away so
        // later refreshes are treated as ordinary ones.
        isInit = true;
        doRefresh();
        isInit = false;

        // Share initialization
        ImageButton btnShare = (ImageButton) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);

        // Retrieves the player to initialize the content
        final PWLUriHelper mUriHelper = new PWLUriHelper();
        ContentResolver cr = getContentResolver();

        // Selects the stored row whose player_id matches, with the id bound to the placeholder
        // rather than concatenated into the query.
        Cursor cursor = cr.query(mUriHelper.buildPlayersUri(), null,
                "player_id=?", new String[] { playerId }, null);

        // Load only if a player is found
        if (cursor.moveToFirst()) {
            // With no matching row the profile views keep their layout text and playerPosition
            // stays -1, so the goalkeeper panel is never shown.
            setupLocalData(cursor);
        }
        cursor.close();

        // initialize tab
        initializeViewFlipper(savedInstanceState);
    }

    /**
     * Load the local information for the Player
     * 
     * @param cursor
     *            : cursor with the player information
     */
    private void setupLocalData(Cursor cursor) {

        // setup name and flag
        playerName = cursor.getString(cursor.getColumnIndex("player_knownname"));
        final PWLNameAndFlagView flagAnNameView = (PWLNameAndFlagView) findViewById(R.id.flagAndNameView);
        // get shortname of team
        final String teamShortname = cursor.getString(cursor
                .getColumnIndex("player_team"));
        // setup views to main player data
        flagAnNameView.setName(playerName);
        flagAnNameView.setFlag(teamShortname, getCompetition());

        ((TextView) findViewById(R.id.player_team))
                .setText(cursor.getString(cursor
                        .getColumnIndex("team_name")));

        // The stored position is used directly as an array index: 0 selects the first entry of
        // R.array.player_position and also marks a goalkeeper for setupRemoteData.
        playerPosition = cursor.getInt(cursor
                .getColumnIndex("player_position"));

        final String[] positions = getResources().getStringArray(
                R.array.player_position);
        ((TextView) findViewById(R.id.player_position)).setText(positions[playerPosition]);

        ((TextView) findViewById(R.id.player_number)).setText(getString(R.string.player_number) + " "
                + cursor.getString(cursor.getColumnIndex("player_dorsal")));

        // When formatBirthdate throws ParseException, the label is still shown, followed by " -"
        // in place of the date.
        try {
            String birthdate = PWLDateUtils.formatBirthdate(cursor.getString(cursor
                    .getColumnIndex("player_birthdate")));
            ((TextView) findViewById(R.id.player_bday)).setText(getString(R.string.player_bday) + " " + birthdate);
        } catch (ParseException e) {
            ((TextView) findViewById(R.id.player_bday)).setText(getString(R.string.player_bday) + " -");
            Log.e(TAG, "setupLocalData ERROR parsing birthdate");
        }

        ((TextView) findViewById(R.id.player_height_weight)).setText(getString(R.string.player_height_weight) + " "
                + cursor.getString(cursor
                        .getColumnIndex("player_height")) + "/"
                + cursor.getString(cursor
                        .getColumnIndex("player_weight")));
    }

    /**
     * Copies each PlayerStats field into its view; only the passes, dribbling and bad-dribbling
     * rows get a localized label in front.
     */
    private void setupRemoteData(PlayerStats player) {
        ((TextView) findViewById(R.id.player_ap_s)).setText(player.ap + " (" + player.s + ")");
        ((TextView) findViewById(R.id.player_min)).setText(player.min);

        ((TextView) findViewById(R.id.player_goals)).setText(player.goals);
        ((TextView) findViewById(R.id.player_outside_box)).setText(player.outsideBox);
        ((TextView) findViewById(R.id.player_inside_box)).setText(player.insideBox);
        ((TextView) findViewById(R.id.player_penalty)).setText(player.penalty);
        ((TextView) findViewById(R.id.player_left_foot)).setText(player.leftFoot);
        ((TextView) findViewById(R.id.player_right_foot)).setText(player.rightFoot);
        ((TextView) findViewById(R.id.player_head)).setText(player.head);

        ((TextView) findViewById(R.id.player_assists)).setText(player.assists);
        ((TextView) findViewById(R.id.player_passes))
                .setText(getString(R.string.player_passes) + " " +
                player.passes);
        ((TextView) findViewById(R.id.player_incomplete_passes))
                .setText(getString(R.string.player_incomplete_passes) + " " +
                        player.incompletePasses);
        ((TextView) findViewById(R.id.player_offsides)).setText(player.offsides);
        ((TextView) findViewById(R.id.player_dribbling))
                .setText(getString(R.string.player_dribbling) + " "
                        + player.dribblings);
        ((TextView) findViewById(R.id.player_bad_dribbling))
                .setText(getString(R.string.player_bad_dribbling) + " " +
                        player.badDribblings);
        ((TextView) findViewById(R.id.player_fouls)).setText(player.fouls);
        ((TextView) findViewById(R.id.player_fouled)).setText(player.fouled);
        ((TextView) findViewById(R.id.player_yellow_card)).setText(player.yellowCard);
        ((TextView) findViewById(R.id.player_red_card)).setText(player.redCard);

        ((TextView) findViewById(R.id.player_ball_recoveries))
                .setText(player.ballRecoveries);
        ((TextView) findViewById(R.id.player_ball_lost))
                .setText(player.ballLost);

        // Goalkeeper extras: the hidden panel 2 is made visible and panel 3 gets the rounded
        // background. No branch here hides the panel again.
        if (playerPosition == 0) {
            ((LinearLayout) findViewById(R.id.layout_panel_player_2)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layout_panel_player_3)).setBackgroundResource(R.drawable.panel_blue_round_bg);
            ((TextView) findViewById(R.id.player_goalkeeper_goals)).setText(player.goalkeeperGoals);
            ((TextView) findViewById(R.id.player_goalkeeper_saves)).setText(player.goalkeeperSaves);
        }
    }

    /**
     * Initializes the Tab selection and the ViewFlipper
     */
    private void initializeViewFlipper(Bundle savedInstanceState) {
        radio1 = (RadioButton) findViewById(R.id.radio0);
        radio2 = (RadioButton) findViewById(R.id.radio2);

        viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        radio1.setOnClickListener(radioButtonListener);
        radio2.setOnClickListener(radioButtonListener);

        // A tab is restored only when onSaveInstanceState stored one; on a first start the flipper
        // keeps its default child.
        if (savedInstanceState != null) {
            if(savedInstanceState.containsKey(VIEWFLIPPER_TAB_TAG)){
                showTab(savedInstanceState.getInt(VIEWFLIPPER_TAB_TAG));
            }
        }
    }

    /**
     * Displays a given tab
     * 
     * @param tab Index of the tab to display
     */
    private void showTab(int tab) {
        viewFlipper.setDisplayedChild(tab);
    }

    /**
     * Listener for the Radio Buttons
     */
    private View.OnClickListener radioButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int id = v.getId();

            // The view ids and tab indices differ: radio0 maps to tab 0 and radio2 to tab 1.
            if (id == R.id.radio0) {
                showTab(PLAYER_TAB_0);
            } else if (id == R.id.radio2) {
                showTab(PLAYER_TAB_1);
            }
        }
    };

    @Override
    public Loader<ModelResult> onCreateLoader(int id, Bundle args) {
        // Requests PLAYER_STATS for the current competition and playerId; onLoadFinished casts the
        // successful result to PlayerStats.
        return new RestAsyncTaskLoader(this, Type.PLAYER_STATS,
                getCompetition(), playerId);
    }

    @Override
    public void onLoadFinished(Loader<ModelResult> loader, ModelResult data) {

        // The loading state is cleared whether or not the request succeeded; on failure the
        // message is only logged and the stats views keep their current text.
        setIsLoading(false);
        if (data.getStatus()) {
            setupRemoteData((PlayerStats) data);
        } else {
            Log.e(TAG,
                    "onLoadFinished result status Error, message : " + data.getErrorMessage());
        }

    }

    @Override
    public void onLoaderReset(Loader<ModelResult> loader) {
    }

    /**
     * Only the share button registers this activity as its click listener (the radio buttons use
     * radioButtonListener), so every click here means share.
     */
    @Override
    public void onClick(View v) {
        // Call the Share method
        onShare();
    }
}
