/*
 * Per-team statistics for one match: counters are strings defaulting to "0", while the formation,
 * goal event list and player list stay null until assigned, so readers must check them before use.
 */
package com.ixvaza.pwleagues.data.model;

import java.util.List;

public class MatchTeamStats {

    public String goals = "0";

    public String goalsAgainst = "0";

    public String assists = "0";

    public String posession = "0";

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

    public String teamFormation;
    public List<Goal> goalEvents;
    public List<MatchPlayerStats> players;

}
