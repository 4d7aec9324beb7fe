/*
 * Shows one group of a competition on two ViewFlipper pages, switched by two radio buttons: the
 * group's matches on one and its standings on the other. The selector lists groups. Picking one
 * fetches the group through PWLLoaderHelper and restarts two CursorLoaders keyed by the group
 * name: one on the matches URI and one on the teams URI sorted by points. Service results arrive
 * in post. The chosen group and the visible page survive recreation through the saved instance
 * state.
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
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.widget.PWLCalendarListView;
import com.ixvaza.pwleagues.widget.PWLSelectorView;
import com.ixvaza.pwleagues.widget.PWLStandingsListView;
import com.ixvaza.spainleague.R;

public class FragmentGroups extends BaseFragment 
implements PWLSelectorView.OnMatchdaySelectedListener,
           PWLCalendarListView.OnMatchSelectedListener,
           LoaderManager.LoaderCallbacks<Cursor> {

    
    /**
     * These are the ViewFlipper child indexes. radio0 shows page 0 and radio2 shows page 1.
     */
    private static final int                    GROUP_TAB_0 = 0;
    private static final int                    GROUP_TAB_1 = 1;
    
    /**
     * There are two IDs so the matches and standings queries run and finish independently.
     * onLoadFinished routes each cursor by ID.
     */
    private static final int                    MATCHS_LOADER = 31;
    private static final int                    RANKING_LOADER = 32;
    private static final String                 SAVE_INSTANCE_SELECTOR_SELECTED_GROUP = "selectedGroup";
    private static final String                 VIEWFLIPPER_TAB_TAG = "tab_tag";
    
    private PWLSelectorView                     mMatchdaySelector;
    private PWLCalendarListView                 mCalendar;
    private PWLStandingsListView                mStandings;
    private RadioButton                         radio1;
    private RadioButton                         radio2;
    private ViewFlipper                         viewFlipper;
    
    
    
    /**
     * The default group, used unless saved state overrides it. Later picks do not update this
     * field.
     */
    private String                              currentGroup = "A";
    private CompetitionInfo                     competitionInfo;
    
    @Override
    public String getAnalyticsUrl() {
        return "Groups_" + getCompetition();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_groups, container, false);
        
        //Calendar listview
        mCalendar = (PWLCalendarListView) v.findViewById(R.id.calendar_calendar);
        mCalendar.setOnMatchSelectedListener(this);
        mCalendar.setCompetition(getCompetition());
        mCalendar.setIsVisible(isVisible);
        
        //Standings listView
        mStandings = (PWLStandingsListView) v.findViewById(R.id.standings_listView);
        // The standings list gets the same visibility flag as the calendar list, so both start in
        // step.
        mStandings.setIsVisible(isVisible);
        
        //matchdays
        mMatchdaySelector = (PWLSelectorView) v.findViewById(R.id.calendar_matchdays);
        mMatchdaySelector.setOnMatchdaySelectedListener(this);
        mMatchdaySelector.addStatesFromChildren();
        
        // radio buttons - viewflipper
        initializeViewFlipper(v, savedInstanceState);
        
        return v;
    }

    
    
    private void initializeViewFlipper(View v, Bundle savedInstanceState) {
        radio1 = (RadioButton) v.findViewById(R.id.radio0);
        radio2 = (RadioButton) v.findViewById(R.id.radio2);
        viewFlipper = (ViewFlipper) v.findViewById(R.id.ViewFlipper01);
        
        radio1.setOnClickListener(radioButtonListener);
        radio2.setOnClickListener(radioButtonListener);
        
        // A tab is restored only when one was saved; otherwise the flipper keeps showing its first
        // child.
        if (savedInstanceState != null && savedInstanceState.containsKey(VIEWFLIPPER_TAB_TAG)) {
            showTab(savedInstanceState.getInt(VIEWFLIPPER_TAB_TAG));
        }
    }
    
    /**
     * This field initializer runs before the constructor body, so the listener exists by the time
     * onCreateView wires it. Clicks from any other ID are ignored.
     */
    private View.OnClickListener radioButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radio0:
                    showTab(GROUP_TAB_0);
                    break;
                
                case R.id.radio2:
                    showTab(GROUP_TAB_1);
                    break;
                    
            }
        }
    };
    
    private void showTab(int tabIndex) {
        viewFlipper.setDisplayedChild(tabIndex);
    }
    
    @Override
    public void onMatchdaySelected(String groupSelected, int index) {
        Log.d(TAG, "onGroupSelection : "+groupSelected);
        
        onTrackUIEvent("groups_selection", groupSelected, getCompetition(), isSubleagueFragment());
        
        //load loader
        boolean needsToLoad = PWLLoaderHelper.loadGroup(getActivity(), getServiceQueue(), getCompetition(), groupSelected);
        
        // As in the calendar, true shows the error and reruns both loaders on cached rows. false
        // empties both lists until post restarts the loaders.
        if (needsToLoad) {
            showError();
            
            getLoaderManager().restartLoader(MATCHS_LOADER, getMatchdayBundle(groupSelected), this);
            getLoaderManager().restartLoader(RANKING_LOADER, getMatchdayBundle(groupSelected), this);
        } else {
            //reset calendar as there are no data
            mCalendar.swapCursor(null);
            mStandings.swapCursor(null);
        }
        
        
        
    }

    @Override
    protected boolean onRefresh() {
        setIsLoading(true);
        // Refreshes the group the selector shows, not currentGroup, which only reflects the saved
        // or default value.
        return PWLLoaderHelper.loadGroup(getActivity(), getServiceQueue(), getCompetition(), mMatchdaySelector.getSelectedItem());
    }

    @Override
    public void post(Type type, Bundle bundle) {
        int status = bundle.getInt("status", -1);
        
        switch (status) {
        
        case 0:
            setIsLoading(true);
            break;
        case 1:
            
            // CALENDAR_INFO refills the selector from the bundle and clears loading at once. GROUP
            // restarts both loaders, and loading is cleared in onLoadFinished. Other types do
            // nothing here.
            if (type == Type.CALENDAR_INFO) {
                mMatchdaySelector.setItems(competitionInfo.getTotalGroups(), bundle.getString("extra_matchday"), -1, 1);
                setIsLoading(false);
            } else if (type == Type.GROUP) {
                getLoaderManager().restartLoader(MATCHS_LOADER, bundle, this);
                getLoaderManager().restartLoader(RANKING_LOADER, bundle, this);
            }
            
            break;
        case 2:
            // Unlike the calendar fragment, an error here leaves the current cursors in place and
            // reloads nothing.
            setIsLoading(false);
            Toast.makeText(getActivity(), getString(R.string.network_error_message), Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Must exist before the selector is filled below, since it supplies the group count.
        competitionInfo = new CompetitionInfo(getActivity(), getCompetition());
        
        // restaurar posible item seleccionado
        if (savedInstanceState != null) {
            String saved = savedInstanceState.getString(SAVE_INSTANCE_SELECTOR_SELECTED_GROUP);
            if (saved != null) {
                currentGroup = saved;
            }
        }
        // The selection is passed as a group string with -1 in the index slot. The initLoader
        // calls below reuse existing loaders on recreation.
        mMatchdaySelector.setItems(competitionInfo.getTotalGroups(), currentGroup, -1, 1);
        
        // iniciar loader con el grupo seleccionado
        getLoaderManager().initLoader(MATCHS_LOADER, getMatchdayBundle(currentGroup), this);
        getLoaderManager().initLoader(RANKING_LOADER, getMatchdayBundle(currentGroup), this);
        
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
            // Saves the group the selector shows, so a restored fragment queries that group.
            outState.putString(SAVE_INSTANCE_SELECTOR_SELECTED_GROUP, mMatchdaySelector.getSelectedItem());
        }
        if(viewFlipper != null){
            // Saves the visible page index, which initializeViewFlipper reads back through
            // showTab.
            outState.putInt(VIEWFLIPPER_TAB_TAG, viewFlipper.getDisplayedChild());
        }
        
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        CursorLoader loader;
        // Read once before the switch so that both loaders filter by the same group. Every caller
        // passes a bundle carrying this key.
        String matchday = bundle.getString("extra_matchday");
        PWLUriHelper mUriHelper = new PWLUriHelper();
        switch (loaderId) {
            case MATCHS_LOADER:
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
            // The teams rows are filtered with the same competition and group condition as the
            // matches.
            case RANKING_LOADER:
                // Returns a new CursorLoader
                loader = new CursorLoader(
                        getActivity(),   // Parent activity context
                        mUriHelper.buildTeamsUri(),   // Table to query
                        null,
                        "competition=? AND matchday=?",     // Selection by competition and matchday
                        new String[]{getCompetition(), matchday},  // Selection arguments
                        "team_points DESC"              // Ranked by points, as the rows are numbered
                        );
                break;
            
            default:
                // An invalid id was passed in
                loader = null;
                break;
        }
        
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
        case MATCHS_LOADER:
            mCalendar.swapCursor(cursor);
            break;
        case RANKING_LOADER:
            mStandings.swapCursor(cursor);
            break;
        }
        // Runs after either loader finishes. For example, if matches arrive first, the indicator
        // hides while standings may still be loading.
        setIsLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
        case MATCHS_LOADER:
            mCalendar.swapCursor(null);
            break;
        case RANKING_LOADER:
            mStandings.swapCursor(null);
            break;
        }
    }

    /**
     * The key written here is the one onCreateLoader reads, for both loaders.
     */
    private Bundle getMatchdayBundle(String matchday){
        Bundle b = new Bundle();
        b.putString("extra_matchday", matchday);
        return b;
    }
    
    @Override
    public void onCustomResume() {
        super.onCustomResume();
        if (mCalendar != null) {
            mCalendar.setIsVisible(true);
        }
        // Both lists follow the base visibility flag, each guarded because both are null before
        // onCreateView.
        if (mStandings != null) {
            mStandings.setIsVisible(true);
        }
    }
    
    @Override
    public void onCustomPause() {
        super.onCustomPause();
        if (mCalendar != null) {
            mCalendar.setIsVisible(false);
        }
        if (mStandings != null) {
            mStandings.setIsVisible(false);
        }
    }
    
}
