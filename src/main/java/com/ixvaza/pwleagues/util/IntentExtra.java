package com.ixvaza.pwleagues.util;

/**
 * The constants to identify all the extras used to pass data from activity to activity
 */
public class IntentExtra {

	/**
	 * The competition extra
	 */
	public static final String COMPETITION_EXTRA = "competition_extra";

	/**
	 * Page id handed to the interstitial to choose its destination screen.
	 */
	public static final String EXTRA_PAGE_ID = "extra_page_id";

	/**
	 * The activated menu index
	 */
	public static final String MENU_ACTIVATED_EXTRA = "menu_activated_extra"; 

	/**
	 * The Match extra
	 */
	public static final String MATCH_EXTRA_ID = "match_extra_id";
	
	/**
	 * The Player extra
	 */
	public static final String PLAYER_EXTRA_ID = "player_extra_id";
	
	/**
	 * The sharing option
	 */
	public static final String  SHARE_GA_TYPE_EXTRA = "share_google_analytics_type_extra";

	/**
	 * The Team extra
	 */
	public static final String TEAM_EXTRA_ID = "team_extra_id";

	/**
	 * Key names are shared contracts between sender and receiver activities; renaming a value
	 * breaks extras already written under the old key.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * If is a subleague
	 */
	public static final String IS_SUBLEAGUE_EXTRA = "is_subleague";

	public static final String EXTRA_MATCHDAY = "extra_matchday";

	public static final String EXTRA_STATUS = "status";

	public static final String EXTRA_PHASE = "extra_phase";

	public static final String TWEET_MSG_EXTRA = "tweet_msg";

	public static final String FRAGMENT_POSITION_EXTRA = "fragment_position";

	public static final String NETWORK_ERROR_EXTRA = "network_error";

}
