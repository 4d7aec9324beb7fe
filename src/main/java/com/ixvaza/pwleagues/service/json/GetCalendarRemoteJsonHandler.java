/*
 * Turns a JSON array of matches for one competition and matchday into a batch of content provider
 * operations. The batch first deletes that matchday's stored matches, then adds one insert per
 * array element, so applying it in order replaces the matchday's rows. MATCH_STATUS, the
 * status-name-to-code table, is also read by the goals and match-info handlers below.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCalendarRemoteJsonHandler extends JsonHandler {
	
	/**
	 * JSON field names in each match object of the response array.
	 */
	public static interface Keys {
		String MATCH_ID = "id";
		String SHORTNAME_LOCAL = "pw_symid_equipo_local"; 
		String SHORTNAME_VISITOR = "pw_symid_equipo_visitante"; 
		String GOALS_LOCAL = "marcador_local";
		String GOALS_VISITOR = "marcador_visitante";
		String STATUS = "estado";
		String TIME = "hora";
	}
	
	/**
	 * Status names map to codes 0 to 9, and the same codes are written to match_status.
	 */
	public static Map<String, Integer> MATCH_STATUS;
	static {
		Map<String, Integer> aMap = new HashMap<String, Integer>();
		aMap.put("PreMatch", 0);
		aMap.put("FirstHalf", 1);
		aMap.put("HalfTime", 2);
		aMap.put("SecondHalf", 3);
		aMap.put("ExtraFirstHalf", 4);
		aMap.put("ExtraSecondHalf", 5);
		aMap.put("ShootOut", 6);
		aMap.put("FullTime", 7);
		aMap.put("Postponed", 8);
		aMap.put("Abandoned", 9);
		
		// Wrapping the map makes put and remove on MATCH_STATUS throw
		// UnsupportedOperationException.
		MATCH_STATUS = Collections.unmodifiableMap(aMap);
	}
	
	private Context mContext;
	private PWLUriHelper mUriHelper;
	private String mCompetition;
	private String mMatchday;

	public GetCalendarRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition, String matchday) {
		// The provider authority is taken from the URI helper and passed to JsonHandler.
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
		
		Uri uri = mUriHelper.buildMatchsUri();

		// The delete must come before the inserts. The batch runs in list order, and the inserts
		// would otherwise be wiped along with the old rows. An empty array gives a batch holding
		// only this delete.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
		builder.withSelection("competition=? AND matchday=?", new String[]{ mCompetition, mMatchday });
		batch.add(builder.build());

		JSONObject row;
		String[] timeArray;
		int nResult = jResult.length();
		for(int i=0;i<nResult;i++) {
			builder = ContentProviderOperation.newInsert(uri);
			// Each element must be a JSON object, or the cast throws ClassCastException.
			row = (JSONObject) jResult.get(i);
			builder.withValue("competition", mCompetition);
			builder.withValue("matchday", mMatchday);
			builder.withValue("match_id", row.getString(Keys.MATCH_ID));
			builder.withValue("local_shortname", row.getString(Keys.SHORTNAME_LOCAL));
			builder.withValue("visitor_shortname", row.getString(Keys.SHORTNAME_VISITOR));
			builder.withValue("goals_local", row.getString(Keys.GOALS_LOCAL));
			builder.withValue("goals_visitor", row.getString(Keys.GOALS_VISITOR));
			Integer status = MATCH_STATUS.get(row.getString(Keys.STATUS));
			// A status name missing from MATCH_STATUS is stored as 0, the same code as PreMatch.
			builder.withValue("match_status", status == null ? 0 : status.intValue());
			// The time string is split on spaces: "D H" gives match_day D and match_hour H. Any
			// further parts are dropped, and a value with no space leaves one element, so index 1
			// throws ArrayIndexOutOfBoundsException.
			timeArray = row.getString(Keys.TIME).split(" ");
			builder.withValue("match_day", timeArray[0]);
			builder.withValue("match_hour", timeArray[1]);
			batch.add(builder.build());
		}

		return batch;
	}

}
