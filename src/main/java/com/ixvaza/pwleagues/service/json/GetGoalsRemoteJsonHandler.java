/*
 * Parses a JSON array of matches that also carry scorer lists into a batch for two tables. The
 * batch opens by deleting this competition and matchday's match rows and every row under the
 * live-now goals URI. For each match it then adds a match insert built as the calendar handler
 * builds one, followed by one goal insert per local scorer and per visitor scorer. Each goal row
 * is linked to its match by match_id and to its team by short name.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.Lists;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGoalsRemoteJsonHandler extends JsonHandler {
	
	private static final String TAG = GetGoalsRemoteJsonHandler.class.getSimpleName();
	
	/**
	 * The first seven keys match the calendar handler's. The rest name the scorer arrays and the
	 * fields inside each scorer entry.
	 */
	interface Keys {
		String MATCH_ID = "id";
		String SHORTNAME_LOCAL = "pw_symid_equipo_local";
		String SHORTNAME_VISITOR = "pw_symid_equipo_visitante";
		String GOALS_LOCAL = "marcador_local";
		String GOALS_VISITOR = "marcador_visitante";
		String STATUS = "estado";
		String TIME = "hora";
		String GOALS_LOCAL_EVENTS = "goleadores_local";
		String GOALS_VISITOR_EVENTS = "goleadores_visitante";
		String GOALS_PERIOD = "Period";
		String GOALS_TIME = "Time";
		String GOALS_PLAYER_ID = "PlayerRef";
		String GOALS_PLAYER_NAME = "name";
	}

	private final Context mContext;
	private final PWLUriHelper mUriHelper;
	/**
	 * Both URIs are rebuilt at the start of every parse call.
	 */
	private Uri goalsUri;
	private Uri calendarUri;
	private String mCompetition;
	private String mMatchday;

	public GetGoalsRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition, String matchday) {
		super(uriHelper.getAuthority());
		mContext = context;
		mUriHelper = uriHelper;
		mCompetition = competition;
		mMatchday = matchday;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String jsonString,
			ContentResolver resolver) throws JSONException, IOException {
		final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		JSONArray jResult = new JSONArray(jsonString);
		
		goalsUri = mUriHelper.buildLivenowGoalsUri();
		calendarUri = mUriHelper.buildMatchsUri();

		// clean up old matches and goals
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(calendarUri);
		builder.withSelection("competition=? AND matchday=?", new String[]{ mCompetition, mMatchday });
		batch.add(builder.build());
		// This delete has no selection, so it clears goal rows of every competition, not only the
		// one being parsed.
		batch.add(ContentProviderOperation.newDelete(goalsUri).build());

		JSONObject row;
		String[] timeArray;
		int nResult = jResult.length();
		for(int i=0;i<nResult;i++) {
			row = (JSONObject) jResult.get(i);
			
			// The match id is read once and written to both the match row and each of its goal
			// rows.
			String idMatch = row.getString(Keys.MATCH_ID);
			// Insercion/actualizacion del calendario
			builder = ContentProviderOperation.newInsert(calendarUri);
			builder.withValue("competition", mCompetition);
			builder.withValue("matchday", mMatchday);
			builder.withValue("match_id", idMatch);
			builder.withValue("local_shortname", row.getString(Keys.SHORTNAME_LOCAL));
			builder.withValue("visitor_shortname", row.getString(Keys.SHORTNAME_VISITOR));
			builder.withValue("goals_local", row.getString(Keys.GOALS_LOCAL));
			builder.withValue("goals_visitor", row.getString(Keys.GOALS_VISITOR));
			// The status string is stored as its MATCH_STATUS code, an unknown one as 0, as the
			// calendar handler does.
			Integer status = GetCalendarRemoteJsonHandler.MATCH_STATUS.get(row.getString(Keys.STATUS));
			builder.withValue("match_status", status == null ? 0 : status.intValue());
			timeArray = row.getString(Keys.TIME).split(" ");
			builder.withValue("match_day", timeArray[0]);
			// As in the calendar handler, a time value without a space makes index 1 throw.
			builder.withValue("match_hour", timeArray[1]);
			batch.add(builder.build());
			
			// Insercion/actualizacion del marcador
			String shortName = row.getString(Keys.SHORTNAME_LOCAL);
			// LOCAL
			JSONArray jResultGoals = row.getJSONArray(Keys.GOALS_LOCAL_EVENTS);
			if(jResultGoals.length() > 0) {
				for(int c=0; c<jResultGoals.length();c++) {
					JSONObject rowGoal = (JSONObject) jResultGoals.get(c);
					builder = ContentProviderOperation.newInsert(goalsUri);
					builder.withValue("competition", mCompetition);
					builder.withValue("team_shortname", shortName);
					builder.withValue("player_id", rowGoal.getString(Keys.GOALS_PLAYER_ID));
					builder.withValue("player_name", rowGoal.getString(Keys.GOALS_PLAYER_NAME));
					// Minute and period are stored as the strings read from the scorer entry.
					builder.withValue("match_minute", rowGoal.getString(Keys.GOALS_TIME));
					builder.withValue("match_half", rowGoal.getString(Keys.GOALS_PERIOD));
					builder.withValue("match_id", idMatch);
					batch.add(builder.build());
				}
			}
			// VISITOR
			shortName = row.getString(Keys.SHORTNAME_VISITOR);
			jResultGoals = row.getJSONArray(Keys.GOALS_VISITOR_EVENTS);
			if(jResultGoals.length() > 0) {
				for(int c=0; c<jResultGoals.length();c++) {
					JSONObject rowGoal = (JSONObject) jResultGoals.get(c);
					builder = ContentProviderOperation.newInsert(goalsUri);
					builder.withValue("competition", mCompetition);
					builder.withValue("team_shortname", shortName);
					builder.withValue("player_id", rowGoal.getString(Keys.GOALS_PLAYER_ID));
					builder.withValue("player_name", rowGoal.getString(Keys.GOALS_PLAYER_NAME));
					builder.withValue("match_minute", rowGoal.getString(Keys.GOALS_TIME));
					builder.withValue("match_half", rowGoal.getString(Keys.GOALS_PERIOD));
					builder.withValue("match_id", idMatch);
					batch.add(builder.build());
				}
			}
		}

		// Ordering is delete, delete, then for each match its match insert followed by its goal
		// inserts.
		return batch;
	}

}
