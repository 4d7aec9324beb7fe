/*
 * Shows knockout rounds with a selector and the matches of the selected round. A round is tracked
 * as a selector index and turned into the matchday value queried in the provider with
 * getRoundFromIndex. onActivityCreated builds CompetitionInfo, picks the current or saved index,
 * fills the selector and starts a CursorLoader for that round. Picking a round requests it through
 * PWLLoaderHelper and restarts the loader. post() refills the selector when calendar info arrives
 * and restarts the loader when a round arrives. onLoadFinished shows only results whose matchday
 * matches the current selection.
 */
package com.ixvaza.pwleagues.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
import com.ixvaza.pwleagues.widget.PWLRoundsListView;
import com.ixvaza.pwleagues.widget.PWLSelectorView;
import com.ixvaza.spainleague.R;

public class FragmentRounds extends BaseFragment implements PWLSelectorView.OnMatchdaySelectedListener, PWLCalendarListView.OnMatchSelectedListener
        , LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for the selector position saved in onSaveInstanceState.
     */
    private static final String SAVE_INSTANCE_SELECTOR_SELECTED_ROUND = "saved_round";
    private static final int MATCHS_LOADER = 61;

    private PWLRoundsListView mCalendar;
    private PWLSelectorView mMatchdaySelector;
    private CompetitionInfo competitionInfo;
    /**
     * Selector index, not a matchday value; 0 is the first round and the earliest one.
     */
    private int currentRoundIndex = 0;

    public FragmentRounds() {
        super();
    }

    @Override
    public String getAnalyticsUrl() {
        return "Phases_" + getCompetition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_rounds, container, false);
        mCalendar = (PWLRoundsListView) v.findViewById(R.id.calendar_calendar);
        mCalendar.setOnMatchSelectedListener(this);
        mCalendar.setCompetition(getCompetition());
        mCalendar.setIsVisible(isVisible);

        mMatchdaySelector = (PWLSelectorView) v.findViewById(R.id.calendar_matchdays);
        mMatchdaySelector.setOnMatchdaySelectedListener(this);
        mMatchdaySelector.addStatesFromChildren();

        return v;
    }

    @Override
    public void onMatchdaySelected(String matchdaySelected, int index) {
        // Stored first so onRefresh and onLoadFinished already use the new round.
        currentRoundIndex = index;
        Log.d(TAG, "onMatchdaySelected : " + matchdaySelected);

        onTrackUIEvent("phase_selection", matchdaySelected, getCompetition(), isSubleagueFragment());

        // With 4 rounds, index 1 gives 2^(4-1-1) = 4, so the matchday string is "4".
        String round = "" + getRoundFromIndex(competitionInfo.getTotalRounds(), index);

        // When loadRound returns true, the loader restarts with the new round's matchday;
        // otherwise the calendar gets a null cursor for the current round.
        if (PWLLoaderHelper.loadRound(getActivity(), getServiceQueue(), getCompetition(), round)) {
            showError();
            getLoaderManager().restartLoader(MATCHS_LOADER, getMatchdayBundle(round), this);
        } else {
            mCalendar.swapCursor(currentRoundIndex, getRoundFromIndex(competitionInfo.getTotalRounds(), currentRoundIndex), null);
        }
    }

    @Override
    protected boolean onRefresh() {
        // || short-circuits, so loadRound is called only when loadCalendarInfo returns false.
        setIsLoading(true);
        // The selected round is reloaded with the calendar info.
        return PWLLoaderHelper.loadCalendarInfo(getActivity(), getServiceQueue(), getCompetition())
                || PWLLoaderHelper.loadRound(getActivity(), getServiceQueue(), getCompetition(),
                        "" + getRoundFromIndex(competitionInfo.getTotalRounds(), currentRoundIndex));
    }

    @Override
    public void post(Type type, Bundle bundle) {
        int status = bundle.getInt("status", -1);
        switch (status) {
            case 0:
                setIsLoading(true);
                break;

            case 1:
                if (type == Type.CALENDAR_INFO) {
                    // The selector is refilled with currentRoundIndex kept selected; the last two
                    // arguments are the same as in onActivityCreated.
                    mMatchdaySelector.setItems(competitionInfo.getTotalRounds(), null, currentRoundIndex, 2);
                    setIsLoading(false);

                } else if (type == Type.ROUND) {
                    Log.d(TAG, "post RestStatus.FINISH_LOADING  ROUND");
                    // The status bundle itself becomes the loader args, and onCreateLoader reads
                    // extra_matchday from it.
                    getLoaderManager().restartLoader(MATCHS_LOADER, bundle, this);
                }
                break;

            case 2:
                setIsLoading(false);
                Toast.makeText(getActivity(), getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // competitionInfo is first set here, and onMatchdaySelected, onRefresh, onLoadFinished and
        // onLoaderReset all dereference it, so they must not run before this.
        competitionInfo = new CompetitionInfo(getActivity(), getCompetition());
        currentRoundIndex = competitionInfo.getCurrentRound();

        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent, and the boxed result is never null,
            // so a state without the key selects index 0.
            final Integer savedRoundIndex = savedInstanceState.getInt(SAVE_INSTANCE_SELECTOR_SELECTED_ROUND);
            if (savedRoundIndex != null) {
                currentRoundIndex = savedRoundIndex;
            }
        }

        mMatchdaySelector.setItems(competitionInfo.getTotalRounds(), null, currentRoundIndex, 2);


        // On re-creation LoaderManager keeps the existing loader and ignores this bundle; the
        // matchday check in onLoadFinished covers a loader still set to another round.
        getLoaderManager().initLoader(MATCHS_LOADER, getMatchdayBundle("" + getRoundFromIndex(competitionInfo.getTotalRounds(), currentRoundIndex)), this);
    }

    @Override
    public void onMatchSelected(String matchId) {
        onTrackUIEvent("match_selection", matchId, getCompetition(), isSubleagueFragment());
        getActivityHelper().goMatch(matchId, getCompetition());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMatchdaySelector != null) {
            // Saves the selector's own selected position, which is read back as currentRoundIndex.
            outState.putInt(SAVE_INSTANCE_SELECTOR_SELECTED_ROUND, mMatchdaySelector.getSelectedPosition());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, final Bundle bundle) {
        // Stays null for any id other than MATCHS_LOADER.
        Loader<Cursor> loader = null;
        final PWLUriHelper mUriHelper = new PWLUriHelper();

        switch (loaderId) {
            case MATCHS_LOADER:

                final String round = bundle.getString("extra_matchday");
                Log.d(TAG, "onCreateLoader MATCHS_LOADER round" + round);
                // Filters matches by competition and matchday, both bound as text, for example
                // {competition, "4"}.
                loader = new CursorLoader(getActivity(),
                        mUriHelper.buildMatchsUri(),
                        null,
                        "competition=? AND matchday=?",
                        new String[]{getCompetition(), round},
                        null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        switch (cursorLoader.getId()) {

            case MATCHS_LOADER:

                // Only rows of the round selected are shown: a load for an earlier selection, or
                // one that its data change reran, would be labelled with the later round.
                final int round = getRoundFromIndex(competitionInfo.getTotalRounds(), currentRoundIndex);
                // Index 1 of the selection args is the matchday; with 4 rounds and index 2 the
                // round is 2, so a cursor loaded for "4" is not shown, though the loading flag is
                // still cleared.
                if (("" + round).equals(((CursorLoader) cursorLoader).getSelectionArgs()[1])) {
                    mCalendar.swapCursor(currentRoundIndex, round, cursor);
                }
                setIsLoading(false);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

        switch (cursorLoader.getId()) {

            case MATCHS_LOADER:
                // Clears the calendar for the current round when the loader's cursor is released.
                mCalendar.swapCursor(currentRoundIndex, getRoundFromIndex(competitionInfo.getTotalRounds(), currentRoundIndex), null);
                break;
        }
    }

    private Bundle getMatchdayBundle(String matchday) {
        final Bundle bundle = new Bundle();
        bundle.putString("extra_matchday", matchday);
        return bundle;
    }

    // Playoff rounds halve in size: the last round has 1 match, the one before 2, and so on
    private int getRoundFromIndex(int total, int roundIndex) {
        // Math.pow returns a double that is cast to int: with 4 rounds, index 0 gives 8 and index
        // 3 gives 1; an index of total or more gives 2^-1 or less, which truncates to 0.
        return (int) Math.pow(2, total - roundIndex - 1);
    }

    @Override
    public void onCustomResume() {
        super.onCustomResume();

        if (mCalendar != null) {
            mCalendar.setIsVisible(true);
        }

    }

    @Override
    public void onCustomPause() {
        super.onCustomPause();

        if (mCalendar != null) {
            mCalendar.setIsVisible(false);
        }
    }
}
