// Stand-in for the SmartAdServer SDK's SASAdView (not served): an empty ad view. No ad server is reached, so
// every load fails, told to the handler on the main thread after loadAd returns; no ad is ever shown, so
// the state never changes.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public abstract class SASAdView extends FrameLayout {

	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public interface OnStateChangeListener {
		void onStateChanged(StateChangeEvent event);
	}

	public static class StateChangeEvent {

		private final int mType;

		public StateChangeEvent(int type) {
			mType = type;
		}

		public int getType() {
			return mType;
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public SASAdView(Context context) {
		super(context);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
			final AdResponseHandler handler) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.adLoadingFailed(new Exception("No ad to deliver"));
			}
		});
	}

	public void executeOnUIThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}

	public void setLoaderView(View loaderView) {
	}

	public void addStateChangeListener(OnStateChangeListener listener) {
	}

	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
