package com.ixvaza.pwleagues.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Util class to store and read values in SharedPreferences files
 */
public class Cache {

	private static final String TAG = "Cache";
	
	/**
	 * Preference file names; the same key can hold separate values in each file.
	 */
	public static final String PREFS_DEFAULT = "PWL_DEFAULT";
	public static final String PREFS_CACHE = "PWL_CACHE";
	public static final String PREFS_SETTINGS = "PWL_SETTINGS";
	
	public static final String CURRENT_VERSION = "current_version";
	public static final String RATE_COUNTER = "rate_counter";
	public static final String CUSTOMIZATION_SPLASH = "customization_splash";
	public static final String CUSTOMIZATION_HEADER = "customization_header";
	public static final String GCM_REMOTE_ID = "remote_id";
	public static final String GCM_SOUND_STATUS = "pwl_gcm_sound";
	public static final String GCM_VIBRATE_STATUS = "pwl_gcm_vibrate";
	public static final String ADS_STATUS = "pwl_ads";
	public static final String GCM_USER_STATUS = "pwl_gcm_status";
	public static final String LAST_INIT_LOAD_TIMESTAMP = "last_init_load";
	
	private final SharedPreferences mPrefs;
	
	/**
	 * Binds this instance to one private preferences file chosen by prefsName.
	 */
	public Cache(Context context, String prefsName) {
		mPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	} 
	
	/**
	 * Set the Player's summary phase current version
	 * 
	 * @param currentVersion
	 */
	public void setPlayersCurrentVersion(String currentVersion, String phase) {
		this.setValue(CURRENT_VERSION+"_"+ phase, currentVersion);
	}
	
	/**
	 * Get the Player's summary phase current version
	 * The current version is cached previously in the preferences
	 */
	public String getPlayersCurrentVersion(String phase) {
		// Empty string means no version has been cached yet for this phase.
		return this.getValue(CURRENT_VERSION+"_"+phase, "");
	}
	
	/**
	 * Set value for a key for a specific context, in a Sharedpreferences File. 
	 * Do NOT use this method if you are calling setValue a lot!!!
	 * 
	 * @param key Key to be stored
	 * @param value value to be stored
	 */
	public void setValue(String key, String value) {
		// Each call opens its own editor and commits at once, which is synchronous disk I/O; batch
		// writes through one editor instead.
		SharedPreferences.Editor prefFileEditor = mPrefs.edit();
		prefFileEditor.putString(key, value);
		
		// A failed commit is only logged, so callers cannot tell whether the value was stored.
		if (!prefFileEditor.commit()) {
			Log.e(TAG, "Cache->setValue() Failed to set key[" + key + "] with value["+value+ "]" );
		}
	}
	
	/**
	 * Set value for a key for a specific context, in a Sharedpreferences File. 
	 * Do NOT use this method if you are calling setValue a lot!!!
	 * 
	 * @param key Key to be stored
	 * @param value value to be stored
	 */
	public void setValue(String key, long value) {
		SharedPreferences.Editor prefFileEditor = mPrefs.edit();
		prefFileEditor.putLong(key, value);
		
		if (!prefFileEditor.commit()) {
			Log.e(TAG, "Cache->setValue() Failed to set key[" + key + "] with value["+value+ "]" );
		}
	}
	
	/**
	 * Unlike the other overloads, the boolean one was added without docs but follows the same
	 * commit-and-log rule.
	 */
	public void setValue(String key, boolean value) {
		SharedPreferences.Editor prefFileEditor = mPrefs.edit();
		prefFileEditor.putBoolean(key, value);
		
		if (!prefFileEditor.commit()) {
			Log.e(TAG, "Cache->setValue() Failed to set key[" + key + "] with value["+value+ "]" );
		}
	}
	
	/**
	 * Get the string value stored in the preference key
	 * 
	 * @param prefKey
	 * @return the string contained in the key, defaultValue if the key is not found.
	 */
	public String getValue(String prefKey, String defaultValue) {
		// Reading a key stored with a different type throws ClassCastException, so each key must
		// keep a single type.
		return mPrefs.getString(prefKey, defaultValue);
	}
	
	/**
	 * Get the long value stored in the preference key
	 * 
	 * @param prefKey
	 * @return the long contained in the key, defaultValue if the key is not found.
	 */
	public long getValue(String prefKey, long defaultValue) {
		return mPrefs.getLong(prefKey, defaultValue);
	}
	
	public boolean getValue(String prefKey, boolean defaultValue) {
		return mPrefs.getBoolean(prefKey, defaultValue);
	}
	
	/**
	 * Static variants open the named preferences file on every call, for code that holds only a
	 * Context.
	 */
	public static void setValue(Context context, String key, String value, String prefs) {
		SharedPreferences.Editor prefFileEditor = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
		prefFileEditor.putString(key, value);
		
		if (!prefFileEditor.commit()) {
			Log.e(TAG, "Cache.setValue() Failed to set key[" + key + "] with value["+value+ "]" );
		}
	}
	
	public static String getValue(Context context, String prefKey, String defaultValue, String prefs) {
		return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(prefKey, defaultValue);
	}
	
	/**
	 * Ints are written with putInt; reading the same key through the long getter throws, so use
	 * matching overloads.
	 */
	public static void setValue(Context context, String key, int value, String prefs) {
		SharedPreferences.Editor prefFileEditor = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
		prefFileEditor.putInt(key, value);
		
		if (!prefFileEditor.commit()) {
			Log.e(TAG, "Cache.setValue() Failed to set key[" + key + "] with value["+value+ "]" );
		}
	}
	
	public static int getValue(Context context, String prefKey, int defaultValue, String prefs) {
		return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getInt(prefKey, defaultValue);
	}
	
	public static void setValue(Context context, String key, long value, String prefs) {
		SharedPreferences.Editor prefFileEditor = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
		prefFileEditor.putLong(key, value);
		
		if (!prefFileEditor.commit()) {
			Log.e(TAG, "Cache.setValue() Failed to set key[" + key + "] with value["+value+ "]" );
		}
	}
	
	public static long getValue(Context context, String prefKey, long defaultValue, String prefs) {
		return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getLong(prefKey, defaultValue);
	}
	
	public static void setValue(Context context, String key, boolean value, String prefs) {
		SharedPreferences.Editor prefFileEditor = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
		prefFileEditor.putBoolean(key, value);
		
		if (!prefFileEditor.commit()) {
			Log.e(TAG, "Cache.setValue() Failed to set key[" + key + "] with value["+value+ "]" );
		}
	}
	
	public static boolean getValue(Context context, String prefKey, boolean defaultValue, String prefs) {
		return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getBoolean(prefKey, defaultValue);
	}
}
