/*
 * Result model wrapping a ranking list, created empty so callers can append without null checks.
 */
package com.ixvaza.pwleagues.data.model;

import java.util.ArrayList;
import java.util.List;

public class Ranking extends ModelResult {
	
	public List<TeamRanking> rankingList;
	
	public Ranking(){
		rankingList = new ArrayList<TeamRanking>();
	}
}
