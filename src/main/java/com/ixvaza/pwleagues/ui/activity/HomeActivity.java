/*
 * Runs the home screen as four tabs (calendar, standings, news, twitter) for the current
 * competition, each given the competition name in its arguments. post routes a typed message to
 * the tab fragment that owns that data, or to the superclass when the message is for another
 * competition or has no target tab here. A fresh creation advances a persisted launch counter that
 * can show the rate dialog. onDataLoad skips the initial load on first creation unless the
 * launching intent reports a network error, and reloads init data on every later call.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.ui.dialog.RateFragmentDialog;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.ui.fragment.FragmentCalendar;
import com.ixvaza.pwleagues.ui.fragment.FragmentNewsList;
import com.ixvaza.pwleagues.ui.fragment.FragmentStandings;
import com.ixvaza.pwleagues.ui.fragment.FragmentTwitterList;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.pwleagues.util.TabsHelper;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;
import com.ixvaza.spainleague.R;

public class HomeActivity extends BaseTabFragmentActivity
		implements
			ViewPagerTabsAdapter.OnPageSelectedListener {

	private static final String TAG_CALENDAR = "calendar";
	private static final String TAG_STANDINGS = "standings";
	private static final String TAG_TWITTER = "twitter";
	private static final String TAG_NEWS = "news";
	/**
	 * Starts true and becomes false either in onCreate after recreation or on the first onDataLoad
	 * call.
	 */
	private boolean isFirstCreation = true;

	/**
	 * The counter is stored under "rate_counter" and only advances while it is in 0..99. The
	 * dialog shows once it reaches 7: on a count of 6 it becomes 7 and the dialog opens, and so on
	 * up to 100, after which the range check stops both counting and the dialog.
	 */
	private void checkMarketCountRemember() {
		int rateCounter = Cache.getValue(this, "rate_counter", 0, "PWL_DEFAULT");
		if (rateCounter >= 0 && rateCounter <= 99) {
			rateCounter++;
			Cache.setValue(this, "rate_counter", rateCounter, "PWL_DEFAULT");
			if (rateCounter >= 7) {
				RateFragmentDialog rate = new RateFragmentDialog();
				rate.show(getSupportFragmentManager(), "RateDialog");
			}
		}
	}

	@Override
	public final void post(Type type, Bundle data) {
		// Check by competition extra if message suits this activity
		String compName = data.getString("competition_extra");
		// A message with no competition extra is treated as belonging to this activity.
		if (compName != null && !compName.equalsIgnoreCase(getCompetition())) {
			Log.d(TAG, "post Message discard due different competition: type "
					+ type + " , competition " + compName);
			super.post(type, data);
		} else {
			// is a registered fragment message?
			switch (type) {
				case INIT_DATA :
					Log.d(TAG, "post INIT_DATA");
					break;
				case CALENDAR :
				case CALENDAR_INFO :
					// Index 0 is the calendar tab, 1 the standings tab and 2 the news tab,
					// matching the order they are added in onSetupTabs.
					BaseFragment fragment = getFragment(0);
					if (fragment != null)
						fragment.post(type, data);
					break;

				case RANKING :
					fragment = getFragment(1);
					if (fragment != null)
						fragment.post(type, data);
					break;

				case NEWS :
					fragment = getFragment(2);
					if (fragment != null)
						fragment.post(type, data);
					break;
				// Types with no owning tab here, including anything for the twitter tab, go to the
				// superclass.
				default :
					super.post(type, data);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved state means recreation, so the rate counter is not advanced and the next
		// onDataLoad reloads.
		if (savedInstanceState != null){
			isFirstCreation = false;
		}else{
			checkMarketCountRemember();
		}
	}

	@Override
	protected int getScreenIdIndex() {
		return ActivityHelper.HOME_ID;
	}

	@Override
	public boolean onDataLoad() {
		boolean triggerLoad = false;

		// On first creation the splash has loaded: only its network error is answered; later
		// (Reload, recreation) reload init data
		if (isFirstCreation) {
			isFirstCreation = false;
			Intent intent = getIntent();
			// True only if the intent carries network_error set to true.
			triggerLoad = (intent != null && intent.hasExtra("network_error") && intent
					.getBooleanExtra("network_error", false));
		} else {
			triggerLoad = PWLLoaderHelper.loadInit(this, getServiceQueue(),
					getCompetition());
		}

		return triggerLoad;
	}

	@Override
	protected void onSetupTabs(ViewPagerTabsAdapter mTabsAdapter, TabHost mTabHost) {

		// One bundle is shared by all four tabs; its "competition_extra" key is the same one post
		// checks on incoming messages.
		Bundle fragmentExtras = new Bundle();
		fragmentExtras.putString("competition_extra",
				getCompetition());
		TabHost.TabSpec tab;
		tab = TabsHelper.createTabSpec(mTabHost, TAG_CALENDAR,
				R.string.menu_calendar);
		mTabsAdapter.addTab(tab, FragmentCalendar.class, fragmentExtras);
		tab = TabsHelper.createTabSpec(mTabHost, TAG_STANDINGS,
				R.string.menu_classification);
		mTabsAdapter.addTab(tab, FragmentStandings.class, fragmentExtras);
		tab = TabsHelper.createTabSpec(mTabHost, TAG_NEWS,
				R.string.menu_news);
		mTabsAdapter.addTab(tab, FragmentNewsList.class, fragmentExtras);
		tab = TabsHelper.createTabSpec(mTabHost, TAG_TWITTER,
				R.string.menu_twitter);
		mTabsAdapter.addTab(tab, FragmentTwitterList.class, fragmentExtras);
	}
}
