/*
 * Receives network-provider location fixes, keeps the latest one that is accurate enough, and
 * reverse-geocodes it on a background thread to store a country code in the default
 * SharedPreferences. getCountryCode later reads that value, falling back to the SIM country and
 * then the locale. Callers start updates with enableLocationUpdates, and the first fix switches to
 * a slower interval until disableLocationUpdates removes the listener.
 */
package com.ixvaza.pwleagues.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PWLLocationManager implements LocationListener {

	private static final String TAG = PWLLocationManager.class.getCanonicalName();
	private LocationManager locationManager;
	private Context mContext;
	private static PWLLocationManager pwlLocationManager;
	private OnLocationChangeListener onLocationChangeListener;
	/**
	 * Lets the first fix widen the update interval exactly once.
	 */
	private boolean firstLocation = true;
	private static final String COUNTRY_CODE = "country_code";
	private SharedPreferences mPrefs;
	/**
	 * A single Location that later fixes overwrite in place, so listeners receive the same object
	 * on every change.
	 */
	private Location mLocation;
	
	public PWLLocationManager(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mContext = context;
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public static PWLLocationManager getInstance(Context context) {
		return (pwlLocationManager != null) ? pwlLocationManager : new PWLLocationManager(context);
	}

	public void setOnLocationChangeListener(OnLocationChangeListener onLocationChangeListener) {
		this.onLocationChangeListener = onLocationChangeListener;
	}

	public void enableLocationUpdates() {
		try {
			// Zero minimum time and distance ask for a fix as soon as possible. If the provider is
			// rejected, the exception is logged and no updates are registered.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "enableLocationUpdates Error IllegalArgumentException");
		}
	}
	
	public void disableLocationUpdates() {
		Log.d(TAG, "disbleLocationUpdates");
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "onLocationChanged");
		
		if(firstLocation) {
			firstLocation = false;
			// Re-registers this listener so fixes after the first arrive at most every two
			// minutes.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 120000, 0, this); // 120000 = 2 minutes
		}
		
		//TODO take off the location accuracy
		if(location.getAccuracy() <= 1500 ) {
			// Reached only for fixes whose accuracy radius is at most 1500 m. For example, a 800 m
			// fix is kept, while a 2000 m fix goes to the else branch and is dropped.
			if(mLocation==null) {
				mLocation = new Location(location);
				mLocation.setLatitude(location.getLatitude());
				mLocation.setLongitude(location.getLongitude());
			} else {
				mLocation.setLatitude(location.getLatitude());
				mLocation.setLongitude(location.getLongitude());
			}
			
			Log.d(TAG, "onLocationChanged latitude: "+mLocation.getLatitude()+", londitude: "+mLocation.getLongitude());
			processNewLocation(mLocation);

			if (onLocationChangeListener != null) {
				onLocationChangeListener.onChange(mLocation);
			}
		} else {
			Log.d(TAG, "onLocationChanged accuracy too low, accuracy : " + location.getAccuracy());
		}
	}
	
	private void processNewLocation(final Location location) {
		Log.d(TAG, "processNewLocation");
		
		// The thread only writes preferences, so the country code appears in getCountryCode some
		// time after the fix.
		final Thread geoCoderThread = new Thread() {
			@Override
			public void run() {
				Geocoder geo = new Geocoder(mContext);
				
				final SharedPreferences.Editor editor = mPrefs.edit();
		
				try {
					// At most one address is requested, and only its country code is used.
					final List<Address> addresses = geo.getFromLocation(location.getLatitude(),location.getLongitude(), 1);
					
					if(addresses.size() > 0) {
		        		final String countryCode = addresses.get(0).getCountryCode(); 
		        		editor.putString(COUNTRY_CODE, countryCode);
		        	} else {
		        		// Storing an empty string, here or on IOException, makes getCountryCode
		        		// fall through to its SIM and locale fallbacks.
		        		editor.putString(COUNTRY_CODE, "");
		        	} 
		        } catch(IOException e) {			        	
		        	editor.putString(COUNTRY_CODE, "");
		        } 
				
				editor.commit(); 
			}
		};
		
		// The geocoding's network lookup runs on its own thread, not on the calling one.
		geoCoderThread.start();
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.d(TAG, "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(TAG, "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG, "onStatusChanged");
	}

	/**
	 * Precedence is the geocoded code, then the SIM country ISO, then
	 * Locale.getDefault().getLanguage(). For example, a stored "" with SIM "es" returns "es".
	 * Failures reading the SIM or locale are logged and treated as empty.
	 */
	public String getCountryCode() {
		final String countryCode = mPrefs.getString(COUNTRY_CODE, "");
		String tmCountryCode = null;
	    
		try {
	        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		    tmCountryCode = tm.getSimCountryIso();
		    Log.d(TAG,"getCountry tmCountryCode: "+tmCountryCode);
		} catch (Exception e) { Log.e(TAG,"getCountry ERROR tmCountryCode: "+e.getMessage()); }
		
		String localeCountryCode = null;
	    try {
	    	localeCountryCode = Locale.getDefault().getLanguage();
	    	Log.d(TAG,"getCountry localeCountryCode: "+localeCountryCode);
	    } catch (Exception e) { Log.e(TAG,"getCountry ERROR localeCountryCode: "+e.getMessage()); }
	    
	    String countryToLoad = countryCode;
	    
	    if(TextUtils.isEmpty(countryCode)) {
	    	if(!TextUtils.isEmpty(tmCountryCode)) {
	    		countryToLoad = tmCountryCode;
	    	} else if(!TextUtils.isEmpty(localeCountryCode)) {
	    		countryToLoad = localeCountryCode;
	    	} else { //TODO release maybe put 'en' The app layout language text will be the same as the other leagues.
	    		Log.e(TAG, "getCountryCode Error no resource to get located country code");
	    		// Callers must handle null when no source yields a value.
	    		countryToLoad = null;
	    	}
	    }
	    
	    return countryToLoad;
	}
	
	public interface OnLocationChangeListener {
		
		public void onChange(Location location);
		
	}

}
