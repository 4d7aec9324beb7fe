/*
 * Starts HomeActivity under Robolectric and drives its sliding menu by row index. For each entry
 * it checks the intent started or the dialog fragment shown. It then checks the rate dialog that
 * Home shows according to the rate_counter value in the PWL_DEFAULT cache. Both helpers idle the
 * main looper after acting, so posted work has run before getNextStartedActivity or
 * findFragmentByTag is consulted; that work includes the menu closing and dialog fragments being
 * added.
 */
package com.ixvaza.pwleagues.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvaza.pwleagues.app.PWLConfiguration;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.MoreAppsActivity;
import com.ixvaza.pwleagues.ui.activity.ShareActivity;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.spainleague.R;

/**
 * The sliding menu's More apps, Follow us, Contact and Share app entries, and the rate dialog of
 * Home's starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuEntriesTest {

	/**
	 * setup takes the activity through create, start and resume. Idling afterwards lets dialogs
	 * shown during start, such as the rate dialog, be added.
	 */
	private static HomeActivity startHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Opens the sliding menu, taps the row and lets the menu close; returns what it started. */
	private static Intent tapMenu(HomeActivity home, int row) {
		// toggle opens the menu, so its ListFragment has a list view to click.
		home.toggle();
		ListView list = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame))
				.getListView();
		// Position and id are both the row index. The test uses rows 3 to 6 for More apps, Follow
		// us, Contact and Share app.
		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the entry opens a dialog instead of an activity, as Follow us does.
		return shadowOf(home).getNextStartedActivity();
	}

	private static Dialog dialog(HomeActivity home, String tag) {
		DialogFragment fragment = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
		// Null when no fragment with that tag exists. The rate tests read that as "no dialog
		// shown".
		return fragment == null ? null : fragment.getDialog();
	}

	@Test
	public void menuEntriesOpenMoreAppsFollowUsContactAndShare() {
		HomeActivity home = startHome();

		// More apps: one row per configured app; its download button opens the app's link
		Intent moreApps = tapMenu(home, 3);
		assertEquals(MoreAppsActivity.class.getName(), moreApps.getComponent().getClassName());
		MoreAppsActivity apps = Robolectric.buildActivity(MoreAppsActivity.class, moreApps).setup().get();
		ViewGroup rows = (ViewGroup) apps.findViewById(R.id.linear_other_apps);
		// One row per entry of MORE_APPS_NAMES. Row 1 is checked against the name and the URL at
		// the same index.
		assertEquals(PWLConfiguration.MORE_APPS_NAMES.length, rows.getChildCount());
		assertEquals(apps.getString(PWLConfiguration.MORE_APPS_NAMES[1]),
				((TextView) rows.getChildAt(1).findViewById(R.id.more_name)).getText().toString());
		rows.getChildAt(1).findViewById(R.id.more_download).performClick();
		Intent store = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(PWLConfiguration.MORE_APPS_URLS[1], store.getDataString());

		// Follow us: a dialog whose buttons open the follow-us pages
		assertNull(tapMenu(home, 4));
		// The follow-us dialog is found by its fragment tag.
		Dialog followus = dialog(home, "FollowUsDialog");
		followus.findViewById(R.id.dialog_followus_btn_twitter).performClick();
		Intent twitter = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		// Follow-us links are built from FEED_BASE_URL, so here they point at the test's
		// configured feed.
		assertEquals(PWLConfiguration.FEED_BASE_URL + "web/followus/twitter", twitter.getDataString());
		followus.findViewById(R.id.dialog_followus_btn_facebook).performClick();
		assertEquals(PWLConfiguration.FEED_BASE_URL + "web/followus/facebook",
				shadowOf(home).getNextStartedActivity().getDataString());
		// Closed before the next menu tap so the dialog does not stay over Home.
		followus.dismiss();

		// Contact: an email to the app's address, the app's name as subject
		Intent contact = tapMenu(home, 5);
		assertEquals(Intent.ACTION_SEND, contact.getAction());
		// The message/rfc822 type limits the chooser to mail apps.
		assertEquals("message/rfc822", contact.getType());
		// Exactly one recipient address is expected.
		assertArrayEquals(new String[] { "info@sportsapp.example" }, contact.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(home.getString(R.string.app_name), contact.getStringExtra(Intent.EXTRA_SUBJECT));

		// Share app: the share screen with the app's link, which the text carries too
		Intent share = tapMenu(home, 6);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("http://sportsapp.example/index.html", share.getDataString());
		ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		// The share screen must stay open, so it accepts the link it was given as data.
		assertFalse(shareScreen.isFinishing());
		ListView targets = (ListView) shareScreen.findViewById(android.R.id.list);
		// Row 1 of the share targets starts the tweet screen. The tweet_msg text it carries must
		// end with the shared link.
		targets.performItemClick(null, 1, 1);
		String tweet = shadowOf(shareScreen).getNextStartedActivity().getStringExtra("tweet_msg");
		assertTrue(tweet, tweet.endsWith("http://sportsapp.example/index.html"));
	}

	@Test
	public void rateDialogFromTheSeventhStartOfHome() {
		// Starting at 5, the next start of Home shows no dialog and the one after it does. Later
		// blocks set 6 directly to get the dialog on the very next start.
		Cache.setValue(RuntimeEnvironment.getApplication(), "rate_counter", 5, "PWL_DEFAULT");
		assertNull(dialog(startHome(), "RateDialog"));

		// Later: asked again from the seventh start after this one
		HomeActivity home = startHome();
		dialog(home, "RateDialog").findViewById(R.id.btn_later).performClick();
		// Later sets the counter back to 0, so it counts up again from there.
		assertEquals(0, counter());

		// Never: not asked again
		Cache.setValue(home, "rate_counter", 6, "PWL_DEFAULT");
		// Never stores -1. The following start shows no dialog and leaves -1 as it is, so a
		// negative counter does not count up.
		dialog(startHome(), "RateDialog").findViewById(R.id.btn_cancel).performClick();
		assertEquals(-1, counter());
		assertNull(dialog(startHome(), "RateDialog"));
		assertEquals(-1, counter());

		// Rate: opens the store page, then never asks again
		Cache.setValue(home, "rate_counter", 6, "PWL_DEFAULT");
		// Starting from 6 again, so the next start shows the dialog.
		home = startHome();
		dialog(home, "RateDialog").findViewById(R.id.btn_ok).performClick();
		assertEquals("market://details?id=com.ixvaza.spainleague",
				shadowOf(home).getNextStartedActivity().getDataString());
		// Rate opens the store page for the app's package and stores 100.
		assertEquals(100, counter());
	}

	private static int counter() {
		// 0 is the default, so a missing value reads the same as one that was reset.
		return Cache.getValue(RuntimeEnvironment.getApplication(), "rate_counter", 0, "PWL_DEFAULT");
	}
}
