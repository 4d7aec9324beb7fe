/*
 * Lists the teams of the current competition, using four columns from the teams URI through a
 * CursorLoader. onRefresh requests the ranking through PWLLoaderHelper, the same request the
 * standings use, and rows reach the list in onLoadFinished. post() only toggles the loading
 * indicator or logs errors. Selecting a team logs an analytics event and opens that team.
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
import com.ixvaza.pwleagues.widget.PWLTeamListView;
import com.ixvaza.spainleague.R;

public class FragmentTeamList extends BaseFragment implements PWLTeamListView.OnTeamSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {

    private PWLTeamListView teamsList;
    /**
     * Limits the query to these columns; any column not listed here is absent from the cursor the
     * list view receives.
     */
    private static final String[] TEAM_LIST_PROJECTION = new String[]{
            "_id",
            "team_id",
            "team_name",
            "team_shortname"};

    public FragmentTeamList() {
        super();
    }

    @Override
    public String getAnalyticsUrl() {
        return "Teams";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_team_list, container, false);

        teamsList = (PWLTeamListView) v.findViewById(R.id.teamsList);
        teamsList.setOnTeamSelected(this);
        teamsList.setCompetition(getCompetition());

        return v;
    }

    @Override
    protected boolean onRefresh() {
        setIsLoading(true);
        // Team rows come from the ranking request, which is what fills the teams URI this fragment
        // queries.
        return PWLLoaderHelper.loadRanking(getActivity(), getServiceQueue(), getCompetition());
    }

    @Override
    public void post(Type type, Bundle bundle) {
        int status = bundle.getInt("status", -1);
        // 0 shows loading; 2 logs the service message; other statuses are ignored, because
        // onLoadFinished clears the indicator.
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

        // Loader id 0 only has to be distinct within this fragment's LoaderManager; onCreateLoader
        // ignores the id and args.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onTeamSelected(String teamId) {
        onTrackUIEvent("team_selection", teamId, getCompetition(), isSubleagueFragment());
        getActivityHelper().goTeam(teamId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        PWLUriHelper mUriHelper = new PWLUriHelper();

        // No sort order is given, so teams come in the provider's default order for the
        // competition.
        return new CursorLoader(getActivity(),
                mUriHelper.buildTeamsUri(),
                TEAM_LIST_PROJECTION,
                "competition=?",
                new String[]{getCompetition()},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        teamsList.swapCursor(cursor);
        // The indicator is cleared after the list has the new cursor.
        setIsLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

        // Releases the cursor from the list when the loader resets.
        teamsList.swapCursor(null);
    }
}
