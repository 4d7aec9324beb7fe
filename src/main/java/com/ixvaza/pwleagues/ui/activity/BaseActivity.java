/*
 * Adds a refresh action to the sliding-menu base activity: the options menu shows either a refresh
 * item or a progress item, driven by a loading flag that subclasses set while their refresh runs.
 */
package com.ixvaza.pwleagues.ui.activity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvaza.spainleague.R;

/**
 * Base activity on sliding menu support
 */
public abstract class BaseActivity extends BaseMenuActivity {

	private MenuItem refreshMenuItem;
	private MenuItem loadingMenuItem;
	
	private boolean isLoading = false;
	
	/**
	 * Returns true when the refresh could not be started; doRefresh then shows the error dialog
	 * and clears the loading state.
	 */
	protected abstract boolean onRefresh();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.menu_default, menu);
		this.refreshMenuItem = menu.findItem(R.id.menu_refresh);
		this.loadingMenuItem = menu.findItem(R.id.menu_progress);
		toggleLoading();
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		onAnalyticsTrackPage(getAnalyticsUrl());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_refresh) {
			doRefresh();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void doRefresh() {
		setIsLoading(true);

		if (onRefresh()) {
			showError();
			setIsLoading(false);
		}
	}
	
	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
		toggleLoading();
	}
	
	private void toggleLoading() {
		// The items exist only after onCreateOptionsMenu, which calls this again so a loading
		// state set earlier is applied then.
		if (refreshMenuItem != null){
			refreshMenuItem.setVisible(!isLoading);
			loadingMenuItem.setVisible(isLoading);
		}
	}
}
