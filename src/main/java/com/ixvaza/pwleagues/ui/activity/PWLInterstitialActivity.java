/*
 * Routes the user to a destination page after trying to show a full-screen interstitial ad.
 * onCreate reads the destination, shows a spinner, starts the ad load and posts a load timeout.
 * When the ad arrives, the spinner is replaced by an overlay, the ad is shown, and the timeout is
 * swapped for a longer one. An ad error, the ad being dismissed, or either timeout firing all lead
 * to goTo. goTo navigates and finishes only on its first call, so the later callbacks that still
 * arrive are ignored.
 */
package com.ixvaza.pwleagues.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixvaza.pwleagues.util.ActivityHelper;
import com.ixvaza.pwleagues.widget.ad.PWLInterstitial;
import com.ixvaza.spainleague.R;

/**
 * Intersticial Activity
 */
public class PWLInterstitialActivity extends Activity implements PWLInterstitial.InterstitialAdCallback {

    protected final String TAG = this.getClass().getCanonicalName();

    protected FrameLayout frameRoot;

    private PWLInterstitial mInterstitial;
    private ActivityHelper mActivityHelper;

    /**
     * Set by the first goTo call, so navigation and finish happen once even when an ad callback
     * and a timeout both fire.
     */
    private boolean isSecondGoTo = false;
    // destination page ID
    private int pageId = 0;


    /**
     * Delays in milliseconds for sendEmptyMessageDelayed: 4 s to wait for the ad to load, then 20
     * s more once it is shown.
     */
    private static final int AD_LOAD_TIMEOUT = 4000;
    private static final int AD_SHOWN_TIMEOUT = 20000;

    private static final int MSG_AD_SHOWN_TIMEOUT = 1;
    private static final int MSG_AD_LOAD_TIMEOUT = 2;
    /**
     * Shared by the load and shown timeouts; goTo, onAdReceived and onStop clear all of its
     * pending messages, so only one timeout is ever pending.
     */
    private TimeoutHandler mTimeoutHandler = new TimeoutHandler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interstitial);
        Intent intent = getIntent();
        // Without the extra, pageId stays 0 and that value is passed on to the HOME_ID comparison
        // in goTo.
        if (intent != null && intent.hasExtra("extra_page_id")) {
            pageId = intent.getIntExtra("extra_page_id", 0);
        }
        isSecondGoTo = false;

        frameRoot = (FrameLayout) findViewById(R.id.root);
        mActivityHelper = ActivityHelper.createInstance(this);

        onPreAdLoad();

        loadAdmob();
    }

    protected void onPreAdLoad() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(60, 60);
        lp.gravity = Gravity.CENTER;
        frameRoot.addView(new ProgressBar(this, null, android.R.attr.progressBarStyleLarge), lp);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending timeouts are dropped once the activity stops, so a hidden activity never
        // navigates away on its own; onRestart posts the load timeout again.
        mTimeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posts a fresh load timeout after a return from the background, even if an ad had already
        // been received, so the activity still moves on within 4 s.
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_AD_LOAD_TIMEOUT, AD_LOAD_TIMEOUT);
    }

    private void loadAdmob() {
        mInterstitial = new PWLInterstitial(this);
        mInterstitial.setInterstitialAdCallback(this);
        mInterstitial.loadAd();
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_AD_LOAD_TIMEOUT, AD_LOAD_TIMEOUT);
    }

    protected Intent getHomeIntent() {
        return new Intent(this, HomeActivity.class);
    }

    /**
     * Go to destination page when the ad is loaded / not loaded
     */
    private void goTo() {
        if (!isSecondGoTo) {
            isSecondGoTo = true;
            // Cancels any pending timeout before leaving, so a late message cannot call goTo again
            // after finish.
            mTimeoutHandler.removeCallbacksAndMessages(null);
            if (mInterstitial != null) mInterstitial.killAd();
            // The home page is opened here with its own transition animations; every other id is
            // handed to ActivityHelper.
            if (pageId == ActivityHelper.HOME_ID) {
                goToHome();
            } else {
                mActivityHelper.goTo(pageId);
            }
            finish();
        }
    }

    private void goToHome() {
        Intent intent = getHomeIntent();
        startActivity(intent);
        overridePendingTransition(R.anim.home_enter, R.anim.home_exit);
    }

    @Override
    public void onAdReceived() {
        Log.d("INTERSTITIAL LOAD", "INTERSTITIAL ACTIVITY MOSTRAR SPLAShhhH");
        // Drops the spinner added by onPreAdLoad and covers the root with a translucent view while
        // the ad is displayed.
        frameRoot.removeAllViews();
        View dim = new View(this);
        dim.setBackgroundColor(0x88_FF_FF_FF);
        frameRoot.addView(dim);
        mInterstitial.show();

        // Replaces the 4 s load timeout with the 20 s shown timeout, so a dismissal that never
        // comes still leads to goTo.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_AD_SHOWN_TIMEOUT, AD_SHOWN_TIMEOUT);
    }

    @Override
    public void onAdError() {
        goTo();
    }

    @Override
    public void onAdDismissScreen() {
        Log.d("INTERSTITIAL SMARTADSERVER", "INTERSTITIAL ONADDISMISSSCREEN");
        goTo();
    }

    class TimeoutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Both timeout kinds end the same way; goTo's guard makes a message that arrives after
            // navigation a no-op.
            switch (msg.what) {
                case MSG_AD_LOAD_TIMEOUT:
                    goTo();
                    break;

                case MSG_AD_SHOWN_TIMEOUT:
                    goTo();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

}
