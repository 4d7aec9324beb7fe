/*
 * Tests Home's news tab (index 2) and Twitter tab (index 3), with the stub feed started before
 * each test and HomeActivity built through a controller that is kept so a test can pause, stop and
 * destroy the screen. signIn performs the OAuth exchange with the stub Twitter API and stores the
 * tokens in default preferences, which switches the send button from opening the sign-in screen to
 * posting. Tests wait either with TestApp's idle helpers or by polling with real sleeps.
 */
package com.ixvaza.pwleagues.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.service.TwitterAsyncTaskLoader;
import com.ixvaza.pwleagues.service.TwitterAsyncTaskLoader.TwitterResult;
import com.ixvaza.pwleagues.social.twitter.PrepareRequestTokenActivity;
import com.ixvaza.pwleagues.social.twitter.TwitterUtils;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.widget.PWLNewsListView;
import com.ixvaza.spainleague.R;

import stubserver.StubServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Home's news and Twitter tabs against the stub feed and the stub Twitter API.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsTwitterTabsTest {

	private StubServer server;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
		TestApp.startSync();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Signs the app's user in to the stub Twitter API, the test playing the browser's part, and
	 * stores the tokens where the app reads them.
	 */
	public static void signIn(Context context) throws Exception {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
		// The callback is the app's own, so the verifier comes back in the redirect built for it.
		RequestToken request = twitter.getOAuthRequestToken(TwitterUtils.OAUTH_CALLBACK_URL);
		HttpURLConnection page = (HttpURLConnection) new URL(request.getAuthorizationURL()).openConnection();
		// Redirects are not followed, so the Location header can be read and its oauth_verifier
		// taken, as a browser would pass it to the callback.
		page.setInstanceFollowRedirects(false);
		String verifier = Uri.parse(page.getHeaderField("Location")).getQueryParameter("oauth_verifier");
		AccessToken access = twitter.getOAuthAccessToken(request, verifier);
		// commit writes synchronously, so the tokens are stored before signIn returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("oauth_token", access.getToken())
				.putString("oauth_token_secret", access.getTokenSecret()).commit();
	}

	private BaseFragment showTab(int index) throws Exception {
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Lets the tab's fragment create its view before getFragment returns it by the same index.
		TestApp.idleFor(100);
		return home.getFragment(index);
	}

	@Test
	public void newsTabListsTheFeedsNewsAndBackLeavesTheDetail() throws Exception {
		final FragmentNewsList news = (FragmentNewsList) showTab(2);
		final ListView list = ((PWLNewsListView) news.getView().findViewById(R.id.newsListView)).getListView();
		ViewFlipper flipper = (ViewFlipper) news.getView().findViewById(R.id.ViewFlipper01);

		// the feed's error reaches the news tab and ends its loading
		server.stop();
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_refresh));
		assertTrue(news.isLoading);
		TestApp.idleUntil(() -> !news.isLoading);

		// The restarted server is reassigned so tearDown stops this one.
		server = TestApp.startFeed();
		shadowOf(home).clickMenuItem(R.id.menu_refresh);
		TestApp.idleUntil(() -> list.getAdapter().getCount() == 4);
		assertFalse(news.isLoading);

		// Tapping row 1 flips to child 1, the detail, which shows that news item's title and text.
		list.performItemClick(null, 1, 0);
		assertEquals(1, flipper.getDisplayedChild());
		View detail = flipper.getChildAt(1);
		assertEquals("Matchday four under way", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
		assertEquals("One match finished, one in play and one still to come.",
				((TextView) detail.findViewById(R.id.news_text)).getText().toString());

		// Back only flips the detail away; the activity must not finish.
		home.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(home.isFinishing());

		// hidden, as when another tab shows: the list is told that it has no rows, and the next
		// touch lays it out empty
		news.onCustomPause();
		list.onTouchModeChanged(true);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void twitterTabListsTweetsShowsOneAndSendsThroughSignIn() throws Exception {
		final FragmentTwitterList twitter = (FragmentTwitterList) showTab(3);
		final ListView list = (ListView) twitter.getView().findViewById(R.id.twitter_List);
		TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

		// the list timeline's second tweet: the screen name and the name each in its own field
		list.performItemClick(null, 1, 1);
		assertEquals("league_news", ((TextView) home.findViewById(R.id.twitter_user)).getText().toString());
		assertEquals("League News", ((TextView) home.findViewById(R.id.twitter_user_fullname)).getText().toString());
		assertEquals("Full time: the derby ends 2-1.", ((TextView) home.findViewById(R.id.twitter_text)).getText().toString());
		home.onBackPressed();
		assertEquals(0, ((ViewFlipper) twitter.getView().findViewById(R.id.ViewFlipper01)).getDisplayedChild());

		// not signed in: the tweet goes to the sign-in screen
		((EditText) home.findViewById(R.id.twitter_editText)).setText("Derby day");
		home.findViewById(R.id.twitter_send_btn).performClick();
		Intent signIn = null;
		// Polls for up to 200 × 25 ms = 5 s with real sleeps; if nothing starts, signIn stays null
		// and the next line throws.
		for (int i = 0; i < 200 && signIn == null; i++) {
			Thread.sleep(25);
			signIn = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(PrepareRequestTokenActivity.class.getName(), signIn.getComponent().getClassName());
		// The message reaches the sign-in screen with " #league" appended.
		assertEquals("Derby day #league", signIn.getStringExtra("tweet_msg"));

		// signed in: it is posted, and the list reloads with it on top
		signIn(home);
		// The text field is not set again; the posted tweet's text shows that it still holds
		// "Derby day".
		home.findViewById(R.id.twitter_send_btn).performClick();
		TestApp.idleUntil(() -> list.getAdapter().getCount() == 7);
		TwitterResult top = (TwitterResult) list.getAdapter().getItem(0);
		assertEquals("league_app_user: Derby day #league", top.user + ": " + top.text);

		// the menu's item signs out
		shadowOf(home).clickMenuItem(R.id.menu_clearcredentials);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		assertFalse(prefs.contains("oauth_token") || prefs.contains("oauth_token_secret"));
	}

	@Test
	public void aTweetThatArrivesAfterTheScreenClosedShowsNothing() throws Exception {
		showTab(3);
		signIn(home);
		((EditText) home.findViewById(R.id.twitter_editText)).setText("Kick-off");
		home.findViewById(R.id.twitter_send_btn).performClick();
		// The screen is taken down while the tweet is being sent.
		controller.pause().stop().destroy();

		TwitterResult top = null;
		for (int i = 0; i < 200 && (top == null || !top.text.startsWith("Kick-off")); i++) {
			Thread.sleep(25);
			// Reads the timeline directly through the loader on the test thread, since no screen
			// is left to show it, until the newest tweet starts with "Kick-off" or 5 s pass.
			top = new TwitterAsyncTaskLoader(home, "#league", 1).loadInBackground().get(0);
		}
		assertEquals("Kick-off #league", top.text);
		// the sent tweet's notice comes with the fragment gone from its activity
		TestApp.idleFor(300);
	}
}
