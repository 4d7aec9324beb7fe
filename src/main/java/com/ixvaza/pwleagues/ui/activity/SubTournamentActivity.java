/*
 * Shows a tournament as a group-stage tab and a knockout tab, and routes incoming typed messages
 * to those tab fragments. onSetupTabs adds groups first and knockout second, both with the
 * competition and subleague flag, and post relies on that order for indexes 0 and 1. onDataLoad
 * starts the tournament load for the current competition. Messages for a different competition, or
 * of an unhandled type, go to the superclass.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.ui.fragment.FragmentGroups;
import com.ixvaza.pwleagues.ui.fragment.FragmentRounds;
import com.ixvaza.pwleagues.util.TabsHelper;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;
import com.ixvaza.spainleague.R;

public class SubTournamentActivity extends BaseTabFragmentActivity {

    private static final String TAG_GROUPS = "groups";

    private static final String TAG_KONCKOUT = "konckout";

    @Override
    public final void post(final Type type, final Bundle bundle) {
        final String competition = bundle.getString("competition_extra");
        // Case does not matter here, and a missing competition in the bundle is treated as a
        // match.
        if (competition != null && !competition.equalsIgnoreCase(getCompetition())) {
            Log.d(TAG, "post Message discard due different competition: type " + type + " , competition " + competition);
            super.post(type, bundle);
            return;
        }
        Log.d(TAG, "post type: " + type);
        switch (type) {
        // Calendar info feeds both stages, so it goes to both tabs; each tab is checked for null
        // on its own, so a missing group fragment does not stop delivery to the knockout fragment.
        case CALENDAR_INFO:
            BaseFragment baseFragment = this.getFragment(0);
            if (baseFragment != null) {
                baseFragment.post(type, bundle);
            }

            baseFragment = this.getFragment(1);
            if (baseFragment != null) {
                baseFragment.post(type, bundle);
            }
            break;

        // Group data only concerns the first tab, the group-stage fragment.
        case GROUP:
            baseFragment = this.getFragment(0);
            if (baseFragment != null) {
                baseFragment.post(type, bundle);
            }
            break;

        // Round data goes only to the second tab, the knockout fragment added second in
        // onSetupTabs.
        case ROUND:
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
        // Unlike the sub-league screen, this screen starts the tournament loader, which is given
        // the same service queue and competition.
        return PWLLoaderHelper.loadInitTournament(this, getServiceQueue(), getCompetition());
    }

    @Override
    protected void onSetupTabs(ViewPagerTabsAdapter mTabsAdapter, TabHost mTabHost) {
        Bundle args = new Bundle();
        args.putString("competition_extra", getCompetition());
        args.putBoolean("is_subleague", true);

        TabHost.TabSpec tab1 = TabsHelper.createTabSpec(mTabHost, TAG_GROUPS, R.string.menu_group_stage);
        mTabsAdapter.addTab(tab1, FragmentGroups.class, args);

        TabHost.TabSpec tab3 = TabsHelper.createTabSpec(mTabHost, TAG_KONCKOUT, R.string.menu_konckout_stage);
        mTabsAdapter.addTab(tab3, FragmentRounds.class, args);
    }

    @Override
    protected int getScreenIdIndex() {
        return -1;
    }
}
