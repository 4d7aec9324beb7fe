/*
 * Sets the splash background, checks push registration, starts the initial data load, and passes a
 * network-error flag to the home screen. Before the ad loads, the background is a downloaded
 * custom image when the cache flag allows it and the file decodes; otherwise it is the bundled
 * splash. onCreate keeps the boolean that the init load returns, and getHomeIntent adds it as the
 * "network_error" extra. Start and stop are reported to Google Analytics.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixvaza.pwleagues.app.PWLApplication;
import com.ixvaza.pwleagues.service.utils.PWLLoaderHelper;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.pwleagues.util.GoogleAnalyticsHelper;
import com.ixvaza.spainleague.R;

public class SplashActivity extends PWLInterstitialActivity {
	private boolean isNetworkError = false;
	@Override
	protected void onPreAdLoad() {
		Cache cache = new Cache(this, "PWL_CACHE");
		Drawable d;
		if (cache.getValue("customization_splash", false)) {
			Bitmap b = BitmapFactory
					.decodeFile(getFileStreamPath("custom_splash.png")
							.getAbsolutePath());
			if (b != null)
				d = new BitmapDrawable(b);
			else {
				Log.e(TAG, "onCreate ERROR decoding downloaded custom_splash");
				// Clearing the flag after a failed decode makes later launches go straight to the
				// bundled image.
				cache.setValue("customization_splash", false);
				d = getResources().getDrawable(R.drawable.splash);
			}
		} else {
			d = getResources().getDrawable(R.drawable.splash);
		}
		frameRoot.setBackgroundDrawable(d);
	}
	
	@Override
	protected Intent getHomeIntent() {
		Intent i = super.getHomeIntent();
		if (isNetworkError) {
			i.putExtra("network_error", true);
		}
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkGCM();
		
		deleteFile("log.txt");
		PWLApplication application = (PWLApplication) getApplication();
		// The boolean result is kept for getHomeIntent, which adds the network_error extra when it
		// is true.
		isNetworkError = PWLLoaderHelper.loadInit(this, 
				application.getServiceQueue(), "23");
	}
	
	private void checkGCM() {
		// Push stays on unless the user turned it off. Registration happens only when no id is
		// stored yet, which shows as an empty registration id.
		boolean isGCMUserStatus = Cache.getValue(this, "pwl_gcm_status", 
				true, "PWL_SETTINGS");
		if (isGCMUserStatus) {
			Log.d(TAG, "user enabled or default");
			String regId = GCMRegistrar.getRegistrationId(this);
			if (regId.equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
			else {
				Log.v(TAG, "Already registered");
			}
		} else {
			Log.d(TAG, "user disabled");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsHelper.trackPage(this,
				"Splash");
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
}
