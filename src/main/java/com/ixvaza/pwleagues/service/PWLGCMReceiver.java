/*
 * Points the GCM broadcast receiver at PWLGCMIntentService, so incoming GCM intents reach that
 * service.
 */
package com.ixvaza.pwleagues.service;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PWLGCMReceiver extends  GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return PWLGCMIntentService.class.getCanonicalName();
	}

	
	
}
