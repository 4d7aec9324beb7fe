/*
 * Fetches one league model from the remote JSON service on a background thread and hands it to the
 * loader framework. The constructor fixes the request kind, the competition and the extra
 * parameters. loadInBackground switches on the kind, has PWLUrlHelper build a URL, runs a GET
 * through RemoteExecutor with a JSON handler for that kind, and returns the handler's result. The
 * last delivered result is cached in data, so onStartLoading can redeliver it at once and only
 * refetches when there is none or the content has changed; onReset cancels any load and clears
 * that cache.
 */
package com.ixvaza.pwleagues.service;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixvaza.pwleagues.data.model.Comparison;
import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.PlayerStats;
import com.ixvaza.pwleagues.service.json.GetMatchInfoRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetMatchStatsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetObfuscatedUrlRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetPlayerStatsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetRankingRemoteJsonHandler;
import com.ixvaza.pwleagues.service.json.GetTeamStatsRemoteJsonHandler;
import com.ixvaza.pwleagues.service.utils.PWLHttpHelper;
import com.ixvaza.pwleagues.service.utils.PWLUrlHelper;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor;
import com.ixvaza.pwleagues.service.utils.RemoteExecutor.PWLJsonException;
import com.ixvaza.pwleagues.service.utils.Type;

import org.apache.http.client.HttpClient;

public class RestAsyncTaskLoader
		extends
			AsyncTaskLoader<ModelResult> {
	private static final String			TAG				= RestAsyncTaskLoader.class
																.getCanonicalName();

	private RemoteExecutor				mRemoteExecutor;
	private Context						mContext;
	private Type						type;
	private ModelResult					data;
	private String						competition;
	private String[]					params;
	private PWLUrlHelper				pwlUrls;

	public RestAsyncTaskLoader(Context context, Type type,
			String competition, String... params) {
		super(context);
		// The HTTP client, URL builder and executor are created once per loader and reused by
		// every reload that forceLoad triggers.
		HttpClient httpClient = PWLHttpHelper.getHttpClient(context);
		pwlUrls = new PWLUrlHelper(context);
		mRemoteExecutor = new RemoteExecutor(httpClient);

		this.competition = competition;
		this.type = type;
		this.params = params;
		this.mContext = context;
	}

	@Override
	public void deliverResult(ModelResult data) {
		// Once the loader is reset the result is dropped rather than cached or delivered, so a
		// load finishing after onReset cannot fill data again.
		if (isReset()) {
			return;
		}
		// Caching before delivery lets onStartLoading hand the same object back when the loader is
		// restarted.
		this.data = data;
		super.deliverResult(data);
	}

	@Override
	public ModelResult loadInBackground() {
		ModelResult result;
		// Only PWLJsonException is turned into a result: its message becomes an error ModelResult,
		// so the caller still receives something to show, while any other exception, including the
		// RuntimeException for an unknown type, propagates out of the background load.
		try {
			// Load data by type, retrieve extra params as needed
			switch (type) {
				case TEAM_STATS :
					result = loadTeamStats(mRemoteExecutor, pwlUrls,
							competition, params);
					break;
				case PLAYER_STATS :
					result = loadPlayerStats(mRemoteExecutor, pwlUrls,
							competition, params);
					break;
				case COMPARISON_STATS :
					result = loadComparisonStats(mRemoteExecutor, pwlUrls,
							competition, params);
					break;
				case MATCH :
					result = loadMatch(mRemoteExecutor, pwlUrls, competition,
							params);
					break;
				case OBFUSCATED :
					result = loadObfuscatedUrl(mRemoteExecutor, pwlUrls, params);
					break;
				default :
					throw new RuntimeException(
							"Unsupported RestAsyncTaskLoader Type: " + type);
			}
		} catch (PWLJsonException e) {
			e.printStackTrace();
			result = new ModelResult(e.getMessage());
		}
		return result;
	}

	@Override
	protected void onStartLoading() {
		if (data != null) {
			// We already have data and the data hasn't changed
			// so let's deliver the same data.
			deliverResult(data);
		}

		if (takeContentChanged() || data == null) {
			// We have no data or data has changed - reload.
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// If the request has started, we can try to cancel it.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		// super.onReset runs first, then any running load is cancelled and the cache cleared, so
		// the next onStartLoading sees data == null and forces a fresh load.
		super.onReset();
		// Stop the loader and release resources
		onStopLoading();
		data = null;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Private methods to build the different types of models requested from the RestAsyncTaskLoader
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Retrieves and returns {@link PlayerStats} using remote data source;
	 */
	private ModelResult loadPlayerStats(RemoteExecutor remoteExecutor,
			PWLUrlHelper pwlUrls, String competition, String... params)
			throws PWLJsonException {
		String id = params[0];
		GetPlayerStatsRemoteJsonHandler statsHandler = new GetPlayerStatsRemoteJsonHandler();
		// The handler parses the response and holds the model; getResult is read only after
		// executeGet has returned.
		mRemoteExecutor
				.executeGet(pwlUrls.buildPlayerStats(competition, id), statsHandler, true);
		return statsHandler.getResult();
	}

	/**
	 * Retrieves and returns {@link TeamStats} using remote data source;
	 */
	private ModelResult loadTeamStats(RemoteExecutor remoteExecutor,
			PWLUrlHelper pwlUrls, String competition, String... params)
			throws PWLJsonException {
		// params[0] is the team id passed as-is into the team stats URL.
		String teamId = params[0];
		GetTeamStatsRemoteJsonHandler teamStatsHandler = new GetTeamStatsRemoteJsonHandler();
		mRemoteExecutor
				.executeGet(pwlUrls.buildTeamStats(competition, teamId), teamStatsHandler, true);
		return teamStatsHandler.getResult();
	}

	/**
	 * Retrieves and returns {@link Comparison} using remote data source;
	 */
	private ModelResult loadComparisonStats(RemoteExecutor remoteExecutor,
			PWLUrlHelper pwlUrls, String competition, String... params)
			throws PWLJsonException {
		Comparison result = new Comparison();
		String id1 = params[0];
		String id2 = params[1];
		GetPlayerStatsRemoteJsonHandler statsHandler = new GetPlayerStatsRemoteJsonHandler();
		mRemoteExecutor
				.executeGet(pwlUrls.buildPlayerStats(competition, id1), statsHandler, true);
		// Player 1's stats are read and stored before the same handler is reused for the second
		// request, so the two GETs must stay in this order.
		result.setPlayer1((PlayerStats) statsHandler.getResult());
		mRemoteExecutor
				.executeGet(pwlUrls.buildPlayerStats(competition, id2), statsHandler, true);
		result.setPlayer2((PlayerStats) statsHandler.getResult());
		return result;
	}

	/**
	 * Retrieves and returns live {@link Ranking} using remote data source;
	 */
	@SuppressWarnings("unused")
	private ModelResult loadRankingLive(RemoteExecutor remoteExecutor,
			PWLUrlHelper pwlUrls, String competition, String... params)
			throws PWLJsonException {
		GetRankingRemoteJsonHandler rankingHandler = new GetRankingRemoteJsonHandler();
		mRemoteExecutor
				.executeGet(pwlUrls.buildRanking(competition), rankingHandler, true);
		return rankingHandler.getResult();
	}

	/**
	 * Retrieves and returns a {@link Match} with its stats and info using remote data source;
	 */

	private ModelResult loadMatch(RemoteExecutor remoteExecutor,
			PWLUrlHelper pwlUrls, String competition, String... params)
			throws PWLJsonException {
		Match match;
		GetMatchStatsRemoteJsonHandler statsHandler = new GetMatchStatsRemoteJsonHandler();
		// Both requests use the same match id from params[0]; stats come first because the Match
		// they produce is handed to the info handler, and the info handler's result, not the stats
		// result, is what gets returned.
		mRemoteExecutor
				.executeGet(pwlUrls.buildMatchStats(competition, params[0]), statsHandler, true);
		match = (Match) statsHandler.getResult();
		GetMatchInfoRemoteJsonHandler infoHandler = new GetMatchInfoRemoteJsonHandler();
		infoHandler.setMatch(match);
		mRemoteExecutor
				.executeGet(pwlUrls.buildMatchInfo(competition, params[0]), infoHandler, true);
		return infoHandler.getResult();
	}

	private ModelResult loadObfuscatedUrl(RemoteExecutor remoteExecutor,
			PWLUrlHelper pwlUrls, String... params) throws PWLJsonException {
		GetObfuscatedUrlRemoteJsonHandler handler = new GetObfuscatedUrlRemoteJsonHandler();
		// Only params[0] goes into this URL; no competition is passed.
		mRemoteExecutor
				.executeGet(pwlUrls.buildObfuscatedUrl(params[0]), handler, true);
		return handler.getResult();
	}

}
