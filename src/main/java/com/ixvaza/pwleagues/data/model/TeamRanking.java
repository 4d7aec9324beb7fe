/*
 * One ranking table row; every field is a string with no initializer, so unset fields are null.
 */
package com.ixvaza.pwleagues.data.model;

/**
 * Ranking
 */
public class TeamRanking {

    public String teamId;
    public String position;
    public String name;
    public String shortname;
    public String points;
    public String p;
    public String w;
    public String d;
    public String l;
    public String gd;
    public String gs;
    public String ga;

}
