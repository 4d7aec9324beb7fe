/*
 * Tabbed screen that links a TabHost to a ViewPager through a ViewPagerTabsAdapter and tracks the
 * page fragments, which register themselves by index through addFragment. The selected index
 * starts at 0 or the value saved in the instance state; once the fragment for it is registered,
 * fragmentReadyCallback positions tab and pager on it and enables the adapter's tab listener. Each
 * page change pauses the old fragment, resumes the new one, reports it to analytics, rebuilds the
 * options menu from it and reloads the banner.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;
import com.ixvaza.pwleagues.ui.fragment.BaseFragment;
import com.ixvaza.pwleagues.widget.ViewPagerTabsAdapter;
import com.ixvaza.spainleague.R;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTabFragmentActivity extends BaseMenuActivity implements
		ViewPagerTabsAdapter.OnPageSelectedListener {

	private static final String BUNDLE_TAB_TAG = "tab_tag";

	private ViewPager mViewPager;
	private TabHost mTabHost;
	private ViewPagerTabsAdapter mTabsAdapter;
	
	/**
	 * Keyed by page index; registering an index again replaces the previous fragment.
	 */
	private Map<Integer, BaseFragment> fragmentMap = new HashMap<Integer, BaseFragment>();
	private boolean isFirstFragmentCallback = false;
	private boolean afterOnCreate = false;
	
	protected int mSelectedFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tabhost);

		mSelectedFragment = 0;
		afterOnCreate = true;
		if (savedInstanceState != null) {
			mSelectedFragment = savedInstanceState.getInt(BUNDLE_TAB_TAG, 0);
		}
		setupTabs();
		
		// Data is loaded only on a fresh start, not when the state is restored.
		if (savedInstanceState == null) {
			doDataLoad();
		}
		
		BaseFragment fragment = getFragment(mSelectedFragment);
		// If the selected fragment already registered during tab setup, the ready step runs now;
		// otherwise addFragment runs it when that fragment arrives.
		if (fragment != null) {
			isFirstFragmentCallback = false;
			fragmentReadyCallback();
		} else {
			isFirstFragmentCallback = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		/** Bug
		 * we need to call manually because onPageSelected is not being
		 * launched at the same time that tab are being created.
		 */
		
		if (afterOnCreate) {
			afterOnCreate = false;
		} else {
			onPageSelected(mSelectedFragment, -1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = false;

		// The menu comes from the selected fragment when it is registered; onPageSelected
		// invalidates it on each change.
		BaseFragment fragment = this.getFragment(mSelectedFragment);
		if (fragment != null) {
			fragment.doCreateOptionsMenu(menu, getSupportMenuInflater());
			ret = true;
		} else {
			ret = super.onCreateOptionsMenu(menu);
		}
		return ret;
	}

	@Override
	public void doRefresh() {
		doDataLoad();
	}

	protected void doDataLoad() {
		if (onDataLoad()) {
			showError();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mTabHost != null) {
			outState.putInt(BUNDLE_TAB_TAG, mTabHost.getCurrentTab());
		}
	}

	@Override
	public void onPageSelected(int position, int lastPosition) {
		mSelectedFragment = position;
		BaseFragment fragmentSelected = getFragment(position);

		// -1 marks a manual call with no previous page to pause.
		if (lastPosition != -1) {
			BaseFragment fragmentLastSelected = getFragment(lastPosition);
			fragmentLastSelected.onCustomPause();
		}
		
		if (fragmentSelected != null) {
			fragmentSelected.onCustomResume();
			onAnalyticsTrackPage(fragmentSelected.getAnalyticsUrl());
		} else {
			Log.e(TAG, "onPageSelected ERROR fragment == null for position " + mSelectedFragment);
		}
		
		// Change option menu according selected page
		supportInvalidateOptionsMenu();		
		reloadBanner();
	}

	public void addFragment(int index, BaseFragment fragment) {
		this.fragmentMap.put(index, fragment);

		// Fires at most once, and only for the fragment at the selected index.
		if (this.isFirstFragmentCallback && index == this.mSelectedFragment) {
			this.isFirstFragmentCallback = false;
			fragmentReadyCallback();
		}
	}

	public BaseFragment getFragment(int index) {
		return this.fragmentMap.get(index);
	}
	
	/**
	 * Workaround to launch selected page after fragment is launched but
	 * fragment don't register to serviceQueue yet.
	 */
	private void fragmentReadyCallback() {
		
		Log.d(TAG, "fragmentReadyCallback");

		// If original selected page is the same of new selected page
		// we need to call to onPageSelected manually after tab has been launch
		boolean needNotify = false;
		// Moving the pager to the item it already shows raises no selection event, so
		// onPageSelected is then called here.
		if (mViewPager.getCurrentItem() == mSelectedFragment) {
			needNotify = true;
		}

		mTabHost.setCurrentTab(mSelectedFragment);
		mViewPager.setCurrentItem(mSelectedFragment, false);
		
		if (needNotify) {
			onPageSelected(mSelectedFragment, -1);
		}
		
		mTabsAdapter.enableTabListener();
	}

	/**
	 * Perform data load task
	 * 
	 * @return true if can't be launched
	 */
	public abstract boolean onDataLoad();

	protected abstract void onSetupTabs(ViewPagerTabsAdapter adapter,
			TabHost tabHost);

	/**
	 * Setup tabs
	 */
	private void setupTabs() {

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before tabs can be added to a TabHost found with findViewById.
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to three pages on each side of the current one alive, so nearby tab fragments
		// keep their state when the user switches.
		mViewPager.setOffscreenPageLimit(3); // NO Destroy inactive tabs

		mTabsAdapter = new ViewPagerTabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.setOnPageSelectedListener(this);
		onSetupTabs(mTabsAdapter, mTabHost);
	}

}
