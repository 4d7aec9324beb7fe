/*
 * Result model holding three strings that default to empty rather than null.
 */
package com.ixvaza.pwleagues.data.model;

public class LeagueInfo extends ModelResult{

	public String playersVersion = "";
	public String customHeaderUrl = "";
	public String customSplashUrl = "";

}
