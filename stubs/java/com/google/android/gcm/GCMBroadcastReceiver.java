// Stand-in for Google Cloud Messaging's client GCMBroadcastReceiver (not served): passes the registration
// and message intents it receives on to the app's GCM intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	/**
	 * Names the GCMBaseIntentService subclass that handles the intents.
	 */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
