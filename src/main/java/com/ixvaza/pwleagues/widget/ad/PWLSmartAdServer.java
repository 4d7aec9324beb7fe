/*
 * A banner container that uses only SmartAdServer. Construction builds the banner with a
 * translucent loading indicator and a response handler, but sends no request. loadAdSmartServer
 * starts the request and hides the banner; the handler shows it on success or keeps it GONE on
 * failure. killAdSmartServer destroys the banner and clears the field, so a later
 * loadAdSmartServer call throws NullPointerException. The context is cast to Activity.
 */
package com.ixvaza.pwleagues.widget.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

public class PWLSmartAdServer extends FrameLayout {
	private static final String TAGADSMART = PWLSmartAdServer.class.getCanonicalName();
	private SASBannerView mBannerView;
	private SASAdView.AdResponseHandler bannerResponseHandler;


	public PWLSmartAdServer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupAdSmart(context);
	}

	public PWLSmartAdServer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAdSmart(context);
	}

	public PWLSmartAdServer(Context context) {
		super(context);
		setupAdSmart(context);
	}
	
	private void setupAdSmart(Context context){
		mBannerView = new SASBannerView((Activity) this.getContext());
    	SASRotatingImageLoader loadingindicator = new SASRotatingImageLoader((Activity) this.getContext());
		// An alpha of 102 out of 255 gives black at about 40% opacity behind the spinner.
		loadingindicator.setBackgroundColor(Color.argb(102, 0, 0, 0));
    	mBannerView.setLoaderView(loadingindicator);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        this.addView(mBannerView,lp);
    	
		bannerResponseHandler = new SASAdView.AdResponseHandler() {
			
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.d(TAGADSMART,"SMART adLoadingCompleted");
				mBannerView.executeOnUIThread(new Runnable() {
							
						@Override
						public void run() {
							mBannerView.setVisibility(VISIBLE);
						}
				});
			}
			
			@Override
			public void adLoadingFailed(Exception e) {
				Log.d(TAGADSMART,"SMART adLoadingFailed");
				mBannerView.executeOnUIThread(new Runnable() {
							
						@Override
						public void run() {
							mBannerView.setVisibility(GONE);
						}
				});
			}
		};
    }
    
    public void loadAdSmartServer(){
    	mBannerView.loadAd(35176, "(news_activity)", 15140, true, "",bannerResponseHandler);
    	// The banner is hidden as soon as the request is sent, and only the success runnable makes
    	// it visible.
    	mBannerView.setVisibility(GONE);
    	Log.d("LIGALIVE","LOAD AT SMART SERVER !!!!!!");
    }
    
    /**
     * A second call does nothing, because the field is already null.
     */
    public void killAdSmartServer(){
    	if(mBannerView != null){
    		mBannerView.onDestroy();
    	}
    	mBannerView = null;
    }
}
