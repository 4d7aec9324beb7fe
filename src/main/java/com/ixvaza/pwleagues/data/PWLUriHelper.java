/*
 * Builds the content URIs that PWLProvider's matcher accepts, in a list form and an id form for
 * each of its six tables. The authority is fixed in the constructor and must stay equal to
 * PWLProvider.getAuthority, or every URI built here falls to NO_MATCH there.
 */
package com.ixvaza.pwleagues.data;

import android.net.Uri;
import android.util.Log;

public class PWLUriHelper {
	
	private final String mAuthority;
	
	public PWLUriHelper(){
		mAuthority = "com.ixvaza.spainleague";
	}

	public String getAuthority() {
		return mAuthority;
	}
	
	public Uri buildTeamsUri(long teamId){
		return Uri.parse("content://" + getAuthority() + "/teams" + "/" + teamId);
	}
	
	public Uri buildTeamsUri(){
		return Uri.parse("content://" + getAuthority() + "/teams");
	}
	
	public Uri buildNewsUri(long newsId){
		return Uri.parse("content://" + getAuthority() + "/news" + "/" + newsId);
	}
	
	public Uri buildNewsUri(){
		return Uri.parse("content://" + getAuthority() + "/news");
	}
	
	public Uri buildLivenowGoalsUri(long goalId){
		return Uri.parse("content://" + getAuthority() + "/livenow_goals" + "/" + goalId);
	}
	
	public Uri buildLivenowGoalsUri(){
		return Uri.parse("content://" + getAuthority() + "/livenow_goals");
	}
	
	public Uri buildMatchsUri(long matchId){
		return Uri.parse("content://" + getAuthority() + "/matchs" + "/" + matchId);
	}
	
	public Uri buildMatchsUri(){
		return Uri.parse("content://" + getAuthority() + "/matchs");
	}
	
	public Uri buildPlayersUri(long playerId){
		Log.i("URI HELPER", "BUILD PLAYERS URI");
		return Uri.parse("content://" + getAuthority() + "/players" + "/" + playerId);
	}
	
	public Uri buildPlayersUri(){
		return Uri.parse("content://" + getAuthority() + "/players");
	}
	
	public Uri buildTopsUri(long topId){
		return Uri.parse("content://" + getAuthority() + "/tops" + "/" + topId);
	}
	
	public Uri buildTopsUri(){
		return Uri.parse("content://" + getAuthority() + "/tops");
	}

}
