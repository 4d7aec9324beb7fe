/*
 * Checks what ShareActivity offers and sends, for the match share reached from MatchActivity's
 * button and for the app share reached from the sliding menu. Setup starts the stub feed, grants
 * INTERNET and registers one activity that accepts plain-text ACTION_SEND, so the share list gains
 * a third row pointing at it. Facebook is checked through the feed URL its dialog's WebView loads,
 * the chosen app through the started intent, and Twitter through the stub API after a tweet.
 * Stopping the feed first shows what is shared when no short link can be made.
 */
package com.ixvaza.pwleagues.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.FbDialog;
import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.service.TwitterAsyncTaskLoader;
import com.ixvaza.pwleagues.service.TwitterAsyncTaskLoader.TwitterResult;
import com.ixvaza.pwleagues.social.twitter.PrepareRequestTokenActivity;
import com.ixvaza.pwleagues.ui.fragment.HomeNewsTwitterTabsTest;
import com.ixvaza.spainleague.R;

import stubserver.StubServer;

/**
 * Sharing through ShareActivity, reached from a match's share button and the menu's Share app,
 * against the stub feed's short-link service and the stub Twitter API.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/**
	 * Registered only in the shadow package manager; with the filter from setUp it becomes the app
	 * behind the share list's third row.
	 */
	private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NewNote");

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
		// granted at install on a device (a normal permission); the Facebook SDK checks it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// an app on the device that takes a text
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(NOTES);
		// The activity must be present before a filter can be attached to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(NOTES, filter);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Shares the match from its share button; the share screen once its progress dialog has gone. */
	private ShareActivity shareMatch() throws Exception {
		MatchActivity match = Robolectric.buildActivity(MatchActivity.class,
				new Intent().putExtra("match_extra_id", "1041").putExtra("competition_extra", "23")).setup().get();
		match.findViewById(R.id.btn_share).performClick();
		Intent intent = shadowOf(match).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// Taken right after setup, the latest dialog is the share screen's progress dialog; the
		// wait ends when it closes, whether the short link arrived or not.
		final Dialog progress = ShadowDialog.getLatestDialog();
		TestApp.idleUntil(() -> !progress.isShowing());
		return share;
	}

	private static String row(ListView list, int position) {
		// Builds each row view fresh from the adapter, so its label can be read even when the row
		// is not laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.label)).getText().toString();
	}

	private static Intent sentText(ShareActivity share) {
		ListView list = (ListView) share.findViewById(android.R.id.list);
		// Position 2, the third row, is the app registered in setUp; choosing it must also finish
		// ShareActivity.
		list.performItemClick(null, 2, 2);
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(NOTES, sent.getComponent());
		assertEquals("#league", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.isFinishing());
		return sent;
	}

	/**
	 * Returns the first WebView in pre-order, or null when the tree holds none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void matchShareSendsItsShortLinkToFacebookOrTheChosenApp() throws Exception {
		ShareActivity share = shareMatch();
		ListView list = (ListView) share.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Facebook (Spain League)", row(list, 0));
		assertEquals("Twitter (Spain League)", row(list, 1));

		// Facebook: the SDK's feed dialog opens with the short link
		list.performItemClick(null, 0, 0);
		FbDialog facebook = null;
		// If more than one FbDialog is showing, the last one in the list is used.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof FbDialog && dialog.isShowing()) {
				facebook = (FbDialog) dialog;
			}
		}
		// The dialog's WebView loads the Facebook feed dialog URL, whose query carries the link
		// and the description.
		Uri feed = Uri.parse(shadowOf(findWebView(facebook.getWindow().getDecorView())).getLastLoadedUrl());
		assertTrue(feed.getPath().endsWith("/dialog/feed"));
		String shortUrl = feed.getQueryParameter("link");
		// The short link comes from the stub feed under its s/ path; the URL is the failure
		// message.
		assertTrue(shortUrl, shortUrl.startsWith(server.getBaseUrl() + "s/"));
		assertEquals("Follow the league with Spain League: " + shortUrl, feed.getQueryParameter("description"));

		// The text app receives the same message that went to Facebook.
		assertEquals("Follow the league with Spain League: " + shortUrl,
				sentText(share).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutTheShortLinkServiceTheLinkItselfIsShared() throws Exception {
		server.stop();
		// With the feed stopped before sharing, the text ends with the plain relative path instead
		// of a short link.
		assertTrue(sentText(shareMatch()).getStringExtra(Intent.EXTRA_TEXT).endsWith(": partido/23/en/1041"));
	}

	@Test
	public void shareAppTweetsWhenSignedInElseSignsInFirst() throws Exception {
		// the sliding menu's Share app, on any screen
		MatchActivity match = Robolectric.buildActivity(MatchActivity.class,
				new Intent().putExtra("match_extra_id", "1041").putExtra("competition_extra", "23")).setup().get();
		// toggle opens the sliding menu; item 6 is Share the app, as StartTest lists the menu.
		match.toggle();
		ListFragment menu = (ListFragment) match.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		menu.getListView().performItemClick(null, 6, 6);
		// A fixed idle rather than a condition, giving the menu click time to start its activity.
		TestApp.idleFor(100);
		Intent intent = shadowOf(match).getNextStartedActivity();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		ListView list = (ListView) share.findViewById(android.R.id.list);
		String text = "Follow the league with Spain League: http://sportsapp.example/index.html";

		list.performItemClick(null, 1, 1);
		// When not signed in, the Twitter row starts the sign-in activity and passes the message
		// along as tweet_msg.
		Intent signIn = shadowOf(share).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), signIn.getComponent().getClassName());
		assertEquals(text, signIn.getStringExtra("tweet_msg"));

		// Reuses the sign-in helper from the Twitter tabs test, applied to this share screen.
		HomeNewsTwitterTabsTest.signIn(share);
		list.performItemClick(null, 1, 1);
		// The "Tweet" toast marks the post as sent.
		TestApp.idleUntil(() -> "Tweet".equals(ShadowToast.getTextOfLatestToast()));
		// Loads one tweet for the hashtag straight from the loader on this thread; the newest must
		// be the app user's post of the same text.
		List<TwitterResult> tweets = new TwitterAsyncTaskLoader(share, "#league", 1).loadInBackground();
		assertEquals("league_app_user: " + text, tweets.get(0).user + ": " + tweets.get(0).text);
	}
}
