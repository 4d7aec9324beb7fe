/*
 * Handles Google Cloud Messaging callbacks: turns each pushed message into a status-bar
 * notification, reports a new registration id to the app's server and remembers the remote id it
 * returns, and withdraws that remote id when the device unregisters. The remote id lives under
 * "remote_id" in the "PWL_CACHE" store, written by onRegistered and read and cleared by
 * onUnregistered, so unregistering contacts the server only when an earlier report succeeded.
 */
package com.ixvaza.pwleagues.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixvaza.pwleagues.service.utils.PWLHttpHelper;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.spainleague.R;

public class PWLGCMIntentService extends GCMBaseIntentService {

    private static final String LOG_TAG = PWLGCMIntentService.class
            .getCanonicalName();

    /**
     * Not used; notifications always use the fixed id 10.
     */
    private static int count = 0;

    /**
     * Use your PROJECT ID from Google APIs as senderId
     */
    public PWLGCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
        Log.i(LOG_TAG, "GCMIntentService constructor called");
    }

    @Override
    protected void onError(final Context context, final String errorId) {
        Log.i(LOG_TAG, "GCMIntentService onError called: " + errorId);
    }

    @Override
    protected void onMessage(final Context context, final Intent intent) {
    	Log.i(LOG_TAG, "GCMIntentService onMessage called");
    	
    	// The payload is read from the extras "title", "text" and "ticker"; any may be null, and
    	// generateNotification fills in a missing title and ticker.
    	String title = intent.getStringExtra("title");
    	String message = intent.getStringExtra("text");
    	String ticker = intent.getStringExtra("ticker");
    	Log.d("GCMBaseIntentService", String.valueOf(ticker));
        generateNotification(context, message, title, ticker);
    }

    @Override
    protected void onRegistered(final Context context, final String regId) {
    	Log.i(LOG_TAG, "onRegistered GCMIntentService onRegistered called");
    	Log.i(LOG_TAG, "onRegistered Registration_id is: " + regId);
        String remoteId = PWLHttpHelper.reportGCM(regId);
        Log.i(LOG_TAG, "onRegistered remoteId is: " + remoteId);
        // A null or empty remote id is treated as a failed report and nothing is cached, so an
        // existing id is never overwritten with an empty one.
        if (remoteId != null && !remoteId.equals("")) {
            Cache.setValue(context, "remote_id", remoteId,
                    "PWL_CACHE");
        }
    }

    @Override
    protected void onUnregistered(final Context context, final String regId) {
    	Log.i(LOG_TAG, "GCMIntentService onUnregistered called");
    	Log.i(LOG_TAG, "Old Registration id is: " + regId);
        Cache cache = new Cache(context, "PWL_CACHE");
        String remoteId = cache.getValue("remote_id", "");
        // The cached id is cleared only when the server confirms the unreport, so a failed call
        // leaves it in place for a later attempt.
        if (!remoteId.equals("")) {
            if (PWLHttpHelper.unreportGCM(remoteId)) {
                cache.setValue("remote_id", "");
            }
        }
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(final Context context,
            final String message, final String title, final String ticker) {
    	
    	String alertTitle = title;
    	String alertTicker = ticker;
    	
    	// A missing title becomes the app name, and a missing ticker reuses the message text.
    	if(alertTitle == null) {
    		alertTitle = context.getString(R.string.app_name);
    	}
    	if(alertTicker == null) {
    		alertTicker = message;
    	}
    	
        int icon = R.drawable.ic_stats_icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, alertTicker, when);

        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and flags 0 give every notification the same PendingIntent for
        // HomeActivity; CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of
        // stacking a new one.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        notification.setLatestEventInfo(context, alertTitle, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Default lights, plus default sound if enabled
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Sound and vibration both default to on when the setting has never been stored.
        if (Cache.getValue(context, "pwl_gcm_sound", true,
                "PWL_SETTINGS")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // Vibrate if vibrate is enabled
        if (Cache.getValue(context, "pwl_gcm_vibrate", true,
                "PWL_SETTINGS")) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // The fixed id 10 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(10, notification);
    }

}
