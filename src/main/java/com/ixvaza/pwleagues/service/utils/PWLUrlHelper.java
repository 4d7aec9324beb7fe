package com.ixvaza.pwleagues.service.utils;

import android.content.Context;
import android.net.Uri;

import com.ixvaza.pwleagues.app.PWLConfiguration;

/**
 * Builds the feed's URLs. Each competition's data lives under its own path of the feed's base
 * URL, one JSON document per request.
 */
public class PWLUrlHelper {

	/**
	 * The context is not needed: every URL comes from the configured feed base URL.
	 */
	public PWLUrlHelper(Context context) {
	}

	/**
	 * Competition summary: name, matchdays, rounds and groups.
	 */
	public String buildCalendarInfo(String competition) {
		return buildCompetitionUrl(competition, "calendar_info");
	}

	/**
	 * Matches of a matchday, with their scorers. A knockout round is asked for by its size ("8",
	 * "4", "2", "1") and a group by its letter, in the same place.
	 */
	public String buildMatchs(String competition, String matchday) {
		// The matchday is joined as given: buildMatchs("24", "3") gives FEED_BASE_URL +
		// "24/matchs/3.json".
		return buildCompetitionUrl(competition, "matchs/" + matchday);
	}

	public String buildRanking(String competition) {
		return buildCompetitionUrl(competition, "ranking");
	}

	/**
	 * Table of one group of a tournament.
	 */
	public String buildGroupRanking(String competition, String group) {
		return buildCompetitionUrl(competition, "ranking/" + group);
	}

	public String buildPlayers(String competition) {
		return buildCompetitionUrl(competition, "players");
	}

	public String buildTops(String competition) {
		return buildCompetitionUrl(competition, "tops");
	}

	public String buildNews(String competition) {
		return buildCompetitionUrl(competition, "news");
	}

	public String buildPlayerStats(String competition, String playerId) {
		return buildCompetitionUrl(competition, "player_stats/" + playerId);
	}

	public String buildTeamStats(String competition, String teamId) {
		return buildCompetitionUrl(competition, "team_stats/" + teamId);
	}

	public String buildMatchStats(String competition, String matchId) {
		return buildCompetitionUrl(competition, "match_stats/" + matchId);
	}

	public String buildMatchInfo(String competition, String matchId) {
		return buildCompetitionUrl(competition, "match_info/" + matchId);
	}

	/**
	 * Short-link request for a page of the web site: a relative path (for example
	 * "partido/23/es/1001") is taken under the web site's base, a full URL as it is. The answer
	 * carries the short URL.
	 */
	public String buildObfuscatedUrl(String pathOrUrl) {
		// Anything starting with "http", https included, is kept whole. The URL is percent-encoded
		// so its own ? and & stay inside the url parameter.
		String url = pathOrUrl.startsWith("http") ? pathOrUrl : buildWebUrl(pathOrUrl);
		return PWLConfiguration.FEED_BASE_URL + "shorten?url=" + Uri.encode(url);
	}

	public String buildFollowusOnFacebookUrl() {
		return buildWebUrl("followus/facebook");
	}

	public String buildFollowusOnTwitterUrl() {
		return buildWebUrl("followus/twitter");
	}

	private String buildCompetitionUrl(String competition, String path) {
		// buildRanking("24") gives FEED_BASE_URL + "24/ranking.json"; the competition is joined
		// without encoding.
		return PWLConfiguration.FEED_BASE_URL + competition + "/" + path + ".json";
	}

	private String buildWebUrl(String path) {
		// Web pages take no ".json" suffix.
		return PWLConfiguration.FEED_BASE_URL + "web/" + path;
	}
}
