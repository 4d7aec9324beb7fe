/*
 * Wraps a full-screen interstitial from one of two networks, chosen by the default locale's
 * country with the same list PWLBanner uses. In SmartAdServer countries the ad loads in the
 * constructor, and show() and loadAd() do nothing. Elsewhere the AdMob ad is only created at first
 * and loads on loadAd() and displays on show(). Both networks report load, failure and dismissal
 * to a single InterstitialAdCallback. That callback is null-checked on each event, so events that
 * fire before setInterstitialAdCallback, or after killAd, are dropped.
 */
package com.ixvaza.pwleagues.widget.ad;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.Locale;

public class PWLInterstitial {
    private static final String TAG = PWLInterstitial.class.getCanonicalName();
	private SASInterstitialView mInterstitialView;
	private SASAdView.AdResponseHandler interstitialResponseHandler;
	private InterstitialAd interstitialAd;
	private InterstitialAdCallback interstitialAdCallback;
	
	public PWLInterstitial(Activity context) {
		Locale current = Locale.getDefault();
    	Log.d("REDES DE PUBLICIDAD - REGION ----->", current.getCountry());
    	// This country list is repeated in show() and loadAd(); all three must stay identical, or
    	// AdMob calls will reach a null interstitialAd.
    	if(current.getCountry().equals("ES") ||
        		current.getCountry().equals("DE") ||
        		current.getCountry().equals("CH") ||
        		current.getCountry().equals("AT") ||
        		current.getCountry().equals("IT")){
    		setupAdSmartServer(context);
    	} else {
    		setupAdMob(context);
    	}
	}

	
	/**
	 * Creates the ad and listener without loading. Closing and leaving the app both report
	 * onAdDismissScreen, a load failure reports onAdError, and a load reports onAdReceived;
	 * opening only logs.
	 */
	private void setupAdMob(Activity context){
        Log.d("ADMOB","SETUP");

    	interstitialAd = new InterstitialAd(context);
    	interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
        	@Override
        	public void onAdClosed(){
        		Log.d(TAG,"onAdClosed");
                if (interstitialAdCallback != null) {
                    interstitialAdCallback.onAdDismissScreen();
                }
        	}
        	@Override
        	public void onAdFailedToLoad(int errorCode){
        		String errorReason = "onAdFailedToLoad Interstitial: " +PWLInterstitial.this.getErrorReason(errorCode);
        		Log.d(TAG,errorReason);
        		if(interstitialAdCallback != null){
        			interstitialAdCallback.onAdError();
        		}
        	}
        	@Override
        	public void onAdLeftApplication(){
        		Log.d(TAG,"onAdLeftApplication");
        		if(interstitialAdCallback != null){
        			interstitialAdCallback.onAdDismissScreen();
        		}
        	}
        	@Override
        	public void onAdOpened(){
        		Log.d(TAG,"onAdOpened");
        	}
        	@Override
        	public void onAdLoaded(){
        		Log.d(TAG,"onAdLoaded Interstitial");
        		if(interstitialAdCallback != null){
        			interstitialAdCallback.onAdReceived();
        		}
        	}
        });
	}
	
	/**
	 * Loading starts here, so the callback may miss the result if it is set later. Success is
	 * posted to the UI thread before onAdReceived, while failure calls onAdError on whichever
	 * thread runs the handler.
	 */
	private void setupAdSmartServer(Activity context){
		mInterstitialView = new SASInterstitialView(context);
		
		interstitialResponseHandler = new SASAdView.AdResponseHandler() {
			
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.d(TAG,"SMART INTERSTITIAL adLoadingCompleted 8");
				mInterstitialView.executeOnUIThread(new Runnable() {
							
						@Override
						public void run() {
							if(interstitialAdCallback != null){
								interstitialAdCallback.onAdReceived();
							}
						}
				});
			}
			
			@Override
			public void adLoadingFailed(Exception e) {
				Log.d(TAG,"SMART aINTERSTITIAL dLoadingFailed");
				if(interstitialAdCallback != null){
					interstitialAdCallback.onAdError();
				}
			}
		};
		
		mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener(){
			@Override
			public void onStateChanged(SASAdView.StateChangeEvent event) {
                // event type 2: the interstitial was closed
                if (event.getType() == 2) {
                	if(interstitialAdCallback != null){
                		interstitialAdCallback.onAdDismissScreen();
                	}
                }
			}		
		});
		
		Locale current = Locale.getDefault();
    	// Spain gets one set of interstitial placement ids; the other SmartAdServer countries
    	// share the second.
    	if(current.getCountry().equals("ES")) {
            Log.d("INTERSTITIAL","ADGAGE");
	    	mInterstitialView.loadAd(62387, "486868", 24080, true, "",interstitialResponseHandler);
    	} else {
            Log.d("INTERSTITIAL","MADVERTISE");
	    	mInterstitialView.loadAd(63148, "491337", 12145, true, "",interstitialResponseHandler);
    	}
	}
	
	/**
	 * Returns true whatever the network or load state.
	 */
	public boolean isReady(){
		return true;
	}
	public void show(){
		Log.d("ADMOB INTER", "SHOW");

    	Locale current = Locale.getDefault();
    	if(current.getCountry().equals("ES") ||
        		current.getCountry().equals("DE") ||
        		current.getCountry().equals("CH") ||
        		current.getCountry().equals("AT") ||
        		current.getCountry().equals("IT")){
    	} else {
    		// Reached only for non-SmartAdServer countries, where interstitialAd was created;
    		// throws if killAd() ran first.
    		interstitialAd.show();
    	}

	}
	
	/**
	 * Each call builds a fresh AdMob request; SmartAdServer countries skip it because their ad
	 * loaded in the constructor.
	 */
	public void loadAd(){
		Locale current = Locale.getDefault();
    	if(current.getCountry().equals("ES") ||
        		current.getCountry().equals("DE") ||
        		current.getCountry().equals("CH") ||
        		current.getCountry().equals("AT") ||
        		current.getCountry().equals("IT")){
    	} else {
    		this.loadAdmob();
    	}
	}
    
    /**
     * Needs interstitialAd to be set, which only happens in non-SmartAdServer countries and only
     * until killAd.
     */
    private void loadAdmob(){
        Log.d("INTERSTITIAL!!!!","LOAD ADMOB");
		AdRequest adRequest = new AdRequest.Builder().build();
    	interstitialAd.loadAd(adRequest);

    }
    
	public void stopLoading(){
	}
    
	public void setInterstitialAdCallback(InterstitialAdCallback callback) {
		this.interstitialAdCallback = callback;
	}
	
	/**
	 * Clears the AdMob reference and the callback; the SmartAdServer view is kept, but its later
	 * events find no callback.
	 */
	public void killAd(){
		if(interstitialAd != null){
			interstitialAd = null;
	    }
		
		interstitialAdCallback = null;
	}
	
	 /**
	  * Same mapping as in PWLBanner: only the four listed codes get text, and any other gives an
	  * empty string.
	  */
	 private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            errorReason = "Internal error";
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            errorReason = "Invalid request";
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            errorReason = "Network Error";
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            errorReason = "No fill";
            break;
        }
        return errorReason;
    }
	 
	 /**
	  * Implemented by the caller; events come from whichever network the constructor chose.
	  */
	 public interface InterstitialAdCallback {
		 
			//Callback method which will be called when an ad is received
			public void onAdReceived();
	 		
			//Callback method which will be called when an ad fails to load
			public void onAdError();
	 		
			//Callback method to inform the app layer that the ad received was dismissed
			public void onAdDismissScreen();
		}
	 
}
