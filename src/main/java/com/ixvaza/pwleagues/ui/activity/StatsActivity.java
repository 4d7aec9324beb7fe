/*
 * Hosts three statistics tabs for one competition and routes incoming data to them. Tabs are added
 * in the order tops, teams, players, so indexes 0, 1 and 2 in post follow that order, and each
 * fragment gets the same competition extra. post forwards TOPS, RANKING and PLAYERS messages to
 * their tab when they belong to this screen's competition. It only logs INIT_DATA and hands every
 * other type to the base class.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.ui.fragment.FragmentPlayerList;
import com.ixvaza.pwleagues.ui.fragment.FragmentTeamList;
import com.ixvaza.pwleagues.ui.fragment.FragmentTops;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.util.TabsHelper;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;
import com.ixvaza.spainleague.R;

public class StatsActivity extends BaseTabFragmentActivity {
	private static final String TAG_PLAYERS = "players";
	private static final String TAG_TOP = "top";
	private static final String TAG_TEAM = "team";

    @Override
    protected void onSetupTabs(ViewPagerTabsAdapter mTabsAdapter, TabHost mTabHost) {
    	Bundle fragmentExtras = new Bundle();
        fragmentExtras.putString("competition_extra", getCompetition());

        // Order matters here, because post looks fragments up by these positions.
        TabHost.TabSpec tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_TOP, R.string.menu_tops);
        mTabsAdapter.addTab(tabSpec, FragmentTops.class, fragmentExtras);
        
        tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_TEAM, R.string.menu_teams);
        mTabsAdapter.addTab(tabSpec, FragmentTeamList.class, fragmentExtras);
    	
        tabSpec = TabsHelper.createTabSpec(mTabHost, TAG_PLAYERS, R.string.menu_players);
        mTabsAdapter.addTab(tabSpec, FragmentPlayerList.class, fragmentExtras);
    }

	@Override
	public final void post(Type type, Bundle data) {
		String competition = data.getString("competition_extra");
		// A message with no competition counts as this screen's own; otherwise the match ignores
		// case.
		if (competition == null || competition.equalsIgnoreCase(getCompetition())) {
			switch (type) {
			case INIT_DATA:
				Log.d(TAG, "post INIT_DATA");
				break;
			case RANKING:
				BaseFragment tabFragment = getFragment(1);
				// When getFragment returns null for a tab, the message is not delivered to that
				// tab.
				if (tabFragment != null) {
					tabFragment.post(type, data);
				}
				break;
			case TOPS:
				tabFragment = getFragment(0);
				if (tabFragment != null) {
					tabFragment.post(type, data);
				}
				break;
			case PLAYERS:
				tabFragment = getFragment(2);
				if (tabFragment != null) {
					tabFragment.post(type, data);
				}
				break;
			default:			
				super.post(type, data);
				break;
			}
		} else {
			// Messages for another competition skip tab routing but still reach the base class.
			Log.d(TAG, "post Message discard due different competition: " +
					"type " + type + " , competition " + competition);
			super.post(type, data);
		}
	}

	@Override
	protected int getScreenIdIndex() {
		return ActivityHelper.STATS_ID;
	}

	@Override
	public boolean onDataLoad() {
		// Returns the result of loadInitStats for this screen's competition and service queue.
		return PWLLoaderHelper.loadInitStats(this, getServiceQueue(), 
				getCompetition());
	}

}
