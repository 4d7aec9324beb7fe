/*
 * Runs the OAuth sign-in of PrepareRequestTokenActivity against the stub Twitter API, with the
 * test doing the browser's part. The test takes the authorization URL from the VIEW intent the
 * activity starts and reads that page's redirect by hand. It then hands the callback URI back to
 * the activity as a new intent. Once the activity finishes, the token saved in the default shared
 * preferences must let TwitterAsyncTaskLoader find the posted message. The second test stores an
 * unknown token and expects sendTweet to throw.
 */
package com.ixvaza.pwleagues.social.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.service.TwitterAsyncTaskLoader;
import com.ixvaza.pwleagues.service.TwitterAsyncTaskLoader.TwitterResult;

import stubserver.StubServer;
import twitter4j.TwitterException;

/**
 * Signing in to the stub Twitter API through PrepareRequestTokenActivity, the test playing the
 * browser's part, and the message it was started with sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepareRequestTokenActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signsInStoresTheTokenAndTweets() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// tweet_msg is the message the activity posts once the sign-in completes.
		ActivityController<PrepareRequestTokenActivity> controller = Robolectric.buildActivity(
				PrepareRequestTokenActivity.class,
				new Intent(app, PrepareRequestTokenActivity.class).putExtra("tweet_msg", "Derby day #league")).setup();
		Intent browser = null;
		// The browser intent only shows up after the request-token round trip. The test polls up
		// to 100 times, 50 ms apart, for about 5 s in all.
		for (int i = 0; i < 100 && browser == null; i++) {
			Thread.sleep(50);
			browser = shadowOf(controller.get()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, browser.getAction());

		// the browser opens the authorization page, which sends it on to the app's callback
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// The redirect is not followed, so its Location header, the app's callback URI, can be
		// read and passed on.
		page.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		// Polls for up to about 5 s. Each pass idles the main looper so work the activity posted
		// there can run, until the activity is finishing.
		for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(controller.get().isFinishing());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(TwitterUtils.isAuthenticated(prefs));
		// The just-posted tweet must come first, under the signed-in user's screen name.
		List<TwitterResult> tweets = new TwitterAsyncTaskLoader(app, "#league", 1).loadInBackground();
		assertEquals("league_app_user", tweets.get(0).user);
		assertEquals("Derby day #league", tweets.get(0).text);
	}

	@Test(expected = TwitterException.class)
	public void aPostThatFailsIsThrownToTheCaller() throws Exception {
		// a token the server never issued, as one that has expired
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes the values before it returns, so sendTweet reads the token at once.
		prefs.edit().putString("oauth_token", "1-expired").putString("oauth_token_secret", "secret").commit();
		TwitterUtils.sendTweet(prefs, "Derby day #league");
	}
}
