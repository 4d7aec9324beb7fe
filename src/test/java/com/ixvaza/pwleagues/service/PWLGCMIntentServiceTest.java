/*
 * Two checks on push handling. A GCM RECEIVE broadcast carrying title and text reaches the push
 * service, which must post notification 10 with those texts, vibration but no sound, and a tap
 * that opens HomeActivity. The splash screen must broadcast a registration request until
 * "pwl_gcm_status" is stored as false. Both switches are values written with Cache.setValue under
 * "PWL_SETTINGS".
 */
package com.ixvaza.pwleagues.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.ui.activity.HomeActivity;
import com.ixvaza.pwleagues.ui.activity.SplashActivity;
import com.ixvaza.pwleagues.util.Cache;

/**
 * Push messages through the GCM stand-in's receiver to the push service, and the start's
 * registration.
 */
@RunWith(RobolectricTestRunner.class)
public class PWLGCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** What the app has broadcast to register, and cleared. */
	private boolean registrationSent() {
		// Looks through every broadcast recorded on the application for the REGISTRATION action,
		// then clears the record. Without the clear, the second splash check would still see the
		// first splash's request.
		boolean sent = false;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			sent |= "com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction());
		}
		shadowOf(app).clearBroadcastIntents();
		return sent;
	}

	@Test
	public void messageShowsANotificationThatOpensHome() throws Exception {
		// Sound is switched off so the DEFAULT_SOUND bit can be expected clear while vibration
		// stays on.
		Cache.setValue(app, "pwl_gcm_sound", false, "PWL_SETTINGS");
		// The app's package name is the category, so the broadcast is addressed to this app's
		// receiver.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("title", "Goal").putExtra("text", "Team A 1-0 Team B"));

		// The receiver starts the push service; the host creates it and hands it the intent
		TestApp.runStartedService(PWLGCMIntentService.class);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// The notification can arrive only after more looper work, so this keeps idling the main
		// looper until id 10 exists, for up to 15 s.
		TestApp.idleUntil(() -> shadowOf(manager).getNotification(10) != null);

		Notification notification = shadowOf(manager).getNotification(10);
		assertEquals("Goal", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Team A 1-0 Team B", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Masking isolates one flag: 0 means the sound bit is off, and a result equal to
		// DEFAULT_VIBRATE means vibration is on.
		assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);
		// The content intent's saved Intent must name HomeActivity, so tapping the notification
		// opens the home screen.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void splashRegistersOnlyWhilePushIsOn() {
		// This test stores no status before the first splash, and a registration is expected.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(registrationSent());

		// Once the status is stored as false, the next splash must send no registration.
		Cache.setValue(app, "pwl_gcm_status", false, "PWL_SETTINGS");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertFalse(registrationSent());
	}
}
