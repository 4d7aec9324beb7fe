/*
 * Replaces a competition's leader boards in the content provider from a JSON object holding one
 * array of players per statistic. parse adds a delete of the competition's tops rows, then walks
 * eight fixed groups. For each group, parseTops turns each player entry into one insert through
 * parseTopsPlayer. The tops URI is kept in mUri so parseTopsPlayer can use it, and
 * JsonHandler.parseAndApply applies the finished batch.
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

public class GetTopsRemoteJsonHandler extends JsonHandler {

    /**
     * Set only by parse and read by parseTopsPlayer, so inserts can be built only after parse has
     * assigned it.
     */
    private Uri mUri;
    private Context mContext;
    private PWLUriHelper mUriHelper;
    private String mCompetition;

    public GetTopsRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition) {
        super(uriHelper.getAuthority());
        mContext = context;
        mCompetition = competition;
        mUriHelper = uriHelper;
    }

    /**
     * Parses a JSON input and generates a batch that replaces the competition's tops
     * in the content provider.
     */
    @Override
    public ArrayList<ContentProviderOperation> parse(String json, ContentResolver resolver)
            throws JSONException, IOException {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        JSONObject parser = new JSONObject(json);

        mUri = mUriHelper.buildTopsUri();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(mUri);
        builder.withSelection("competition=?", new String[]{mCompetition});
        batch.add(builder.build());

        // Each group key must be present and hold an array, else getJSONArray throws
        // JSONException; the batch is applied only after parse returns, so in that case the old
        // tops are left untouched.
        parseTops(parser, JsonKeys.GROUP_GOALS, batch);
        parseTops(parser, JsonKeys.GROUP_ASSISTS, batch);
        parseTops(parser, JsonKeys.GROUP_PASSES, batch);
        parseTops(parser, JsonKeys.GROUP_RECOVERIES, batch);
        parseTops(parser, JsonKeys.GROUP_YELLOW, batch);
        parseTops(parser, JsonKeys.GROUP_RED, batch);
        parseTops(parser, JsonKeys.GROUP_SAVES, batch);
        parseTops(parser, JsonKeys.GROUP_FOULS, batch);

        return batch;
    }

    private void parseTops(JSONObject parser, String concept, ArrayList<ContentProviderOperation> batch)
            throws JSONException {
        JSONArray jsonArrayTops = parser.getJSONArray(concept);
        for (int i = 0; i < jsonArrayTops.length(); i++) {
            JSONObject jsonObject = jsonArrayTops.getJSONObject(i);
            batch.add(parseTopsPlayer(jsonObject, concept));
        }
    }

    private ContentProviderOperation parseTopsPlayer(JSONObject jsonTops, String concept) throws JSONException {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(mUri);
        builder.withValue("competition", mCompetition);
        builder.withValue("tops_concept", concept);
        builder.withValue("tops_name", jsonTops.getString(JsonKeys.PLAYER_NAME));
        // The count sits under the same key as the group, so an entry {"id":"7","goles":"12"} in
        // the "goles" array gives tops_concept "goles" and tops_quantity "12".
        builder.withValue("tops_quantity", jsonTops.getString(concept));
        builder.withValue("tops_id", jsonTops.getString(JsonKeys.PLAYER_ID));
        return builder.build();
    }

    /**
     * Group keys double as the concept value stored in each row and as the per-player count key.
     */
    interface JsonKeys {
        String GROUP_GOALS = "goles";
        String GROUP_ASSISTS = "asistencias";
        String GROUP_PASSES = "pases";
        String GROUP_RECOVERIES = "recuperaciones";
        String GROUP_YELLOW = "amarillas";
        String GROUP_RED = "rojas";
        String GROUP_SAVES = "paradas";
        String GROUP_FOULS = "faltas";
        String PLAYER_NAME = "nombre";
        String PLAYER_ID = "id";
    }

}
