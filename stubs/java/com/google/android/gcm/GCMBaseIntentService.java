// Stand-in for Google Cloud Messaging's client GCMBaseIntentService (not served): turns the intents that
// GCMBroadcastReceiver passes on into the app's callbacks, on the service's worker thread.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * The sender ids only matter to Google's push server, which is not rebuilt.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
				onError(this, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			} else if (regId != null) {
				// The id is stored first, so getRegistrationId already returns it in onRegistered.
				GCMRegistrar.setRegistrationId(this, regId);
				onRegistered(this, regId);
			} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
				String oldId = GCMRegistrar.getRegistrationId(this);
				GCMRegistrar.setRegistrationId(this, "");
				onUnregistered(this, oldId);
			}
		}
	}
}
