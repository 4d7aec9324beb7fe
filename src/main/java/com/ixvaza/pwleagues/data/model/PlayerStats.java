/*
 * Player statistics model with one string field per counter, each defaulting to "0" so an unset
 * value reads as zero text rather than null. Holding numbers as strings leaves any parsing or
 * arithmetic to the code that reads them.
 */
package com.ixvaza.pwleagues.data.model;

public class PlayerStats extends ModelResult {

    //From COMPARATOR
    public String ap = "0";
    public String s = "0";
    public String min = "0";
    public String fouls = "0";
    public String fouled = "0";
    public String redCard = "0";
    public String yellowCard = "0";
    public String ballRecoveries = "0";
    public String ballLost = "0";
    public String goals = "0";
    public String outsideBox = "0";
    public String insideBox = "0";
    public String penalty = "0";
    public String leftFoot = "0";
    public String rightFoot = "0";
    public String head = "0";
    public String assists = "0";
    public String passes = "0";
    public String incompletePasses = "0";
    public String offsides = "0";
    public String dribblings = "0";
    public String badDribblings = "0";
    public String shots = "0";
    public String goalkeeperGoals = "0";
    public String goalkeeperSaves = "0";

}
