package com.ixvaza.pwleagues.service.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

/**
 * Starts the loads of the screens: queued jobs for the sync service and model loaders. Every
 * method returns true when the load could NOT be started, because there is no active network;
 * then nothing is queued or started.
 */
public class PWLLoaderHelper {

	/**
	 * Calendar info, the current matchday's matches and the standings, and the players when their
	 * version has changed.
	 */
	public static boolean loadInit(Context context, ServiceQueue queue, String competition) {
		return load(context, queue, Type.INIT_DATA, competition, null);
	}

	public static boolean loadInitStats(Context context, ServiceQueue queue, String competition) {
		// Only the first load decides the result. Once the network was up, the rest are queued
		// too, and their own network checks are ignored.
		if (load(context, queue, Type.TOPS, competition, null)) {
			return true;
		}
		load(context, queue, Type.RANKING, competition, null);
		load(context, queue, Type.PLAYERS, competition, null);
		return false;
	}

	/**
	 * The calendar info job also loads the current matchday's matches.
	 */
	public static boolean loadInitSubleague(Context context, ServiceQueue queue, String competition) {
		if (load(context, queue, Type.CALENDAR_INFO, competition, null)) {
			return true;
		}
		// Queued after CALENDAR_INFO; the worker runs requests one at a time in posting order, so
		// this runs after the calendar info is stored.
		load(context, queue, Type.RANKING, competition, null);
		return false;
	}

	/**
	 * The round is queued without a size, so the worker loads the current round once the calendar
	 * info queued before it is stored.
	 */
	public static boolean loadInitTournament(Context context, ServiceQueue queue, String competition) {
		if (load(context, queue, Type.CALENDAR_INFO, competition, null)) {
			return true;
		}
		// Group "A" is the one loaded with the tournament.
		load(context, queue, Type.GROUP, competition, "A");
		load(context, queue, Type.ROUND, competition, null);
		return false;
	}

	public static boolean loadCalendarInfo(Context context, ServiceQueue queue, String competition) {
		return load(context, queue, Type.CALENDAR_INFO, competition, null);
	}

	public static boolean loadCalendar(Context context, ServiceQueue queue, String competition, String matchday) {
		return load(context, queue, Type.CALENDAR, competition, matchday);
	}

	public static boolean loadRanking(Context context, ServiceQueue queue, String competition) {
		return load(context, queue, Type.RANKING, competition, null);
	}

	/**
	 * @param size the round's size ("8", "4", "2", "1"), stored as its matchday
	 */
	public static boolean loadRound(Context context, ServiceQueue queue, String competition, String size) {
		return load(context, queue, Type.ROUND, competition, size);
	}

	public static boolean loadGroup(Context context, ServiceQueue queue, String competition, String group) {
		return load(context, queue, Type.GROUP, competition, group);
	}

	public static boolean loadTops(Context context, ServiceQueue queue, String competition) {
		return load(context, queue, Type.TOPS, competition, null);
	}

	public static boolean loadPlayers(Context context, ServiceQueue queue, String competition) {
		return load(context, queue, Type.PLAYERS, competition, null);
	}

	public static boolean loadNews(Context context, ServiceQueue queue, String competition) {
		return load(context, queue, Type.NEWS, competition, null);
	}

	/**
	 * Starts the loader the first time (isInit) and restarts it afterwards, so new args are used.
	 */
	public static <D> boolean loadAsync(Context context, LoaderManager loaderManager,
			LoaderManager.LoaderCallbacks<D> callbacks, int id, Bundle args, boolean isInit) {
		if (!isNetworkAvailable(context)) {
			return true;
		}
		if (isInit) {
			// initLoader keeps an existing loader with its old args and result; restartLoader
			// drops it and starts one with the new args.
			loaderManager.initLoader(id, args, callbacks);
		} else {
			loaderManager.restartLoader(id, args, callbacks);
		}
		return false;
	}

	public static <D> boolean loadAsyncTwitter(Context context, LoaderManager loaderManager,
			LoaderManager.LoaderCallbacks<D> callbacks, int id, Bundle args, boolean isInit) {
		// Same network check and start rules as loadAsync.
		return loadAsync(context, loaderManager, callbacks, id, args, isInit);
	}

	private static boolean load(Context context, ServiceQueue queue, Type type, String competition, String matchday) {
		if (!isNetworkAvailable(context)) {
			return true;
		}
		Bundle bundle = new Bundle();
		bundle.putString("competition_extra", competition);
		if (matchday != null) {
			bundle.putString("extra_matchday", matchday);
		}
		// The request goes to the sync service's worker, or waits in the queue until the service
		// registers.
		queue.post(type, bundle);
		return false;
	}

	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Null when there is no active network; isConnected is false while the network is still
		// connecting.
		return info != null && info.isConnected();
	}
}
