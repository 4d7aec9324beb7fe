/*
 * Team statistics result: season totals, then home and away standings with the same set of
 * columns, told apart only by their home and away prefixes. Every counter is a string defaulting
 * to "0" and coach defaults to an empty string, so no field starts null.
 */
package com.ixvaza.pwleagues.data.model;

public class TeamStats extends ModelResult{

	public String coach = "";

    public String goals = "0";
    public String assists = "0";
    public String passes = "0";
    public String incompletePasses = "0";
    public String fouled = "0";
    public String fouledPenalties = "0";
    public String goalsAgainst = "0";
    public String saves = "0";
    public String ballRecoveries = "0";
    public String ballLost = "0";
    public String fouls = "0";
    public String foulsPenalties = "0";

    public String homePosition = "0";
    public String homePoints = "0";
    public String homeP = "0";
    public String homeW = "0";
    public String homeD = "0";
    public String homeL = "0";
    public String homeGd = "0";
    public String homeGs = "0";
    public String homeGa = "0";

    public String awayPosition = "0";
    public String awayPoints = "0";
    public String awayP = "0";
    public String awayW = "0";
    public String awayD = "0";
    public String awayL = "0";
    public String awayGd = "0";
    public String awayGs = "0";
    public String awayGa = "0";
	
}
