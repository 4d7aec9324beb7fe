/*
 * Persists per-competition settings (current matchday and round, display name, and total
 * matchdays, rounds and groups) in one private SharedPreferences file. Every getter and setter
 * passes its base key through getKeyForCurrentCompetition, which appends the competition tag, so
 * instances for different tags share the file without overwriting each other. Getters return 0, or
 * an empty string for the name, when nothing has been stored for that key.
 */
package com.ixvaza.pwleagues.data.model;

import android.content.Context;
import android.content.SharedPreferences;

public class CompetitionInfo {
	
	private final String mCompetition;
	private final SharedPreferences mPrefs;
	private final Context mContext;
	
	public CompetitionInfo(Context context, String competition){
		mCompetition = competition;
		mContext = context;
		// The file name is fixed, so all instances read and write the same file and only the key
		// suffix keeps competitions apart.
		mPrefs = mContext.getSharedPreferences("PWLCompetitionInfo", Context.MODE_PRIVATE);
	}
	
	public Context getContext(){
		return mContext; 
	}
	
	public int getCurrentMatchday(){
		return mPrefs.getInt(getKeyForCurrentCompetition(InfoKeys.CURRENT_MATCHDAY), 0);
	}
	
	public int getCurrentRound(){
		return mPrefs.getInt(getKeyForCurrentCompetition(InfoKeys.CURRENT_ROUND), 0);
	}
	
	public String getCompetitionTag(){
		return mCompetition;
	}
	
	public String getCompetitionRealName(){
		return mPrefs.getString(getKeyForCurrentCompetition(InfoKeys.COMPETITION_NAME), "");
	}
	
	public int getTotalMatchdays(){
		return mPrefs.getInt(getKeyForCurrentCompetition(InfoKeys.TOTAL_MATCHDAYS), 0);
	}
	
	public int getTotalGroups(){
		return mPrefs.getInt(getKeyForCurrentCompetition(InfoKeys.TOTAL_GROUPS), 0);
	}
	
	public int getTotalRounds(){
		return mPrefs.getInt(getKeyForCurrentCompetition(InfoKeys.TOTAL_ROUNDS), 0);
	}
	
	/**
	 * Each setter writes a single key and calls commit(), which writes to disk synchronously on
	 * the calling thread; its boolean result is ignored.
	 */
	public void setCompetitionRealName(String realName){
        SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(getKeyForCurrentCompetition(InfoKeys.COMPETITION_NAME), realName);
        edit.commit();
	}
	
	public void setCurrentMatchday(int currenMatchday){
        SharedPreferences.Editor edit = mPrefs.edit();
		edit.putInt(getKeyForCurrentCompetition(InfoKeys.CURRENT_MATCHDAY), currenMatchday);
        edit.commit();
	}
	
	public void setCurrentRound(int currentRound){
        SharedPreferences.Editor edit = mPrefs.edit();
		edit.putInt(getKeyForCurrentCompetition(InfoKeys.CURRENT_ROUND), currentRound);
        edit.commit();
	}
	
	public void setTotalMatchdays(int totalMatchdays){
        SharedPreferences.Editor edit = mPrefs.edit();
		edit.putInt(getKeyForCurrentCompetition(InfoKeys.TOTAL_MATCHDAYS), totalMatchdays);
        edit.commit();
	}
	
	public void setTotalRounds(int totalRounds){
        SharedPreferences.Editor edit = mPrefs.edit();
		edit.putInt(getKeyForCurrentCompetition(InfoKeys.TOTAL_ROUNDS), totalRounds);
        edit.commit();
	}
	
	public void setTotalGroups(int totalGroups){
        SharedPreferences.Editor edit = mPrefs.edit();
		edit.putInt(getKeyForCurrentCompetition(InfoKeys.TOTAL_GROUPS), totalGroups);
        edit.commit();
	}
	
	/**
	 * Example: with tag "cup", CURRENT_ROUND becomes "pwl_current_round_cup". Changing this format
	 * would leave values already stored under the old keys unreadable.
	 */
	private String getKeyForCurrentCompetition(String key) {
        return key + "_" + mCompetition;
    }
	
	/**
	 * Base key names, which are always suffixed by getKeyForCurrentCompetition before use as
	 * preference keys.
	 */
	private interface InfoKeys {

        String CURRENT_MATCHDAY = "pwl_current_matchday";
        String CURRENT_ROUND = "pwl_current_round";
        String COMPETITION_NAME = "pwl_competition_name";
        String TOTAL_MATCHDAYS = "pwl_total_matchdays";
        String TOTAL_ROUNDS = "pwl_total_rounds";
        String TOTAL_GROUPS = "pwl_total_groups";
        
	}
	
}
