/*
 * Shows one competition's calendar and standings as two tabs, and sends incoming typed messages to
 * the tab fragment that uses them. onSetupTabs gives both tabs the same arguments: the current
 * competition and a subleague flag. onDataLoad starts the initial sub-league load for that
 * competition through PWLLoaderHelper. post assumes calendar is at index 0 and standings at index
 * 1, which is the order onSetupTabs adds them in.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.ui.fragment.FragmentCalendar;
import com.ixvaza.pwleagues.ui.fragment.FragmentStandings;
import com.ixvaza.pwleagues.util.TabsHelper;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;
import com.ixvaza.spainleague.R;

public class SubLeagueActivity extends BaseTabFragmentActivity {

    private static final String TAG_CALENDAR = "calendar";

    private static final String TAG_STANDINGS = "standings";

    @Override
    public final void post(final Type type, final Bundle bundle) {
        final String competition = bundle.getString("competition_extra");
        // The match ignores case, and a bundle with no competition counts as belonging to this
        // screen.
        if (competition != null && !competition.equalsIgnoreCase(getCompetition())) {
            Log.d(TAG, "post Message discard due different competition: type " + type + " , competition " + competition);
            // A message for another competition goes to the superclass handler instead of either
            // tab.
            super.post(type, bundle);
            return;
        }
        switch (type) {

        case CALENDAR_INFO:
        case CALENDAR:
            // calendar data goes to the calendar tab
            BaseFragment baseFragment = this.getFragment(0);
            // If there is no fragment at this index, the message is simply not delivered.
            if (baseFragment != null) {
                baseFragment.post(type, bundle);
            }
            break;

        case RANKING:
            // Ranking data goes to the standings tab, the second tab added in onSetupTabs.
            baseFragment = this.getFragment(1);
            if (baseFragment != null) {
                baseFragment.post(type, bundle);
            }
            break;

        default:
            super.post(type, bundle);
            break;
        }
    }

    @Override
    public boolean onDataLoad() {
        Log.d(TAG, "onDataLoad competition: " + getCompetition());
        // The caller gets back the boolean from the loader helper, which is given this activity,
        // its service queue and the current competition.
        return PWLLoaderHelper.loadInitSubleague(this, getServiceQueue(), getCompetition());
    }

    @Override
    protected void onSetupTabs(ViewPagerTabsAdapter mTabsAdapter, TabHost mTabHost) {
        Bundle args = new Bundle();
        Log.d(TAG, "onSetupTabs competition: " + getCompetition());
        args.putString("competition_extra", getCompetition());
        // Both tabs get this same args bundle, so every fragment sees the same competition and
        // subleague flag.
        args.putBoolean("is_subleague", true);

        TabHost.TabSpec tab1 = TabsHelper.createTabSpec(mTabHost, TAG_CALENDAR, R.string.menu_calendar);
        mTabsAdapter.addTab(tab1, FragmentCalendar.class, args);

        TabHost.TabSpec tab3 = TabsHelper.createTabSpec(mTabHost, TAG_STANDINGS, R.string.menu_classification);
        mTabsAdapter.addTab(tab3, FragmentStandings.class, args);
    }

    @Override
    protected int getScreenIdIndex() {
        return -1;
    }
}
