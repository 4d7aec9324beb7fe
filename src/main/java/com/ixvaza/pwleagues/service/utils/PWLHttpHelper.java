package com.ixvaza.pwleagues.service.utils;

import android.content.Context;
import android.util.Log;

import com.ixvaza.pwleagues.app.PWLConfiguration;

import java.io.IOException;
import java.util.Collections;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP access to the feed: the one client every request shares, and the report of the push
 * registration id to the feed's server.
 */
public class PWLHttpHelper {

	private static final String TAG = PWLHttpHelper.class.getSimpleName();
	/**
	 * Milliseconds. Only the socket (read) timeout is set; the connect timeout stays at the
	 * client's default.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * Guarded by the class lock of getHttpClient.
	 */
	private static HttpClient sHttpClient;

	/**
	 * Returns the client shared by the whole process. Its connection pool lets the sync worker and
	 * the loaders use it at once, and nothing connects until a request runs.
	 */
	public static synchronized HttpClient getHttpClient(Context context) {
		// The context is never read, which is why post can pass null.
		if (sHttpClient == null) {
			// Plain http only: the feed is served from this machine, and leaving out https keeps
			// clear of the older org.apache.http.conn.ssl classes the Android runtime also has.
			PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			sHttpClient = HttpClientBuilder.create().setConnectionManager(connections)
					.setDefaultRequestConfig(RequestConfig.custom().setSocketTimeout(TIMEOUT).build())
					.build();
		}
		return sHttpClient;
	}

	/**
	 * Reports a push registration id; returns the id the server keeps it under (needed to
	 * unreport it), or null when the report failed.
	 */
	public static String reportGCM(String regId) {
		try {
			String body = post("gcm/report", "reg_id", regId);
			// An answer without "id" throws JSONException, so the caller gets null.
			return new JSONObject(body).getString("id");
		} catch (IOException e) {
			Log.e(TAG, "reportGCM failed: " + e);
		} catch (JSONException e) {
			Log.e(TAG, "reportGCM bad answer: " + e);
		}
		return null;
	}

	/**
	 * Withdraws the push id the server gave for this device; true once the server removed it.
	 */
	public static boolean unreportGCM(String remoteId) {
		try {
			// The body is ignored: any 2xx answer counts as removed.
			post("gcm/unreport", "id", remoteId);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "unreportGCM failed: " + e);
			return false;
		}
	}

	/**
	 * Posts one form field to a path of the feed and returns the body; a status other than 2xx
	 * throws.
	 */
	private static String post(String path, String name, String value) throws IOException {
		HttpPost post = new HttpPost(PWLConfiguration.FEED_BASE_URL + path);
		// Form-encodes the single field as UTF-8.
		post.setEntity(new UrlEncodedFormEntity(
				Collections.singletonList(new BasicNameValuePair(name, value)), "UTF-8"));
		// BasicResponseHandler throws HttpResponseException, an IOException, for a status of 300
		// or more, so the callers' IOException catch also covers a bad status.
		return getHttpClient(null).execute(post, new BasicResponseHandler());
	}
}
