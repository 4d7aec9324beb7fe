// Stand-in for Google Mobile Ads' AdView (not served): an empty banner view. No ad server is reached, so
// every load fails with ERROR_CODE_NO_FILL, told to the listener on the main thread after loadAd returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;

	private final Runnable mNoFill = new Runnable() {
		@Override
		public void run() {
			if (mAdListener != null) {
				mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		}
	};

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		mHandler.post(mNoFill);
	}

	public void destroy() {
		mHandler.removeCallbacks(mNoFill);
	}
}
