/*
 * Shows the current competition's standings table, read through a CursorLoader from the teams URI
 * and sorted by points. onRefresh asks PWLLoaderHelper for the ranking, and post() only toggles
 * the loading indicator or logs an error; the new rows reach the list through onLoadFinished.
 * Tapping a team opens it, but only outside a subleague.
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

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.widget.PWLStandingsListView;
import com.ixvaza.spainleague.R;

public class FragmentStandings extends BaseFragment implements PWLStandingsListView.OnTeamSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Analytics name; a subleague appends the competition, giving "Standings_" followed by the
     * competition.
     */
    private static final String ANALYTICS_TAG = "Standings";
    private PWLStandingsListView mStandings;
    /**
     * Loader id; it only has to be distinct within this fragment's LoaderManager.
     */
    private static final int RANKING_LOADER_ID = 77;

    public FragmentStandings() {
        super();
    }

    @Override
    public String getAnalyticsUrl() {
        return isSubleagueFragment() ? ANALYTICS_TAG + "_" + getCompetition() : ANALYTICS_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_standings, container, false);

        mStandings = (PWLStandingsListView) v.findViewById(R.id.standings_listView);
        mStandings.setOnTeamSelected(this);
        mStandings.setIsVisible(isVisible);

        return v;
    }

    @Override
    protected boolean onRefresh() {
        setIsLoading(true);
        return PWLLoaderHelper.loadRanking(getActivity(), getServiceQueue(), getCompetition());
    }

    @Override
    public void post(Type type, Bundle bundle) {
        // 0 shows loading; 2 logs the service message; status 1 and a missing status (-1) are
        // ignored, because onLoadFinished clears the indicator.
        int status = bundle.getInt("status", -1);
        switch (status) {
            case 0:
                setIsLoading(true);
                break;
            case 2:
                setIsLoading(false);
                Log.e(TAG, "post, Error loading Tops. Error message: " + bundle.getString("message"));
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        Log.d(TAG, "onActivityCreated");

        getLoaderManager().initLoader(RANKING_LOADER_ID, null, this);
    }


    @Override
    public void onTeamSelected(String teamId) {
        // In a subleague a tap does nothing: no analytics and no navigation.
        if (!isSubleagueFragment()) {
            onTrackUIEvent("standings_selection", teamId, getCompetition(), isSubleagueFragment());
            getActivityHelper().goTeam(teamId);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        PWLUriHelper mUriHelper = new PWLUriHelper();

        // All columns, with rows limited to the current competition and sorted by team_points,
        // highest first; the order of teams with equal points is left to the provider.
        return new CursorLoader(getActivity(),
                mUriHelper.buildTeamsUri(),
                null,
                "competition=?",
                new String[]{getCompetition()},
                "team_points DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        mStandings.swapCursor(cursor);
        // The indicator is cleared only after the list has the new cursor.
        setIsLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

        // Releases the cursor from the list when the loader resets.
        mStandings.swapCursor(null);
    }

    @Override
    public void onCustomResume() {
        super.onCustomResume();
        if (mStandings != null) {
            mStandings.setIsVisible(true);
        }
    }

    @Override
    public void onCustomPause() {
        super.onCustomPause();
        if (mStandings != null) {
            mStandings.setIsVisible(false);
        }
    }

}
