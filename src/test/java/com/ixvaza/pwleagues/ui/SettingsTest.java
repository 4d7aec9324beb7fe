package com.ixvaza.pwleagues.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.service.PWLGCMIntentService;
import com.ixvaza.pwleagues.ui.activity.LoggingActivity;
import com.ixvaza.pwleagues.ui.activity.SettingsActivity;
import com.ixvaza.pwleagues.ui.activity.StatsActivity;
import com.ixvaza.pwleagues.util.Cache;
import com.ixvaza.spainleague.R;

import stubserver.StubServer;

/**
 * The settings screen, from the options menu: push on and off through the GCM stand-in and the
 * feed, the notification settings, and the analytics log.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps the preference's row of the settings list. */
	private static void tap(SettingsActivity settings, String key) {
		// Rows are matched by identity, since the adapter's items are the Preference objects
		// themselves.
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == settings.findPreference(key)) {
				// The row's view is passed, as a real click would pass it.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Hands what the GCM receiver started to the push service, as the host does; waits for it. */
	private void deliverToPushService(Callable<Boolean> done) throws Exception {
		// The service the GCM receiver started is run here. The test then idles until the
		// condition holds.
		TestApp.runStartedService(PWLGCMIntentService.class);
		TestApp.idleUntil(done);
	}

	private String remoteId() {
		// An empty string means no id is held for the feed.
		return Cache.getValue(app, "remote_id", "", "PWL_CACHE");
	}

	@Test
	public void settingsTurnPushOnAndOffKeepSoundAndShowTheLog() throws Exception {
		StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
		shadowOf(stats).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(stats).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		// Not registered: the box is clear; checking it registers, and the id reaches the feed
		CheckBoxPreference push = (CheckBoxPreference) settings.findPreference("pwl_gcm_status");
		assertFalse(push.isChecked());
		tap(settings, "pwl_gcm_status");
		assertTrue(push.isChecked());
		// remote_id fills only once the push service has reported the registration to the feed.
		deliverToPushService(() -> !remoteId().isEmpty());
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		// A newly built settings screen must read the stored registration back as checked, not
		// just reflect the earlier tap.
		assertTrue(((CheckBoxPreference) Robolectric.buildActivity(SettingsActivity.class).setup().get()
				.findPreference("pwl_gcm_status")).isChecked());

		// Clearing it unregisters: the feed forgets the id (it answers 404 for an id it doesn't
		// have, which would leave remote_id in place)
		tap(settings, "pwl_gcm_status");
		assertFalse(push.isChecked());
		deliverToPushService(() -> remoteId().isEmpty());
		assertEquals("", GCMRegistrar.getRegistrationId(app));

		// Sound and vibration are kept where the push service reads them
		tap(settings, "pwl_gcm_sound");
		// Defaults of true are passed, so false proves the tap wrote the sound setting. Vibrate
		// reads true whether it was stored or defaulted.
		assertFalse(Cache.getValue(app, "pwl_gcm_sound", true, "PWL_SETTINGS"));
		assertTrue(Cache.getValue(app, "pwl_gcm_vibrate", true, "PWL_SETTINGS"));

		// The log entry shows the analytics log; Clear empties it
		tap(settings, "pwl_ga_log");
		Intent log = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoggingActivity.class.getName(), log.getComponent().getClassName());
		LoggingActivity logging = Robolectric.buildActivity(LoggingActivity.class, log).setup().get();
		// The lookup depends on the log screen's layout: a column with the Clear button at 0 and
		// the log text at 1.
		ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) logging.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		TextView text = (TextView) column.getChildAt(1);
		// The log must hold an entry written earlier in this test.
		assertTrue(text.getText().toString(), text.getText().toString().contains("page::Tops\n"));
		((Button) column.getChildAt(0)).performClick();
		assertEquals("Deleted", text.getText().toString());
		// Clear deletes the log file, not just the text shown.
		assertFalse(app.getFileStreamPath("log.txt").exists());
	}
}
