// Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served): an ActionBarSherlock fragment
// activity whose content sits in a SlidingMenu, with the menu set by setBehindContentView.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	/**
	 * The layout goes inside the sliding menu, which becomes the activity's view the first time.
	 */
	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(layoutResID);
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	/**
	 * Also finds the menu's views, even before the content is set.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && mSlidingMenu != null) {
			v = mSlidingMenu.findViewById(id);
		}
		return v;
	}
}
