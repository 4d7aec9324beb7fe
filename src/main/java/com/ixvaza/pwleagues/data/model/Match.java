package com.ixvaza.pwleagues.data.model;

import java.util.List;

/**
 * In this POJO is stored all data related with a match: goals for local team
 * and visitor team, status, narration, matchTime and matchStats.
 */
public class Match extends ModelResult {

    /**
     * Scores are kept as strings, as received, not as numbers.
     */
    public String goalsLocal;
    public String goalsVisitor;
    
    public int status;
    public String matchTime;
    public List<Live> narration;
    
    /**
     * The home and away stats are separate objects and either may be null.
     */
    public MatchTeamStats matchStatsLocal;
    public MatchTeamStats matchStatsVisitor;

}
