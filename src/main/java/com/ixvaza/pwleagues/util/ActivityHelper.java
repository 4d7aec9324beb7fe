/*
 * Turns menu choices and other navigation requests into Intents launched from one wrapped
 * Activity, so screens don't repeat the same Intent-building code. Both goTo overloads dispatch on
 * the integer screen ids declared below to the individual go* methods. Some of those methods
 * return true only when they actually started a new screen, so callers can decide whether to
 * finish the current one. Several of them skip the launch when the wrapped Activity already is the
 * target screen.
 */
package com.ixvaza.pwleagues.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.ui.activity.BaseMenuActivity;
import com.ixvaza.pwleagues.ui.activity.ComparativeActivity;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.MatchActivity;
import com.ixvaza.pwleagues.ui.activity.MoreAppsActivity;
import com.ixvaza.pwleagues.ui.activity.PWLInterstitialActivity;
import com.ixvaza.pwleagues.ui.activity.PlayerActivity;
import com.ixvaza.pwleagues.ui.activity.SettingsActivity;
import com.ixvaza.pwleagues.ui.activity.ShareActivity;
import com.ixvaza.pwleagues.ui.activity.StatsActivity;
import com.ixvaza.pwleagues.ui.activity.SubLeagueActivity;
import com.ixvaza.pwleagues.ui.activity.SubTournamentActivity;
import com.ixvaza.pwleagues.ui.activity.TeamActivity;
import com.ixvaza.spainleague.R;

/**
 * Util Class to manage Activities creation factoring out repetitive tasks
 */
public class ActivityHelper {

	/**
	 * Ids 0 to 8 must match the screenId values carried by menu definitions. An id with no case in
	 * a goTo switch only logs an error there.
	 */
	public final static int HOME_ID = 0;
	public final static int STATS_ID = 1;
	public final static int COMPARATIVES_ID = 2;
	public final static int MOREAPPS_ID = 3;
	public final static int FOLLOWUS_ID = 4;
	public final static int CONTACT_ID = 5;
	public final static int SHAREAPP_ID = 6;
	public final static int SUBLEAGUE_ID = 7;
	public final static int SUBTOURNAMENT_ID = 8;

	private static final String TAG = "ActivityHelper";
	/**
	 * Every Intent is built with this Activity as its Context and started from it, and the
	 * instanceof checks inspect it to avoid relaunching the current screen.
	 */
	protected Activity mActivity;

	public static ActivityHelper createInstance(Activity activity) {
		return new ActivityHelper(activity);
	}

	protected ActivityHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Unlike goTo(int), comparatives are reached here through the interstitial, and menuPosition
	 * is forwarded only for sub-league and sub-tournament entries as the activated menu index. The
	 * boolean results of the go* calls are discarded.
	 */
	public void goTo(PWLConfiguration.MenuDefinition menuItem, int menuPosition) {
		switch (menuItem.screenId) {
			case HOME_ID:
				goHome();
				break;
			case STATS_ID:
				goStats();
				break;
			case COMPARATIVES_ID:
				goComparativeWithInterstitial(COMPARATIVES_ID);
				break;
			case MOREAPPS_ID:
				goMoreapps();
				break;
			case FOLLOWUS_ID:
				goFollowus();
				break;
			case CONTACT_ID:
				goContact();
				break;
			case SHAREAPP_ID:
				// The same URL is passed as the second format argument of the share_app string and
				// also, below, as the Intent's data.
				String shareMsg = mActivity.getString(R.string.share_app, mActivity.getString(R.string.app_name), "http://sportsapp.example/index.html");

				String shareUrl = "http://sportsapp.example/index.html";
				String shareAnalyticsType = "shareapp";

				goShare(shareMsg, shareUrl, shareAnalyticsType);

					break;
					case SUBLEAGUE_ID:
						Log.d(TAG, "goTo SUBLEAGUE_ID menuPosition: " + menuPosition);
						goSubLeague(menuItem.tag, menuPosition);
						break;
					case SUBTOURNAMENT_ID:
						goSubTournament(menuItem.tag, menuPosition);
						break;
					default:
						Log.e(TAG, "goTo ERROR wrong MenuDefinition.screenId : "
								+ menuItem.screenId);
						break;
				}
		}
	
	/**
	 * Only home, stats, comparatives and more-apps are handled here. Follow-us, contact, share and
	 * the sub-screen ids reach the default branch and are only logged.
	 */
	public void goTo(int screenId) {
		switch (screenId) {
			case HOME_ID:
				goHome();
				break;
			case STATS_ID:
				goStats();
				break;
			case COMPARATIVES_ID:
				goComparative();
				break;
			case MOREAPPS_ID:
				goMoreapps();
				break;
			default:
				Log.e(TAG, "goTo ERROR wrong screenId : " + screenId);
				break;
		}
	}
	
	/**
	 * Always reports true, since the dialog is requested on the current Activity rather than a new
	 * screen being opened.
	 */
	public boolean goAbout() {
		mActivity.showDialog(BaseMenuActivity.DIALOG_ABOUT);
		return true;
	}
	
	/**
	 * Start an Intent to open the comparatives screen
	 */
	public boolean goComparative() {
		// Stays false when the comparatives screen is already showing, so nothing is started and
		// the caller keeps the current Activity. FLAG_ACTIVITY_CLEAR_TOP brings an existing
		// instance forward and clears the activities above it in the task.
		boolean finishCurrentActivity = false;
		
		if (!(mActivity instanceof ComparativeActivity)) {
			Intent intent = new Intent(mActivity, ComparativeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
			
			finishCurrentActivity = true;
		} 

		return finishCurrentActivity;
	}
	
	public boolean goContact() {
		// The message/rfc822 type limits the chooser to mail-capable apps. The subject is the app
		// name and the recipient list holds a single address.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				mActivity.getString(R.string.app_name));
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] {"info@sportsapp.example" });
		mActivity.startActivity(emailIntent);
		
		return true;
	}
	
	/**
	 * Requires the wrapped Activity to be a BaseMenuActivity, otherwise the cast throws
	 * ClassCastException.
	 */
	public boolean goFollowus() {
		((BaseMenuActivity) mActivity).showFollowusDialog();
		
		return true;
	}
	
	/**
	 * Start an Intent to open the home screen
	 */
	public boolean goHome() {
		// Same pattern as goComparative: true only when a HomeActivity was launched, false if
		// already on home.
		boolean finishCurrentActivity = false;
		
		if (!(mActivity instanceof HomeActivity)) {
			Intent intent = new Intent(mActivity, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
			
			finishCurrentActivity = true;
		} 
		
		return finishCurrentActivity;
	}
	
	/**
	 * Unlike goPlayer and goTeam, no CLEAR_TOP flag is set here.
	 */
	public void goMatch(String id, String competition) {
		Intent intent = new Intent(mActivity, MatchActivity.class);
		intent.putExtra(IntentExtra.MATCH_EXTRA_ID, id);
		intent.putExtra(IntentExtra.COMPETITION_EXTRA, competition);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Start an Intent to open the "more apps" screen
	 */
	public boolean goMoreapps() {
		// Has no instanceof guard, so it launches and returns true even when the current screen is
		// already more-apps.
		Intent intent = new Intent(mActivity, MoreAppsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
		
		return true;
	}
	
	public void goPlayer(String id) {
		Intent intent = new Intent(mActivity, PlayerActivity.class);
		intent.putExtra(IntentExtra.PLAYER_EXTRA_ID, id);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}
	
	/**
	 * The URL becomes the Intent data via Uri.parse, the text goes in EXTRA_TEXT, and the
	 * analytics type travels under SHARE_GA_TYPE_EXTRA for ShareActivity to read.
	 */
	public boolean goShare(String text, String url, String googleAnalyticsType) {
		Intent intent = new Intent(mActivity, ShareActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(IntentExtra.SHARE_GA_TYPE_EXTRA, googleAnalyticsType);
		mActivity.startActivity(intent);

		return true;
	}
	
	/**
	 * Start an Intent to open the stats screen
	 */
	public boolean goStats() {
		boolean finishCurrentActivity = false;
		
		if (!(mActivity instanceof StatsActivity)) {
			Intent intent = new Intent(mActivity, StatsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mActivity.startActivity(intent);
			
			finishCurrentActivity = true;
		}
		
		return finishCurrentActivity;
	}
	
	public void goTeam(String id) {
		Intent intent = new Intent(mActivity, TeamActivity.class);
		intent.putExtra(IntentExtra.TEAM_EXTRA_ID, id);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}
	
	/**
	 * The index lets the target screen know which menu entry to mark as active, for example
	 * position 3 from goTo.
	 */
	public void goSubTournament(final String subtournament, final int activatedMenuIndex) {
		final Intent intent = new Intent(mActivity, SubTournamentActivity.class);
		intent.putExtra(IntentExtra.COMPETITION_EXTRA, subtournament);
		intent.putExtra(IntentExtra.MENU_ACTIVATED_EXTRA, activatedMenuIndex);
		mActivity.startActivity(intent);
	}
	
	public void goSubLeague(final String subleague, final int activatedMenuIndex) {
		final Intent intent = new Intent(mActivity, SubLeagueActivity.class);
		intent.putExtra(IntentExtra.COMPETITION_EXTRA, subleague);
		intent.putExtra(IntentExtra.MENU_ACTIVATED_EXTRA, activatedMenuIndex);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Start an Intent to open the settings screen
	 */
	public void goSettings() {
		Intent intent = new Intent(mActivity, SettingsActivity.class);
		mActivity.startActivity(intent);
	}

	/**
	 * Opens the interstitial rather than ComparativeActivity, passing pageId (2 when called from
	 * goTo) as EXTRA_PAGE_ID. When already on comparatives it does nothing.
	 */
	public void goComparativeWithInterstitial(final int pageId) {
		if (!(mActivity instanceof ComparativeActivity)) {
			Intent intent = new Intent(mActivity, PWLInterstitialActivity.class);
			intent.putExtra(IntentExtra.EXTRA_PAGE_ID, pageId);
			mActivity.startActivity(intent);
		}
	}
}
