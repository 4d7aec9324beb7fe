/*
 * Base for the app's sliding-menu screens: onCreate takes the service queue, UI queue and cache
 * from the application object and reads the competition and preselected menu entry from the
 * launching intent. setContentView(int) then builds the action bar, the sliding menu and the
 * banner ad, so it must follow super.onCreate for the intent values to reach the menu. While
 * resumed, the handler is subscribed to the UI queue, and each message is turned into a Type and
 * Bundle and passed to post, which subclasses override. Sharing, settings and menu toggling are
 * handled from the options menu.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixvaza.pwleagues.app.PWLApplication;
import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.service.utils.UiQueue;
import com.ixvaza.pwleagues.ui.dialog.ErrorFragmentDialog;
import com.ixvaza.pwleagues.ui.dialog.FollowusFragmentDialog;
import com.ixvaza.pwleagues.ui.fragment.FragmentMenu;
import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.pwleagues.widget.ad.PWLBanner;
import com.ixvaza.pwleagues.widget.ad.PWLSmartAdServer;
import com.ixvaza.spainleague.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base activity on sliding menu support
 */
public abstract class BaseMenuActivity extends SlidingFragmentActivity {
	protected final String TAG = getClass().getCanonicalName();

	public static interface OnBackPressedListener {
		boolean onBackPressed();
	}

	public static final int DIALOG_FOLLOWUS = 100;
	public static final int DIALOG_ABOUT = 200;
	
	/**
	 * Only one listener is held; setting another replaces it, and null restores the default back
	 * behaviour.
	 */
	private OnBackPressedListener mBackPressedListener;
	/**
	 * -1 means no entry was chosen by the intent, so getMenuIndex falls back to matching the
	 * screen id.
	 */
	protected int mActivatedMenu = -1;
	private ActivityHelper mActivityHelper;
	
	protected FragmentMenu menuFragment;
	protected PWLBanner adView;
	protected PWLSmartAdServer adSmartView;
	private String mCompetition;

	private ServiceQueue mServiceQueue;
	private UiQueue mUiQueue;

	private Cache mCache;

	/**
	 * Receives UI queue messages only between onResume and onPause, when it is subscribed.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	};

	public ActivityHelper getActivityHelper() {
		return mActivityHelper;
	}
	
	/**
	 * Null by default; subclasses return the page passed to onAnalyticsTrackPage.
	 */
	protected String getAnalyticsUrl() {
		return null;
	}
	
	/**
	 * Overridable defaults that onShare passes to the activity helper.
	 */
	protected String getShareLink() {
		return "http://sport.ixvaza.com/index.html";
	}
	
	protected String getShareText() {
		return getString(R.string.share_app, getString(R.string.app_name));
	}
	
	protected String getShareGAType() {
		return "shareapp";
	}

	/**
	 * Override to perform any analytics tracking
	 * 
	 * @param url
	 *            the page being rendered
	 */
	public void onAnalyticsTrackPage(String url) {
		GoogleAnalyticsHelper.trackPage(this, url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onBackPressed() {
		boolean result = false;

		// A listener returning true consumes the press; otherwise the default back handling runs.
		if (mBackPressedListener != null) {
			result = mBackPressedListener.onBackPressed();
		}

		if (!result) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup utilities
		PWLApplication application = (PWLApplication) this.getApplication();
		this.mServiceQueue = application.getServiceQueue();
		this.mUiQueue = application.getUiQueue();
		this.mCache = application.getCache();
		mActivityHelper = ActivityHelper.createInstance(this);

		// Default that will be changed if the intent provides one
		this.mCompetition = "23";

		// Extras override the defaults: competition_extra replaces the competition, and
		// menu_activated_extra sets the menu entry highlighted by setupSlidingMenu.
		final Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("competition_extra")) {
				this.mCompetition = intent
						.getStringExtra("competition_extra");
			}
			if (intent.hasExtra("menu_activated_extra")) {
				mActivatedMenu = intent.getIntExtra(
						"menu_activated_extra", -1);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		// The home button opens or closes the sliding menu.
		case android.R.id.home:
			toggle();
			break;
		case R.id.menu_sharethis:
			onShare();
			break;
		case R.id.menu_settings:
			mActivityHelper.goSettings();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onResume() {
		mUiQueue.subscribe(mHandler);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the handler receiving UI queue messages while the activity is paused.
		mUiQueue.unsubscribe(mHandler);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adView is set only by setupAd, so it stays null when setContentView(int) was never
		// called or the layout has no ad view.
		if (this.adView != null) {
			this.adView.killAd();
		}
	}

	/**
	 * Launch the share action
	 */
	protected boolean onShare() {
		return mActivityHelper.goShare(getShareText(), getShareLink(), getShareGAType());
	}

	@Override
	public void setContentView(int layoutResId) {
		// The setup steps run on every call of this overload; setupAd looks up the ad view in the
		// layout just set.
		super.setContentView(layoutResId);

		setupActionBar();
		setupSlidingMenu();
		setupAd();
	}

	public void setOnBackPressedListener(
			OnBackPressedListener backPressedListener) {
		mBackPressedListener = backPressedListener;
	}

	/**
	 * Abstract method to refresh implementation
	 */
	public abstract void doRefresh();
	
	protected abstract int getScreenIdIndex();

	/**
	 * Set up the action bar.
	 */
	private void setupActionBar() {
		ActionBar actionbar = getSupportActionBar();

		// We can customize action bar here thru preferences customization
		boolean isSplashEnabled = Cache.getValue(this,
				"customization_splash", false,
				"PWL_CACHE");

		// The custom header flag is read from the PWL_CACHE preferences; when the stored image
		// cannot be decoded the flag is cleared so later screens stop trying it.
		if (isSplashEnabled) {
			// Load header resource
			Bitmap bmp = BitmapFactory.decodeFile(getFileStreamPath(
					"custom_header.png").getAbsolutePath());

			if (bmp != null) {
				Drawable d = new BitmapDrawable(bmp);
				actionbar.setBackgroundDrawable(d);
			} else {
				Log.e(TAG, "onCreate ERROR decoding downloaded custom_heaer");

				// Decoding failed, disable the custom header preference
				Cache.setValue(this, "customization_splash",
						false, "PWL_CACHE");
			}
		}

		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
	}

	/**
	 * Set up sliding menu
	 */
	private void setupSlidingMenu() {
		// Each call replaces the menu frame with a new FragmentMenu and selects the entry from
		// getMenuIndex.
		setBehindContentView(R.layout.fragment_menu);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		menuFragment = new FragmentMenu();
		t.replace(R.id.menu_frame, menuFragment);
		t.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setBackgroundResource(R.drawable.menu_gradient_bg);
		sm.setShadowWidthRes(R.dimen.pwl_menu_shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.pwl_menu_offset_width);

		menuFragment.setMenuSelection(getMenuIndex());
	}

	/**
	 * An intent-supplied entry wins; otherwise the result is the position of the first configured
	 * menu item whose screenId equals getScreenIdIndex(), or -1 when none matches or the id is
	 * negative or above the array length. Example: with no extra and screen id 4 held by the item
	 * at position 1, the result is 1.
	 */
	protected int getMenuIndex() {
		if (mActivatedMenu != -1) {
			return mActivatedMenu;
		} else {
			int screenId = getScreenIdIndex();
			PWLConfiguration.MenuDefinition[] mMenuConfiguration = PWLConfiguration.MENU_CONFIGURATION;

			if (screenId < 0 || screenId > mMenuConfiguration.length) {
				return -1;
			}

			for (int n = 0; n < mMenuConfiguration.length; n++) {
				PWLConfiguration.MenuDefinition item = mMenuConfiguration[n];
				if (item.screenId == screenId) {
					return n;
				}
			}
			return -1;
		}
	}

	/**
	 * msg.what is mapped to a Type; msg.obj is passed only when its class is exactly Bundle,
	 * otherwise post receives null.
	 */
	private void processMessage(Message msg) {
		if (msg.obj != null && msg.obj.getClass() == Bundle.class) {
			this.post(Type.getType(msg.what), (Bundle) msg.obj);
		} else {
			this.post(Type.getType(msg.what), null);
		}
	}

	/**
	 * Callback when message has been posted in loder ui_queue
	 * 
	 * @param type
	 *            message type
	 * @param bundle
	 *            message bundle
	 */
	public void post(Type type, Bundle bundle) {
		// The base implementation handles no type; subclasses override post to react to queue
		// messages.
		switch (type) {

		}
	}

	/**
	 * A new dialog fragment is shown on each call under the tag ErrorDialog.
	 */
	public void showError() {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.
		ErrorFragmentDialog newFragment = new ErrorFragmentDialog();
		newFragment.show(getSupportFragmentManager(), "ErrorDialog");
	}

	public void showFollowusDialog() {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.
		FollowusFragmentDialog newFragment = new FollowusFragmentDialog();
		newFragment.show(getSupportFragmentManager(), "FollowUsDialog");
	}

	protected void setupAd() {
		adView = (PWLBanner) findViewById(R.id.ad);
		reloadBanner();
	}
	
	public void reloadBanner() {
		if (adView != null) {
			adView.loadAd();
		}
	}
	
	/**
	 * adSmartView is not assigned in this class, so this does nothing unless a subclass sets it.
	 */
	public void reloadBannerAdSmartServer() {
		if (adSmartView != null) {
			adSmartView.loadAdSmartServer();
		}
	}

	public final ServiceQueue getServiceQueue() {
		return this.mServiceQueue;
	}

	public final Cache getCache() {
		return this.mCache;
	}
	
	public String getCompetition() {
		return mCompetition;
	}

	public void setCompetition(String competition) {
		this.mCompetition = competition;
	}

}
