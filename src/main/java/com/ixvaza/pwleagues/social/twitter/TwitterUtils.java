package com.ixvaza.pwleagues.social.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvaza.spainleague.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Static helpers for Twitter calls; the access token and its secret are read from the given
 * preferences under the keys "oauth_token" and "oauth_token_secret".
 */
public class TwitterUtils {

	private static final String TAG = TwitterUtils.class.getCanonicalName();
	
	public static final String REQUEST_URL = "http://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL = "http://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "http://api.twitter.com/oauth/authorize";
	/**
	 * The host part of this callback URI is the value held in OAUTH_CALLBACK_HOST, so the two must
	 * change together.
	 */
	public static final String OAUTH_CALLBACK_URL = "x-auth-ligalive-twitter://callback";
	public static final String OAUTH_CALLBACK_HOST = "callback";
	
	/**
	 * Check if there is a user authorised to use twitter API calls
	 * 
	 * @param prefs SharedPreferences object
	 * @return true if there is an authenticated user
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {
		boolean ret = false;

		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		
		AccessToken a;
		try {
			// A token that cannot be built counts as not authenticated instead of throwing to the
			// caller.
			a = new AccessToken(token, secret);
		} catch (Exception e1) {
			Log.e(TAG, "isAuthenticated Error in access token");
			return false;
		}

		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY",
				"YOUR_CONSUMER_SECRET");
		twitter.setOAuthAccessToken(a);
		try {
			// This is a network round trip, so the check needs a live connection and must not run
			// on the UI thread; any TwitterException, including a plain network failure, reports
			// false.
			twitter.verifyCredentials();
			ret = true;
		} catch (TwitterException e) {
			Log.e(TAG, "isAuthenticated TwitterException");
		}

		return ret;
	} 
	
	/**
	 * Try to update status 
	 * 
	 * @param prefs SharedPreferences object
	 * @param msg message to publish
	 * @throws Exception
	 */
	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {

		final String token = prefs.getString("oauth_token", "");
		final String secret = prefs.getString("oauth_token_secret", "");

		// Unlike isAuthenticated, a failure to build the token is thrown to the caller.
		AccessToken a = new AccessToken(token, secret);
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY",
				"YOUR_CONSUMER_SECRET");
		twitter.setOAuthAccessToken(a);

		// A TwitterException from the post is thrown to the caller, so a failed post is not taken
		// for a sent one.
		twitter.updateStatus(msg);
	}

	/**
	 * Get the default twitter hashtag on application strings
	 * 
	 * @param context activity context
	 * @return hashtag value
	 */
	public static String getTwitterHashTag(Context context) {
		return context.getString(R.string.twitter_hashtag);
	}

	/**
	 * Get the twitter list id
	 * 
	 * @param context activity context
	 * @return twitter list id
	 */
	public static int getTwitterList(Context context) {
		// Throws NumberFormatException if the resource string is not a decimal integer.
		return Integer.valueOf(context.getString(R.string.twitter_list));
	}

}
