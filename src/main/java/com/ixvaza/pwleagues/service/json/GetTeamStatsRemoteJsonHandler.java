/*
 * Builds a TeamStats model from one JSON object of team statistics, split into overall, home and
 * away figures. Only parseToObject is overridden, so parse returns null and parseAndApply stores
 * nothing; callers use parseAndGet and then getResult. Each value is copied as a string when its
 * key is present and non-null. The home and away goal differences are then computed from the
 * copied goal fields.
 */
package com.ixvaza.pwleagues.service.json;

import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.TeamStats;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so the no-argument JsonHandler constructor runs and no authority is
 * set.
 */
public class GetTeamStatsRemoteJsonHandler extends JsonHandler {


    @Override
    public ModelResult parseToObject(String json) throws JSONException, IOException {
        final TeamStats teamStats = new TeamStats();
        // The response is a single JSON object; a body that is not an object throws JSONException,
        // which parseAndGet wraps in a PWLJsonException.
        JSONObject parser = new JSONObject(json);

        // isNull is true both for an absent key and for a JSON null, so such fields are left as
        // TeamStats holds them and getString is reached only for keys that exist.
        if (!parser.isNull(JsonKeys.COACH)) teamStats.coach = parser.getString(JsonKeys.COACH);
        if (!parser.isNull(JsonKeys.GOALSFOR)) {
            teamStats.goals = parser.getString(JsonKeys.GOALSFOR);
        }
        if (!parser.isNull(JsonKeys.ASSISTS)) {
            teamStats.assists = parser.getString(JsonKeys.ASSISTS);
        }
        if (!parser.isNull(JsonKeys.PASSES)) teamStats.passes = parser.getString(JsonKeys.PASSES);
        if (!parser.isNull(JsonKeys.INCOMPLETE_PASSES)) {
            teamStats.incompletePasses = parser.getString(JsonKeys.INCOMPLETE_PASSES);
        }
        if (!parser.isNull(JsonKeys.FOULED)) teamStats.fouled = parser.getString(JsonKeys.FOULED);
        if (!parser.isNull(JsonKeys.FOULS)) teamStats.fouls = parser.getString(JsonKeys.FOULS);
        if (!parser.isNull(JsonKeys.FOULED_PENALTY)) {
            teamStats.fouledPenalties = parser.getString(JsonKeys.FOULED_PENALTY);
        }
        if (!parser.isNull(JsonKeys.FOULS_PENALTY)) {
            teamStats.foulsPenalties = parser.getString(JsonKeys.FOULS_PENALTY);
        }
        if (!parser.isNull(JsonKeys.GOALSAGAINST)) {
            teamStats.goalsAgainst = parser.getString(JsonKeys.GOALSAGAINST);
        }
        if (!parser.isNull(JsonKeys.SAVES)) teamStats.saves = parser.getString(JsonKeys.SAVES);
        if (!parser.isNull(JsonKeys.BALL_LOST)) {
            teamStats.ballLost = parser.getString(JsonKeys.BALL_LOST);
        }
        if (!parser.isNull(JsonKeys.BALL_RECOVERIES)) {
            teamStats.ballRecoveries = parser.getString(JsonKeys.BALL_RECOVERIES);
        }
        // Home split: position, points, played, won, drawn and lost, then goals for and against,
        // which feed homeGd below.
        if (!parser.isNull(JsonKeys.HOME_POSITION)) {
            teamStats.homePosition = parser.getString(JsonKeys.HOME_POSITION);
        }
        if (!parser.isNull(JsonKeys.HOME_POINTS)) {
            teamStats.homePoints = parser.getString(JsonKeys.HOME_POINTS);
        }
        if (!parser.isNull(JsonKeys.HOME_P)) teamStats.homeP = parser.getString(JsonKeys.HOME_P);
        if (!parser.isNull(JsonKeys.HOME_W)) teamStats.homeW = parser.getString(JsonKeys.HOME_W);
        if (!parser.isNull(JsonKeys.HOME_D)) teamStats.homeD = parser.getString(JsonKeys.HOME_D);
        if (!parser.isNull(JsonKeys.HOME_L)) teamStats.homeL = parser.getString(JsonKeys.HOME_L);
        if (!parser.isNull(JsonKeys.HOME_GS)) teamStats.homeGs = parser.getString(JsonKeys.HOME_GS);
        if (!parser.isNull(JsonKeys.HOME_GA)) teamStats.homeGa = parser.getString(JsonKeys.HOME_GA);
        // Home goal difference is home goals for minus home goals against, so HomeFor=20 and
        // HomeAgainst=8 gives "12". Both fields must hold numeric strings here. Otherwise
        // Integer.valueOf throws NumberFormatException, which parseAndGet does not turn into a
        // PWLJsonException.
        teamStats.homeGd = String.valueOf(Integer.valueOf(teamStats.homeGs) - Integer.valueOf(teamStats.homeGa));
        // The away split mirrors the home block key for key, using the Away prefix.
        if (!parser.isNull(JsonKeys.AWAY_POSITION)) {
            teamStats.awayPosition = parser.getString(JsonKeys.AWAY_POSITION);
        }
        if (!parser.isNull(JsonKeys.AWAY_POINTS)) {
            teamStats.awayPoints = parser.getString(JsonKeys.AWAY_POINTS);
        }
        if (!parser.isNull(JsonKeys.AWAY_P)) teamStats.awayP = parser.getString(JsonKeys.AWAY_P);
        if (!parser.isNull(JsonKeys.AWAY_W)) teamStats.awayW = parser.getString(JsonKeys.AWAY_W);
        if (!parser.isNull(JsonKeys.AWAY_D)) teamStats.awayD = parser.getString(JsonKeys.AWAY_D);
        if (!parser.isNull(JsonKeys.AWAY_L)) teamStats.awayL = parser.getString(JsonKeys.AWAY_L);
        if (!parser.isNull(JsonKeys.AWAY_GS)) teamStats.awayGs = parser.getString(JsonKeys.AWAY_GS);
        if (!parser.isNull(JsonKeys.AWAY_GA)) teamStats.awayGa = parser.getString(JsonKeys.AWAY_GA);
        // Same rule as the home difference, so AwayFor=11 and AwayAgainst=15 gives "-4". It runs
        // after every away field is read, so it uses the values copied just above.
        teamStats.awayGd = String.valueOf(Integer.valueOf(teamStats.awayGs) - Integer.valueOf(teamStats.awayGa));


        // parseAndGet stores this object in mResult, and getResult returns it from there.
        return teamStats;
    }

    /**
     * These are the key names of the stats response.
     */
    private interface JsonKeys {
        String COACH = "Manager";
        String ASSISTS = "Asistencias";
        String GOALSFOR = "Goles";
        String GOALSAGAINST = "Against";
        String PASSES = "pasesBuenos";
        String INCOMPLETE_PASSES = "pasesMalos";
        String FOULED = "faltasRecibidas";
        String FOULS = "faltasCometidas";
        String FOULED_PENALTY = "penaltisAFavor";
        String FOULS_PENALTY = "penaltiesEnContra";
        String SAVES = "paradas";
        String BALL_LOST = "balonesPerdidos";
        String BALL_RECOVERIES = "balonesrRecuperados";
        String HOME_POSITION = "HomePosition";
        String HOME_POINTS = "HomePoints";
        String HOME_P = "HomePlayed";
        String HOME_W = "HomeWon";
        String HOME_D = "HomeDrawn";
        String HOME_L = "HomeLost";
        String HOME_GS = "HomeFor";
        String HOME_GA = "HomeAgainst";
        String AWAY_POSITION = "AwayPosition";
        String AWAY_POINTS = "AwayPoints";
        String AWAY_P = "AwayPlayed";
        String AWAY_W = "AwayWon";
        String AWAY_D = "AwayDrawn";
        String AWAY_L = "AwayLost";
        String AWAY_GS = "AwayFor";
        String AWAY_GA = "AwayAgainst";


    }
}
