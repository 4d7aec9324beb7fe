/*
 * Shows the matches of one matchday of the fragment's competition. A PWLSelectorView lists the
 * matchdays. Picking one asks PWLLoaderHelper to fetch that matchday through the service queue and
 * restarts a CursorLoader that queries the matches URI by competition and matchday; the loader's
 * cursor feeds a PWLCalendarListView. The service reports back through post, which toggles the
 * loading indicator, reloads the cursor, refills the selector once competition info arrives, or
 * shows a toast on a network error. The chosen matchday survives recreation through the saved
 * instance state.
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
import com.ixvaza.pwleagues.widget.PWLSelectorView;
import com.ixvaza.spainleague.R;

public class FragmentCalendar extends BaseFragment 
implements PWLSelectorView.OnMatchdaySelectedListener,
           PWLCalendarListView.OnMatchSelectedListener,
           LoaderManager.LoaderCallbacks<Cursor> {
    
    //FOR ANALYTICS USE FRAGMENT LABEL NAME

    private static final String                 ANALYTICS_TAG = "Results";
    /**
     * This ID names the single loader this fragment's LoaderManager runs, both for matchday picks
     * and for service results in post.
     */
    private static final int                    CALENDAR_LOADER = 51;
    private static final String                 SAVE_INSTANCE_SELECTOR_SELECTED_MATCHDAY = "selectedMatchday";
    
    
    private PWLCalendarListView                 mCalendar;
    private PWLSelectorView                     mMatchdaySelector;
    
    
    /**
     * This is a string because it is passed straight in as a selection argument. onActivityCreated
     * replaces it with the current matchday or a saved choice, and each pick with the matchday picked.
     */
    private String                              currentMatchdaySelected = "-1";
    /**
     * Created in onActivityCreated. post reads it for CALENDAR_INFO results, so those must not
     * arrive before onActivityCreated has run.
     */
    private CompetitionInfo                     competitionInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar, container, false);
        
        //Calendar listview
        mCalendar = (PWLCalendarListView) v.findViewById(R.id.cal_calendar);
        mCalendar.setOnMatchSelectedListener(this);
        mCalendar.setCompetition(getCompetition());
        // Passes the base flag so that a view rebuilt after onCustomResume starts in the right
        // visibility state.
        mCalendar.setIsVisible(isVisible);
        
        //matchdays
        mMatchdaySelector = (PWLSelectorView) v.findViewById(R.id.cal_matchDays);
        mMatchdaySelector.setOnMatchdaySelectedListener(this);
        mMatchdaySelector.addStatesFromChildren();
        
        return v;
    }
    
    @Override
    public String getAnalyticsUrl() {
        // For example, a subleague fragment for competition "b" reports "Results_b"; any other
        // fragment reports "Results".
        return (isSubleagueFragment()? ANALYTICS_TAG + "_" + getCompetition() : ANALYTICS_TAG);
    }
    
    @Override
    public void onMatchdaySelected(String matchdaySelected, int index) {
        Log.d(TAG, "onMatchdaySelected with matchdaySelected : " + matchdaySelected);
        
        onTrackUIEvent("matchday_selection", matchdaySelected, getCompetition(), isSubleagueFragment());
        // Stored before the fetch so that a later network error in post reloads this matchday.
        currentMatchdaySelected = matchdaySelected;
        
        //load calendar loader
        boolean needsToLoad = PWLLoaderHelper.loadCalendar(getActivity(), getServiceQueue(), getCompetition(), matchdaySelected);
        
        // When the helper returns true, the error is shown and the loader reruns on whatever the
        // matches URI already holds for this matchday. When it returns false, the list is emptied
        // until post gets status 1 and restarts the loader.
        if (needsToLoad) {
            showError();
            
            getLoaderManager().restartLoader(CALENDAR_LOADER, getMatchdayBundle(matchdaySelected), this);
        } else {
            //reset calendar as there are no data
            mCalendar.swapCursor(null);
        }
    }

    @Override
    protected boolean onRefresh() {
        setIsLoading(true);
        // The helper's result goes to doRefresh: true makes it clear the loading flag and show the
        // error.
        return PWLLoaderHelper.loadCalendarInfo(getActivity(), getServiceQueue(), getCompetition());
    }

    @Override
    public void post(Type type, Bundle bundle) {
        // A bundle without "status" reads as -1 and falls through to default, so it is ignored.
        int status = bundle.getInt("status", -1);
        
        switch (status) {
        
            case 0:
                setIsLoading(true);
                break;
            case 1:
                // The service's bundle goes straight to onCreateLoader, which reads
                // "extra_matchday" from it.
                getLoaderManager().restartLoader(CALENDAR_LOADER, bundle, this);
                
                if (type == Type.CALENDAR_INFO) {
                    // The selector gets the current matchday minus one; for example, matchday 5 is
                    // passed as 4. onActivityCreated instead passes a selected string with -1
                    // here.
                    mMatchdaySelector.setItems(competitionInfo.getTotalMatchdays(), null, competitionInfo.getCurrentMatchday()-1, 0);
                } 
                
                break;
            case 2:
                Toast.makeText(getActivity(), getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
                
                // After a network error only calendar loads reload what is cached for the
                // matchday last picked.
                if (type.compareTo(Type.CALENDAR) == 0) {
                    getLoaderManager().restartLoader(CALENDAR_LOADER, getMatchdayBundle(currentMatchdaySelected), this);
                }
    
                // Runs for every error type, including those that do not reload, so the indicator
                // never stays on after a failure.
                setIsLoading(false);
                
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        competitionInfo = new CompetitionInfo(getActivity(), getCompetition());
        
        // restaurar posible item seleccionado
        currentMatchdaySelected = String.valueOf(competitionInfo.getCurrentMatchday());
        // A saved choice overrides the current matchday. For example, current matchday 12 with a
        // saved "7" restores "7".
        if (savedInstanceState != null) {
            String saved = savedInstanceState.getString(SAVE_INSTANCE_SELECTOR_SELECTED_MATCHDAY);
            if (saved != null) {
                currentMatchdaySelected = saved;
            }
        }
        // Selection is passed as a string, with -1 in the index slot. On recreation, initLoader
        // below reuses an existing loader with this ID and keeps its old arguments.
        mMatchdaySelector.setItems(competitionInfo.getTotalMatchdays(), currentMatchdaySelected, -1, 0);
        
        // iniciar loader con la jornada seleccionada
        getLoaderManager().initLoader(CALENDAR_LOADER, getMatchdayBundle(currentMatchdaySelected), this);
        
    }

    @Override
    public void onMatchSelected(String matchId) {
        onTrackUIEvent("match_selection", matchId, getCompetition(), isSubleagueFragment());
        
        getActivityHelper().goMatch(matchId, this.getCompetition());
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // guardar item seleccionado
        if(mMatchdaySelector != null){
            // Saves the selector's displayed item, not currentMatchdaySelected. The null check
            // covers a fragment whose view was never created.
            outState.putString(SAVE_INSTANCE_SELECTOR_SELECTED_MATCHDAY, mMatchdaySelector.getSelectedItem());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        CursorLoader loader;
        PWLUriHelper mUriHelper = new PWLUriHelper();
        switch (loaderId) {
        case CALENDAR_LOADER:
            // Both sources of this bundle carry the key: getMatchdayBundle and the service bundle
            // passed through post.
            String matchday = bundle.getString("extra_matchday");
            // Returns a new CursorLoader
            loader = new CursorLoader(
                    getActivity(),   // Parent activity context
                    mUriHelper.buildMatchsUri(),   // Table to query
                    null,
                    "competition=? AND matchday=?",     // Selection by competition and matchday
                    new String[]{getCompetition(), matchday},  // Selection arguments
                    null              // Default sort order
                    );
            break;
        
        default:
            // An invalid id was passed in
            loader = null;
            // Only CALENDAR_LOADER is ever requested here, so this branch is not reached.
            break;
        }
        
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished : " + getCompetition());
        mCalendar.swapCursor(cursor);
        // Loading ends whenever rows arrive, whether the load came from a refresh, a pick or a
        // service result.
        setIsLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the list's reference before the loader closes the cursor.
        mCalendar.swapCursor(null);
    }

    private Bundle getMatchdayBundle(String matchday){
        Bundle b = new Bundle();
        b.putString("extra_matchday", matchday);
        return b;
    }
    
    @Override
    public void onCustomResume() {
        super.onCustomResume();
        // mCalendar is null before onCreateView; the base flag is still updated, and onCreateView
        // applies it later.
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
