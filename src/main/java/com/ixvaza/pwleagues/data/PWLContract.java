package com.ixvaza.pwleagues.data;

import android.provider.BaseColumns;

/**
 * Column names of the database tables.
 */
public abstract class PWLContract {
	
	/**
	 * Column names shared by the teams table; the Teams class adds BaseColumns._ID, which
	 * PWLDatabase creates as the autoincrement key.
	 */
	public interface TeamsColumns {
		
		/** Type: String */
		public static final String MATCHDAY = "matchday";
		
		/** Type: String */
		public static final String COMPETITION = "competition";
		 
		/** Type: String */
		public static final String TEAM_ID = "team_id";
		
		/** Type: String */
		public static final String TEAM_NAME = "team_name";
		
		/** Type: String */
		public static final String TEAM_SHORTNAME = "team_shortname";
		
		/** Type: String */
		public static final String TEAM_POSITION = "team_position";
		
		/** Type: String */
		public static final String TEAM_POINTS = "team_points";
		
		/** Type: String */
		public static final String TEAM_P = "team_p";
		
		/** Type: String */
		public static final String TEAM_W = "team_w";
		
		/** Type: String */
		public static final String TEAM_D = "team_d";
		
		/** Type: String */
		public static final String TEAM_L = "team_l";
		
		/** Type: String */
		public static final String TEAM_GS = "team_gs";
		
		/** Type: String */
		public static final String TEAM_GA = "team_ga";
		
		/** Type: String */
		public static final String TEAM_GD = "team_gd";
		
	}
	
	/**
	 * Holder of the teams column constants; the private constructor keeps it from being
	 * instantiated, so it is only used for its fields.
	 */
	public static class Teams implements TeamsColumns, BaseColumns {
		private Teams() {			
		}
	}
	
	/**
	 * Column names of the news table. NEWS_TITLE, NEWS_DATE and NEWS_IMAGE map to "new_" names
	 * while NEWS_TEXT and NEWS_URL use "news_", so queries must go through these constants rather
	 * than typed strings.
	 */
	public interface NewsColumns {
		
		/** Type: String */
		public static final String COMPETITION = "competition";
		 
		/** Type: String */
		public static final String NEWS_TITLE = "new_title";
		
		/** Type: String */
		public static final String NEWS_DATE = "new_date";
		
		/** Type: String */
		public static final String NEWS_TEXT = "news_text";
		
		/** Type: String */
		public static final String NEWS_URL = "news_url";
		
		/** Type: String */
		public static final String NEWS_IMAGE = "new_image";
		
	}
	
	public static class News implements NewsColumns, BaseColumns {
		private News() {			
		}
	}
	
	/**
	 * Column names of the players table. PLAYER_POSITION is the only column created as integer;
	 * the rest are stored as strings.
	 */
	public interface PlayersColumns {
		
		/** Type: String */
		public static final String COMPETITION = "competition";
		 
		/** Type: String */
		public static final String PLAYER_ID = "player_id";
		
		/** Type: String */
		public static final String PLAYER_KNOWNNAME = "player_knownname";
		
		/** Type: String */
		public static final String PLAYER_NAME = "player_name";
				
		/** Type: String */
		public static final String PLAYER_TEAM = "player_team";
		
		/** Type: String */
		public static final String PLAYER_TEAM_ID = "player_team_id";
		
		/** Type: String */
		public static final String PLAYER_DORSAL = "player_dorsal";
		
		/** Type: String */
		public static final String PLAYER_BIRTHDATE = "player_birthdate";
		
		/** Type: String */
		public static final String PLAYER_HEIGHT = "player_height";
		
		/** Type: String */
		public static final String PLAYER_WEIGHT = "player_weight";
		
		/** Type: INTEGER */
		public static final String PLAYER_POSITION = "player_position";
		
	}
	
	/**
	 * Holder of the players column constants plus _ID; it cannot be instantiated.
	 */
	public static class Players implements PlayersColumns, BaseColumns {
		private Players() {			
		}
	}
	
	/**
	 * Column names of the matchs table. MATCH_MATCHDAY maps to "matchday", the same name as
	 * Teams.MATCHDAY, while MATCH_DAY maps to "match_day", a separate column.
	 */
	public interface MatchColumns {
		
		/** Type: String */
		public static final String COMPETITION = "competition";
		
		/** Type: String */
		public static final String MATCH_ID = "match_id";
		
		/** Type: String */
		public static final String MATCH_MATCHDAY = "matchday";
		
		/** Type: String */
		public static final String MATCH_LOCAL_SHORTNAME = "local_shortname";
		
		/** Type: String */
		public static final String MATCH_VISITOR_SHORTNAME = "visitor_shortname";
		
		/** Type: String */
		public static final String MATCH_GOALS_LOCAL = "goals_local";
		
		/** Type: String */
		public static final String MATCH_GOALS_VISITOR = "goals_visitor";
		
		/** Type: String */
		public static final String MATCH_STATUS = "match_status";
		
		/** Type: String */
		public static final String MATCH_TV = "match_tv";
		
		/** Type: String */
		public static final String MATCH_STADIUM = "match_stadium";
		
		/** Type: String */
		public static final String MATCH_DAY = "match_day";
		
		/** Type: String */
		public static final String MATCH_HOUR = "match_hour";
		
		
	}
	
	/**
	 * Holder of the match column constants plus _ID; it cannot be instantiated.
	 */
	public static class Matchs implements MatchColumns, BaseColumns {
		private Matchs() {			
		}
	}
	
	/**
	 * Column names of the livenow_goals table. TEAM_SHORNAME holds the value "team_shortname", the
	 * same column name the teams table uses.
	 */
	public interface LivenowGoalsColumns {
		
		/** Type: String */
		public static final String COMPETITION = "competition";
		
		/** Type: String */
		public static final String MATCH_ID = "match_id";
		
		/** Type: String */
		public static final String TEAM_SHORNAME = "team_shortname";
		
		/** Type: String */
		public static final String PLAYER_DORSAL = "player_dorsal";
		
		/** Type: String */
		public static final String PLAYER_ID = "player_id";
		
		/** Type: String */
		public static final String PLAYER_NAME = "player_name";
		
		/** Type: String */
		public static final String MATCH_MINUTE = "match_minute";
		
		/** Type: String */
		public static final String MATCH_HALF = "match_half";		
	}
	
	/**
	 * Holder of the live goal column constants plus _ID; it cannot be instantiated.
	 */
	public static class LivenowGoals implements LivenowGoalsColumns, BaseColumns {
		private LivenowGoals() {			
		}
	}
	
	/**
	 * Column names of the tops table. TOPS_PLAYER_ID maps to the column "tops_id", not
	 * "tops_player_id".
	 */
	public interface TopsColumns {
		
		/** Type: String */
		public static final String COMPETITION = "competition";
		
		/** Type: String */
		public static final String TOPS_CONCEPT = "tops_concept";
		
		/** Type: String */
		public static final String TOPS_NAME = "tops_name";
		
		/** Type: String */
		public static final String TOPS_QUANTITY = "tops_quantity";
		
		/** Type: String */
		public static final String TOPS_PLAYER_ID = "tops_id";
				
	}
	
	/**
	 * Holder of the tops column constants plus _ID; it cannot be instantiated.
	 */
	public static class Tops implements TopsColumns, BaseColumns {
		private Tops() {			
		}
	}
	
	
	

}
