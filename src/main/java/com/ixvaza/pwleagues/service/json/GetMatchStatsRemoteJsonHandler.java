/*
 * Turns a match statistics JSON document into a Match model holding the match time plus one
 * MatchTeamStats for each of the two teams. parseToObject reads the match info, checks that there
 * are exactly two team entries and hands each one to parseTeamStats. parseTeamStats builds the
 * player list through parsePlayerStats before reading the team totals. Team totals sit in nested
 * objects whose value is under a "total" key, while player values are flat fields of each lineup
 * entry. The class has no instance fields; the only shared state is the read-only position table.
 */
package com.ixvaza.pwleagues.service.json;

import com.ixvaza.pwleagues.data.model.Match;
import com.ixvaza.pwleagues.data.model.MatchPlayerStats;
import com.ixvaza.pwleagues.data.model.MatchTeamStats;
import com.ixvaza.pwleagues.data.model.ModelResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMatchStatsRemoteJsonHandler extends JsonHandler {
    /**
     * Maps the position text of a lineup entry to a numeric code. "Striker" and "Forward" both
     * give 3, so the two labels cannot be told apart in the model. A label that is not in the
     * table gives null from get.
     */
    private static Map<String, Integer> POSITION_MAP;
    static {
        // Filled once in the static initializer, then wrapped so that any later put through
        // POSITION_MAP throws UnsupportedOperationException.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("Goalkeeper", 0);
        map.put("Defender", 1);
        map.put("Midfielder", 2);
        map.put("Striker", 3);
        map.put("Forward", 3);
        map.put("Substitute", 4);
        POSITION_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * JSON field names read by this handler. Player-level and team-level names can coincide, such
     * as "goals" or "accurate_pass", because they are looked up in different objects: the lineup
     * entry for a player and the Stat object for a team. Fouls differ between the two levels:
     * players use "fouls" and "was_fouled", teams use "fk_foul_lost" and "fk_foul_won".
     */
    private interface JsonKeys {
        public static final String MATCH_INFO = "MatchInfo";
        public static final String TOTAL_TIME = "Matchtime";

        public static final String TEAM_DATA = "TeamData";
        public static final String PLAYER_LINEUP = "PlayerLineUp";
        public static final String PLAYER_ID = "PlayerRef";
        public static final String PLAYER_NAME = "Known";
        public static final String POSITION = "Demarcacion";
        public static final String FORMATION_PLACE = "formation_place";
        public static final String MIN = "mins_played";
        public static final String YELLOW_CARD = "yellow_card";
        public static final String RED_CARD = "red_card";
        public static final String GOALS = "goals";
        public static final String GOALS_CONCEDED = "goals_conceded";
        public static final String ASSISTS = "goal_assist";
        public static final String TOTAL_ASSIST = "goal_assist";
        public static final String OFFSIDES = "total_offside";
        public static final String SAVES = "saves";
        public static final String SHOTS_TARGET = "total_scoring_att";
        public static final String PASSES = "accurate_pass";
        public static final String UNSUCCESFULL_PASSES = "";
        public static final String BALL_RECOVERY = "ball_recovery";
        public static final String BALL_LOST = "turnover";
        public static final String FOULS = "fouls";
        public static final String FOULED = "was_fouled";
        public static final String DRIBBLINGS = "total_contest";
        
        public static final String TOTAL_GOALS = "goals";
        public static final String TOTAL_GOALS_CONCEDED = "goals_conceded";
        public static final String TOTAL_POSESSION = "possession_percentage";
        public static final String TOTAL_CORNERS = "corner_taken";
        public static final String TOTAL_YELLOW_CARD = "total_yel_card";
        public static final String TOTAL_RED_CARD = "total_red_card";
        public static final String TOTAL_SHOTS_TARGET = "total_scoring_att";
        public static final String TOTAL_ATTACK_GAMES = "total_final_third_passes";
        public static final String TOTAL_SAVES = "pw_saves";        
        public static final String TOTAL_PASSES = "accurate_pass";
        public static final String TOTAL_UNSUCCESFULL_PASSES = "";
        public static final String TOTAL_BALL_RECOVERY = "ball_recovery";
        public static final String TOTAL_BALL_LOST = "turnover";
        public static final String TOTAL_FOULS = "fk_foul_lost";
        public static final String TOTAL_FOULED = "fk_foul_won";
        public static final String TOTAL_OFFSIDES = "total_offside";
        public static final String TOTAL_DRIBBLINGS = "total_contest";
        public static final String STAT = "Stat";
        public static final String STATUS = "Status";
        public static final String STAT_TOTAL = "total";
        public static final String FORMATION_USED = "formation_used";
    }

    /**
     * Top-level fields are required: a missing MatchInfo, Matchtime or TeamData makes the org.json
     * getter throw JSONException, so no partial Match is returned.
     */
    @Override
    public ModelResult parseToObject(String json) throws JSONException, IOException {

        Match match = new Match();

        // Initialize the parser
        JSONObject jResult = new JSONObject(json);

        JSONObject matchInfo = jResult.getJSONObject(JsonKeys.MATCH_INFO);
        match.matchTime = matchInfo.getString(JsonKeys.TOTAL_TIME);

        // Parse the data of both teams (local first, visitor second)
        JSONArray jTeamData = jResult.getJSONArray(JsonKeys.TEAM_DATA);
        // Exactly two team entries are accepted, and the array order carries meaning: entry 0
        // becomes the local side and entry 1 the visitor. An array of one or three teams fails
        // here instead of dropping or misassigning a side.
        if (jTeamData.length() != 2) {
            throw new JSONException("Malformed Json Data: TeamData array lenght != 2 ");
        }

        match.matchStatsLocal = parseTeamStats(jTeamData.getJSONObject(0));
        match.matchStatsVisitor = parseTeamStats(jTeamData.getJSONObject(1));

        return match;
    }

    /**
     * Builds one team's stats in two passes: first every lineup entry, in array order, becomes a
     * MatchPlayerStats, then the team totals are read from the Stat object. PlayerLineUp, Stat and
     * Stat.formation_used.total are required and throw JSONException when absent; every other
     * total is optional.
     */
    private MatchTeamStats parseTeamStats(JSONObject teamData) throws JSONException {
        MatchTeamStats stats = new MatchTeamStats();

        JSONArray teamPlayers = teamData.getJSONArray(JsonKeys.PLAYER_LINEUP);
        stats.players = new ArrayList<MatchPlayerStats>();
        // An empty lineup array gives an empty, non-null players list.
        for (int i = 0; i < teamPlayers.length(); i++) {
            stats.players.add(parsePlayerStats(teamPlayers.getJSONObject(i)));
        }

        JSONObject teamStats = teamData.getJSONObject(JsonKeys.STAT);
        stats.teamFormation = teamStats.getJSONObject(JsonKeys.FORMATION_USED).getString(JsonKeys.STAT_TOTAL);
        
        // Each optional total follows the same pattern. isNull is true both when the key is
        // missing and when it holds JSON null, and in that case the field keeps whatever
        // MatchTeamStats starts with. For example, "goals": {"total": "2"} stores the text "2" in
        // stats.goals. A key that is present but holds a non-object, or an object lacking "total",
        // still throws.
        if (!teamStats.isNull(JsonKeys.TOTAL_GOALS)) {
            stats.goals = teamStats.getJSONObject(JsonKeys.TOTAL_GOALS).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_GOALS_CONCEDED)) {
            stats.goalsAgainst = teamStats.getJSONObject(JsonKeys.TOTAL_GOALS_CONCEDED).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_POSESSION)) {
            stats.posession = teamStats.getJSONObject(JsonKeys.TOTAL_POSESSION).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_CORNERS)) {
            stats.corners = teamStats.getJSONObject(JsonKeys.TOTAL_CORNERS).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_OFFSIDES)) {
            stats.offsides = teamStats.getJSONObject(JsonKeys.TOTAL_OFFSIDES).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_YELLOW_CARD)) {
            stats.yellowCard = teamStats.getJSONObject(JsonKeys.TOTAL_YELLOW_CARD).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_RED_CARD)) {
            stats.redCard = teamStats.getJSONObject(JsonKeys.TOTAL_RED_CARD).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_ATTACK_GAMES)) {
            stats.attackGames = teamStats.getJSONObject(JsonKeys.TOTAL_ATTACK_GAMES).getString(JsonKeys.STAT_TOTAL);
        }
        
        // The team saves total comes from "pw_saves", not from the "saves" key used for players.
        if (!teamStats.isNull(JsonKeys.TOTAL_SAVES)) {
            stats.saves = teamStats.getJSONObject(JsonKeys.TOTAL_SAVES).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_SHOTS_TARGET)) {
            stats.shots = teamStats.getJSONObject(JsonKeys.TOTAL_SHOTS_TARGET).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_FOULS)) {
            stats.fouls = teamStats.getJSONObject(JsonKeys.TOTAL_FOULS).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_FOULED)) {
            stats.fouled = teamStats.getJSONObject(JsonKeys.TOTAL_FOULED).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_ASSIST)) {
            stats.assists = teamStats.getJSONObject(JsonKeys.TOTAL_ASSIST).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_PASSES)) {
            stats.passes = teamStats.getJSONObject(JsonKeys.TOTAL_PASSES).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_UNSUCCESFULL_PASSES)) {
            stats.badPasses = teamStats.getJSONObject(JsonKeys.TOTAL_UNSUCCESFULL_PASSES).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_BALL_RECOVERY)) {
            stats.ballRecoveries = teamStats.getJSONObject(JsonKeys.TOTAL_BALL_RECOVERY).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_BALL_LOST)) {
            stats.ballLost = teamStats.getJSONObject(JsonKeys.TOTAL_BALL_LOST).getString(JsonKeys.STAT_TOTAL);
        }
        
        if (!teamStats.isNull(JsonKeys.TOTAL_DRIBBLINGS)) {
            stats.dribblings = teamStats.getJSONObject(JsonKeys.TOTAL_DRIBBLINGS).getString(JsonKeys.STAT_TOTAL);
        }
        return stats;
    }

    /**
     * Reads one lineup entry. The player reference and known name are required and throw when
     * absent. Every other field is copied only when present and non-null; otherwise the
     * MatchPlayerStats default stays.
     */
    private MatchPlayerStats parsePlayerStats(JSONObject player) throws JSONException {
        MatchPlayerStats stats = new MatchPlayerStats();

        stats.playerId = player.getString(JsonKeys.PLAYER_ID);
        stats.name = player.getString(JsonKeys.PLAYER_NAME);
        
        if (!player.isNull(JsonKeys.POSITION)) {
            // The position text goes through POSITION_MAP, so "Goalkeeper" becomes 0 and "Forward"
            // becomes 3. Text outside the table, including a different capitalisation, looks up as
            // null.
            stats.playerPosition = POSITION_MAP.get(player.getString(JsonKeys.POSITION));
        }
        if (!player.isNull(JsonKeys.FORMATION_PLACE)) {
            // formation_place is read as an int, unlike the other player values, which are kept as
            // strings. A value that cannot be read as a number throws JSONException.
            stats.formationPosition = player.getInt(JsonKeys.FORMATION_PLACE);
        }
        if (!player.isNull(JsonKeys.MIN)) {
            // Minutes played go through the setMinPlayed setter rather than a direct field write,
            // so any conversion happens inside MatchPlayerStats.
            stats.setMinPlayed(player.getString(JsonKeys.MIN));
        }
        if (!player.isNull(JsonKeys.YELLOW_CARD)) {
            stats.yellowCard = player.getString(JsonKeys.YELLOW_CARD);
        }
        if (!player.isNull(JsonKeys.RED_CARD)) {
            stats.redCard = player.getString(JsonKeys.RED_CARD);
        }
        if (!player.isNull(JsonKeys.GOALS)) {
            stats.goals = player.getString(JsonKeys.GOALS);
        }
        if (!player.isNull(JsonKeys.GOALS_CONCEDED)) {
            stats.goalsAgainst = player.getString(JsonKeys.GOALS_CONCEDED);
        }
        if (!player.isNull(JsonKeys.ASSISTS)) {
            stats.assists = player.getString(JsonKeys.ASSISTS);
        }
        if (!player.isNull(JsonKeys.OFFSIDES)) {
            stats.offsides = player.getString(JsonKeys.OFFSIDES);
        }
        if (!player.isNull(JsonKeys.SAVES)) {
            stats.saves = player.getString(JsonKeys.SAVES);
        }
        if (!player.isNull(JsonKeys.SHOTS_TARGET)) {
            stats.shots = player.getString(JsonKeys.SHOTS_TARGET);
        }
        if (!player.isNull(JsonKeys.PASSES)) {
            stats.passes = player.getString(JsonKeys.PASSES);
        }
        if (!player.isNull(JsonKeys.TOTAL_UNSUCCESFULL_PASSES)) {
            stats.badPasses = player.getString(JsonKeys.TOTAL_UNSUCCESFULL_PASSES);
        }
        if (!player.isNull(JsonKeys.BALL_RECOVERY)) {
            stats.ballRecoveries = player.getString(JsonKeys.BALL_RECOVERY);
        }
        if (!player.isNull(JsonKeys.BALL_LOST)) {
            stats.ballLost = player.getString(JsonKeys.BALL_LOST);
        }
        if (!player.isNull(JsonKeys.FOULS)) {
            stats.fouls = player.getString(JsonKeys.FOULS);
        }
        if (!player.isNull(JsonKeys.FOULED)) {
            stats.fouled = player.getString(JsonKeys.FOULED);
        }
        if (!player.isNull(JsonKeys.DRIBBLINGS)) {
            stats.dribblings = player.getString(JsonKeys.DRIBBLINGS);
        }
        
        return stats;
    }
}
