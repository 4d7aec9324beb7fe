package com.ixvaza.pwleagues.service.utils;

/**
 * Kind of a load request. A Message carries the ordinal as its "what" on the service and UI
 * queues; getType turns it back.
 */
public enum Type {
	/**
	 * A type's code is its ordinal, so this order defines the codes. A type inserted in the middle
	 * renumbers every type after it.
	 */
	INIT_DATA, CALENDAR, CALENDAR_INFO, RANKING, ROUND, GROUP, TOPS, PLAYERS, NEWS,
	TEAM_STATS, PLAYER_STATS, COMPARISON_STATS, MATCH, OBFUSCATED;

	/**
	 * Returns the type whose code is what; an unknown code gives INIT_DATA, never null.
	 */
	public static Type getType(int what) {
		Type[] types = values();
		return what >= 0 && what < types.length ? types[what] : INIT_DATA;
	}
}
