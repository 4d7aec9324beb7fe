/*
 * Fills a Match object from one match's JSON detail: scores, status code, local and visitor
 * scorers, and the narration list. setMatch has to run before parseToObject, because mMatch is
 * assigned only there. parseToObject writes into that object and returns it.
 */
package com.ixvaza.pwleagues.service.json;

import com.ixvaza.pwleagues.data.model.Goal;
import com.ixvaza.pwleagues.data.model.Live;
import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.ModelResult;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMatchInfoRemoteJsonHandler extends JsonHandler {

	private Match mMatch;

	private interface JsonKeys {
		String STATUS = "estado";
		String GOALS_LOCAL = "goleadores_local";
		String GOALS_VISITOR = "goleadores_visitante";
		String GOALS_TIME = "Time";
		String GOALS_NAME = "name";
		String GOALS_NUMBER_LOCAL = "marcador_local";
		String GOALS_NUMBER_VISITOR = "marcador_visitante";
		String NARRATION = "comentarios";
		String NARRATION_TYPE = "type";
		String NARRATION_COMMENT = "comment";
		String NARRATION_PERIOD = "period";
		String NARRATION_MINUTE = "minute";
		String NARRATION_SECOND = "second";
	}

	public GetMatchInfoRemoteJsonHandler() {
	}

	@Override
	public ModelResult parseToObject(String jsonString) throws JSONException,
			IOException {

		JSONObject jsonResponse = new JSONObject(jsonString);
		mMatch.goalsLocal = jsonResponse.getString(JsonKeys.GOALS_NUMBER_LOCAL);
		mMatch.goalsVisitor = jsonResponse.getString(JsonKeys.GOALS_NUMBER_VISITOR);
		Integer status = GetCalendarRemoteJsonHandler.MATCH_STATUS.get(jsonResponse.getString(JsonKeys.STATUS));
		// The status name maps through the calendar handler's MATCH_STATUS, and an unknown name
		// becomes 0.
		mMatch.status = status == null ? 0 : status;
		
		JSONArray goalsJsonArray = jsonResponse
				.getJSONArray(JsonKeys.GOALS_LOCAL);
		// Both scorer lists are replaced with new ones, so parsing again into the same Match does
		// not add to goals from an earlier parse.
		mMatch.matchStatsLocal.goalEvents = new ArrayList<Goal>();
		mMatch.matchStatsVisitor.goalEvents = new ArrayList<Goal>();
		if (goalsJsonArray.length() > 0) {
			for (int i = 0; i < goalsJsonArray.length(); i++) {
				mMatch.matchStatsLocal.goalEvents
						.add(parseGoal(goalsJsonArray.getJSONObject(i)));
			}
		}
		goalsJsonArray = jsonResponse.getJSONArray(JsonKeys.GOALS_VISITOR);
		
		
		if (goalsJsonArray.length() > 0) {
			for (int i = 0; i < goalsJsonArray.length(); i++) {
				mMatch.matchStatsVisitor.goalEvents
						.add(parseGoal(goalsJsonArray.getJSONObject(i)));
			}
		}
		JSONArray jsonArrayNarration = jsonResponse
				.getJSONArray(JsonKeys.NARRATION);
		// The narration list is rebuilt on each parse and replaces the previous one.
		mMatch.narration = parseNarration(jsonArrayNarration);
		return mMatch;
	}

	/**
	 * An entry that throws JSONException, whether from a null minute or a missing key, is skipped.
	 * The list keeps the remaining entries in array order.
	 */
	private ArrayList<Live> parseNarration(JSONArray jsonArrayNarration)
			throws JSONException {
		ArrayList<Live> narration = new ArrayList<Live>();

		for (int i = 0; i < jsonArrayNarration.length(); i++) {
			try {
				narration.add(parseLive(jsonArrayNarration.getJSONObject(i)));
			} catch (JSONException e) {
			}
		}
		return narration;
	}

	private Live parseLive(JSONObject jsonLive) throws JSONException {

		// An entry whose minute is absent or JSON null throws here, so parseNarration leaves it
		// out.
		if (jsonLive.isNull(JsonKeys.NARRATION_MINUTE))
			throw new JSONException("");

		// The time label joins minute and second: minute 12 and second 30 give "12' 30''".
		return new Live(jsonLive.getString(JsonKeys.NARRATION_MINUTE) + "' "
				+ jsonLive.getString(JsonKeys.NARRATION_SECOND) + "''",
				jsonLive.getString(JsonKeys.NARRATION_COMMENT),
				jsonLive.getString(JsonKeys.NARRATION_TYPE));

	}

	/**
	 * Only the scorer's name and time are kept.
	 */
	private Goal parseGoal(JSONObject jsonGoals) throws JSONException {
		return new Goal(jsonGoals.getString(JsonKeys.GOALS_NAME),
				jsonGoals.getString(JsonKeys.GOALS_TIME));
	}
	
	public void setMatch(Match match) {
		this.mMatch = match;
	}

}
