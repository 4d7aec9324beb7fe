/*
 * Parses one calendar-info JSON object for a competition. It reads the round and matchday counts
 * and works out which knockout round the current matchday falls in. It fills a CompetitionInfo,
 * built from the context and competition given to the constructor, with those values, the
 * competition name and the group count. It returns a LeagueInfo that carries only the players
 * version string.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixvaza.pwleagues.data.model.CompetitionInfo;
import com.ixvaza.pwleagues.data.model.LeagueInfo;
import com.ixvaza.pwleagues.data.model.ModelResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCalendarInfoRemoteJsonHandler extends JsonHandler {
	
	private Context mContext;
	private String mCompetition;

	private interface JsonKeys {
		String HEADER = "cabecera_android_";
		String SPLASH = "splash_android_";
		String TEAM_VERSION = "version_equipos";
		String PLAYERS_VERSION = "version_jugadores";
		String COMPETITION_NAME = "nombre";
		String CURRENT_MATCHDAY = "jornada_actual";
		String TOTAL_MATCHDAYS = "numero_jornadas";
		String TOTAL_GROUPS = "numero_grupos";
		String TOTAL_ROUNDS = "numero_cruces";
	}
	
	public GetCalendarInfoRemoteJsonHandler(Context context, String competition) {
		mContext = context;
		mCompetition = competition;
	}

	@Override
	protected ModelResult parseToObject(String jsonString)
			throws JSONException, IOException {
		JSONObject json = new JSONObject(jsonString);
		LeagueInfo leagueInfo = new LeagueInfo();
		
		// getInt throws JSONException when a key is absent or its value can't be read as an int,
		// so each of these reads aborts the whole parse.
		int totalRounds = json.getInt(GetCalendarInfoRemoteJsonHandler.JsonKeys.TOTAL_ROUNDS);
		Log.d(TAG, "TOTAL RONDAS =  " + totalRounds);
		
		int totalMatchdays = json.getInt(GetCalendarInfoRemoteJsonHandler.JsonKeys.TOTAL_MATCHDAYS);
		Log.d(TAG, "TOTAL MATCH DAYS =  " + totalMatchdays);

		// Takes two matchdays per round, less one: 4 rounds give 4*2-1 = 7. With 45 total
		// matchdays, lastMatchdayBeforeRounds is 45-7 = 38, the matchday the comment below starts
		// from.
		int knockoutMatchdays = totalRounds * 2 - 1;
	    int lastMatchdayBeforeRounds = totalMatchdays - knockoutMatchdays;
	    
	    int currentMatchday = json.getInt(GetCalendarInfoRemoteJsonHandler.JsonKeys.CURRENT_MATCHDAY);
	    Log.d(TAG, "CURRENT MATCH DAY =  " + currentMatchday);
		
		int currentRound = 0;
		// Matchdays up to lastMatchdayBeforeRounds stay at round 0. Past it, each pair of matchdays is
		// one round: matchday 39 gives ceil(1/2)-1 = 0, and 41 gives ceil(3/2)-1 = 1.
		if(currentMatchday > lastMatchdayBeforeRounds) {
			// The divisor is cast to float so the division keeps its fraction for ceil. Integer
			// division would floor 3/2 to 1 and give round 0 for matchday 41.
			currentRound = ((int) Math.ceil((currentMatchday - lastMatchdayBeforeRounds) / (float) 2)) - 1;
			
		}
		Log.d(TAG, "parseToObject currentRound: " + currentRound);
		
		// Every value parsed above goes into this object, while the method returns the separate
		// leagueInfo.
		CompetitionInfo comp = new CompetitionInfo(mContext, mCompetition);
		comp.setCompetitionRealName(json.getString(GetCalendarInfoRemoteJsonHandler.JsonKeys.COMPETITION_NAME));
		comp.setCurrentMatchday(currentMatchday);
		comp.setCurrentRound(currentRound);
		comp.setTotalMatchdays(totalMatchdays);
		comp.setTotalRounds(totalRounds);
		comp.setTotalGroups(json.getInt(GetCalendarInfoRemoteJsonHandler.JsonKeys.TOTAL_GROUPS));
		getDensityTag();
		// The players version is kept as a string, not parsed as a number.
		leagueInfo.playersVersion = json.getString(GetCalendarInfoRemoteJsonHandler.JsonKeys.PLAYERS_VERSION);
		return leagueInfo;
	}
	
	/**
	 * Maps the screen's densityDpi to a size tag. DENSITY_MEDIUM gives "320", while TV, XHIGH and
	 * XXHIGH give "720". Any other density, such as HIGH or LOW, keeps "480".
	 */
	private String getDensityTag() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		String densityTag = "480"; // default target density
		switch(metrics.densityDpi) {
		  case DisplayMetrics.DENSITY_MEDIUM:
		  	densityTag = "320";
		    break;
		  case DisplayMetrics.DENSITY_TV:
		  case DisplayMetrics.DENSITY_XHIGH:
		  case DisplayMetrics.DENSITY_XXHIGH:
		  	densityTag = "720";
		    break;
		}
		return densityTag;
	}
}
