/*
 * Per-player statistics for one match, with every counter stored as a string that starts as "0".
 * hasPlayed starts false and is set only by setMinPlayed.
 */
package com.ixvaza.pwleagues.data.model;

public class MatchPlayerStats {

    public String playerId;

    public int playerPosition;

    public boolean hasPlayed;

    public int formationPosition;
    public String name;

    public String goals = "0";
    public String goalsAgainst = "0";
    public String assists = "0";

    public String min = "0";

    public String redCard = "0";
    public String yellowCard = "0";

    public String shots = "0";
    public String attackGames = "0";

    public String saves = "0";
    public String corners = "0";
    public String offsides = "0";

    public String fouls = "0";
    public String fouled = "0";

    public String passes = "0";
    public String badPasses = "0";

    public String dribblings = "0";

    public String ballRecoveries = "0";
    public String ballLost = "0";
    
    /**
     * Use this rather than assigning min directly, which would leave hasPlayed false.
     */
    public void setMinPlayed(final String min) {
        hasPlayed = true;
        this.min = min;
    }

}
