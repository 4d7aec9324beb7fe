// Stand-in for the SlidingMenu library's SlidingMenu (not served): the content with a menu behind it that
// toggle() shows by moving the content aside, leaving a strip of it beside the menu.
package com.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/**
	 * Told once each time the open menu has closed, on the UI thread.
	 */
	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mContent;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnClosedListener mOnClosedListener;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	/**
	 * Width of the content strip left in sight while the menu shows.
	 */
	private int mBehindOffset;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The content carries the window background, so it hides the menu (and this view's own
		// background) until it moves aside.
		mContent = new FrameLayout(context);
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mContent.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	/**
	 * Replaces the content with the given layout.
	 */
	public void setContent(int layoutResId) {
		mContent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mContent, true);
	}

	/**
	 * Replaces the menu with the given layout.
	 */
	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	/**
	 * Shows the menu when the content shows, and the content when the menu shows.
	 */
	public void toggle() {
		mMenuShowing = !mMenuShowing;
		mBehind.setVisibility(mMenuShowing ? VISIBLE : GONE);
		placeContent();
		if (!mMenuShowing) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mOnClosedListener != null) {
						mOnClosedListener.onClosed();
					}
				}
			});
		}
	}

	private void placeContent() {
		mContent.setTranslationX(mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls on the menu's side of the content's edge.
		if (mMenuShowing && mShadowDrawable != null) {
			int edge = (int) mContent.getTranslationX();
			mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * While the menu shows, a touch on the content strip closes the menu and goes no further.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && ev.getX() >= mContent.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mMenuShowing || ev.getX() < mContent.getTranslationX()) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return true;
	}
}
