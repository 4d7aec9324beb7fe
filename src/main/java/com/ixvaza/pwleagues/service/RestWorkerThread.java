package com.ixvaza.pwleagues.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.data.model.LeagueInfo;
import com.ixvaza.pwleagues.service.json.GetCalendarInfoRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetCalendarRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetNewsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetPlayersRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetRankingRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetTopsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.utils.PWLHttpHelper;
import com.ixvaza.pwleagues.service.utils.PWLUrlHelper;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor.PWLJsonException;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.service.utils.UiQueue;
import com.ixvaza.pwleagues.util.Cache;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the queued load requests one after another: each job fetches its feed URL and stores the
 * rows through its handler. For every job the UI queue gets status 0 (started), then 1 (finished)
 * or 2 (error, with its message). The thread waits for requests and ends only when interrupted.
 */
public class RestWorkerThread extends Thread {

	private static final String TAG = RestWorkerThread.class.getCanonicalName();

	private static final int STATUS_STARTED = 0;
	private static final int STATUS_FINISHED = 1;
	private static final int STATUS_ERROR = 2;

	/**
	 * Unbounded: add never blocks the caller, while take blocks the worker until a request
	 * arrives.
	 */
	private final LinkedBlockingQueue<Message> mMessages = new LinkedBlockingQueue<Message>();
	/**
	 * Written by the worker thread and read from others, hence volatile.
	 */
	private volatile boolean mStopping = false;

	private final Cache mCache;
	private final UiQueue mUiQueue;
	private final Context mContext;
	private final RemoteExecutor mRemoteExecutor;
	private final PWLUrlHelper mUrls;
	private final PWLUriHelper mUris = new PWLUriHelper();

	// Calendar info of the last CALENDAR_INFO job, read by INIT_DATA for the players' version
	private LeagueInfo mLeagueInfo;

	public RestWorkerThread(Cache cache, UiQueue uiQueue, Context context) {
		super("RestWorkerThread");
		mCache = cache;
		mUiQueue = uiQueue;
		mContext = context;
		mRemoteExecutor = new RemoteExecutor(PWLHttpHelper.getHttpClient(context), context.getContentResolver());
		mUrls = new PWLUrlHelper(context);
	}

	/**
	 * Adds a request: "what" is the Type's code, "obj" the request bundle.
	 */
	public void add(Message msg) {
		mMessages.add(msg);
	}

	/**
	 * True once the thread has ended and takes no more requests.
	 */
	public boolean isStopping() {
		return mStopping;
	}

	@Override
	public void run() {
		try {
			while (true) {
				Message msg = mMessages.take();
				// An unknown code becomes INIT_DATA through getType; obj must be the request
				// Bundle.
				process(Type.getType(msg.what), (Bundle) msg.obj);
			}
		} catch (InterruptedException e) {
			Log.d(TAG, "run interrupted");
		} finally {
			mStopping = true;
		}
	}

	private void process(Type type, Bundle request) {
		switch (type) {
			case INIT_DATA :
				loadInitData(request);
				break;
			case CALENDAR_INFO :
				// The calendar then shows the current matchday, so its matches follow
				if (runJob(Type.CALENDAR_INFO, request)) {
					runJob(Type.CALENDAR, request);
				}
				break;
			default :
				runJob(type, request);
		}
	}

	/**
	 * Calendar info, the current matchday's matches, the standings and the news of Home's tabs;
	 * then the players, when their version differs from the cached one. Stops at the first job
	 * that fails.
	 */
	private void loadInitData(Bundle request) {
		String competition = request.getString("competition_extra");
		post(Type.INIT_DATA, competition, null, STATUS_STARTED, null);
		// && stops at the first failed job, so when finished is true this call's CALENDAR_INFO has
		// just set mLeagueInfo.
		boolean finished = runJob(Type.CALENDAR_INFO, request) && runJob(Type.CALENDAR, request)
				&& runJob(Type.RANKING, request) && runJob(Type.NEWS, request);
		// The cached players version is updated only after the players are stored, so a failed
		// players load is retried on the next init.
		if (finished && !mLeagueInfo.playersVersion.equals(mCache.getPlayersCurrentVersion(competition))) {
			finished = runJob(Type.PLAYERS, request);
			if (finished) {
				mCache.setPlayersCurrentVersion(mLeagueInfo.playersVersion, competition);
			}
		}
		if (finished) {
			post(Type.INIT_DATA, competition, null, STATUS_FINISHED, null);
		} else {
			post(Type.INIT_DATA, competition, null, STATUS_ERROR, "Init data not loaded");
		}
	}

	/**
	 * Runs one job, posting its statuses; returns true when it finished.
	 */
	private boolean runJob(Type type, Bundle request) {
		String competition = request.getString("competition_extra");
		// Taken before the load, so the started and error statuses report the matchday as it was
		// before this job stored anything.
		String matchday = getMatchday(type, request);
		post(type, competition, matchday, STATUS_STARTED, null);
		try {
			load(type, competition, matchday);
			// Read again after the load: for CALENDAR_INFO the finished status carries the current
			// matchday from the newly built CompetitionInfo, which can differ from the one
			// reported at start.
			post(type, competition, getMatchday(type, request), STATUS_FINISHED, null);
			return true;
		} catch (PWLJsonException e) {
			Log.e(TAG, "Error loading " + type, e);
			post(type, competition, matchday, STATUS_ERROR, e.getMessage());
		} catch (RuntimeException e) {
			Log.e(TAG, "Error loading " + type, e);
			post(type, competition, matchday, STATUS_ERROR, e.toString());
		}
		return false;
	}

	private void load(Type type, String competition, String matchday) throws PWLJsonException {
		switch (type) {
			case CALENDAR_INFO :
				// Stores the competition info as it parses
				GetCalendarInfoRemoteJsonHandler infoHandler = new GetCalendarInfoRemoteJsonHandler(mContext, competition);
				// toObject true: the handler builds a model, read back with getResult.
				mRemoteExecutor.executeGet(mUrls.buildCalendarInfo(competition), infoHandler, true);
				mLeagueInfo = (LeagueInfo) infoHandler.getResult();
				break;
			case CALENDAR :
			case ROUND :
				// For ROUND the matchday is the round's size, so rounds share the matches URL and
				// handler with matchdays.
				mRemoteExecutor.executeGet(mUrls.buildMatchs(competition, matchday),
						new GetCalendarRemoteJsonHandler(mContext, mUris, competition, matchday), false);
				break;
			case GROUP :
				// The group is stored as the matchday of its matches and of its table
				mRemoteExecutor.executeGet(mUrls.buildMatchs(competition, matchday),
						new GetCalendarRemoteJsonHandler(mContext, mUris, competition, matchday), false);
				mRemoteExecutor.executeGet(mUrls.buildGroupRanking(competition, matchday),
						new GetRankingRemoteJsonHandler(mContext, mUris, competition, matchday), false);
				break;
			case RANKING :
				mRemoteExecutor.executeGet(mUrls.buildRanking(competition),
						new GetRankingRemoteJsonHandler(mContext, mUris, competition, null), false);
				break;
			case TOPS :
				mRemoteExecutor.executeGet(mUrls.buildTops(competition),
						new GetTopsRemoteJsonHandler(mContext, mUris, competition), false);
				break;
			case PLAYERS :
				mRemoteExecutor.executeGet(mUrls.buildPlayers(competition),
						new GetPlayersRemoteJsonHandler(mContext, mUris, competition), false);
				break;
			case NEWS :
				mRemoteExecutor.executeGet(mUrls.buildNews(competition),
						new GetNewsRemoteJsonHandler(mContext, mUris, competition), false);
				break;
			default :
				// The stats, match and short-link types are not handled by this worker.
				throw new RuntimeException("Unsupported RestWorkerThread Type: " + type);
		}
	}

	/**
	 * The matchday a job loads and reports: the requested one, or without one the competition's
	 * current matchday (CALENDAR, CALENDAR_INFO) or current round's size (ROUND). Null for the
	 * types that have none.
	 */
	private String getMatchday(Type type, Bundle request) {
		String matchday = request.getString("extra_matchday");
		CompetitionInfo info = new CompetitionInfo(mContext, request.getString("competition_extra"));
		switch (type) {
			case CALENDAR_INFO :
				// CALENDAR_INFO always reports the current matchday and ignores a requested one.
				return String.valueOf(info.getCurrentMatchday());
			case CALENDAR :
				return matchday != null ? matchday : String.valueOf(info.getCurrentMatchday());
			// With 4 rounds, round 0 gives 2^(4-0-1) = 8 matches and round 3, the last, gives 2^0
			// = 1.
			case ROUND :
				// Rounds halve in size: the last one has 1 match, the one before 2, and so on
				return matchday != null ? matchday
						: String.valueOf((int) Math.pow(2, info.getTotalRounds() - info.getCurrentRound() - 1));
			case GROUP :
				return matchday;
			default :
				return null;
		}
	}

	/**
	 * Every subscribed screen gets this same bundle; the matchday and message keys are left out
	 * when null.
	 */
	private void post(Type type, String competition, String matchday, int status, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("competition_extra", competition);
		bundle.putInt("status", status);
		if (matchday != null) {
			bundle.putString("extra_matchday", matchday);
		}
		if (message != null) {
			bundle.putString("message", message);
		}
		mUiQueue.post(type, bundle);
	}
}
