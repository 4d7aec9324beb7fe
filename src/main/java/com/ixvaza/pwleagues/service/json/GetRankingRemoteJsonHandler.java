/*
 * Turns a competition's standings response into local storage or into a model object. parse builds
 * a batch that first deletes every teams row for the competition and then inserts one row per
 * team. JsonHandler.parseAndApply applies that batch in a single applyBatch call against the
 * authority given to the constructor. parseToObject instead reads a wrapper object with a "result"
 * array and returns a Ranking that parseAndGet keeps for getResult.
 */
package com.ixvaza.pwleagues.service.json;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.Ranking;
import com.ixvaza.pwleagues.data.model.TeamRanking;
import com.ixvaza.pwleagues.service.utils.Lists;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRankingRemoteJsonHandler extends JsonHandler {

    private String mCompetition;
    private String mMatchday;
    private Context mContext;

    private PWLUriHelper mUriHelper;

    /**
     * Leaves the helper, competition and authority unset, while parse reads mUriHelper and
     * mCompetition, so parse needs the four-argument constructor.
     */
    public GetRankingRemoteJsonHandler() {
    }

    public GetRankingRemoteJsonHandler(Context context, PWLUriHelper uriHelper, String competition, String matchday) {
        // The authority is stored in JsonHandler and is the target of the applyBatch call that
        // runs the batch returned by parse.
        super(uriHelper.getAuthority());
        mContext = context;
        mCompetition = competition;
        mUriHelper = uriHelper;
        mMatchday = matchday;
    }

    /**
     * Parses a JSON array of teams and generates a batch that replaces the competition's
     * ranking in the content provider.
     */
    @Override
    public ArrayList<ContentProviderOperation> parse(String json, ContentResolver resolver)
            throws JSONException, IOException {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        // parse expects a top-level JSON array of team objects, not the object with a "result" key
        // that parseToObject reads.
        JSONArray jResult = new JSONArray(json);

        Uri uri = mUriHelper.buildTeamsUri();
        // The delete comes first in the batch so the inserts below replace, rather than add to,
        // the competition's old ranking; the selection keeps rows of other competitions.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        builder.withSelection("competition=?", new String[]{mCompetition});
        batch.add(builder.build());

        int nResult = jResult.length();
        for (int i = 0; i < nResult; i++) {
            builder = ContentProviderOperation.newInsert(uri);

            JSONObject element = (JSONObject) jResult.get(i);
            element.getString(JsonKeys.FOR);
            element.getString(JsonKeys.AGAINST);
            // When no matchday was given, the column is left out of the insert.
            if (mMatchday != null) {
                builder.withValue("matchday", mMatchday);
            }
            builder.withValue("competition", mCompetition);
            builder.withValue("team_id", element.getString(JsonKeys.ID));
            builder.withValue("team_name", element.getString(JsonKeys.NAME));
            builder.withValue("team_position", element.getString(JsonKeys.POSITION));
            builder.withValue("team_points", element.getString(JsonKeys.POINTS));
            builder.withValue("team_p", element.getString(JsonKeys.PLAYED));
            builder.withValue("team_w", element.getString(JsonKeys.WON));
            builder.withValue("team_d", element.getString(JsonKeys.DRAWN));
            builder.withValue("team_l", element.getString(JsonKeys.LOST));
            String teamGS = element.getString(JsonKeys.FOR);
            String teamGA = element.getString(JsonKeys.AGAINST);
            // Goal difference is goals for minus goals against, so for "30" and against "12" it
            // stores "18". Non-numeric values throw NumberFormatException, which parseAndApply
            // does not catch, so the batch is then never applied.
            String teamGD = String.valueOf(Integer.valueOf(teamGS) - Integer.valueOf(teamGA));
            builder.withValue("team_gd", teamGD);
            builder.withValue("team_gs", teamGS);
            builder.withValue("team_ga", teamGA);
            String teamShortName = element.getString(JsonKeys.SHORTNAME);
            builder.withValue("team_shortname", teamShortName);
            batch.add(builder.build());
        }
        return batch;
    }

    /**
     * Parses a JSON input and generates a model object
     */
    @Override
    public ModelResult parseToObject(String json) throws JSONException, IOException {
        Ranking ranking = new Ranking();
        JSONObject responseObject = new JSONObject(json);
        JSONArray jResult = responseObject.getJSONArray(JsonResponse.RESULT);
        int nResult = jResult.length();
        for (int i = 0; i < nResult; i++) {
            JSONObject element = (JSONObject) jResult.get(i);
            // Each element is only written to the debug log, and one new TeamRanking is added per
            // element, so the list length matches the array length.
            Log.d(TAG, element.toString());
            TeamRanking teamRanking = new TeamRanking();
            ranking.rankingList.add(teamRanking);
        }

        return ranking;
    }

    /**
     * Keys of each team object in the ranking array; a missing key makes getString throw
     * JSONException, which aborts the whole batch before anything is applied.
     */
    protected interface JsonKeys {
        String ID = "uID";
        String NAME = "equipo_cor";
        String SHORTNAME = "pw_symid";
        String DRAWN = "drawn";
        String PLAYED = "played";
        String POINTS = "points";
        String POSITION = "position";
        String WON = "won";
        String LOST = "lost";
        String FOR = "for";
        String AGAINST = "against";

    }
}
