package com.ixvaza.pwleagues.social.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs the user in to Twitter and sends the message given under "tweet_msg": gets a request token
 * for OAUTH_CALLBACK_URL and opens its authorization page in the browser; when the browser comes
 * back to the callback with the verifier, stores the access token and its secret in the default
 * preferences under "oauth_token" and "oauth_token_secret", sends the message and finishes.
 */
public class PrepareRequestTokenActivity extends Activity {

	private static final String TAG = PrepareRequestTokenActivity.class.getCanonicalName();

	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private String mTweetMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTweetMsg = getIntent().getStringExtra("tweet_msg");
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer("YOUR_CONSUMER_KEY",
				"YOUR_CONSUMER_SECRET");

		// The token request is network I/O, so it runs off the main thread.
		new Thread() {
			public void run() {
				try {
					// Kept for the exchange in onNewIntent, which needs this same token and
					// Twitter instance.
					mRequestToken = mTwitter.getOAuthRequestToken(TwitterUtils.OAUTH_CALLBACK_URL);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRequestToken
							.getAuthorizationURL())));
				} catch (Exception e) {
					Log.e(TAG, "Error getting the request token", e);
					// Without a request token there is nothing to authorize, so the activity
					// closes.
					finish();
				}
			}
		}.start();
	}

	/**
	 * The browser comes back to this activity (singleTask) with the callback URI.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Uri uri = intent.getData();
		// Only the OAuth callback is handled; any other new intent leaves the activity waiting.
		if (uri == null || !TwitterUtils.OAUTH_CALLBACK_HOST.equals(uri.getHost())) {
			return;
		}

		new Thread() {
			public void run() {
				try {
					AccessToken a = mTwitter.getOAuthAccessToken(mRequestToken,
							uri.getQueryParameter("oauth_verifier"));
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(PrepareRequestTokenActivity.this);
					prefs.edit().putString("oauth_token", a.getToken())
							.putString("oauth_token_secret", a.getTokenSecret()).commit();
					TwitterUtils.sendTweet(prefs, mTweetMsg);
				} catch (Exception e) {
					Log.e(TAG, "Error getting the access token", e);
				}
				// Finishes whether or not the token exchange and the message succeeded.
				finish();
			}
		}.start();
	}
}
