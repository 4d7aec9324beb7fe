/*
 * Maps a flat JSON object of one player's aggregate statistics onto a PlayerStats model. Every
 * field is optional: each key is copied as text only when present and non-null. A missing key
 * leaves the PlayerStats default in place, and an empty object yields all defaults. The whole raw
 * payload is logged before parsing.
 */
package com.ixvaza.pwleagues.service.json;

import android.util.Log;

import com.ixvaza.pwleagues.data.model.ModelResult;
import com.ixvaza.pwleagues.data.model.PlayerStats;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlayerStatsRemoteJsonHandler extends JsonHandler {
    /**
     * Keys must match the JSON exactly, including case and spaces. Some are words such as "goles",
     * others are full phrases with spaces and parentheses like the pass counts, and "Asistencias"
     * and "Offsides" start with capitals.
     */
    private interface JsonKeys {

        public static final String GOALS = "goles";
        public static final String ASSISTS = "Asistencias";
        public static final String PASSES = "Total Successful Passes ( Excl Crosses and Corners )";
        public static final String INCOMPLETE_PASSES = "Total Unsuccessful Passes ( Excl Crosses and Corners )";
        public static final String FOULS = "faltasCometidas";
        public static final String FOULED = "faltasRecibidas";
        public static final String BALL_RECOVERIES = "balonesRecuperados";
        public static final String BALL_LOST = "balonesPerdidos";
        public static final String GAMES_PLAYED = "partidosJugados";
        public static final String TIME_PLAYED = "minutosJugados";
        public static final String SUBTITUTE = "partidosSuplente";
        public static final String DRIBBLINGS = "regatesBuenos";
        public static final String BAD_DRIBBLINGS = "regatesMalos";
        public static final String RIGHT_FOOT = "golesPieDerecho";
        public static final String LEFT_FOOT = "golesPieIzquierdo";
        public static final String HEAD = "golesCabeza";
        public static final String OUTSIDE_BOX = "golesFueraArea";
        public static final String INSIDE_BOX = "golesDentroArea";
        public static final String RED_CARDS = "tarjetasRojas";
        public static final String YELLOW_CARDS = "tarjetasAmarillas";
        public static final String PENALTY = "golesPenalty";
        public static final String OFFSIDES = "Offsides";
        public static final String GOALKEEPER_GOALS = "golesRecibidos";
        public static final String GOALKEEPER_SAVES = "paradas";
        public static final String SHOTS = "remates";
    }

    /**
     * Only malformed JSON throws. Because each read is guarded by isNull, a wrong key name shows
     * up as an unset field instead of an error.
     */
    @Override
    public ModelResult parseToObject(String json) throws JSONException, IOException {
        
        PlayerStats stats = new PlayerStats();
        
        // Logs the complete response at debug level under the "JSON DATA" tag before parsing, so
        // the text is logged even when parsing then fails.
        Log.d("JSON DATA", json);
        
        // Initialize the parser
        JSONObject jResult = new JSONObject(json);
        // Values are stored as the strings returned by getString, with no numeric conversion done
        // here.
        if (!jResult.isNull(JsonKeys.GOALS)) {
            stats.goals = jResult.getString(JsonKeys.GOALS);
        }
        if (!jResult.isNull(JsonKeys.ASSISTS)) {
            stats.assists = jResult.getString(JsonKeys.ASSISTS);
        }
        // Passes come from keys counting successful and unsuccessful passes, both excluding
        // crosses and corners; incompletePasses takes the unsuccessful count.
        if (!jResult.isNull(JsonKeys.PASSES)) {
            stats.passes = jResult.getString(JsonKeys.PASSES);
        }
        if (!jResult.isNull(JsonKeys.INCOMPLETE_PASSES)) {
            stats.incompletePasses = jResult.getString(JsonKeys.INCOMPLETE_PASSES);
        }
        if (!jResult.isNull(JsonKeys.FOULS)) {
            stats.fouls = jResult.getString(JsonKeys.FOULS);
        }
        if (!jResult.isNull(JsonKeys.FOULED)) {
            stats.fouled = jResult.getString(JsonKeys.FOULED);
        }
        if (!jResult.isNull(JsonKeys.BALL_RECOVERIES)) {
            stats.ballRecoveries = jResult.getString(JsonKeys.BALL_RECOVERIES);
        }
        if (!jResult.isNull(JsonKeys.BALL_LOST)) {
            stats.ballLost = jResult.getString(JsonKeys.BALL_LOST);
        }
        if (!jResult.isNull(JsonKeys.GAMES_PLAYED)) {
            stats.ap = jResult.getString(JsonKeys.GAMES_PLAYED);
        }
        if (!jResult.isNull(JsonKeys.TIME_PLAYED)) {
            stats.min = jResult.getString(JsonKeys.TIME_PLAYED);
        }
        if (!jResult.isNull(JsonKeys.SUBTITUTE)) {
            stats.s = jResult.getString(JsonKeys.SUBTITUTE);
        }
        if (!jResult.isNull(JsonKeys.DRIBBLINGS)) {
            stats.dribblings = jResult.getString(JsonKeys.DRIBBLINGS);
        }
        if (!jResult.isNull(JsonKeys.BAD_DRIBBLINGS)) {
            stats.badDribblings = jResult.getString(JsonKeys.BAD_DRIBBLINGS);
        }
        if (!jResult.isNull(JsonKeys.RIGHT_FOOT)) {
            stats.rightFoot = jResult.getString(JsonKeys.RIGHT_FOOT);
        }
        if (!jResult.isNull(JsonKeys.LEFT_FOOT)) {
            stats.leftFoot = jResult.getString(JsonKeys.LEFT_FOOT);
        }
        if (!jResult.isNull(JsonKeys.HEAD)) {
            stats.head = jResult.getString(JsonKeys.HEAD);
        }
        if (!jResult.isNull(JsonKeys.OUTSIDE_BOX)) {
            stats.outsideBox = jResult.getString(JsonKeys.OUTSIDE_BOX);
        }
        if (!jResult.isNull(JsonKeys.INSIDE_BOX)) {
            stats.insideBox = jResult.getString(JsonKeys.INSIDE_BOX);
        }
        if (!jResult.isNull(JsonKeys.RED_CARDS)) {
            stats.redCard = jResult.getString(JsonKeys.RED_CARDS);
        }
        if (!jResult.isNull(JsonKeys.YELLOW_CARDS)) {
            stats.yellowCard = jResult.getString(JsonKeys.YELLOW_CARDS);
        }
        if (!jResult.isNull(JsonKeys.PENALTY)) {
            stats.penalty = jResult.getString(JsonKeys.PENALTY);
        }
        if (!jResult.isNull(JsonKeys.OFFSIDES)) {
            stats.offsides = jResult.getString(JsonKeys.OFFSIDES);
        }
        // The goalkeeper fields read "golesRecibidos" and "paradas". They are filled for any
        // player whose payload carries those keys, not only goalkeepers.
        if (!jResult.isNull(JsonKeys.GOALKEEPER_GOALS)) {
            stats.goalkeeperGoals = jResult.getString(JsonKeys.GOALKEEPER_GOALS);
        }
        if (!jResult.isNull(JsonKeys.GOALKEEPER_SAVES)) {
            stats.goalkeeperSaves = jResult.getString(JsonKeys.GOALKEEPER_SAVES);
        }
        if (!jResult.isNull(JsonKeys.SHOTS)) {
            stats.shots = jResult.getString(JsonKeys.SHOTS);
        }
        
        // Return the parsed object
        return stats;      
        
    }
}
