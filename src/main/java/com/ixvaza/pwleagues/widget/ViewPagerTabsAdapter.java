package com.ixvaza.pwleagues.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.ixvaza.pwleagues.util.IntentExtra;

import java.util.ArrayList;

/**
 * Keeps a TabHost and a ViewPager in step: each tab is a page holding a fragment. A page change
 * selects its tab and is reported to the OnPageSelectedListener; a tab change moves the pager,
 * but only once enableTabListener has been called.
 */
public class ViewPagerTabsAdapter extends FragmentPagerAdapter implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	public interface OnPageSelectedListener {
		void onPageSelected(int position, int lastPosition);
	}

	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private OnPageSelectedListener mOnPageSelectedListener;
	private boolean isTabListenerEnabled = false;
	private int mLastPosition;

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * Tabs show only their indicator; the page content comes from the pager.
	 */
	static class EmptyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public EmptyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			// An empty view with zero minimum size, so the tab content takes no room from the
			// pager.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public ViewPagerTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		// Seeded from the pager so the first page change reports the page shown before it.
		mLastPosition = pager.getCurrentItem();
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		mOnPageSelectedListener = listener;
	}

	/**
	 * Adds a tab and its page. The fragment gets its own copy of args, with its tab index under
	 * IntentExtra.FRAGMENT_POSITION_EXTRA.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new EmptyTabFactory(mContext));

		// Copying also means one Bundle passed for several tabs still gives each fragment its own
		// position.
		Bundle fragmentArgs = args != null ? new Bundle(args) : new Bundle();
		// The count before the add, so tabs are numbered 0, 1, 2 in addTab order, matching the
		// pager positions.
		fragmentArgs.putInt(IntentExtra.FRAGMENT_POSITION_EXTRA, mTabs.size());
		mTabs.add(new TabInfo(clss, fragmentArgs));
		mTabHost.addTab(tabSpec);
		// ViewPager rejects an adapter whose count changed without this notice.
		notifyDataSetChanged();
	}

	/**
	 * Tab changes are ignored until this is called, so setting up the first tab and page does not
	 * move the pager.
	 */
	public void enableTabListener() {
		isTabListenerEnabled = true;
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// Called only for a position the fragment manager holds no fragment for. Fragments it
		// restores keep the args they were created with.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public void onTabChanged(String tabId) {
		if (isTabListenerEnabled) {
			// This selects the page, whose onPageSelected sets the same tab again. TabHost ignores
			// a tab that is already current, so the two listeners do not loop.
			mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int lastPosition = mLastPosition;
		mLastPosition = position;
		// Fires onTabChanged, which moves the pager to the position it already shows and so
		// changes nothing.
		mTabHost.setCurrentTab(position);
		if (mOnPageSelectedListener != null) {
			mOnPageSelectedListener.onPageSelected(position, lastPosition);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
