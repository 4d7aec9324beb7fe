package com.ixvaza.pwleagues.app;

import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.spainleague.R;

/**
 * Settings of this build of the app.
 */
public class PWLConfiguration {

	/**
	 * Base URL of the JSON feed, ending with "/"; it points at this machine's feed server.
	 */
	public static String FEED_BASE_URL = "http://127.0.0.1:8765/";

	/**
	 * One row of the sliding menu. The tag is the competition opened by sub-league and
	 * sub-tournament rows; an icon of -1 means the row has no icon.
	 */
	public static class MenuDefinition {
		/**
		 * One of the ActivityHelper screen ids; icon and name are resource ids, and tag is null
		 * for rows that open no competition.
		 */
		public final int screenId;
		public final String tag;
		public final int icon;
		public final int name;

		public MenuDefinition(int screenId, String tag, int icon, int name) {
			this.screenId = screenId;
			this.tag = tag;
			this.icon = icon;
			this.name = name;
		}
	}

	/**
	 * Sliding menu rows, in the order they are shown. The first value is the screen id of
	 * ActivityHelper.
	 */
	public static final MenuDefinition[] MENU_CONFIGURATION = new MenuDefinition[] {
		new MenuDefinition(ActivityHelper.HOME_ID, null, R.drawable.ic_menu_home, R.string.menu_home),
		new MenuDefinition(ActivityHelper.STATS_ID, null, R.drawable.ic_menu_stats, R.string.menu_stats),
		new MenuDefinition(ActivityHelper.COMPARATIVES_ID, null, R.drawable.ic_menu_comparative, R.string.menu_comparative),
		new MenuDefinition(ActivityHelper.MOREAPPS_ID, null, R.drawable.ic_menu_moreapps, R.string.menu_moreapps),
		new MenuDefinition(ActivityHelper.FOLLOWUS_ID, null, R.drawable.ic_menu_followus, R.string.menu_followus),
		new MenuDefinition(ActivityHelper.CONTACT_ID, null, R.drawable.ic_menu_contact, R.string.menu_contact),
		new MenuDefinition(ActivityHelper.SHAREAPP_ID, null, R.drawable.ic_menu_shareapp, R.string.menu_shareapp),
		new MenuDefinition(ActivityHelper.SUBLEAGUE_ID, "24", R.drawable.ic_menu_subleague, R.string.menu_subleague),
		new MenuDefinition(ActivityHelper.SUBTOURNAMENT_ID, "25", R.drawable.ic_menu_subtournament, R.string.menu_subtournament)
	};

	/**
	 * Other apps listed on the more apps screen; the three arrays are read with the same index.
	 */
	public static final int[] MORE_APPS_NAMES = new int[] { R.string.more_apps_basketball, R.string.more_apps_tennis };
	/**
	 * Same length and order as MORE_APPS_NAMES and MORE_APPS_ICONS. An app added to one array
	 * needs an entry at the same index in the other two, or the screen reads past the end of the
	 * shorter array.
	 */
	public static final String[] MORE_APPS_URLS = new String[] { "http://sportsapp.example/apps/basketball.html",
			"http://sportsapp.example/apps/tennis.html" };
	public static final int[] MORE_APPS_ICONS = new int[] { R.drawable.ic_more_apps_basketball, R.drawable.ic_more_apps_tennis };
}
