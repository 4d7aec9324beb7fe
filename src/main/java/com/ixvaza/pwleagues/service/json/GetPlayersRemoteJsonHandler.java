/*
 * Converts a JSON array of players into a ContentProvider batch that deletes at the players URI
 * and then inserts one row per player, tagged with the constructor's competition. Positions become
 * numeric codes through POSITION_MAP, and the known name falls back to the full name. The player
 * count and each loaded name are logged at info level.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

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

public class GetPlayersRemoteJsonHandler extends JsonHandler {
    private static final String TAG = GetPlayersRemoteJsonHandler.class.getCanonicalName();
    private interface JsonKeys {

    	public static final String PLAYER_ID = "uID";
    	public static final String KNOWN_NAME = "known_name";
    	public static final String NAME = "Name";
    	public static final String TEAM_SHORTNAME = "equipo_pw_symid";
        public static final String TEAM_ID = "equipo_id";
        public static final String DORSAL = "jersey_num";
        public static final String HEIGHT= "height";
        public static final String WEIGHT= "weight";
        public static final String BIRTHDAY = "birth_date";           
        public static final String POSITION = "Position";
    }

    private final Context mContext;
    private final PWLUriHelper mUriHelper;
    private String mCompetition;
    /**
     * Table from position text to numeric code. Unlike the match stats handler it has no "Striker"
     * entry, so that label, like any unlisted text, looks up as null, and that null goes into
     * player_position. It is public but unmodifiable, so other classes can read it without
     * changing it.
     */
    public static Map<String, Integer> POSITION_MAP;
    static {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("Goalkeeper", 0);
        map.put("Defender", 1);
        map.put("Midfielder", 2);
        map.put("Forward", 3);
        map.put("Substitute", 4);
        POSITION_MAP = Collections.unmodifiableMap(map);
    }	

    public GetPlayersRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition) {

        super(uriHelper.getAuthority());
        mContext     = context;
        mCompetition = competition;
        mUriHelper   = uriHelper;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json,
                                                     ContentResolver contentResolver) throws JSONException, IOException {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        // Initialize the parser
        JSONArray jResult = new JSONArray(json);
		JSONObject jPlayer;
        
		// Replace all stored players
		Uri        playersUri = mUriHelper.buildPlayersUri();        
        
		ContentProviderOperation.Builder builder =
				ContentProviderOperation.newDelete(playersUri);
		// The delete precedes every insert so that the applied batch replaces stored players
		// instead of appending. It carries no selection.
		batch.add(builder.build());
		
		// Insert every player
		int nResult = jResult.length();
		
		Log.i("GETPLAYERS", "JUGADORES ENCONTRADOS = " + nResult);
		for (int i=0; i< nResult; i++){
			builder = ContentProviderOperation.newInsert(playersUri);
            // A non-object element throws ClassCastException. A missing required key (uID, Name,
            // equipo_pw_symid, equipo_id, jersey_num, Position, birth_date, height or weight)
            // throws JSONException and aborts the whole batch.
            jPlayer = (JSONObject) jResult.get(i);
            
			builder.withValue("competition", mCompetition);
			builder.withValue("player_id", jPlayer.getString(JsonKeys.PLAYER_ID));
			
            // When known_name is missing or JSON null, player_knownname is filled from Name, so
            // the column gets a value in every row that is built.
            builder.withValue("player_knownname", jPlayer.isNull(JsonKeys.KNOWN_NAME) ? jPlayer.getString(JsonKeys.NAME) : jPlayer.getString(JsonKeys.KNOWN_NAME));
            builder.withValue("player_name", jPlayer.getString(JsonKeys.NAME));
            
			builder.withValue("player_team", jPlayer.getString(JsonKeys.TEAM_SHORTNAME));
			builder.withValue("player_team_id", jPlayer.getString(JsonKeys.TEAM_ID));
			builder.withValue("player_dorsal", jPlayer.getString(JsonKeys.DORSAL));
			builder.withValue("player_position", POSITION_MAP.get(jPlayer.getString(JsonKeys.POSITION)));
			builder.withValue("player_birthdate", jPlayer.getString(JsonKeys.BIRTHDAY));
            builder.withValue("player_height", jPlayer.getString(JsonKeys.HEIGHT));
            builder.withValue("player_weight", jPlayer.getString(JsonKeys.WEIGHT));    
            // Writes one info line per player, so a long list produces as many log lines.
            Log.i("GETPLAYERS", "JUGADOR CARGADO = " + jPlayer.getString(JsonKeys.NAME));
            
			batch.add(builder.build());
		}
		
		return batch;
        
    }
}
