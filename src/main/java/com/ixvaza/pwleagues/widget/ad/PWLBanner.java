/*
 * Ad banner container that chooses its network when constructed, using the default locale's
 * country: SmartAdServer for five countries and AdMob for all others. The chosen view is created,
 * added as a child and asked to load at once, so exactly one of adView and mBannerView is set.
 * loadAd does nothing, so loading happens only during construction. killAd destroys whichever view
 * exists and clears both fields. The context is cast to Activity, so the view must be inflated in
 * an Activity.
 */
package com.ixvaza.pwleagues.widget.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.Locale;

public class PWLBanner extends FrameLayout{
    private static final String TAG = PWLBanner.class.getCanonicalName();
	private SASBannerView mBannerView;
	private SASAdView.AdResponseHandler bannerResponseHandler;
    private AdView adView;
    
	public PWLBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setup(context);
	}

	public PWLBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
        setup(context);
	}

	public PWLBanner(Context context) {
		super(context);
        setup(context);
	}
	
    /**
     * Adds a standard banner-size AdMob view, wrapped and centered horizontally, and requests an
     * ad. The listener only logs events, turning failure codes into text with getErrorReason.
     */
    private void setupAdMob(Context context){
        Log.d("ADMOB","SETUP BANNER");
        adView = new AdView((Activity) this.getContext());
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        this.addView(adView, lp);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdClosed(){
        		Log.d(TAG,"onAdClosed");
        	}
        	@Override
        	public void onAdFailedToLoad(int errorCode){
        		String errorReason = "onAdFailedToLoad: " +PWLBanner.this.getErrorReason(errorCode);
        		Log.d(TAG,errorReason);
        	}
        	@Override
        	public void onAdLeftApplication(){
        		Log.d(TAG,"onAdLeftApplication");
        	}
        	@Override
        	public void onAdOpened(){
        		Log.d(TAG,"onAdOpened");
        	}
        	@Override
        	public void onAdLoaded(){
        		Log.d(TAG,"onAdLoaded");
        	}
        });
    }
    
    /**
     * The banner height is fixed at 50dp in pixels, for example 100 px at density 2. Handler
     * callbacks switch visibility through executeOnUIThread: visible on success, GONE on failure.
     */
    private void setupSmartAdServer(Context context){
    	mBannerView = new SASBannerView((Activity) this.getContext());
    	float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, (int) heightPx);
    	mBannerView.setLayoutParams(layoutParams);
        this.addView(mBannerView);
    	
		bannerResponseHandler = new SASAdView.AdResponseHandler() {
			
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.d(TAG,"SMART adLoadingCompleted");
				mBannerView.executeOnUIThread(new Runnable() {
							
						@Override
						public void run() {
							mBannerView.setVisibility(VISIBLE);
						}
				});
			}
			
			@Override
			public void adLoadingFailed(Exception e) {
				Log.d(TAG,"SMART adLoadingFailed");
				mBannerView.executeOnUIThread(new Runnable() {
							
						@Override
						public void run() {
							mBannerView.setVisibility(GONE);
						}
				});
			}
		};
		// Spain uses one set of placement ids; the other SmartAdServer countries (DE, CH, AT, IT)
		// share the second set.
		Locale current = Locale.getDefault();
    	if(current.getCountry().equals("ES")) {
            Log.d("PUBLICIDAD","ADGAGE");
	    	mBannerView.loadAd(62387, "486867", 24079, true, "",bannerResponseHandler);
    	} else {
            Log.d("PUBLICIDAD","MADVERTISE");
	    	mBannerView.loadAd(63148, "491336", 12290, true, "",bannerResponseHandler);
    	}
    }
    
    private void setup(Context context){
    	Locale current = Locale.getDefault();
    	Log.d("REDES DE PUBLICIDAD - REGION ----->", current.getCountry());
    	// The same country list appears in PWLInterstitial, and the two copies decide the network
    	// separately.
    	if(current.getCountry().equals("ES") ||
    		current.getCountry().equals("DE") ||
    		current.getCountry().equals("CH") ||
    		current.getCountry().equals("AT") ||
    		current.getCountry().equals("IT")){
    		setupSmartAdServer(context);
    	} else {
    		setupAdMob(context);
    	}
    	
    }
    
    public void loadAd(){
    }
    
    /**
     * A second call does nothing, since both fields are null-checked and already null.
     */
    public void killAd(){
    	if(adView != null){
    		adView.destroy();
    	}
    	adView = null;
    	if(mBannerView != null){
    		mBannerView.onDestroy();
    	}
    	mBannerView = null;
    }
	
    /**
     * Only the four listed AdMob codes get text; any other code gives an empty string.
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
}
