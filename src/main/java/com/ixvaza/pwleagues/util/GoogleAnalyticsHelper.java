/*
 * Sends screen views, UI-action events and social events to Google Analytics through one lazily
 * created app tracker kept in a static map. Each send also appends a matching line to a private
 * log file. Every track method first ensures the tracker exists, then builds and sends its hit,
 * then writes the log line.
 */
package com.ixvaza.pwleagues.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

/**
 * Util Class to get the Google Analytics Tracker and send to Google Analytics
 */
public class GoogleAnalyticsHelper {

	public static int GENERAL_TRACKER = 0;
	private final static String PROPERTY_ID = "UA-00000000-0";
	private static final String TAG = GoogleAnalyticsHelper.class.getCanonicalName();
	private final static String UI_ACTION_TAG = "ui_action";
	private static final String SOCIAL_TAG = "social";

	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER,

	}

	/**
	 * Shared for the whole process and keyed only by APP_TRACKER in this class. Whichever track
	 * method runs first creates the entry.
	 */
	static HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

	/**
	 * Track an Analytics to send a Google Analytics Page Name
	 * 
	 * @param pageName
	 */
	public static void trackPage(Context context, String pageName) {
		if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
			Tracker t = GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID);
			mTrackers.put(TrackerName.APP_TRACKER, t);
		}

		Tracker t = mTrackers.get(TrackerName.APP_TRACKER);
		t.setScreenName(pageName);
		// The screen name is set on the tracker before sending so the view hit carries it.
		t.send(new HitBuilders.AppViewBuilder().build());
		writeToFile(context, "page", pageName, null, null);
	}

	/**
	 * Track an Analytics to send a Google Analytics event
	 * 
	 * @param action
	 * @param label
	 * @param value
	 */
	public static void trackUIEvent(Context context, String action, String label, long value) {
		if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
			Tracker t = GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID);
			mTrackers.put(TrackerName.APP_TRACKER, t);
		}

		String category = UI_ACTION_TAG;
		Tracker t = mTrackers.get(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value)
				.build());
		writeToFile(context, "event", category, action, label);
	}
	
	/**
	 * Track an Analytics to send a Google Analytics social event
	 * 
	 * @param network
	 * @param action
	 */
	public static void trackSocial(Context context, String network, String action) {
		if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {
			Tracker t = GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID);
			mTrackers.put(TrackerName.APP_TRACKER, t);
		}

		// The network is sent as the event label and the value is fixed at 0.
		String category = SOCIAL_TAG;
		Tracker t = mTrackers.get(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(network)
				.setValue(0L)
				.build());
		writeToFile(context, "event", category, action, network);
	}

	/**
	 * Joins the non-null parts with "::". For example ("event", "social", "share", "twitter")
	 * gives "event::social::share::twitter", while a page hit yields "page::Home". MODE_APPEND
	 * makes the file grow across calls, and any exception is printed to stderr instead of reaching
	 * the caller.
	 */
	private static void writeToFile(Context context, String type, String category, String action, String label) {
		String text = type + "::"+category;
		if (action != null)
			text += "::" + action;
		if (label != null)
			text += "::" + label;

		text += "\n";
		String filename = "log.txt";

		OutputStreamWriter osw = null;
		FileOutputStream fOut = null;
		try {
			fOut = context.openFileOutput(filename, Context.MODE_APPEND);
			osw = new OutputStreamWriter(fOut);
			osw.write(text);
			osw.close();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
}
